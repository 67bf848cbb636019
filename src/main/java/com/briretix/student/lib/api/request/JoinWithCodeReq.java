/*
 * Holds a code, login name and user name in package-private fields, each with a getter and a
 * setter that returns this. A request can therefore be built in one chained expression, such as
 * new JoinWithCodeReq().setCode(c).setLoginName(n).setUserName(u); any field not set stays null.
 */
package com.briretix.student.lib.api.request;

public class JoinWithCodeReq extends BasicReq {
    String code;
    String loginName;
    String userName;

    public String getCode() {
        return code;
    }

    public JoinWithCodeReq setCode(String code) {
        this.code = code;
        return this;
    }

    public String getLoginName() {
        return loginName;
    }

    public JoinWithCodeReq setLoginName(String loginName) {
        this.loginName = loginName;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public JoinWithCodeReq setUserName(String userName) {
        this.userName = userName;
        return this;
    }
}
