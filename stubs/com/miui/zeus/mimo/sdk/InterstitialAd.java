// Stand-in for Xiaomi's Mimo ad SDK (no registry serves it; an ad service is not rebuilt):
// loading an interstitial (video or image) succeeds on the main looper; showing it reports it shown, then closed.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public interface InterstitialAdLoadListener {
        void onAdLoadSuccess();
    }

    public interface InterstitialAdInteractionListener {
        void onAdShow();
        void onAdClosed();
    }

    public void loadAd(String upId, InterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onAdLoadSuccess);
    }

    public void show(Activity activity, InterstitialAdInteractionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onAdClosed();
        });
    }
}
