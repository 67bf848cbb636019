package com.briretix.student.lib.api.response;

/**
 * Result type of the JSON form of the meeting-config request (getMeetingConfig with a
 * MeetingConfigReq). No screen reads its content: the live-class launch uses the form-encoded
 * request, whose reply is read as MeetingConfig.
 */
public class MeetingConfigResp {
}
