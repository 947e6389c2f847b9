/*
 * Hosts a single content view inside an AdPopupWindow whose content is this container, so the view
 * can be shown as a full-height transparent popup and closed through DialogInterface. The
 * constructor reads the status bar, navigation bar and screen heights, then builds the window with
 * a height equal to their sum. setContent swaps the hosted child. Most window calls are wrapped so
 * errors are logged and swallowed, and attach and detach of this view are passed to an optional
 * WindowListener.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class PopupContainerView extends FrameLayout implements DialogInterface {
    public static final String TAG = "r5";
    public AdPopupWindow popupWindow;
    public View contentView;
    public WindowListener windowListener;
    public int statusBarHeight;
    public int navigationBarHeight;
    public int screenHeight;
    public Context context;

    public PopupContainerView(Context context) {
        super(context);
        initSizes(context);
    }

    /**
     * The three heights must be read before createPopupWindow, which derives the window height
     * from them.
     */
    private void initSizes(Context context) {
        this.context = context;
        this.statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        this.navigationBarHeight = DisplayUtils.getNavigationBarHeight(context);
        this.screenHeight = DisplayUtils.getScreenHeight(context);

        popupWindow = createPopupWindow(this.context);
    }

    /**
     * Closes the window and then drops the hosted child, so the next show needs setContent again.
     */
    @Override
    public void cancel() {
        dismiss();
        removeAllViews();
    }

    /**
     * Reports false when the window query throws, not only when the window is hidden.
     */
    public boolean isShowing() {
        boolean showing = false;
        try {
            showing = popupWindow.isShowing();
        } catch (Exception e) {
            LogUtils.error(TAG, "isShowing e : ", e);
        }
        return showing;
    }

    @Override
    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            LogUtils.error(TAG, "dismiss e : ", e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (windowListener != null) {
                windowListener.onWindowAttached(this);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onAttachedToWindow e : ", e);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (windowListener != null) {
                windowListener.onWindowDetached(this);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "onDetachedFromWindow e : ", e);
        }
    }

    /**
     * Does not call the superclass. Focusability is applied only to the hosted content, and
     * nothing happens when no content is set.
     */
    @Override
    public void setFocusable(boolean focusable) {
        if (contentView != null) {
            contentView.setFocusable(focusable);
        }
    }

    public void setHeight(int heightInPixels) {
        try {
            popupWindow.setHeight(heightInPixels);
        } catch (Exception e) {
            LogUtils.error(TAG, "setHeight e : ", e);
        }
    }

    public void setOnWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    public void setOutsideDismiss(boolean cancelable) {
        popupWindow.setOutsideTouchable(cancelable);
    }

    public void setWidth(int widthInPixels) {
        try {
            popupWindow.setWidth(widthInPixels);
        } catch (Exception e) {
            LogUtils.error(TAG, "setWidth e : ", e);
        }
    }

    /**
     * Example: a 2000 px screen, an 80 px status bar and a 120 px navigation bar give a 2200 px
     * window height. Clipping is disabled so the window may extend past the screen bounds and
     * cover both bars. The background is replaced with a fully transparent ColorDrawable.
     */
    private AdPopupWindow createPopupWindow(Context context) {
        int height = screenHeight + statusBarHeight + navigationBarHeight;

        AdPopupWindow pw;
        if (contentView != null) {
            pw = new AdPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            pw = new AdPopupWindow(context);
        }

        pw.setHeight(height);
        pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setContentView(this);
        pw.setClippingEnabled(false);

        Rect bgPadding = new Rect();
        pw.getBackground().getPadding(bgPadding);
        final int popupBackgroundColor = 0x00000000;

        pw.setBackgroundDrawable(new ColorDrawable(popupBackgroundColor));

        // 1999: last sub-window type
        setWindowType(pw, 1999);

        return pw;
    }

    /**
     * Looks up setWindowLayoutType by reflection on PopupWindow and invokes it. On any failure the
     * window keeps its default type and the error is logged.
     */
    private void setWindowType(PopupWindow popupWindow, int windowType) {
        try {
            Class<?> superclass = Class.forName(PopupWindow.class.getName());
            //反射初始化popupWindow的windowType
            superclass
                    .getDeclaredMethod("setWindowLayoutType", int.class)
                    .invoke(popupWindow, windowType);
        } catch (Exception e) {
            LogUtils.error(TAG, "setWindowType e : ", e);
        }
    }

    /**
     * The installed handler only logs the back press; clearBackPressedListener removes it.
     */
    public void setBackPressedListener() {
        if (null != popupWindow) {
            popupWindow.setOnBackPressedListener(new AdPopupWindow.OnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    LogUtils.debug(TAG, "back pressed");
                }
            });
        }
    }

    public void clearBackPressedListener() {
        if (null != popupWindow) {
            popupWindow.setOnBackPressedListener(null);
        }
    }

    /**
     * A failed show is logged at debug level and the popup simply stays hidden.
     */
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            popupWindow.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            LogUtils.debug(TAG, "showAtLocation e : ", e);
        }
    }

    public final void showAsDropDown(View anchor, int xOffset, int yOffset) {
        try {
            popupWindow.showAsDropDown(anchor, xOffset, yOffset);
        } catch (Exception e) {
            LogUtils.debug(TAG, "showAsDropDown e : ", e);
        }
    }

    /**
     * Replaces any previous child, so the container holds at most one content view, and returns
     * this for chaining.
     */
    public final PopupContainerView setContent(View contentView) {
        removeAllViews();
        this.contentView = contentView;
        addView(contentView);

        return this;
    }

    public interface WindowListener {
        void onWindowAttached(PopupContainerView PopupView);

        void onWindowDetached(PopupContainerView PopupView);
    }
}
