/*
 * Adds a single int result field to BasicResp's response fields.
 */
package com.briretix.student.lib.api.response;

public class RandomCodeResp extends BasicResp {

    public int result;
}
