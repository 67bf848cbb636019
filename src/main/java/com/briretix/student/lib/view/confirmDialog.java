package com.briretix.student.lib.view;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * DeleteDialog with its tip used as a title and a listener that receives this type. Like
 * DeleteDialog, the buttons never dismiss it themselves, and taps are ignored until a listener is
 * set.
 */
public class confirmDialog extends DeleteDialog {

    public confirmDialog(Context context, @StringRes int title, @StringRes int content,
                         @StringRes int ok, @StringRes int cancel) {
        // The parent builds the message and buttons from content, ok and cancel; the tip is set
        // only after that, so it shows title.
        super(context, content, ok, cancel);
        tip.setText(title);
    }

    public confirmDialog(Context context, String title, String content, String ok, String cancel) {
        super(context, title, content, ok, cancel);
    }

    public void setOnClickListener(final OnClickListener listener) {
        // Wrapped so the caller's listener receives this confirmDialog instead of the DeleteDialog
        // type.
        super.setOnClickListener(new DeleteDialog.OnClickListener() {
            @Override
            public void onCancel(DeleteDialog dialog) {
                listener.onCancel(confirmDialog.this);
            }

            @Override
            public void onOk(DeleteDialog dialog) {
                listener.onOk(confirmDialog.this);
            }
        });
    }

    public interface OnClickListener {
        void onCancel(confirmDialog dialog);

        void onOk(confirmDialog dialog);
    }
}
