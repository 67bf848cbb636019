package com.briretix.student.lib.api.response;

/**
 * Thrown by the response converter for a reply whose code is not 0, so that it reaches the
 * subscriber's error path with the code and the reply's obj.
 */
public class ErrorResp extends RuntimeException {

    private final int code;
    private final Object obj;

    public ErrorResp(int code, Object obj) {
        // The message holds only the code; the details are in getObj, whose type is not fixed.
        super("code " + code);
        this.code = code;
        this.obj = obj;
    }

    public int getCode() {
        return code;
    }

    public Object getObj() {
        return obj;
    }
}
