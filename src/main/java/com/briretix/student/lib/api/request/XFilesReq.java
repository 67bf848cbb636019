package com.briretix.student.lib.api.request;

/**
 * Page of the teacher group's file groups: pageSize entries starting at pageStart.
 */
public class XFilesReq extends BasicReq {

    public int pageSize;
    public int pageStart;

    /**
     * Size comes first, then start; both are sent as given.
     */
    public XFilesReq(int pageSize, int pageStart) {
        this.pageSize = pageSize;
        this.pageStart = pageStart;
    }
}
