/*
 * Data holder whose single public field, tag, carries a tag name and is assigned directly.
 */
package com.briretix.student.lib.api.request;

public class AddTagReq extends BasicReq {
    /**
     * 标签名
     */
    public String tag;
}
