package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * Untitled tip dialog showing the given layout, with a transparent window background, that closes
 * itself 1.5 s after being shown.
 */
public class AutoDismissDialog extends Dialog {
    /**
     * The Handler binds to the looper of the creating thread, so the dialog must be created on a
     * thread that has one.
     */
    private final Handler handler = new Handler();
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public AutoDismissDialog(@NonNull Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        // This must run before setContentView, or requesting the window feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        // 0 is fully transparent ARGB, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The 1.5 s timer starts afresh on every onStart, so each show gets the full time.
        handler.postDelayed(dismissTask, 1500);
    }

    @Override
    protected void onStop() {
        // A dialog closed earlier by hand drops its pending dismiss.
        handler.removeCallbacks(dismissTask);
        super.onStop();
    }
}
