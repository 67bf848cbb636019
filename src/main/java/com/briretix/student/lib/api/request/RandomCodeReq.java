/*
 * Holds a mobile number, org code and random value from the constructor. The type field is not a
 * constructor argument and starts as "bind" unless a caller reassigns it.
 */
package com.briretix.student.lib.api.request;

public class RandomCodeReq extends BasicReq {
    public String mobile;
    public String orgCode;

    /**
     * 类型，用于绑定验证
     */
    public String type = "bind";
    public String random;

    public RandomCodeReq(String mobile, String orgCode, String random) {
        this.mobile = mobile;
        this.orgCode = orgCode;
        this.random = random;

    }
}
