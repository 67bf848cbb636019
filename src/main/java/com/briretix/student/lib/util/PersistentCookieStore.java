/*
 * Keeps a two-level map from cookie domain to name@path keys to cookies, and mirrors each domain's
 * bucket into one preference string whenever that bucket changes. The constructor rebuilds the map
 * from preferences. Every public method is synchronized on the store, so edits to the map and
 * their saves do not interleave between threads.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept in memory and in the "cookie_store" preferences, so that they outlive the process.
 * They are filed by cookie domain, one JSON array of Set-Cookie texts per domain; a cookie with
 * the same name, domain and path replaces the earlier one, and expired cookies are dropped when
 * read.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS = "cookie_store";

    private final SharedPreferences prefs;
    /**
     * The outer key is cookie.domain(). The inner LinkedHashMap keeps a replaced cookie in its
     * first slot, so saved arrays keep arrival order.
     */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String domain = entry.getKey();
            // The domain is turned back into a url only so Cookie.parse has a host to check each
            // cookie against. A key that gives no valid url is skipped.
            HttpUrl url = HttpUrl.parse("https://" + domain + "/");
            if (url == null || !(entry.getValue() instanceof String)) {
                continue;
            }
            Map<String, Cookie> byKey = new LinkedHashMap<>();
            try {
                JSONArray array = new JSONArray((String) entry.getValue());
                for (int i = 0; i < array.length(); i++) {
                    Cookie cookie = Cookie.parse(url, array.getString(i));
                    if (cookie != null) {
                        byKey.put(key(cookie), cookie);
                    }
                }
            } catch (JSONException e) {
                // The cookies parsed before a bad element are kept, because byKey is still filed
                // below.
                e.printStackTrace();
            }
            cookies.put(domain, byKey);
        }
    }

    private static String key(Cookie cookie) {
        // The domain is left out because the outer map already separates domains. For example, a
        // cookie named sid with path / gets the key "sid@/", and a later sid on / for the same
        // domain overwrites it.
        return cookie.name() + "@" + cookie.path();
    }

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> cookie) {
        for (Cookie c : cookie) {
            add(uri, c);
        }
    }

    @Override
    public synchronized void add(HttpUrl uri, Cookie cookie) {
        Map<String, Cookie> byKey = cookies.get(cookie.domain());
        if (byKey == null) {
            byKey = new LinkedHashMap<>();
            cookies.put(cookie.domain(), byKey);
        }
        byKey.put(key(cookie), cookie);
        // The save comes after the put because save reads the bucket from memory.
        save(cookie.domain());
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        // The purge runs first, so neither this method nor get returns an expired cookie. OkHttp
        // gives a cookie without an expiry a far-future expiresAt, so session cookies stay.
        dropExpired();
        List<Cookie> all = new ArrayList<>();
        for (Map<String, Cookie> byKey : cookies.values()) {
            all.addAll(byKey.values());
        }
        return all;
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : getCookies()) {
            if (cookie.matches(uri)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    @Override
    public synchronized boolean remove(HttpUrl uri, Cookie cookie) {
        Map<String, Cookie> byKey = cookies.get(cookie.domain());
        // Returns false for an unknown domain or name@path, and preferences are then left
        // untouched.
        if (byKey == null || byKey.remove(key(cookie)) == null) {
            return false;
        }
        save(cookie.domain());
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        cookies.clear();
        // commit writes synchronously, unlike the apply used in save, so its result can be
        // returned.
        return prefs.edit().clear().commit();
    }

    private void dropExpired() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Map<String, Cookie>> entry : cookies.entrySet()) {
            boolean changed = false;
            Iterator<Cookie> it = entry.getValue().values().iterator();
            while (it.hasNext()) {
                if (it.next().expiresAt() < now) {
                    it.remove();
                    changed = true;
                }
            }
            // Only buckets that lost a cookie are rewritten.
            if (changed) {
                save(entry.getKey());
            }
        }
    }

    private void save(String domain) {
        Map<String, Cookie> byKey = cookies.get(domain);
        // An emptied bucket deletes its preference key, but the empty map stays in memory.
        if (byKey == null || byKey.isEmpty()) {
            prefs.edit().remove(domain).apply();
            return;
        }
        JSONArray array = new JSONArray();
        for (Cookie cookie : byKey.values()) {
            // Cookie.toString gives the Set-Cookie text that the constructor later feeds back to
            // Cookie.parse.
            array.put(cookie.toString());
        }
        prefs.edit().putString(domain, array.toString()).apply();
    }
}
