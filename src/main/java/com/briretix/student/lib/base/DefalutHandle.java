package com.briretix.student.lib.base;

/**
 * Event that a BaseViewModel posts on mErrorHandler for VmActivity and VmFragment to show; the
 * subclass says what to show, and an error carries its cause (null for the other events).
 */
public class DefalutHandle {
    /**
     * Final, so a handle's cause cannot change after it is posted.
     */
    private final Throwable throwable;

    public DefalutHandle(Throwable throwable) {
        this.throwable = throwable;
    }
}
