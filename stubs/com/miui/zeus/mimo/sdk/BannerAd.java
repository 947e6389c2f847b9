// Stand-in for Xiaomi's Mimo ad SDK (no registry serves it; an ad service is not rebuilt):
// loading a banner succeeds on the main looper; showing it puts a plain orange placeholder bar into the container.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class BannerAd {
    public interface BannerLoadListener {
        void onBannerAdLoadSuccess();
    }

    public void loadAd(String upId, BannerLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onBannerAdLoadSuccess);
    }

    public void showAd(Activity activity, ViewGroup container) {
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.rgb(255, 152, 0));
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
