/*
 * Combines several ad platforms behind one myPlayable, with a single Mi object added in Init at
 * the front of m_list. Init must run before the show and availability methods do anything, because
 * m_bConfigInited gates them. The rewarded-video request and user id go to every entry in m_list.
 * Banner, native and interstitial requests go through the list in order and stop at the first
 * platform that accepts or has an ad, so earlier entries win.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Activity;

import java.util.Vector;

//保存多种广告的对象
public class myPlayableAll extends myPlayable {
    public void Init(Activity act) {
        super.Init(act);
        m_bConfigInited = true;

        {//建立mi的广告对象，放在首位。这样会优先使用mi的视频。串联，如果mi没有则再使用其它
            myPlayableMi ad = new myPlayableMi();
            ad.Init(m_activity);
            m_list.add(ad);
        }
        //已有AdInterstitialUserId时，再转发给所有广告平台
        if (GetAdInterstitialUserId() != null && GetAdInterstitialUserId().length() > 0) {
            // Re-applying the id already held makes the override pass it to the platform just
            // added; an earlier call would have found m_list empty.
            SetAdInterstitialUserId(GetAdInterstitialUserId());
        }
    }

    //生命周期消息不转发给各个广告平台
    public void onPause() {
    }
    public void onResume() {
    }

    public void doRequestRewardedVideo() {
        super.doRequestRewardedVideo();
        //转发消息到内部。
        for (int i=0; i<m_list.size(); i++) {
            m_list.get(i).doRequestRewardedVideo();
        }
    }
    public void SetAdInterstitialUserId(String aui){
        super.SetAdInterstitialUserId(aui);
        //转发给所有广告平台
        for (int i=0; i<m_list.size(); i++) {
            m_list.get(i).SetAdInterstitialUserId(aui);
        }
    }

    /**
     * Scans in list order and returns the first nonzero result, so Mi wins when it reports one; 0
     * means no platform reported one, or the list is empty.
     */
    public int isLastVideoCloseTime(){
        int j;
        //先看是不是能找到
        for (int i=0; i<m_list.size(); i++) {
            j = m_list.get(i).isLastVideoCloseTime();
            if (j != 0) {
                return j;//直接返回第一个找到的j
            }
        }
        return 0;
    }

    public boolean ShowBanner(boolean bShow,int nFlag){
        // The request is stored even before Init, and the method returns true whether or not any
        // platform actually showed the banner.
        m_bShowBannerAd = bShow;
        m_nShowBannerFlag = nFlag;
        if (!m_bConfigInited) {
            return true;
        }
        //轮询出显示广告的结果
        for (int i=0; i<m_list.size(); i++) {
            if (m_list.get(i).ShowBanner(bShow,nFlag)) {//直到有某个广告平台同意展示。真的展示了
                break;
            }
        }
        return true;
    }
    public boolean ShowNative(boolean bShow,int nFlag
            ,float fShowNativeLeft4
            ,float fShowNativeTop4
            ,float fShowNativeRight4
            ,float fShowNativeBottom4
            ,boolean bShowNativeAdOnTop4)
    {
        // As with banners, the layout is kept in fields and true is returned even when no platform
        // shows the native ad.
        m_bShowNativeAd = bShow;
        m_nShowNativeFlag = nFlag;
        m_fShowNativeLeft = fShowNativeLeft4;
        m_fShowNativeTop = fShowNativeTop4;
        m_fShowNativeRight = fShowNativeRight4;
        m_fShowNativeBottom = fShowNativeBottom4;
        m_bShowNativeAdOnTop = bShowNativeAdOnTop4;

        if (!m_bConfigInited) {
            return true;
        }

        //轮询出显示广告的结果
        for (int i=0; i<m_list.size(); i++) {
            if (m_list.get(i).ShowNative(bShow,nFlag, fShowNativeLeft4,fShowNativeTop4,fShowNativeRight4,fShowNativeBottom4,bShowNativeAdOnTop4)) {//直到有某个广告平台同意展示。真的展示了
                break;
            }
        }
        return true;
    }
    public void ShowAdInterstitial(int nFlag){
        if (!m_bConfigInited) {
            return;
        }
        //让有放的第一个广告平台来播放
        for (int i=0; i<m_list.size(); i++) {
            if (m_list.get(i).isInterstitialAvailable(nFlag)) {
                m_list.get(i).ShowAdInterstitial(nFlag);
                break;
            }
        }

    }
    //返回是不是有可用的视频
    public boolean isInterstitialAvailable(int nFlag){
        if (!m_bConfigInited) {
            return false;
        }
        for (int i=0; i<m_list.size(); i++) {
            if (m_list.get(i).isInterstitialAvailable(nFlag)) {
                return true;
            }
        }
        //如果一个也找不到。那么就是没有添加到m_list中视频播放。默认在手机上是有视频的。
        if (m_list.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Set only by Init; while false, ShowBanner and ShowNative return true without forwarding,
     * ShowAdInterstitial does nothing, and isInterstitialAvailable returns false.
     */
    protected boolean m_bConfigInited;//设置的配置是否已经读取完毕了。
    protected Vector<myPlayable> m_list = new Vector<myPlayable>();//所有的广告代理商对象都存在其中了
    protected boolean m_bShowBannerAd;
    protected boolean m_bShowNativeAd;
    protected int     m_nShowBannerFlag;
    protected int     m_nShowNativeFlag;
    protected float   m_fShowNativeLeft;
    protected float   m_fShowNativeTop  ;
    protected float   m_fShowNativeRight;
    protected float   m_fShowNativeBottom;
    protected boolean m_bShowNativeAdOnTop;
}
