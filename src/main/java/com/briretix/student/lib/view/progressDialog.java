package com.briretix.student.lib.view;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Makes the app's loading dialogs. The dialog is returned unshown; the caller shows and dismisses
 * it.
 */
public class progressDialog {

    /**
     * With cancelable false the back key does not close the dialog, for work that must not be
     * left half done (sending homework, uploading logs, updating data).
     */
    public static LoadingDialog getMyDialog(Context context, @StringRes int messageId, boolean cancelable) {
        // A new dialog on every call, so each caller dismisses only its own.
        return new LoadingDialog(context, messageId, cancelable);
    }
}
