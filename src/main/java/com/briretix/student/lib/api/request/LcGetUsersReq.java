/*
 * Holds one live class id int, read by a getter and written by a setter that returns this for
 * chaining.
 */
package com.briretix.student.lib.api.request;

public class LcGetUsersReq extends BasicReq {
    int liveClassId;

    public int getLiveClassId() {
        return liveClassId;
    }

    public LcGetUsersReq setLiveClassId(int liveClassId) {
        this.liveClassId = liveClassId;
        return this;
    }
}
