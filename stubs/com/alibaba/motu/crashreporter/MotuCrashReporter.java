// Plain stand-in for Alibaba's Motu crash reporter (alicloud-android-ha-crashreporter), which no registry
// serves. It reports nothing anywhere; it logs the user nick the app sets.
package com.alibaba.motu.crashreporter;

import android.util.Log;

public class MotuCrashReporter {

    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public void setUserNick(String userNick) {
        Log.i("MotuCrashReporter", "user nick: " + userNick);
    }
}
