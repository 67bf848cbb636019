package com.briretix.student.lib.base;

/**
 * Shows the state view's loading page.
 */
public class LoadingHandle extends DefalutHandle {
    public LoadingHandle() {
        // No cause; a loading event carries nothing beyond its type.
        super(null);
    }
}
