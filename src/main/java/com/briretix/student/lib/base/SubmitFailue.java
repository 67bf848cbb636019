package com.briretix.student.lib.base;

/**
 * Carries a failure message that VmActivity and VmFragment show as an error toast.
 */
public class SubmitFailue extends DefalutHandle {
    private final String content;

    public SubmitFailue(String content) {
        // No throwable; the toast text comes only from content.
        super(null);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
