package com.briretix.student.lib.base;

/**
 * Shows the content behind the state view.
 */
public class ContentHandle extends DefalutHandle {
    public ContentHandle() {
        // No cause, since showing content is not a failure.
        super(null);
    }
}
