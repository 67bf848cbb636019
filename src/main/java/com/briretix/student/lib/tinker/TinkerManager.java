package com.briretix.student.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * Installs Tinker, the hot-patch runtime, once per process, with its default reporters, patch
 * listener and result service.
 */
public class TinkerManager {

    public static synchronized void installTinker(ApplicationLike appLike) {
        if (Tinker.isTinkerInstalled()) {
            return;
        }
        TinkerInstaller.install(appLike);
    }
}
