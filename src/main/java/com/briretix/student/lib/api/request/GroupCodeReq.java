/*
 * Wraps one group code string, given to the constructor and kept public.
 */
package com.briretix.student.lib.api.request;

public class GroupCodeReq extends BasicReq {
    public String groupCode;

    public GroupCodeReq(String groupCode) {
        this.groupCode = groupCode;
    }
}
