/*
 * Holds a single public string field, lpId, assigned directly by callers.
 */
package com.briretix.student.lib.api.request;

public class LocationPathReq extends BasicReq {
    public String lpId;
}
