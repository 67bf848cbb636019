/*
 * Holds one group selector int; besides real group ids, the values 0 and -1 are special.
 */
package com.briretix.student.lib.api.request;

public class GroupListReq extends BasicReq {
    public int groupId; //分组标识，0：未分组，-1：全部分组
    public GroupListReq(int groupId) {
        this.groupId = groupId;
    }
}
