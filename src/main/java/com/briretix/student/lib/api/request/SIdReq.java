/*
 * String counterpart of IdReq: a package-private id set through a setter that returns this.
 */
package com.briretix.student.lib.api.request;

public class SIdReq extends BasicReq {
    String id;

    public SIdReq setId(String id) {
        this.id = id;
        return this;
    }
}
