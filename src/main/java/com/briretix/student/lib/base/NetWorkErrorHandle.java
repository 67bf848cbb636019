package com.briretix.student.lib.base;

/**
 * Shows the state view's error page when the network fails.
 */
public class NetWorkErrorHandle extends DefalutHandle {
    public NetWorkErrorHandle(Throwable throwable) {
        // Not a subclass of ErrorHandle, so a check for ErrorHandle does not match it.
        super(throwable);
    }
}
