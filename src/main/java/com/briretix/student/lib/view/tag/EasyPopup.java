package com.briretix.student.lib.view.tag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up by chained calls and placed beside an anchor view. apply() builds the
 * window from the settings; showAtAnchorView places it by a vertical and a horizontal gravity (the
 * constants below) plus an offset. With the background dim on, the activity behind is darkened
 * by the dim value while the popup shows.
 */
public class EasyPopup implements PopupWindow.OnDismissListener {
    /** Vertical gravities: centred on the anchor, above it, below it, top or bottom edges aligned. */
    public static final int VERTICAL_CENTER = 0;
    public static final int VERTICAL_ABOVE = 1;
    public static final int VERTICAL_BELOW = 2;
    public static final int VERTICAL_ALIGN_TOP = 3;
    public static final int VERTICAL_ALIGN_BOTTOM = 4;
    /** Horizontal gravities: centred on the anchor, left of it, right of it, left or right edges aligned. */
    public static final int HORIZONTAL_CENTER = 0;
    public static final int HORIZONTAL_LEFT = 1;
    public static final int HORIZONTAL_RIGHT = 2;
    public static final int HORIZONTAL_ALIGN_LEFT = 3;
    public static final int HORIZONTAL_ALIGN_RIGHT = 4;

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    private int mAnimationStyle;
    private boolean mFocusAndOutsideEnable;
    private boolean mBackgroundDimEnable;
    /**
     * 0.7 gives an alpha of 178 of 255.
     */
    private float mDimValue = 0.7f;
    private ColorDrawable mDimDrawable;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    /**
     * Call this before apply(). With the dim on, context must be an Activity, since the dim and
     * its removal cast it.
     */
    public EasyPopup setContentView(Context context, int layoutId) {
        mContext = context;
        // Inflated without a parent, so the layout's root size attributes are dropped and the
        // popup wraps its content.
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        return this;
    }

    /**
     * true lets the popup take focus and closes it on a touch outside it or the back key.
     */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        mBackgroundDimEnable = enable;
        return this;
    }

    /**
     * From 0 (no dimming) to 1 (black); used only while the background dim is on.
     */
    public EasyPopup setDimValue(float dimValue) {
        mDimValue = dimValue;
        return this;
    }

    /**
     * Call after all settings and before showAtAnchorView. Later setting changes do not reach the
     * window built here. Calling it again builds a new window.
     */
    public EasyPopup apply() {
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mAnimationStyle != 0) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        // With false, outside touches go to the activity and the popup stays until dismiss().
        mPopupWindow.setFocusable(mFocusAndOutsideEnable);
        mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable);
        // A background is needed for outside touches to close the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(this);
        // Measured now so the size is known when the popup is placed.
        mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return this;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Places the popup against the anchor, e.g. (VERTICAL_CENTER, HORIZONTAL_RIGHT) puts it just
     * right of the anchor, centred on it vertically; x and y are added afterwards.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        // These sizes come from apply(), which must have run first.
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        int[] location = new int[2];
        // Window coordinates, matching showAtLocation with LEFT|TOP in the anchor's window.
        anchor.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        switch (horizGravity) {
            case HORIZONTAL_LEFT:
                left -= width;
                break;
            case HORIZONTAL_RIGHT:
                left += anchor.getWidth();
                break;
            case HORIZONTAL_ALIGN_LEFT:
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                left += anchor.getWidth() - width;
                break;
            // HORIZONTAL_CENTER and any unknown value centre the popup. E.g. anchor 100 wide and
            // popup 60 gives left += 20. A wider popup overhangs both sides equally.
            default:
                left += (anchor.getWidth() - width) / 2;
                break;
        }
        switch (vertGravity) {
            case VERTICAL_ABOVE:
                top -= height;
                break;
            case VERTICAL_BELOW:
                top += anchor.getHeight();
                break;
            case VERTICAL_ALIGN_TOP:
                break;
            case VERTICAL_ALIGN_BOTTOM:
                top += anchor.getHeight() - height;
                break;
            // VERTICAL_CENTER and any unknown value centre the popup vertically, in the same way
            // as the horizontal case.
            default:
                top += (anchor.getHeight() - height) / 2;
                break;
        }
        if (mBackgroundDimEnable) {
            applyDim();
        }
        // The offsets are added after the gravity, and the result is not kept within the screen.
        mPopupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, left + x, top + y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
        // Runs however the popup closed (outside touch, back key or dismiss()), so the dim never
        // outlives the popup.
        if (mDimDrawable != null) {
            ((Activity) mContext).getWindow().getDecorView().getOverlay().remove(mDimDrawable);
            mDimDrawable = null;
        }
    }

    /**
     * Darkens the activity by drawing a black layer of the dim value over its decor view.
     */
    private void applyDim() {
        View decorView = ((Activity) mContext).getWindow().getDecorView();
        mDimDrawable = new ColorDrawable(Color.BLACK);
        // Sized to the decor view at show time; a later resize is not followed.
        mDimDrawable.setBounds(0, 0, decorView.getWidth(), decorView.getHeight());
        mDimDrawable.setAlpha((int) (255 * mDimValue));
        decorView.getOverlay().add(mDimDrawable);
    }
}
