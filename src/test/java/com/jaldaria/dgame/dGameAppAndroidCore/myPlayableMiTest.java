/*
 * Drives myPlayableMi only through the activity's androidJSApis bridge, after consent and login.
 * For each ad kind it checks the ready flag, the javascript: URL the close reports to the page,
 * and that a new load follows. Loads and shows post their callbacks to the main looper, so each
 * step is followed by Idle before checking. The last test instead runs queued tasks one at a time
 * to see the state before the delayed login arrives.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import static com.jaldaria.dgame.dGameAppAndroidCore.dGameAppAndroidActivityTest.AgreeAndLogin;
import static com.jaldaria.dgame.dGameAppAndroidCore.dGameAppAndroidActivityTest.Idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.RewardVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

//广告经 androidJSApis 请求，同意和登录之后
@RunWith(RobolectricTestRunner.class)
public class myPlayableMiTest {
    static String LastUrl(dGameAppAndroidActivity activity) {
        return shadowOf(activity.m_webView).getLastLoadedUrl();
    }

    @Test
    public void RewardedVideoVerifiesThenLoadsTheNext() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        dGameAppAndroidActivity.JSApis apis = AgreeAndLogin(activity);
        // AgreeAndLogin idles the looper, which runs the load-success callbacks, so the ad is
        // ready at once.
        assertTrue(apis.isRewardedVideoReady());
        RewardVideoAd shown = myPlayableMi.s_pInstance.m_rewardVideoAd;

        apis.ShowAdRewardedVideo();
        Idle();
        assertEquals("javascript:window.rewardedVideoVerifyed(true)", LastUrl(activity));
        // A different RewardVideoAd object proves a fresh request followed the close, not just a
        // reset flag.
        assertNotSame(shown, myPlayableMi.s_pInstance.m_rewardVideoAd);
        assertTrue(apis.isRewardedVideoReady());
    }

    @Test
    public void InterstitialVideoAndImageReportTheirClose() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        dGameAppAndroidActivity.JSApis apis = AgreeAndLogin(activity);

        assertTrue(apis.isInterstitialVideoReady());
        apis.ShowAdInterstitialVideo();
        Idle();
        assertEquals("javascript:window.interstitialVideoClosed()", LastUrl(activity));
        // Ready again because the close path queued and completed a new load during Idle.
        assertTrue(apis.isInterstitialVideoReady());

        assertTrue(apis.isInterstitialImageReady());
        apis.ShowAdInterstitialImage();
        Idle();
        assertEquals("javascript:window.interstitialImageClosed()", LastUrl(activity));
        assertTrue(apis.isInterstitialImageReady());
    }

    @Test
    public void BannerShowsAtTopThenGoes() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        dGameAppAndroidActivity.JSApis apis = AgreeAndLogin(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);

        apis.ShowAdBanner(true, 1);
        Idle();
        // Child 0 is the existing content; the banner container is appended after it.
        assertEquals(2, content.getChildCount());
        FrameLayout banner = (FrameLayout) content.getChildAt(1);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The one child is the view BannerAd.showAd adds once the posted load success runs.
        assertEquals(1, banner.getChildCount());

        apis.ShowAdBanner(false, 0);
        Idle();
        assertEquals(1, content.getChildCount());
        // Hiding detaches the same container from the content view.
        assertNull(banner.getParent());
    }

    @Test
    public void NothingBeforeLoginCompletes() {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        dGameAppAndroidActivityTest.Agree();
        // Idle runs only tasks already due, so the login message, timed 500 ms ahead, stays
        // queued.
        Idle();//同意后的界面消息；登录的定时消息500ms后才到
        dGameAppAndroidActivity.JSApis apis = dGameAppAndroidActivityTest.JSApis(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);

        // myPlayableMi has not been initialised yet, so every ready check is false.
        assertFalse(apis.isRewardedVideoReady());
        assertFalse(apis.isInterstitialVideoReady());
        assertFalse(apis.isInterstitialImageReady());
        apis.ShowAdRewardedVideo();
        apis.ShowAdInterstitialVideo();
        apis.ShowAdInterstitialImage();
        apis.ShowAdBanner(true, 1);
        //只运行这四条消息：登录的定时消息即使已到，也排在它们之后
        for (int i = 0; i < 4; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Still before login: no ad reached the page, since the URL is unchanged, and no banner
        // container was added.
        assertFalse(activity.m_bPrivacyAgree);
        assertEquals(dGameAppAndroidActivityTest.INDEX, LastUrl(activity));
        assertEquals(1, content.getChildCount());
    }
}
