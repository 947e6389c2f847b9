/*
 * Runs the real start-up path and prints what the WebView would be served, asserting nothing. It
 * creates the activity, accepts the consent dialog, waits past the delayed login, then feeds the
 * WebView's last loaded URL to its WebViewClient.shouldInterceptRequest. Request and ReadAll are
 * shared with the other activity tests.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

//启动：做宿主的事，打开游戏，点同意，等登录，再替WebView请求首页
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void Start() throws Exception {
        dGameAppAndroidActivity activity = Robolectric.setupActivity(dGameAppAndroidActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        // The sleep outlasts the delay of the login message, and the following idle runs it along
        // with any other due main-looper work.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.m_webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        WebResourceResponse page = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, Request(url));
        System.out.println("loaded: " + url);
        System.out.println("served (" + page.getMimeType() + "):");
        System.out.println(ReadAll(page.getData()));
    }

    /**
     * A minimal main-frame GET with no headers and no redirect or gesture, enough for
     * shouldInterceptRequest.
     */
    static WebResourceRequest Request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Collects every chunk before decoding as UTF-8, so a multi-byte character split across two
     * reads still decodes correctly.
     */
    static String ReadAll(InputStream input) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
