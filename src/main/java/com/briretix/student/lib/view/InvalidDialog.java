package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * Untitled dialog showing the given layout on a transparent window background. It has no buttons
 * of its own: the caller finds the layout's views through findViewById after show().
 */
public class InvalidDialog extends Dialog {

    public InvalidDialog(@NonNull Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        // The title feature must be removed before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout's ids are available through findViewById once this line has run.
        setContentView(layoutResId);
        // A colour of 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
