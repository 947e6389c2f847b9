// Stand-in for Xiaomi's Mimo ad SDK (no registry serves it; an ad service is not rebuilt):
// loading a rewarded video succeeds on the main looper; showing it reports it shown, the reward, then closed.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {
    public interface RewardVideoLoadListener {
        void onAdLoadSuccess();
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();
        void onReward();
        void onAdDismissed();
    }

    public void loadAd(String upId, RewardVideoLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onAdLoadSuccess);
    }

    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdPresent();
            listener.onReward();
            listener.onAdDismissed();
        });
    }
}
