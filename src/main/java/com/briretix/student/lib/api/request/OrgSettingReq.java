/*
 * Wraps one organisation id int, given to the constructor and publicly writable afterwards.
 */
package com.briretix.student.lib.api.request;

public class OrgSettingReq extends BasicReq {
    public int orgId;

    public OrgSettingReq(int orgId) {
        this.orgId = orgId;
    }
}
