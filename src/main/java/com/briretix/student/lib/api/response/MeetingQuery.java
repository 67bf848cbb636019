/*
 * Holds just one public query string and nothing else.
 */
package com.briretix.student.lib.api.response;

public class MeetingQuery {

    public String query;
}
