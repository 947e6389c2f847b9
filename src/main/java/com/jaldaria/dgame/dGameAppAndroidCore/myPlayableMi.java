/*
 * Connects the game to the MiCommplatform login and the mimo ad classes. Login runs first and
 * hands control back on the UI thread whatever the result. Init then preloads a rewarded video
 * (flag 1), an interstitial video (flag 0) and an interstitial image (flag 2). m_bLoaded, indexed
 * by flag, is the shared ready state: each request clears it and its load-success callback sets
 * it. ShowAdInterstitial plays the ad for a flag, and OnAdClosed reports the close to
 * dGameAppAndroidActivity on the UI thread, then sends or starts the next request. ShowBanner
 * manages one banner container on its own.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.BannerAd;
import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;

//小米的登录和广告
public class myPlayableMi extends myPlayable {
    /**
     * Set by Init, so it stays null until Init runs, and the most recent Init wins.
     */
    public static myPlayableMi s_pInstance = null;

    public interface LoginComplete {
        void OnComplete();
    }

    //小米登录，无论结果如何，登录流程结束后都在UI线程回调，游戏继续
    public static void Login(final Activity act, final LoginComplete complete) {
        // The code passed to finishLoginProcess is only logged and never checked, so complete runs
        // after a failed or cancelled login exactly as after a success; complete must not be null.
        MiCommplatform.getInstance().miLogin(act, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code) {
                Log.i("mi", "login finished, code " + code);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        complete.OnComplete();
                    }
                });
            }
        });
    }

    /**
     * All three ready flags stay false until their load callbacks fire, so isInterstitialAvailable
     * returns false right after Init.
     */
    public void Init(Activity act) {
        super.Init(act);
        s_pInstance = this;

        requestRewardedVideo();
        requestFullscreenVideo();
        requestInterstitialImage();
    }

    //激励视频 flag=1
    public void requestRewardedVideo() {
        // Cleared before the new load starts so that the rewarded slot reads as not ready while
        // the replacement loads; each call discards the previous RewardVideoAd.
        m_bLoaded[1] = false;
        m_rewardVideoAd = new RewardVideoAd();
        m_rewardVideoAd.loadAd(myConfig.MI_REWARDED_ID, new RewardVideoAd.RewardVideoLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                m_bLoaded[1] = true;
            }
        });
    }

    //插屏视频 flag=0
    public void requestFullscreenVideo() {
        requestInterstitial(0, myConfig.MI_FULLSCREEN_ADID);
    }

    //插屏图片 flag=2
    public void requestInterstitialImage() {
        requestInterstitial(2, myConfig.MI_INTERSTITIAL_ADID);
    }

    /**
     * nFlag is meant to be 0 or 2 here: slot 1 of m_interstitialAds is never filled, because the
     * rewarded ad lives in m_rewardVideoAd. nFlag is final so the load listener can capture it.
     */
    protected void requestInterstitial(final int nFlag, String adId) {
        m_bLoaded[nFlag] = false;
        m_interstitialAds[nFlag] = new InterstitialAd();
        m_interstitialAds[nFlag].loadAd(adId, new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                m_bLoaded[nFlag] = true;
            }
        });
    }

    /**
     * nFlag outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public boolean isInterstitialAvailable(int nFlag) {
        return m_bLoaded[nFlag];
    }

    public void ShowAdInterstitial(final int nFlag) {
        // Cleared before showing so the same loaded ad is not reported ready a second time. Flag 1
        // goes to the rewarded ad and any other flag to m_interstitialAds[nFlag], so the matching
        // request must have run first.
        m_bLoaded[nFlag] = false;
        if (nFlag == 1) {
            // Only an onReward during this showing counts; OnAdClosed(1) reads the value after
            // dismissal.
            m_bRewarded = false;
            m_rewardVideoAd.showAd(m_activity, new RewardVideoAd.RewardVideoInteractionListener() {
                @Override
                public void onAdPresent() {
                    Log.i("mi", "rewarded video shown");
                }

                @Override
                public void onReward() {
                    m_bRewarded = true;
                }

                @Override
                public void onAdDismissed() {
                    OnAdClosed(1);
                }
            });
        } else {
            m_interstitialAds[nFlag].show(m_activity, new InterstitialAd.InterstitialAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.i("mi", "interstitial shown, flag " + nFlag);
                }

                @Override
                public void onAdClosed() {
                    OnAdClosed(nFlag);
                }
            });
        }
    }

    //广告关闭后在UI线程通知游戏，并加载下一个
    protected void OnAdClosed(final int nFlag) {
        // Example: flag 0 calls OnInterstitialVideoClosed, then posts
        // MSGTYPE_REQUEST_INTERSTITIALVIDEO. Flag 1 passes m_bRewarded to OnRewardedVerify. Any
        // other flag reloads the image directly here.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Relies on the activity's static Instance being set when the close arrives.
                dGameAppAndroidActivity act = dGameAppAndroidActivity.Instance;
                if (nFlag == 1) {
                    act.OnRewardedVerify(m_bRewarded);
                    act.m_uiHandler.sendEmptyMessage(dGameAppAndroidActivity.MSGTYPE_REQUEST_REWARDED);
                } else if (nFlag == 0) {
                    act.OnInterstitialVideoClosed();
                    act.m_uiHandler.sendEmptyMessage(dGameAppAndroidActivity.MSGTYPE_REQUEST_INTERSTITIALVIDEO);
                } else {
                    act.OnInterstitialImageClosed();
                    requestInterstitialImage();
                }
            }
        });
    }

    //横幅：nFlag为1时在顶部，否则在底部，盖在WebView之上
    public boolean ShowBanner(boolean bShow, int nFlag) {
        // Removing any earlier container first keeps at most one banner container from this class
        // on screen, however often ShowBanner is called.
        if (m_bannerContainer != null && m_bannerContainer.getParent() != null) {
            ((ViewGroup) m_bannerContainer.getParent()).removeView(m_bannerContainer);
        }
        // A hide request only removes the container and reports false.
        if (!bShow)
            return false;

        final FrameLayout container = new FrameLayout(m_activity);
        m_bannerContainer = container;
        // Full width with the height wrapping its content; the gravity is TOP only for nFlag 1,
        // and 0, 2 or any other value gives BOTTOM.
        m_activity.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, nFlag == 1 ? Gravity.TOP : Gravity.BOTTOM));
        // The ad is shown into the container only once its load succeeds, so until then the
        // container has no children; true means a banner was requested, not that it is visible.
        final BannerAd bannerAd = new BannerAd();
        bannerAd.loadAd(myConfig.MI_BANNER_ADID, new BannerAd.BannerLoadListener() {
            @Override
            public void onBannerAdLoadSuccess() {
                bannerAd.showAd(m_activity, container);
            }
        });
        return true;
    }

    protected RewardVideoAd m_rewardVideoAd;
    protected InterstitialAd[] m_interstitialAds = new InterstitialAd[3];//按flag存放：0 插屏视频，2 插屏图片
    protected boolean[] m_bLoaded = new boolean[3];//按flag：0 插屏视频，1 激励视频，2 插屏图片
    /**
     * True only after onReward fires during the current rewarded showing.
     */
    protected boolean m_bRewarded;
    /**
     * The container from the latest ShowBanner(true, ...), kept so the next call can detach it.
     */
    protected FrameLayout m_bannerContainer;
}
