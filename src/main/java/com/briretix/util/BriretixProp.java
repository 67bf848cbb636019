package com.briretix.util;

import android.text.TextUtils;

/**
 * The app's run-time properties, set once at start by AppLike (oem, servers, version, launch
 * class) and, for the real server, at each login from the domain lookup.
 */
public class BriretixProp {

    /**
     * Volatile, so a reader sees the latest write from any thread. Each field is set alone, so a
     * reader may see one field updated and another not yet. oem and server_env start as "", the
     * others as null.
     */
    private static volatile String oem = "";
    private static volatile String oem_server;
    private static volatile String realoem_server;
    private static volatile String singlePagePath;
    private static volatile String server_env = "";
    private static volatile String app_ver;
    private static volatile Class<?> launchClass;

    public static String getOem() {
        return oem;
    }

    public static void setOem(String oem) {
        BriretixProp.oem = oem;
    }

    /**
     * The server of the app's environment, as a URL ending with "/".
     */
    public static String getOem_server() {
        return oem_server;
    }

    public static void setOem_server(String oem_server) {
        BriretixProp.oem_server = oem_server;
    }

    /**
     * The server that holds the signed-in user's data: "https://<host>/" for the host last set,
     * or the environment's server while no host is set.
     */
    public static String getRealoem_server() {
        // Read once into a local, so the check and the URL use the same value even if a login sets
        // it meanwhile.
        String host = realoem_server;
        if (TextUtils.isEmpty(host)) {
            // Null while no environment server has been set.
            return oem_server;
        }
        // Always https with only "/" added, so a value that already has a scheme or a trailing
        // slash is doubled.
        return "https://" + host + "/";
    }

    /**
     * Takes the bare host name that the domain lookup returns; null or "" goes back to the
     * environment's server.
     */
    public static void setRealoem_server(String host) {
        BriretixProp.realoem_server = host;
    }

    public static String getSinglePagePath() {
        return singlePagePath;
    }

    public static void setSinglePagePath(String singlePagePath) {
        BriretixProp.singlePagePath = singlePagePath;
    }

    /**
     * The environment key ("d!", "t!", "u!", "b!", "y!" or the release value).
     */
    public static String getServer_env() {
        return server_env;
    }

    public static void setServer_env(String server_env) {
        BriretixProp.server_env = server_env;
    }

    public static String getApp_ver() {
        return app_ver;
    }

    public static void setApp_ver(String app_ver) {
        BriretixProp.app_ver = app_ver;
    }

    /**
     * The activity to go back to when the session ends.
     */
    public static Class<?> getLaunchClass() {
        return launchClass;
    }

    public static void setLaunchClass(Class<?> launchClass) {
        BriretixProp.launchClass = launchClass;
    }
}
