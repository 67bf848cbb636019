/*
 * Adds a single message string to BasicResp's response fields.
 */
package com.briretix.student.lib.api.response;

public class TagResp extends BasicResp {

    public String message;
}
