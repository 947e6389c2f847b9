/*
 * Hosts a WebView game whose pages and assets are served from the packed file app.dgpk, and links
 * that page to native ads, dialogs and device information. onCreate sets up full-screen and cutout
 * layout, loads the pack in Start, then waits for PrivacyPage. Only OnAgree goes on: Login builds
 * the WebView, the JSApis bridge and m_uiHandler, and half a second later the SDK login runs,
 * followed by the ad layer's Init. JavaScript calls arrive on a WebView background thread, so
 * calls that touch views or ads are posted as messages to m_uiHandler, while results go back to
 * the page through javascript: URLs. The static Instance and the safe-area fields are shared
 * between the bridge, the handler and the inset listener.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class dGameAppAndroidActivity extends Activity {
    /**
     * Becomes true only after the SDK login completes following agreement; the page reads it
     * through isPrivacyAgree.
     */
    protected boolean m_bPrivacyAgree = false;

    /**
     * Ad layer created in onCreate; its Init runs only after login, but onPause and onResume
     * forward to it from creation on.
     */
    protected myPlayableAll m_pMyPlayable;

    /**
     * Null until Login runs after privacy agreement, which is why onPause and onResume test it
     * first.
     */
    protected WebView m_webView;
    protected dFilePacker m_filePacker;


    /**
     * Set in onCreate before the privacy page appears; the bridge, the UI handler's dialog and the
     * SDK calls reach the activity through this static.
     */
    public static dGameAppAndroidActivity Instance;

    /**
     * Message codes that m_uiHandler switches on; JSApis posts the SHOW codes 1 to 5.
     */
    protected static final int MSGTYPE_SHOWREWARDED = 1;
    protected static final int MSGTYPE_SHOWINTERSTITIALVIDEO = 2;
    protected static final int MSGTYPE_SHOWINTERSTITIALIMAGE = 3;
    protected static final int MSGTYPE_SHOWBANNER = 4;
    protected static final int MSGTYPE_SHOWHTMLDIALOG = 5;
    protected static final int MSGTYPE_REQUEST_INTERSTITIALVIDEO = 6;
    protected static final int MSGTYPE_REQUEST_INTERSTITIALIMAGE= 7;
    protected static final int MSGTYPE_REQUEST_REWARDED = 8;




    /**
     * Safe-area sizes in pixels, read by the page through GetSafeAreaTop and GetSafeAreaBottom;
     * InitCutScreen only ever raises them, so each keeps the largest value seen.
     */
    public static int m_nSafeAreaTop = 0;
    public static int m_nSafeAreaBottom = 0;

    /**
     * Created in Login on the main thread, so messages posted from bridge threads are handled on
     * the UI thread.
     */
    protected Handler m_uiHandler;


    /**
     * Parsed from the LangCode string resource; 110 selects the Chinese texts in ShowExitDialog,
     * and the page reads the value through GetLocalLanguage.
     */
    protected int m_nLocalLanguage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 判断启动模式标志位，如果是点击App图标重新启动，则直接finish
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {//判断是否是点击icon重新启动 FLAG_ACTIVITY_BROUGHT_TO_FRONT   flag=4194304
            Log.i("libgl2jni","FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            // Returning before Instance is set leaves the activity that is already running as
            // Instance.
            this.finish();
            return;
        }

        Instance = this;

        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // Between Honeycomb and KitKat the immersive-sticky flag does not exist yet, so only
            // the navigation and status bars are hidden.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // The LAYOUT_* flags let content draw behind the hidden bars, and IMMERSIVE_STICKY
            // lets a swipe show them briefly before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        //设置刘海屏参数
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // Written straight into the current attributes object; InitCutScreen later applies the
            // same mode through setAttributes.
            this.getWindow().getAttributes().layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // parseInt throws NumberFormatException if the resource is not an integer, which would
        // abort onCreate.
        m_nLocalLanguage = Integer.parseInt(this.getResources().getString(R.string.LangCode));

        m_pMyPlayable = new myPlayableAll();


        // Start runs before the privacy page, so the pack is loaded before any WebView can request
        // files from it.
        Start();

        // Nothing after this in onCreate continues the startup; the rest waits for OnAgree.
        PrivacyPage privacyPage = new PrivacyPage(this){
            @Override
            public void OnAgree() {
                // Login has to run first because it creates m_webView and m_uiHandler, which the
                // bridge and the page callbacks depend on.
                dGameAppAndroidActivity.this.Login();

                // Built on the main thread, so the SDK login below runs on the UI thread even
                // though the timer fires on its own thread.
                Handler handler=new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        myPlayableMi.Login(Instance, new myPlayableMi.LoginComplete() {
                            @Override
                            public void OnComplete() {
                                // Only from here does isPrivacyAgree return true, and the ad layer
                                // is initialised after that.
                                dGameAppAndroidActivity.this.m_bPrivacyAgree = true;

                                // 初始化广告SDK
                                dGameAppAndroidActivity.this.m_pMyPlayable.Init(Instance);
                            }
                        });

                        super.handleMessage(msg);
                    }
                };
                // A one-shot delay of 500 ms; after posting, the task cancels its own timer so the
                // timer thread ends.
                Timer timer=new Timer();
                TimerTask task=new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        handler.sendMessage(message);
                        timer.cancel();
                    }
                };
                timer.schedule(task,500);

            }
        };

    }

    /**
     * Keeps the screen on, loads the resource pack, then sets up cutout handling; any Throwable
     * from InitCutScreen is caught and ignored, so startup continues without safe-area values.
     */
    public void Start(){
        //防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //读取资源文件信息
        m_filePacker = new dFilePacker();
        m_filePacker.SetPassword(this.getPackageName());
        m_filePacker.LoadFromFile("app.dgpk");

        try {
            InitCutScreen();


        }
        catch (Throwable thw){

        }
    }

    /**
     * Passes the result to window.rewardedVideoVerifyed in the page, with the boolean written into
     * the script as the literal true or false; m_webView must already exist, and WebView calls
     * belong on the UI thread.
     */
    public void OnRewardedVerify(boolean bVerify){
        m_webView.loadUrl("javascript:window.rewardedVideoVerifyed(" + bVerify + ")");
    }

    /**
     * Notifies the page through a javascript: URL; like OnRewardedVerify, it needs Login to have
     * run.
     */
    public void OnInterstitialVideoClosed(){
        m_webView.loadUrl("javascript:window.interstitialVideoClosed()");
    }

    public void OnInterstitialImageClosed(){
        m_webView.loadUrl("javascript:window.interstitialImageClosed()");
    }

    /**
     * Exposed to the page as window.androidJSApis. Its methods run on a WebView background thread,
     * so those that show ads or dialogs post to m_uiHandler, while the query methods answer
     * directly.
     */
    class JSApis{
        @JavascriptInterface
        public void ShowHtmlDialog(String url){
            Message msg = new Message();
            msg.what = MSGTYPE_SHOWHTMLDIALOG;
            msg.obj = url;
            Instance.m_uiHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void ShowAdRewardedVideo() {
            Message msg = new Message();
            msg.what = dGameAppAndroidActivity.MSGTYPE_SHOWREWARDED;
            Instance.m_uiHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void ShowAdInterstitialVideo() {
            Message msg = new Message();
            msg.what = dGameAppAndroidActivity.MSGTYPE_SHOWINTERSTITIALVIDEO;
            Instance.m_uiHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void ShowAdInterstitialImage() {
            Message msg = new Message();
            msg.what = dGameAppAndroidActivity.MSGTYPE_SHOWINTERSTITIALIMAGE;
            Instance.m_uiHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void ShowAdBanner(boolean bShow, int nPos) {
            Message msg = new Message();
            msg.what = dGameAppAndroidActivity.MSGTYPE_SHOWBANNER;
            msg.arg1 = bShow?1:0;//是否显示 1：显示 0：关闭
            msg.arg2 = nPos;
            Instance.m_uiHandler.sendMessage(msg);

        }


        @JavascriptInterface
        public boolean isRewardedVideoReady() {
            // Ad slots are numbered 1 for rewarded, 0 for interstitial video and 2 for
            // interstitial image, the same numbers m_uiHandler passes to ShowAdInterstitial.
            return Instance.m_pMyPlayable.isInterstitialAvailable(1);
        }

        @JavascriptInterface
        public boolean isInterstitialVideoReady() {
            return Instance.m_pMyPlayable.isInterstitialAvailable(0);
        }

        @JavascriptInterface
        public boolean isInterstitialImageReady() {
            return Instance.m_pMyPlayable.isInterstitialAvailable(2);
        }

        @JavascriptInterface
        public  boolean isPrivacyAgree(){
            return dGameAppAndroidActivity.this.m_bPrivacyAgree;
        }

        @JavascriptInterface
        public  int GetPackageVersionCode(){
            // Stays 0 if the package lookup fails.
            int nReturn = 0;
            try{
                PackageInfo info = Instance.getPackageManager().getPackageInfo(Instance.getPackageName(), 0);
                nReturn = info.versionCode;// 获取包 版本code信息
            }
            catch (Throwable t){
            }
            return nReturn;
        }

        @JavascriptInterface
        public String GetPackageName(){
            return Instance.getPackageName();
        }

        @JavascriptInterface
        public  String GetPackageSha1() {
            String strReturn = "";
            try {
                // GET_SIGNATURES returns the signing certificates; only the first is hashed.
                PackageInfo info = Instance.getPackageManager().getPackageInfo(Instance.getPackageName(), PackageManager.GET_SIGNATURES);
                byte[] cert = info.signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] publicKey = md.digest(cert);


                // Each digest byte becomes two uppercase hex digits followed by a colon, so bytes
                // 0x0A and 0xFF give "0A:FF:", and the trailing colon is then cut to give "0A:FF".
                // Any failure returns the empty string.
                StringBuilder hexString = new StringBuilder();
                for (byte aPublicKey : publicKey) {
                    // Masking with 0xFF keeps negative bytes from sign-extending, so the byte -1
                    // becomes "FF" rather than "FFFFFFFF".
                    String appendString = Integer.toHexString(0xFF & aPublicKey)
                            .toUpperCase(Locale.US);
                    if (appendString.length() == 1)
                        hexString.append("0");
                    hexString.append(appendString);
                    hexString.append(":");
                }
                String result = hexString.toString();
                strReturn = result.substring(0, result.length() - 1);
            } catch (Throwable t){

            }
            return strReturn;
        }

        @JavascriptInterface
        public  int GetLocalLanguage(){
            return Instance.m_nLocalLanguage;
        }

        @JavascriptInterface
        public void ExitApp(){
            // Ends the process at once, without finishing the activity or running its lifecycle
            // callbacks.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @JavascriptInterface
        public int GetSafeAreaTop(){return m_nSafeAreaTop;}

        @JavascriptInterface
        public int GetSafeAreaBottom(){return m_nSafeAreaBottom;}

        @JavascriptInterface
        public void ShowMoreGames(){
            // Only writes a log line; no games list is shown.
            Log.d("@@@", "JavaScript showMoreGames");
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(dGameAppAndroidActivity.this.getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String GetChannelName(){
            return myConfig.Channel_Name;
        }

        @JavascriptInterface
        public String GetAppList(){
            return "";
        }

        // 读取旧版存档（从第一个'<'开始），读取后清空该文件
        @JavascriptInterface
        public String GetOldSaveData(String fileName){
            String strReturn = "";

            try{
                File file = new File("/data/data/" + Instance.getPackageName() + "/files/v1/" + fileName);
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(inputStream);

                // The char buffer is sized from the bytes available at open, and the loop below
                // keeps reading until read returns no more.
                char[] inputBuffer = new char[inputStream.available()];
                char[] inputBuffer2 = new char[1];
                // Skips at most 100 chars looking for the first '<'. If none is found, the
                // remaining text is read from where the scan stopped, without a leading '<'.
                for (int i=0;i<100;i++){
                    isr.read(inputBuffer2, 0, 1);
                    if (inputBuffer2[0] == '<'){
                        strReturn += '<';
                        break;
                    }
                }
                int nReadLen = 0;
                while ((nReadLen = isr.read(inputBuffer)) > 0) {
                    strReturn += String.copyValueOf(inputBuffer, 0, nReadLen);
                }
                inputStream.close();

                // Overwrites the file with a single zero byte so the old save is handed over only
                // once; a later call finds no '<' and returns an empty string.
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(0);
                outputStream.close();

                return strReturn;
            } catch (Throwable thw){
                return "";
            }
        }

        @JavascriptInterface
        public void OpenWebPage(String url){
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                Instance.startActivity(intent);
            }
            catch (Throwable thw){

            }
        }

    }

    /**
     * Builds the game WebView, registers the bridge, creates m_uiHandler and loads the start page;
     * it must run on the main thread because it creates views and replaces the content view.
     */
    public void Login(){

        WebSettings webSettings;

        // Allows remote debugging of every WebView in the app.
        WebView.setWebContentsDebuggingEnabled(true);

        m_webView = new WebView(this);
        webSettings = m_webView.getSettings();
        // No HTTP cache and no app cache; the page keeps its state in DOM storage and in a
        // database stored under the cache directory.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabasePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowFileAccessFromFileURLs(true);



        // ★★★ Webview设置
        m_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.i("weblog", cm.message());
                return super.onConsoleMessage(cm);
            }
        });
        // The bridge methods reach the activity through Instance, which onCreate has already set.
        m_webView.addJavascriptInterface(new JSApis(), "androidJSApis");

        setContentView(m_webView);

        // Created before the page loads, so any bridge call that posts a message finds the handler
        // in place.
        m_uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Ad types map to ShowAdInterstitial slots 1, 0 and 2, the same numbers the
                // is...Ready queries use.
                if (msg.what == MSGTYPE_SHOWREWARDED)
                    m_pMyPlayable.ShowAdInterstitial(1);
                else if (msg.what == MSGTYPE_SHOWINTERSTITIALVIDEO)
                    m_pMyPlayable.ShowAdInterstitial(0);
                else if (msg.what == MSGTYPE_SHOWINTERSTITIALIMAGE)
                    m_pMyPlayable.ShowAdInterstitial(2);
                else if (msg.what == MSGTYPE_SHOWBANNER) {
                    m_pMyPlayable.ShowBanner(msg.arg1 == 1, msg.arg2);
                }
                else if (msg.what == MSGTYPE_REQUEST_INTERSTITIALIMAGE) {
                }
                else if (msg.what == MSGTYPE_REQUEST_INTERSTITIALVIDEO) {
                    // The request codes call the SDK wrapper's static instance and do nothing
                    // while it is still null.
                    if (myPlayableMi.s_pInstance != null)
                        myPlayableMi.s_pInstance.requestFullscreenVideo();
                }
                else if (msg.what == MSGTYPE_REQUEST_REWARDED) {
                    if (myPlayableMi.s_pInstance != null)
                        myPlayableMi.s_pInstance.requestRewardedVideo();
                }
                else if (msg.what == MSGTYPE_SHOWHTMLDIALOG) {
                    // show() comes first because the dialog installs its own layout when first
                    // shown, which would replace a content view set earlier; after that,
                    // privacy_info replaces the default layout.
                    AlertDialog.Builder ab = new AlertDialog.Builder(Instance);
                    final AlertDialog dialog = ab.create();
                    dialog.show();
                    Window parent = dialog.getWindow();
                    if (parent != null) {
                        //设置布局
                        parent.setContentView(R.layout.privacy_info);
                        //设置位置
                        parent.setGravity(Gravity.CENTER);

                        //设置Web视图
                        final WebView wb = parent.findViewById(R.id.privacy_info_webview);
                        wb.setWebViewClient(new WebViewClient());

                        WebSettings webSettings = wb.getSettings();
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setAppCacheEnabled(false);
                        webSettings.setSupportZoom(false);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setDatabaseEnabled(true);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setAllowUniversalAccessFromFileURLs(true);
                        webSettings.setAllowFileAccess(true);
                        webSettings.setMediaPlaybackRequiresUserGesture(false);
                        webSettings.setAllowFileAccessFromFileURLs(true);

                        String url = "file:///android_asset/" + msg.obj;
                        wb.loadUrl(url);

                        //关闭按键
                        Button bt = parent.findViewById(R.id.privacy_info_closeButton);
                        bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button steps back through the dialog's page history and
                                // closes the dialog only when there is no earlier page.
                                if (wb.canGoBack())
                                    wb.goBack();
                                else
                                    dialog.cancel();
                            }
                        });
                    }
                }

                super.handleMessage(msg);
            }
        };

        // The net state is INVISIBLE, so the view keeps its layout space while hidden, until
        // onPageFinished shows it.
        m_webView.setVisibility(View.GONE);
        m_webView.setVisibility(View.INVISIBLE);


        m_webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, not only the first; showing a view that is already
                // visible changes nothing.
                m_webView.setVisibility(View.VISIBLE);
                m_webView.requestFocus();
            }


            // 127.0.0.1 的请求从资源包中读取
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)  {

                if ("127.0.0.1".equals(request.getUrl().getHost())) {
                    // The MIME type is guessed from the file extension and is null for unknown
                    // ones; the charset is always UTF-8.
                    String strMimeType = URLConnection.guessContentTypeFromName(request.getUrl().getPath()) ;
                    try{
                        InputStream input = m_filePacker.GetFile(request.getUrl().getPath().substring(1));
                        return new WebResourceResponse(strMimeType, "UTF-8", input);
                    } catch(Throwable e){
                        Log.i("weblog", "file not found " + request.getUrl().getPath());
                        return null;
                    }

                }

                // Requests to any other host load normally.
                return super.shouldInterceptRequest(view, request);

            }
        });


        // The WebView draws no background colour of its own.
        m_webView.setBackgroundColor(Color.TRANSPARENT);
        // The host matches the one shouldInterceptRequest serves from the pack, so index.html
        // comes from app.dgpk.
        m_webView.loadUrl("http://127.0.0.1/index.html");
    }

    @Override
    public void onBackPressed(){

            // Back never navigates the WebView; it always opens the SDK's exit prompt.
            ShowExitDialogMi();

    }

    /**
     * Java-side counterpart of JSApis.OpenWebPage; failures, such as no app handling the URL, are
     * ignored.
     */
    protected void OpenWebPage(String url){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
        catch (Throwable thw){

        }
    }

    /**
     * Built-in exit prompt, with Chinese text when m_nLocalLanguage is 110 and English otherwise.
     */
    protected void ShowExitDialog(){
        String strTitle;
        String strText;
        String strOK;
        String strCancel;

        if (m_nLocalLanguage == 110){
            strText = "确定要退出吗？";
            strTitle = "退出";
            strOK = "确定";
            strCancel = "取消";
        }
        else{
            strText = "Exit app?";
            strTitle = "exit";
            strOK = "OK";
            strCancel = "Cancel";
        }

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setMessage(strText);
        localBuilder.setTitle(strTitle);
        localBuilder.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming ends the process outright rather than finishing the activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        localBuilder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        localBuilder.create().show();
    }
    protected void ShowExitDialogMi(){
        // Hands the exit prompt to the MiCommplatform SDK; the process is killed only when the SDK
        // reports code 10001, and any other code leaves the game running.
        MiCommplatform.getInstance().miAppExit(Instance, new OnExitListner() {
            @Override
            public void onExit(int code) {
                //code等于10001时可以退出游戏
                if(code == 10001){//用户退出代码
                    //清除Application
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The WebView and ad layer are paused after the activity; either may be null, for example
        // before Login or when onCreate returned early.
        super.onPause();

        if (m_webView != null)
            m_webView.onPause();
        if (m_pMyPlayable != null)
            m_pMyPlayable.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (m_webView != null)
            m_webView.onResume();
        if (m_pMyPlayable != null){
            m_pMyPlayable.onResume();
        }
    }

    /**
     * Empty bodies, so calling either does nothing in this class.
     */
    public void PauseMusic(){}
    public void ResumeMusic(){}

    ///////////////////////////////////////////////////////////
    // 刘海屏处理
    protected void InitCutScreen(){
        //窗口延伸到挖孔屏的区域
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On releases before P this field is missing at runtime; the error ends InitCutScreen
        // before any safe area is set and is caught in Start.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);

        // With a navigation bar, the bottom safe area starts at the theme's action bar height;
        // cutout insets can only raise it.
        if (checkDeviceHasNavigationBar(this)){
            m_nSafeAreaBottom = getActionBarHeight(this);
        }

        // Runs on each inset dispatch; it only reads the cutout and returns the insets unchanged,
        // so layout is not affected.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener(){
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // 获取刘海屏参数
                try{
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if(cutout != null){
                        List<Rect> cutoutBounding = cutout.getBoundingRects();
                        // Each pass keeps the larger of the stored value and the cutout's safe
                        // inset, so a stored 0 and an inset of 84 px give 84; the values never
                        // shrink, even after rotation.
                        if(cutoutBounding != null && cutoutBounding.size() != 0) {
                            for (Rect t_rect : cutoutBounding) {
                                if(m_nSafeAreaTop < cutout.getSafeInsetTop()){
                                    m_nSafeAreaTop = cutout.getSafeInsetTop();
                                }

                                if(m_nSafeAreaBottom < cutout.getSafeInsetBottom()){
                                    m_nSafeAreaBottom = cutout.getSafeInsetBottom();
                                }
                            }
                        }
                    }
                }
                catch (Throwable thw){}


                return insets;

            }
        });


    }

    //获取ActionBar的高度
    public static int getActionBarHeight(Activity a) {
        // Returns 0 when the theme defines no actionBarSize; otherwise the dimension is converted
        // to pixels for this display, so 56dp at density 3 gives 168.
        int height = 0;
        TypedValue tv = new TypedValue();

        if (a.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            height = TypedValue.complexToDimensionPixelSize(tv.data, a.getResources().getDisplayMetrics());
        }

        return height;
    }

    /**
     * 判断是否存在NavigationBar
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar resource; an id of 0 means it was
        // not found, and the result stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // Reflection reaches the hidden static SystemProperties.get. A qemu.hw.mainkeys value
            // of "1" forces false, "0" forces true, and any other value or a failure keeps the
            // resource result.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

}
