// Plain stand-in for HuaWeiVerifier (com.llew.huawei:verifier), which no registry serves. The library works
// around a receiver-count limit of some Huawei Android 5.1 builds; off Huawei devices it has nothing to do,
// and this stand-in does only that part: it checks the device and logs that no workaround is installed.
package com.llew.huawei.verifier;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class LoadedApkHuaWei {

    public static void hookHuaWeiVerifier(Context context) {
        if (!"HUAWEI".equalsIgnoreCase(Build.BRAND)) {
            return;
        }
        Log.w("LoadedApkHuaWei", "Huawei receiver limit workaround not included; "
                + context.getPackageName() + " runs without it");
    }
}
