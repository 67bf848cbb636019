package com.briretix.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window and reports when the soft keyboard opens, closes or changes
 * height.
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }

    private OnSoftKeyboardChangeListener listener;
    private int lastHeight;

    public void setListener(OnSoftKeyboardChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The keyboard counts as shown when it covers more than a quarter of the window; its height
     * is what it covers of the window's bottom.
     */
    public void observeSoftKeyboard(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // Each call adds another listener that is never removed, so call this once per activity.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int total = decorView.getRootView().getHeight();
                // E.g. total 2000 and bottom 1200 give 800 covered, over 500, so the keyboard is
                // shown with height 800. A 100 px navigation bar alone counts as hidden, with
                // height 0.
                int covered = total - rect.bottom;
                boolean visible = covered > total / 4;
                int height = visible ? covered : 0;
                // Only changes are reported. lastHeight starts at 0, so a first layout with the
                // keyboard closed reports nothing.
                if (height != lastHeight) {
                    lastHeight = height;
                    if (listener != null) {
                        listener.onSoftKeyBoardChange(height, visible);
                    }
                }
            }
        });
    }
}
