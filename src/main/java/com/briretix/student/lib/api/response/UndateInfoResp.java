/*
 * Adds an int successNum count to BasicResp's response fields.
 */
package com.briretix.student.lib.api.response;

public class UndateInfoResp extends BasicResp {

    public int successNum;
}
