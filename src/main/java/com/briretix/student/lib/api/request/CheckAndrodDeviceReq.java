/*
 * Carries one device model string, supplied through the only constructor.
 */
package com.briretix.student.lib.api.request;

public class CheckAndrodDeviceReq extends BasicReq {

    public String deviceModel;

    public CheckAndrodDeviceReq(String deviceModel) {
        this.deviceModel = deviceModel;
    }

}
