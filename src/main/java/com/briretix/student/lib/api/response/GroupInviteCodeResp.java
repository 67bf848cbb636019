/*
 * Wraps one package-private groupCode string that is read and written through plain accessors.
 */
package com.briretix.student.lib.api.response;

public class GroupInviteCodeResp extends BasicResp {

    // 显示给用户的邀请码
    String groupCode;

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }
}
