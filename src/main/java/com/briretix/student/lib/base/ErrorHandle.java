package com.briretix.student.lib.base;

/**
 * Shows the state view's error page for a failed request.
 */
public class ErrorHandle extends DefalutHandle {
    public ErrorHandle(Throwable throwable) {
        // For network failures, use NetWorkErrorHandle instead.
        super(throwable);
    }
}
