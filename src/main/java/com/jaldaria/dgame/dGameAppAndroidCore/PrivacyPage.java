/*
 * Shows a one-time consent dialog and remembers acceptance in a private app file. The constructor
 * first calls ReadPrivacy; if the stored marker is found, it sets the static isAgreed flag and
 * calls OnAgree without building any UI. Otherwise it shows a non-cancelable dialog with two links
 * that each open a bundled HTML page in a nested WebView dialog. Accepting writes the marker
 * through WritePrivacy, closes the dialog, sets isAgreed and calls OnAgree. Declining kills the
 * process.
 */
package com.jaldaria.dgame.dGameAppAndroidCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PrivacyPage {
    protected static final String PRIVACY_URL = "https://site.example/nd.jsp?id=6&id=6";
    protected static final String USER_URL = "https://site.example/nd.jsp?id=12&id=12";
    /**
     * Static, so every instance and any other class share it; it stays false until stored or fresh
     * acceptance is seen in this process.
     */
    public static boolean isAgreed = false;
    /**
     * Stays null when the constructor returns early on a stored acceptance, so it is only valid on
     * the path that shows the dialog.
     */
    protected AlertDialog dialog;
    protected Context m_context;

    /**
     * The context must be an Activity, because it is cast to one to read display metrics.
     * dGameAppAndroidActivity.Instance must be set before this runs.
     */
    public PrivacyPage(Context context) {
        this.m_context = context;
        if (ReadPrivacy()) {
            isAgreed = true;
            OnAgree();
            return;
        }
        // show() comes before any getWindow or setContentView call, and the custom layout replaces
        // the dialog's content afterwards.
        this.dialog = new AlertDialog.Builder(context).create();
        this.dialog.show();
        // With cancel disabled, back presses and outside taps do nothing, so the dialog closes
        // only through the agree or cancel buttons.
        this.dialog.setCancelable(false);
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_privacy);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) this.m_context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The size is a fraction of the screen. On a 1080x1920 portrait screen the width is
            // 864 and the height is 1920*0.6 = 1152. In landscape the height uses 0.8 instead.
            attributes.width = (int) (displayMetrics.widthPixels * 0.8f);
            if (dGameAppAndroidActivity.Instance.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                attributes.height = (int) (displayMetrics.heightPixels * 0.8f);
            } else {
                attributes.height = (int) (displayMetrics.heightPixels * 0.6f);
            }
            // Plain assignment, so FLAG_DIM_BEHIND replaces every flag the window had instead of
            // adding to them.
            attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.dimAmount = 0.5f;
            window.setAttributes(attributes);
            window.setBackgroundDrawableResource(R.layout.shape_bg_waring);
            TextView textView = window.findViewById(R.id.tv_1);
            TextView cancelView = window.findViewById(R.id.tv_cancel);
            cancelView.setGravity(Gravity.CENTER);
            TextView agreeView = window.findViewById(R.id.tv_agree);
            agreeView.setGravity(Gravity.CENTER);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining ends the whole app process rather than just closing the dialog, so
                    // the app cannot run without acceptance.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            agreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The marker is written before the flag and callback. If the write fails, its
                    // exception is only printed, so this session proceeds but the dialog appears
                    // again on the next launch.
                    PrivacyPage.this.WritePrivacy();
                    PrivacyPage.this.dialog.cancel();
                    PrivacyPage.isAgreed = true;
                    PrivacyPage.this.OnAgree();
                }
            });
            // This plain text is shown only briefly, since the spannable version set at the end of
            // this block replaces it.
            textView.setText("\u5c0a\u656c\u7684\u7528\u6237\uff1a\n\n\u6b22\u8fce\u60a8\uff0c\u6839\u636e\u300a\u7f51\u7edc\u5b89\u5168\u6cd5\u300b\u300a\u4fe1\u606f\u5b89\u5168\u6280\u672f\u4e2a\u4eba\u4fe1\u606f\u5b89\u5168\u89c4\u8303\u300b\u7b49\u8981\u6c42\uff0c\u5c0a\u91cd\u5e76\u4fdd\u62a4\u60a8\u7684\u4e2a\u4eba\u9690\u79c1\u5b89\u5168\u3001\u8d26\u6237\u5b89\u5168\uff0c\u8bf7\u60a8\u5728\u4f7f\u7528\u524d\u4ed4\u7ec6\u9605\u8bfb\u300a\u9690\u79c1\u653f\u7b56\u300b\u6761\u6b3e\u548c\u300a\u7528\u6237\u534f\u8bae\u300b\uff0c\u540c\u610f\u540e\u5f00\u542f\u6211\u4eec\u7684\u670d\u52a1\u3002\n");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("\u5c0a\u656c\u7684\u7528\u6237\uff1a\n\n\u6b22\u8fce\u60a8\uff0c\u6839\u636e\u300a\u7f51\u7edc\u5b89\u5168\u6cd5\u300b\u300a\u4fe1\u606f\u5b89\u5168\u6280\u672f\u4e2a\u4eba\u4fe1\u606f\u5b89\u5168\u89c4\u8303\u300b\u7b49\u8981\u6c42\uff0c\u5c0a\u91cd\u5e76\u4fdd\u62a4\u60a8\u7684\u4e2a\u4eba\u9690\u79c1\u5b89\u5168\u3001\u8d26\u6237\u5b89\u5168\uff0c\u8bf7\u60a8\u5728\u4f7f\u7528\u524d\u4ed4\u7ec6\u9605\u8bfb\u300a\u9690\u79c1\u653f\u7b56\u300b\u6761\u6b3e\u548c\u300a\u7528\u6237\u534f\u8bae\u300b\uff0c\u540c\u610f\u540e\u5f00\u542f\u6211\u4eec\u7684\u670d\u52a1\u3002\n");
            // Start and end are character offsets into the appended text, with end exclusive.
            // Editing that text shifts which characters become links unless these offsets are
            // changed to match.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Each tap creates a new dialog, so repeated taps stack several dialogs.
                    final AlertDialog infoDialog = new AlertDialog.Builder(PrivacyPage.this.m_context).create();
                    infoDialog.show();
                    Window infoWindow = infoDialog.getWindow();
                    if (infoWindow != null) {
                        infoWindow.setContentView(R.layout.privacy_info);
                        infoWindow.setGravity(Gravity.CENTER);
                        final WebView webView = infoWindow.findViewById(R.id.privacy_info_webview);
                        // Installing a plain WebViewClient keeps navigation inside this WebView
                        // instead of handing links to an external browser.
                        webView.setWebViewClient(new WebViewClient());
                        WebSettings settings = webView.getSettings();
                        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        settings.setJavaScriptEnabled(true);
                        settings.setAppCacheEnabled(false);
                        settings.setSupportZoom(false);
                        settings.setDomStorageEnabled(true);
                        settings.setDatabaseEnabled(true);
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        settings.setAllowUniversalAccessFromFileURLs(true);
                        settings.setAllowFileAccess(true);
                        settings.setMediaPlaybackRequiresUserGesture(false);
                        settings.setAllowFileAccessFromFileURLs(true);
                        // The page comes from the app's assets folder, not from the network.
                        webView.loadUrl("file:///android_asset/privacy.html");
                        infoWindow.findViewById(R.id.privacy_info_closeButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The close button acts as back while the WebView has history, and
                                // it dismisses the dialog only once that history is exhausted.
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                } else {
                                    infoDialog.cancel();
                                }
                            }
                        });
                    }
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    // Red text with no underline sets the link apart from the body text.
                    textPaint.setColor(Color.RED);
                    textPaint.setUnderlineText(false);
                }
            }, 70, 76, 0);
            // Works the same as the first span over a later offset range, but loads a different
            // bundled asset page.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    final AlertDialog infoDialog = new AlertDialog.Builder(PrivacyPage.this.m_context).create();
                    infoDialog.show();
                    Window infoWindow = infoDialog.getWindow();
                    if (infoWindow != null) {
                        infoWindow.setContentView(R.layout.privacy_info);
                        infoWindow.setGravity(Gravity.CENTER);
                        final WebView webView = infoWindow.findViewById(R.id.privacy_info_webview);
                        webView.setWebViewClient(new WebViewClient());
                        WebSettings settings = webView.getSettings();
                        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        settings.setJavaScriptEnabled(true);
                        settings.setAppCacheEnabled(false);
                        settings.setSupportZoom(false);
                        settings.setDomStorageEnabled(true);
                        settings.setDatabaseEnabled(true);
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        settings.setAllowUniversalAccessFromFileURLs(true);
                        settings.setAllowFileAccess(true);
                        settings.setMediaPlaybackRequiresUserGesture(false);
                        settings.setAllowFileAccessFromFileURLs(true);
                        webView.loadUrl("file:///android_asset/yonghu.html");
                        infoWindow.findViewById(R.id.privacy_info_closeButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                } else {
                                    infoDialog.cancel();
                                }
                            }
                        });
                    }
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setColor(Color.RED);
                    textPaint.setUnderlineText(false);
                }
            }, 79, 85, 0);
            // Without LinkMovementMethod, the TextView does not pass touches to ClickableSpans,
            // and the links would do nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Any failure, such as no app able to handle ACTION_VIEW, is swallowed silently, so the caller
     * gets no signal that nothing opened.
     */
    protected void OpenWebPage(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            this.m_context.startActivity(intent);
        } catch (Throwable thw) {
        }
    }

    /**
     * MODE_PRIVATE overwrites any existing file, so the file always ends up holding exactly "1".
     */
    public void WritePrivacy() {
        try {
            FileOutputStream fileOutputStream = this.m_context.openFileOutput("_privacyfile_.txt", Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write("1");
            outputStreamWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the whole file content equals "1". A missing file throws inside
     * openFileInput and is caught, which yields false. Any other content, including whitespace or
     * an extra newline, also yields false.
     */
    public boolean ReadPrivacy() {
        try {
            FileInputStream fileInputStream = this.m_context.openFileInput("_privacyfile_.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            char[] inputBuffer = new char[256];
            String strContent = "";
            while (true) {
                // A read reports -1 at end of stream, and the length check breaks on that. A file
                // longer than 256 characters is joined across several passes.
                int nReadLen = inputStreamReader.read(inputBuffer);
                if (nReadLen <= 0) {
                    break;
                }
                strContent = strContent + String.copyValueOf(inputBuffer, 0, nReadLen);
            }
            inputStreamReader.close();
            // Logs the raw file content under the tag "libgl" on every check, including empty
            // content.
            Log.i("libgl", strContent);
            if (strContent.equals("1")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Empty here; subclasses can override it to run work once consent is known, whether it was
     * stored earlier or just given.
     */
    public void OnAgree() {
    }
}
