/*
 * Wraps one string, zuoyesId, which the constructor assigns and callers may overwrite.
 */
package com.briretix.student.lib.api.request;

public class ZuoyeDetailReq extends BasicReq {


    public ZuoyeDetailReq(String zuoyesId) {
        this.zuoyesId = zuoyesId;
    }


    public String zuoyesId;
}
