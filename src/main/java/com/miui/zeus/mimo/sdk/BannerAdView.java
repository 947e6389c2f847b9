/*
 * Builds a banner ad view from a BaseAdInfo. render picks a template type, inflates the matching
 * layout into this FrameLayout, binds the child views and their text, then loads the ad's local
 * image on the UI thread. TEMPLATE_2 shows the image twice in a ViewFlipper that rotates every
 * three seconds and also drives the download button state; other templates show one picture.
 * Clicks on most child views go to the BannerViewListener together with the TouchRecord that
 * onInterceptTouchEvent fills from the latest down/up pair, and the close view goes to
 * onCloseClick. onDestroy stops the flipping, the button animation and the download controller.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.ad.banner.BannerAdTemplateType;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.DownloadBtnView;
import com.miui.zeus.mimo.sdk.view.MimoTemplateSixElementsView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

/**
 * Banner显示
 */
public final class BannerAdView extends FrameLayout {
    public static final String TAG = "p";
    /**
     * Rotation period in milliseconds for the TEMPLATE_2 flipper, passed to setFlipInterval in
     * setImage.
     */
    public static final int FLIP_INTERVAL_MS = 3000;

    /**
     * A value of -1 means the slop has not been read yet; it is resolved once, on the first
     * intercepted touch event, because reading it needs a context from getContext.
     */
    public int touchSlop = -1;
    public Context context;
    //模版类型
    public BannerAdTemplateType templateType;
    public BaseAdInfo adInfo;
    //视图回调
    public BannerViewListener viewListener;
    // view
    public ImageView pictureView;
    public TextView adMarkView;
    public TextView summaryView;
    public DownloadBtnView downloadView;
    public ImageView closeView;
    public ImageView nextView;
    public ViewFlipper flipper;
    public ViewGroup bannerRoot;
    public ViewGroup contentView;
    public MimoTemplateSixElementsView sixElementsView;

    /**
     * Wall-clock time of the last ACTION_DOWN, subtracted at ACTION_UP to get the press duration
     * for the tap test.
     */
    public long touchDownTime;
    /**
     * A fresh instance replaces this on every ACTION_DOWN. Click listeners read the field when the
     * click fires, so they always pass the record of the most recent gesture.
     */
    public TouchRecord touchRecord = new TouchRecord();
    public Activity activity;
    public DownloadController downloadController;

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * adInfo must be non-null. templateType has to be assigned before bindViews, which reads it
     * for the six-elements styling. An empty image path ends with the failure callback only, and
     * no image load or success callback follows.
     */
    public void render(Activity activity, BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        this.activity = activity;
        this.templateType = BannerAdTemplateType.typeOf(adInfo);
        // The layout id depends on the template type string and on whether app elements are used;
        // the result is inflated with this view as its parent.
        contentView = (ViewGroup) ClickAreaBinder.inflate(context, templateType.getLayoutId(adInfo.getTemplateType(), adInfo.isUseAppElements()), this);
        bindViews();
        String imgPath = adInfo.getImgLocalPath();
        if (TextUtils.isEmpty(imgPath)) {
            notifyCreateViewFailed();
            return;
        }
        setImage(imgPath);
    }

    /**
     * When the button needs no download hint, any controller is stopped and kept. Otherwise a
     * running controller is stopped first, one is created if absent, and it is rebound to
     * downloadView before start, so repeated calls restart rather than stack controllers. This is
     * only reached from the TEMPLATE_2 branch of setImage.
     */
    private void updateDownloadState() {
        if (null == downloadView) {
            return;
        }
        boolean isNeedHintForAdDownload = downloadView.isNeedHintForAdDownload(adInfo);
        if (!isNeedHintForAdDownload) {
            if (null != downloadController) {
                downloadController.stop();
            }
            return;
        }

        if (null != downloadController && downloadController.isRunning()) {
            downloadController.stop();
        }
        if (null == downloadController) {
            downloadController = new DownloadController(false);
        }
        downloadController.bindView(downloadView);
        downloadController.start();
    }

