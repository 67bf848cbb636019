/*
 * Wraps a single int, myid, supplied through the constructor and kept public.
 */
package com.briretix.student.lib.api.request;

public class GroupReq extends BasicReq {
    public int myid;

    public GroupReq(int myid) {
        this.myid = myid;
    }

}
