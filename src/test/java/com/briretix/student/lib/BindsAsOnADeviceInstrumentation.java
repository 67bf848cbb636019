package com.briretix.student.lib;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.os.Binder;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric's Instrumentation shadow (registered in robolectric.properties), with service binds answered as
 * on a device from the moment each test's instrumentation exists. The push library binds to its channel
 * service, which answers with its component (Robolectric's default is none, which the library's connection
 * callback cannot take), and an unbind does not call the connection back (Robolectric's default does, and the
 * library unbinds again there). The library's threads outlive a test and may bind before the next test's
 * first line, so this cannot wait for the test.
 */
@Implements(Instrumentation.class)
public class BindsAsOnADeviceInstrumentation extends ShadowInstrumentation {
    public BindsAsOnADeviceInstrumentation() {
        defaultServiceConnectionData = new ServiceConnectionDataWrapper(
                new ComponentName("com.briretix.student.lib", "com.taobao.accs.ChannelService"), new Binder());
        setUnbindServiceCallsOnServiceDisconnected(false);
    }
}
