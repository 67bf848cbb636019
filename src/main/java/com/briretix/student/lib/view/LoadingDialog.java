package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.briretix.student.lib.R;

/**
 * Untitled dialog with a spinning progress bar and a message, on a transparent window
 * background. It uses the same dialog_loading layout as StateLayout's loading page.
 */
public class LoadingDialog extends Dialog {
    TextView messageTv;

    public LoadingDialog(@NonNull Context context, @StringRes int messageId, boolean cancelable) {
        super(context, R.style.customDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // dialog_loading must hold a TextView with the id tvContent, or setText fails with a
        // NullPointerException.
        messageTv = (TextView) findViewById(R.id.tvContent);
        // Takes a string resource id, not text.
        messageTv.setText(messageId);
        // A dialog that cannot be cancelled ignores both the back key and touches outside it, so
        // only the caller's dismiss() closes it.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
