/*
 * Holds one boolean org setting flag, zyjWrongZy, and nothing else.
 */
package com.briretix.student.lib.api.response;

public class ZyjOrgSettingResp {

    public boolean zyjWrongZy; // 是否支持老师在线批错题

}
