package com.briretix.student.lib.api.request;

/**
 * Asks the server to reset the password of the student given by studentId.
 */
public class ResetStuPwdRequest extends BasicReq {

    public int studentId;

    /**
     * The token is already set by BasicReq's field initializer when this body runs.
     */
    public ResetStuPwdRequest(int studentId) {
        this.studentId = studentId;
    }
}
