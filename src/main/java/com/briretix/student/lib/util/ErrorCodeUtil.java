/*
 * Maps a server error code to an app reaction: a "token error" broadcast, an "old_interface"
 * broadcast, or a token tip toast for code 7. Other codes are ignored.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TErrorCode;

public class ErrorCodeUtil {
    public static void dealError(Context mContext, int errorCode) {
        if (errorCode == TErrorCode.COMMON_ACCESS_TOKEN_ERROR.getValue()) {
            mContext.sendBroadcast(new Intent("token error"));
        } else if (errorCode == TErrorCode.COMMON_CLIENT_VERSION_OLD.getValue()) {
            mContext.sendBroadcast(new Intent("old_interface"));
        } else if (errorCode == 7) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.token_tip),Toast.LENGTH_SHORT).show();
        }
    }
}
