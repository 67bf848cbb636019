package com.briretix.student.lib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;

/**
 * Message dialog with a title, a text and one button that closes it.
 */
public class alertDialog extends AlertDialog {

    public alertDialog(Context context, @StringRes int title, @StringRes int content, @StringRes int ok) {
        // The message resource is resolved here; title and button stay resource ids.
        this(context, title, context.getString(content), ok);
    }

    /**
     * For a message already in text form.
     */
    public alertDialog(Context context, @StringRes int title, String content, @StringRes int ok) {
        super(context);
        setTitle(title);
        setMessage(content);
        // The button only closes the dialog; the caller gets no callback.
        setButton(BUTTON_POSITIVE, context.getString(ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
