/*
 * Holds a meeting id with a plain getter and a void setter, so setting it cannot be chained.
 */
package com.briretix.student.lib.api.request;

public class MeetingConfigReq extends BasicReq {
    int meetingId;

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }
}