    /**
     * Uses the ad summary when set. For a non-empty TEMPLATE_2 template type it falls back to
     * title, then brand, then app name, in that order. Example: summary and title empty, brand
     * "Acme" gives "Acme". All other cases return an empty string.
     */
    private String getSummary() {
        String summary = adInfo.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            return summary;
        }
        if (!TextUtils.isEmpty(adInfo.getTemplateType()) && BannerAdTemplateType.typeOf(adInfo) == BannerAdTemplateType.TEMPLATE_2) {
            summary = adInfo.getTitle();
            if (!TextUtils.isEmpty(summary)) {
                return summary;
            } else {
                summary = adInfo.getBrand();
            }
            if (!TextUtils.isEmpty(summary)) {
                return summary;
            } else {
                summary = adInfo.getAppName();
            }
            if (!TextUtils.isEmpty(summary)) {
                return summary;
            }
        }
        return "";
    }

    /**
     * The work is posted to the UI thread because it touches views. Glide loads asynchronously, so
     * notifyCreateViewSuccess fires once loading is requested, not once the bitmap is shown.
     */
    private void setImage(String path) {
        AsyncExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (templateType == BannerAdTemplateType.TEMPLATE_2) {
                    flipper.setOnClickListener(getBannerViewClickListener());
                    flipper.removeAllViews();

                    // Two identical image views give the ViewFlipper two children to alternate
                    // between. Each uses the default icon as placeholder and on error.
                    for (int i = 0; i < 2; i++) {
                        ImageView imageView = new ImageView(getContext());
                        Glide.with(getContext()).load(path).centerCrop().error(ResourceUtils.getDrawableId("mimo_icon_default"))
                                .placeholder(ResourceUtils.getDrawableId("mimo_icon_default")).into(imageView);
                        flipper.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    // Outline clipping needs API 21, so older devices show square corners. The
                    // 2.18 dp radius is converted to pixels for the current density.
                    if (Build.VERSION.SDK_INT >= 21) {
                        flipper.setOutlineProvider(new RoundedOutlineProvider(DisplayUtils.dp2px(getContext(), 2.18f)));
                        flipper.setClipToOutline(true);
                    }
                    flipper.setFlipInterval(FLIP_INTERVAL_MS);
                    flipper.startFlipping();
                    updateDownloadState();
                } else {
                    Glide.with(getContext()).load(path).into(pictureView);
                    pictureView.setOnClickListener(getBannerViewClickListener());
                }
                notifyCreateViewSuccess();
            }
        });
    }

    public ViewGroup getBannerRoot() {
        return bannerRoot;
    }

    public DownloadBtnView getDownLoadView() {
        return downloadView;
    }

    public MimoTemplateSixElementsView getSixElements() {
        return sixElementsView;
    }

    /**
     * Only records the gesture and always returns the superclass result, so children still get
     * their touches. A down/up pair counts as a tap when both axis moves are under touchSlop and
     * the press is shorter than the tap timeout. Example: slop 16, down (10,10), up (14,12) after
     * 80 ms with a 100 ms timeout gives dx 4 and dy 2, so the on-screen position is stored.
     * Otherwise the screen fields stay as the fresh record left them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            touchRecord = new TouchRecord();
            touchRecord.downX = (int) event.getX();
            touchRecord.downY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchRecord.upX = (int) event.getX();
            touchRecord.upY = (int) event.getY();
            touchRecord.viewWidth = getWidth();
            touchRecord.viewHeight = getHeight();

            final float dx = Math.abs(touchRecord.upX - touchRecord.downX);
            final float dy = Math.abs(touchRecord.upY - touchRecord.downY);
            final float time = Math.abs(System.currentTimeMillis() - touchDownTime);

            if (dx < touchSlop && dy < touchSlop && time < ViewConfiguration.getTapTimeout()) {
                int[] location = new int[2];
                getLocationOnScreen(location);
                touchRecord.viewScreenX = location[0];
                touchRecord.viewScreenY = location[1];
            }

        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * The controller is nulled, so a later updateDownloadState builds a new one instead of reusing
     * a stopped one.
     */
    public void onDestroy() {
        LogUtils.debug(TAG, "destroy");
        if (flipper != null) {
            flipper.stopFlipping();
        }

        if (downloadView != null) {
            downloadView.clearAnimation();
        }

        if (null != downloadController) {
            downloadController.stop();
            downloadController = null;
        }
    }

    /**
     * Must run after contentView is inflated. Any view may be null when the template layout lacks
     * its id, which is why every use below is null-checked. pictureView gets the TYPE_PICTURE
     * click area only under TEMPLATE_2 and a null area type otherwise.
     */
    private void bindViews() {
        summaryView = (TextView) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_summary"), ClickAreaType.TYPE_SUMMARY);
        flipper = (ViewFlipper) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_flipper"), ClickAreaType.TYPE_PICTURE);
        downloadView = (DownloadBtnView) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_banner_download_tv"), ClickAreaType.TYPE_BUTTON);
        pictureView = (ImageView) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_image"), BannerAdTemplateType.typeOf(adInfo) != BannerAdTemplateType.TEMPLATE_2 ? null : ClickAreaType.TYPE_PICTURE);
        bannerRoot = (ViewGroup) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_banner_root"), ClickAreaType.TYPE_OTHER);
        adMarkView = (TextView) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_ad_mark"), ClickAreaType.TYPE_ADMARK);
        closeView = (ImageView) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_banner_view_close"));
        nextView = (ImageView) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_banner_ad_next"), ClickAreaType.TYPE_FORWARD);
        sixElementsView = (MimoTemplateSixElementsView) ClickAreaBinder.findView(contentView, ResourceUtils.getViewId("mimo_template_six_elements"), ClickAreaType.TYPE_OTHER);

        bindClick(summaryView, getBannerViewClickListener());
        bindClick(downloadView, getBannerViewClickListener());
        bindClick(bannerRoot, getBannerViewClickListener());
        bindClick(adMarkView, getBannerViewClickListener());
        bindClick(nextView, getBannerViewClickListener());
        // Close uses its own listener, so it reports onCloseClick without a touch record and never
        // counts as an ad click.
        bindClick(closeView, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onCloseClick();
                }
            }
        });

        if (downloadView != null) {
            downloadView.setAdInfo(adInfo);
        }
        if (adMarkView != null) {
            adMarkView.setText(adInfo.getAdMarkSpannable());
        }
        if (summaryView != null) {
            summaryView.setText(getSummary());
        }

        if (sixElementsView != null) {
            sixElementsView.setTextColor(templateType.getSixElementsTextColor());
            sixElementsView.setElements(adInfo.getAppName(), adInfo.getAppDeveloper(),
                    adInfo.getAppVersion(), adInfo.getAppPrivacy(), adInfo.getAppPermission(), adInfo.getAppIntroduction(), templateType.isSixElementsHasShadowLayer());
            // Privacy, permission and introduction links all open through the same in-app web page
            // path.
            sixElementsView.setOnItemClickListener(new MimoTemplateSixElementsView.OnItemClickListener() {
                @Override
                public void onPrivacyClick(View view, String url) {
                    startWebActivity(url);
                }

                @Override
                public void onPermissionClick(View view, String url) {
                    startWebActivity(url);
                }

                @Override
                public void onIntroductionClick(View view, String url) {
                    startWebActivity(url);
                }
            });
        }
    }

    private void bindClick(View view, View.OnClickListener listener) {
        if (null != view) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Returns a new listener on each call. It reads touchRecord at click time rather than
     * capturing it when created.
     */
    private OnClickListener getBannerViewClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onAdClick(v, touchRecord);
                }
            }
        };
    }

    public void setViewListener(BannerViewListener listener) {
        this.viewListener = listener;
    }

    public void notifyCreateViewFailed() {
        LogUtils.error(TAG, "notifyCreateViewFailed");
        if (viewListener != null) {
            viewListener.onViewCreateFailed();
        }
    }

    /**
     * Makes this view visible before handing it to the listener.
     */
    public void notifyCreateViewSuccess() {
        LogUtils.debug(TAG, "notifyCreateViewSuccess");
        this.setVisibility(View.VISIBLE);
        if (viewListener != null) {
            viewListener.onViewCreated(this);
        }
    }

    /**
     * Does nothing for an empty URL or an invalid activity. The ad is registered under a newly
     * generated request id, and the same id is sent in the intent as identify_id. Any exception is
     * logged, not thrown.
     */
    private void startWebActivity(String url) {
        try {
            if (TextUtils.isEmpty(url) || ActivityUtils.isInvalid(activity)) {
                return;
            }

            String requestId = RequestIdGenerator.generate();
            FeedbackReporter.register(requestId, adInfo);

            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify_id", requestId);
            intent.putExtra("load_url", url);
            intent.putExtra("config", "mimosdk_adfeedback");
            activity.startActivity(intent);

            LogUtils.info(TAG, "startWebActivity");
        } catch (Exception e) {
            LogUtils.error(TAG, "showWebActivity", e);
        }
    }

    /**
     * onViewCreated fires after the image is set up on the UI thread, onViewCreateFailed when the
     * local image path is empty, and onAdClick with the clicked view and the current touch record.
     */
    public interface BannerViewListener {
        void onViewCreated(BannerAdView adView);

        void onViewCreateFailed();

        void onAdClick(View view, TouchRecord touchRecord);

        void onCloseClick();
    }
}
