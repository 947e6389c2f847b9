/*
 * Supplies do-nothing defaults for ad display and lifecycle calls, storing only the activity from
 * Init and an interstitial user id.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Activity;

//广告平台的基类，各个平台重载需要的方法
public class myPlayable {
    /**
     * Subclasses reading m_activity see null until this runs.
     */
    public void Init(Activity act) {
        m_activity = act;
    }

    public void onPause() {
    }
    public void onResume() {
    }

    public void doRequestRewardedVideo() {
    }

    public void SetAdInterstitialUserId(String aui){
        m_strAdInterstitialUserId = aui;
    }
    public String GetAdInterstitialUserId(){
        return m_strAdInterstitialUserId;
    }

    /**
     * The base always gives 0; subclasses override it.
     */
    public int isLastVideoCloseTime(){
        return 0;
    }

    /**
     * Returns false by default, so callers see no banner shown.
     */
    public boolean ShowBanner(boolean bShow,int nFlag){
        return false;
    }
    public boolean ShowNative(boolean bShow,int nFlag
            ,float fShowNativeLeft4
            ,float fShowNativeTop4
            ,float fShowNativeRight4
            ,float fShowNativeBottom4
            ,boolean bShowNativeAdOnTop4)
    {
        return false;
    }
    public void ShowAdInterstitial(int nFlag){
    }
    //返回是不是有可用的视频
    public boolean isInterstitialAvailable(int nFlag){
        return false;
    }

    protected Activity m_activity;
    /**
     * Null until SetAdInterstitialUserId is called.
     */
    protected String m_strAdInterstitialUserId;
}
