/*
 * Holds a public id string and a duration of 900 seconds unless a caller overrides it.
 */
package com.briretix.student.lib.api.request;

public class UploadTokenReq extends BasicReq {
    public int durationSecond = 900; //15分钟

    public String id;
}
