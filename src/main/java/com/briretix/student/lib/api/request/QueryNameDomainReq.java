/*
 * Holds lookup fields, a code, login name, email, wxOpenId and user role, each set by a setter
 * that returns this for chaining. Any field a caller skips stays null. That includes userRole,
 * which is declared as Integer rather than int so it can be absent instead of defaulting to 0.
 */
package com.briretix.student.lib.api.request;

public class QueryNameDomainReq extends BasicReq {
    String code;
    String loginName;
    String email;
    String wxOpenId;
    Integer userRole;

    public QueryNameDomainReq setCode(String code) {
        this.code = code;
        return this;
    }

    public String getLoginName() {
        return loginName;
    }

    public QueryNameDomainReq setLoginName(String loginName) {
        this.loginName = loginName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public QueryNameDomainReq setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public QueryNameDomainReq setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
        return this;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public QueryNameDomainReq setUserRole(Integer userRole) {
        this.userRole = userRole;
        return this;
    }
}
