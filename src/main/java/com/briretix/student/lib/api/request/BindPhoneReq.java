/*
 * Holds a phone number, SMS code and type, all set together by the constructor, plus a public
 * needCheck flag that is not a constructor argument and stays false unless a caller sets it.
 */
package com.briretix.student.lib.api.request;

public class BindPhoneReq extends BasicReq {
    /**
     * 手机号
     */
    public String phone;
    /**
     * 验证码
     */
    public String smsCode;
    /**
     * 类型，用于绑定验证
     */
    public String type;

    public BindPhoneReq(String phone, String smsCode, String type) {
        this.phone = phone;
        this.smsCode = smsCode;
        this.type = type;
    }

    /**
     * 是否检查手机号
     */
    public boolean needCheck = false;
}
