package com.briretix.student.lib.api.response;

import java.io.Serializable;

/**
 * The standard envelope of the server's replies: {"code":0,"obj":...}. code 0 means success and
 * obj then holds the result, of the type given by T; any other code is an error, and obj may hold
 * details of it.
 */
public class BasicResp<T> implements Serializable {

    /**
     * Read obj as T only when code is 0; with any other code it holds error details, if anything.
     */
    private int code;
    private T obj;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
