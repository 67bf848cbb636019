package com.briretix.student.lib.util;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * A cookie jar can manage a memory- or disk-resident collection of cookies.
 */
public interface CookieStore {
    /**
     * Saves cookies.
     */
    void add(HttpUrl uri, List<Cookie> cookie);

    /**
     * Stores a single cookie for the given url.
     */
    void add(HttpUrl uri, Cookie cookie);

    List<Cookie> getCookies();

    List<Cookie> get(HttpUrl uri);

    boolean remove(HttpUrl uri, Cookie cookie);

    /**
     * Clears every stored cookie; the result reports whether the removal happened.
     */
    boolean removeAll();
}
