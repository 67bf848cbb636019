/*
 * Adds a single string obj field to BasicResp's response fields.
 */
package com.briretix.student.lib.api.response;

public class UpdateHeadIconResp extends BasicResp {

    public String obj;
}
