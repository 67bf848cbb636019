/*
 * Adds a single int status code, device, to BasicResp's response fields.
 */
package com.briretix.student.lib.api.response;

public class CheckAndrodDeviceResp extends BasicResp {

    // 0表示机身存储空间不足,1表示可以准备,2表示卡忙
    public int device;
}
