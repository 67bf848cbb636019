package com.briretix.student.lib.model;

/**
 * A lesson of the timetable: the live class it runs (taskId), its topic, and its begin and end in
 * milliseconds.
 */
public class LiveClassEntity {

    /**
     * The id of the live class this lesson runs.
     */
    private int taskId;
    private String topic;
    /**
     * The times are in milliseconds.
     */
    private long beginTime;
    private long endTime;

    public int getTaskId() {
        return taskId;
    }

    public String getTopic() {
        return topic;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
