package com.briretix.student.lib.api.interceptor;

import android.text.TextUtils;

import com.briretix.student.lib.AppLike;
import com.briretix.util.BriretixProp;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs the app's own requests: a request to the current server that has no access-token header
 * gets the signed-in user's token there. Requests to other hosts (uploads to video services,
 * downloads) and requests made before login go out unchanged.
 */
public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = AppLike.getAppLike().getToken();
        String server = BriretixProp.getRealoem_server();
        // A null setting, or one that HttpUrl cannot parse, leaves serverUrl null, and then no
        // request is signed.
        HttpUrl serverUrl = server == null ? null : HttpUrl.parse(server);
        // A header the caller already set is kept. Only hosts are compared, so any scheme or port
        // on that host is signed.
        if (!TextUtils.isEmpty(token) && request.header("access-token") == null
                && serverUrl != null && serverUrl.host().equals(request.url().host())) {
            request = request.newBuilder().header("access-token", token).build();
        }
        return chain.proceed(request);
    }
}
