/*
 * Collects login credentials and client details in package-private fields, each written by a
 * setter that returns this so calls can be chained. Until they are set, primitive fields such as
 * loginType, captcha and role are 0, loginId is 0, and strings are null. The two organisation ids
 * are boxed Integers, so they start as null, and their setters filter the incoming value before
 * storing it. Callers therefore cannot use those setters to clear a value once it has been stored.
 */
package com.briretix.student.lib.api.request;

public class LoginReq extends BasicReq {
    /**
     * 登录类型
     */
    int loginType;
    String autoToken;
    /**
     * 用户id
     */
    long loginId;
    /**
     * 登录名字
     */
    String loginName;
    /**
     * 验证码
     */
    int captcha;
    /**
     * 姓名
     */
    String name;
    /**
     * 版本
     */
    String version;
    /**
     * 密码
     */
    String passwd;
    /**
     * 角色
     */
    int role;
    /**
     * oem
     */
    String oemId;
    /**
     * 手机类型
     */
    String ostype;
    /**
     * 手机界面简介
     */
    String osInfo;

    /**
     * 组织id
     */
    Integer orgId;
    /**
     * 上次的组织id
     */
    Integer lastOrgId;

    public LoginReq setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public LoginReq setAutoToken(String autoToken) {
        this.autoToken = autoToken;
        return this;
    }

    public long getLoginId() {
        return loginId;
    }

    public LoginReq setLoginId(long loginId) {
        this.loginId = loginId;
        return this;
    }

    public String getLoginName() {
        return loginName;
    }

    public LoginReq setLoginName(String loginName) {
        this.loginName = loginName;
        return this;
    }

    public int getCaptcha() {
        return captcha;
    }

    public LoginReq setCaptcha(int captcha) {
        this.captcha = captcha;
        return this;
    }

    public String getName() {
        return name;
    }

    public LoginReq setName(String name) {
        this.name = name;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public LoginReq setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getPasswd() {
        return passwd;
    }

    public LoginReq setPasswd(String passwd) {
        this.passwd = passwd;
        return this;
    }

    public int getRole() {
        return role;
    }

    public LoginReq setRole(int role) {
        this.role = role;
        return this;
    }

    public String getOemId() {
        return oemId;
    }

    public LoginReq setOemId(String oemId) {
        this.oemId = oemId;
        return this;
    }

    public String getOstype() {
        return ostype;
    }

    public LoginReq setOstype(String ostype) {
        this.ostype = ostype;
        return this;
    }

    public String getOsInfo() {
        return osInfo;
    }

    public LoginReq setOsInfo(String osInfo) {
        this.osInfo = osInfo;
        return this;
    }

    public int getOrgId() {
        return orgId;
    }

    /**
     * Stores orgId unless it is -1, in which case the previous value is kept, which is still null
     * if nothing was stored before. For example, setOrgId(-1) on a new request leaves orgId null,
     * while setOrgId(0) stores 0.
     */
    public LoginReq setOrgId(int orgId) {
        if (orgId!=-1) {
            this.orgId = orgId;
        }
        return this;
    }

    public int getLastOrgId() {
        return lastOrgId;
    }

    /**
     * Only positive ids are stored, a stricter test than setOrgId's, which accepts 0. For example,
     * setLastOrgId(0) and setLastOrgId(-1) leave lastOrgId unchanged, while setLastOrgId(12)
     * stores 12.
     */
    public LoginReq setLastOrgId(int orgId) {
       if (orgId >0) {
           this.lastOrgId = orgId;
       }
        return this;
    }
}
