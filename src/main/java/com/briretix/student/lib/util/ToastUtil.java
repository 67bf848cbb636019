/*
 * Every public method funnels into show, which builds and shows the toast through ThreadUtils. The
 * toast is created on the main thread when called from another thread.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.widget.Toast;

import com.briretix.student.lib.R;

/**
 * Toasts that may be asked for from any thread; they are shown on the main thread.
 */
public class ToastUtil {

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * The network error message.
     */
    public static void showNetErrorShort(Context context) {
        showShort(context, R.string.dialog_content_network_err);
    }

    /**
     * The context, text and duration are captured as finals because the toast may be made later on
     * the main looper, after this call returns.
     */
    private static void show(final Context context, final CharSequence text, final int duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
