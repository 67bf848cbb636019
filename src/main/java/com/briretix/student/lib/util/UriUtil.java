/*
 * Returns one key's value from a raw query string by parsing it with Uri.getQueryParameter.
 */
package com.briretix.student.lib.util;

import android.net.Uri;

/**
 * query参数解析工具类
 */
public class UriUtil {

    public static String getQuery(String query, String key) {
        Uri uri = Uri.parse("https://www.app.example?" + query);
        return uri.getQueryParameter(key);
    }
}
