/*
 * Holds the channel, app and SDK identifiers as static values. The names and app IDs are
 * constants, while the ad slot IDs and the analytics ID are mutable statics that start empty, and
 * Init does nothing.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

public class myConfig {
    /////////////////////////////////////////////////////////////////////
    //  广告平台AppID/AppKey/广告位配置  //
    ///////////////////////////////////////////////////////////////////////
    public static final String APP_Name = "ShelfLink"; // 应用名称，用于识别应用进程的，每个游戏填自己的
    /**
     * Returned to the page by JSApis.GetChannelName.
     */
    public static final String Channel_Name = "mi"; // 小米渠道
    public static final String SDK_Name = "web"; // 每个游戏填自己的


    // 小米
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_REWARDED_ID = "YOUR_MI_REWARDED_ID";
    public static String MI_BANNER_ADID = "";
    public static String MI_INTERSTITIAL_ADID = "";
    public static String MI_FULLSCREEN_ADID = "";
    public static String MI_NATIVE_ADID = "";


    // 友盟配置
    public static String UMENG_APP_ID = "";

    public static void Init(){}
}
