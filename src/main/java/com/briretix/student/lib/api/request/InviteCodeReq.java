/*
 * Wraps one group id int, passed to the constructor and publicly mutable afterwards.
 */
package com.briretix.student.lib.api.request;

public class InviteCodeReq extends BasicReq {
    /**
     * 表头分组Id
     */
    public int groupId;
    public InviteCodeReq(int groupId) {
        this.groupId = groupId;
    }

}
