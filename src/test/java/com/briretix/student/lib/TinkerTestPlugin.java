package com.briretix.student.lib;

import android.os.Process;
import com.tencent.tinker.lib.tinker.Tinker;
import java.lang.reflect.Field;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowProcess;

/**
 * Before each test's Application is made: gives the process a pid (Robolectric's is 0, which AppLike's
 * main-process check rejects) and clears Tinker's static instance, which Tinker allows to be set once a JVM.
 */
public class TinkerTestPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Set only while the pid is still 0, so a pid that a test has already set is kept.
        if (Process.myPid() == 0) {
            ShadowProcess.setPid(4242);
        }
        try {
            for (String name : new String[]{"sInstance", "sInstalled"}) {
                Field field = Tinker.class.getDeclaredField(name);
                field.setAccessible(true);
                // Resets sInstance to null and sInstalled to false, so that the next Application
                // can install Tinker again in the same JVM.
                field.set(null, name.equals("sInstance") ? null : Boolean.FALSE);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
