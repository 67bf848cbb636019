/*
 * Reacts to error codes from API responses. A token error (2) or an expired interface (9) is
 * announced with a broadcast intent, and a forbidden request (7) shows a short toast; any other
 * code is ignored. The toast is posted to a main-looper Handler because callers such as the
 * response converter may run on a background thread. Because it takes the application context, an
 * instance can be created without an Activity.
 */
package com.briretix.student.lib.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.ErrorResp;

public class ErrorHandler {

    public static final int TOKEN_ERROR     = 2;// token 失效
    public static final int REQUEST_FORBIDDEN     = 7;
    public static final int OLD_INTERFACE     = 9;// 接口过期

    private Context context;
    private Handler handler ;

    public ErrorHandler() {
        context = AppLike.getAppLike().getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public void dealError(ErrorResp errorResp) {
        switch (errorResp.getCode()) {
            case TOKEN_ERROR: {
                context.sendBroadcast(new Intent("token error"));
                break;
            }
            case REQUEST_FORBIDDEN: {
                handler.post(()->Toast.makeText(context, context.getString(R.string.token_tip), Toast.LENGTH_SHORT).show() );
                break;
            }
            case OLD_INTERFACE: {
                context.sendBroadcast(new Intent("old_interface"));
                break;
            }
        }
    }
}
