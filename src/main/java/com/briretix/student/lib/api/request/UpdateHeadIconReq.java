/*
 * Holds a file name and a path, both public strings assigned directly by callers.
 */
package com.briretix.student.lib.api.request;

public class UpdateHeadIconReq extends BasicReq {
    public String fileName;
    public String path;
}
