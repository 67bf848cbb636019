package com.briretix.student.lib.model;

import java.io.Serializable;

/**
 * One message of a question thread, a recorded file: its file id, who made it (genFrom 108 is
 * the teacher's reply, anything else the student's question) and when, in milliseconds.
 */
public class QADetailEntity implements Serializable {

    private String _id;
    /**
     * 108 is the teacher's reply; every other value is the student's question.
     */
    private int genFrom;
    private long updateTime;

    public String get_id() {
        return _id;
    }

    public int getGenFrom() {
        return genFrom;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
