/*
 * Holds one public string id, assigned directly since no constructor is declared.
 */
package com.briretix.student.lib.api.request;

public class StsInfoReq extends BasicReq {
    /**
     * 任务id
     */
    public String id;
}
