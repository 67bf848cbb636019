package com.briretix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.apache.log4j.Logger;

public class Version {
    private static final Logger logger = Logger.getLogger(Version.class);

    /**
     * The package of the earlier app that this one replaces.
     */
    public static final String OLD_APP_PACKAGE = "com.briretix.student";

    /**
     * The installed version name, "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error(e);
            return "";
        }
    }

    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * Compares dotted versions part by part as numbers ("5.03.018" equals "5.3.18", "5.10" is
     * newer than "5.9"); a missing part counts as 0 and a null version as "0". Negative, 0 or
     * positive as v1 is older, the same or newer. A part that is not a number throws
     * NumberFormatException.
     */
    public static int versionCompare(String v1, String v2) {
        // split drops trailing empty parts, so "5.3." compares like "5.3". An inner empty part, as
        // in "5..3", reaches part() as "".
        String[] a = (v1 == null ? "0" : v1).trim().split("\\.");
        String[] b = (v2 == null ? "0" : v2).trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Parts are parsed as long, so leading zeros vanish and "018" equals "18".
            long x = i < a.length ? part(a[i]) : 0;
            long y = i < b.length ? part(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static boolean isOldAppInstalled(Context context) {
        try {
            // Used only as an existence check; the returned info is ignored.
            context.getPackageManager().getPackageInfo(OLD_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static long part(String s) {
        // An empty part counts as 0, and so does an empty or blank version string.
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }
}
