/*
 * Wraps one int, id, set by the constructor and publicly writable afterwards.
 */
package com.briretix.student.lib.api.request;

public class GetMeetingQueryReq extends BasicReq {
    public int id;

    public GetMeetingQueryReq(int id) {
        this.id = id;
    }
}
