package com.jaldaria.dgame.dGameAppAndroidCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class dGameAppAndroidActivityTest {
    static final String INDEX = "http://127.0.0.1/index.html";

    static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    //点同意，并等500ms后的小米登录结束
    static dGameAppAndroidActivity.JSApis AgreeAndLogin(dGameAppAndroidActivity activity) throws Exception {
        Agree();
        return WaitLogin(activity);
    }

    static void Agree() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
    }

    static dGameAppAndroidActivity.JSApis WaitLogin(dGameAppAndroidActivity activity) throws Exception {
        for (int i = 0; i < 200 && !activity.m_bPrivacyAgree; i++) {
            Thread.sleep(10);
            Idle();
        }
        return JSApis(activity);
    }

    static dGameAppAndroidActivity.JSApis JSApis(dGameAppAndroidActivity activity) {
        return (dGameAppAndroidActivity.JSApis) shadowOf(activity.m_webView).getJavascriptInterface("androidJSApis");
    }

    static WebView DialogWebView() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.privacy_info_webview);
    }

    @Test
    public void ConsentIsAskedOnceThenRemembered() throws Exception {
        dGameAppAndroidActivity first = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(first.m_webView);

        consent.findViewById(R.id.tv_agree).performClick();
        assertFalse(consent.isShowing());
        assertEquals(INDEX, shadowOf(first.m_webView).getLastLoadedUrl());

        dGameAppAndroidActivity second = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals(INDEX, shadowOf(second.m_webView).getLastLoadedUrl());
    }

    @Test
    public void ConsentLinksOpenPagesAndCloseButtonGoesBackElseCloses() {
        Robolectric.setupActivity(dGameAppAndroidActivity.class);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"privacy.html", "yonghu.html"};
        String[] titles = {"《隐私政策》", "《用户协议》"};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            links[i].onClick(text);
            Dialog info = ShadowDialog.getLatestDialog();
            WebView webView = DialogWebView();
            assertEquals("file:///android_asset/" + pages[i], shadowOf(webView).getLastLoadedUrl());

            shadowOf(webView).setCanGoBack(true);
            info.findViewById(R.id.privacy_info_closeButton).performClick();
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
            assertTrue(info.isShowing());

            shadowOf(webView).setCanGoBack(false);
            info.findViewById(R.id.privacy_info_closeButton).performClick();
            assertFalse(info.isShowing());
        }
    }

    @Test
    public void PackServesDecryptedFilesFrom127001Only() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        AgreeAndLogin(activity);
        WebView webView = activity.m_webView;

        WebResourceResponse page = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, Launch.Request(INDEX));
        assertEquals("text/html", page.getMimeType());
        assertTrue(Launch.ReadAll(page.getData()).contains("<h1>ShelfLink</h1>"));

        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, Launch.Request("http://127.0.0.1/none.js")).getData());
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, Launch.Request("http://site.example/index.html")));

        assertTrue(Launch.ReadAll(activity.m_filePacker.GetFile("Index.HTML")).contains("<h1>ShelfLink</h1>"));
        assertFalse(new dFilePacker().LoadFromFile("privacy.html"));
        assertFalse(new dFilePacker().LoadFromFile("none.dgpk"));
    }

    @Test
    public void LoginCompletesThenAdsAreInitialised() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        Agree();
        assertFalse(JSApis(activity).isPrivacyAgree());

        WaitLogin(activity);
        assertTrue(JSApis(activity).isPrivacyAgree());
        assertTrue(activity.m_pMyPlayable.m_bConfigInited);
        assertTrue(activity.m_pMyPlayable.m_list.get(0) instanceof myPlayableMi);
    }

    @Test
    public void BridgeGivesPackageAndDeviceFacts() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        dGameAppAndroidActivity.JSApis apis = AgreeAndLogin(activity);

        assertEquals("com.jaldaria.dgame.ShelfLink.mi", apis.GetPackageName());
        assertEquals(115, apis.GetPackageVersionCode());
        assertEquals("70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF", apis.GetPackageSha1());
        assertEquals(110, apis.GetLocalLanguage());
        assertEquals("mi", apis.GetChannelName());

        //刘海屏：安全区来自窗口的挖孔参数
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 40), null, new Rect(0, 0, 100, 80), null, new Rect(0, 1900, 100, 1940));
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertEquals(80, apis.GetSafeAreaTop());
        assertEquals(40, apis.GetSafeAreaBottom());
    }

    @Test
    public void BridgeToastsOpensPagesAndExits() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        dGameAppAndroidActivity.JSApis apis = AgreeAndLogin(activity);

        apis.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        apis.OpenWebPage("https://site.example/");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://site.example/", intent.getDataString());

        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        apis.ExitApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ShowHtmlDialogLoadsTheAssetPage() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        AgreeAndLogin(activity).ShowHtmlDialog("yonghu.html");
        Idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("file:///android_asset/yonghu.html", shadowOf(DialogWebView()).getLastLoadedUrl());
    }

    @Test
    public void OldSaveIsReadFromFirstBracketThenEmptied() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        dGameAppAndroidActivity.JSApis apis = AgreeAndLogin(activity);
        File file = new File("/data/data/" + activity.getPackageName() + "/files/v1/save.xml");
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("\u0001\u0002head<save gold=\"9\"/>".getBytes("UTF-8"));
            }
            assertEquals("<save gold=\"9\"/>", apis.GetOldSaveData("save.xml"));
            assertEquals(1, Files.readAllBytes(file.toPath()).length);
            assertEquals("", apis.GetOldSaveData("save.xml"));
            assertEquals("", apis.GetOldSaveData("missing.xml"));
        } finally {
            //只删除本测试建立的空目录
            for (File f = file; f != null; f = f.getParentFile())
                f.delete();
        }
    }

    @Test
    public void BackKeyExitsThroughXiaomiAndLifecycleReachesWebView() throws Exception {
        ActivityController<dGameAppAndroidActivity> controller = Robolectric.buildActivity(dGameAppAndroidActivity.class).setup();
        dGameAppAndroidActivity activity = controller.get();
        AgreeAndLogin(activity);

        controller.pause();
        assertTrue(shadowOf(activity.m_webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(activity.m_webView).wasOnResumeCalled());

        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void RelaunchFromIconFinishesAtOnce() {
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        dGameAppAndroidActivity activity = Robolectric.buildActivity(dGameAppAndroidActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.m_filePacker);
    }
}
