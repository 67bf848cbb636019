/*
 * Holds a package-private int id, set through a setter that returns this for chaining.
 */
package com.briretix.student.lib.api.request;

public class IdReq extends BasicReq {
    int id;

    public IdReq setId(int id) {
        this.id = id;
        return this;
    }
}
