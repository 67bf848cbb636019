/*
 * Holds an organisation id and an oemName string, both supplied together through the constructor.
 */
package com.briretix.student.lib.api.request;

public class ZyjOrgsettingReq extends BasicReq {
    public int orgId;
    public String oemName;

    public ZyjOrgsettingReq(int orgId, String oemName) {
        this.orgId = orgId;
        this.oemName = oemName;
    }
}
