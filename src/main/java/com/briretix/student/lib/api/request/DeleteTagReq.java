/*
 * Single public string field, set directly because no constructor is declared.
 */
package com.briretix.student.lib.api.request;

public class DeleteTagReq extends BasicReq {
    public String id; // 标签ids用逗号隔开
}
