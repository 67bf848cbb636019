package com.briretix.student.lib.model;

import java.util.List;

/**
 * A live class: its id, topic, start and end in milliseconds, the classes it is for, its
 * TLiveClassMediaType bits, and its teacher and assistant (-100 when it has none).
 */
public class LiveInfoEntity {

    private int id;
    private String topic;
    private long startTime;
    private long endTime;
    /**
     * The classes the live class is for.
     */
    private List<Integer> groupIds;
    /**
     * A set of TLiveClassMediaType bits, so test each bit with & rather than comparing the whole
     * value.
     */
    private int mediaType;
    private int teacher;
    /**
     * -100 means no assistant, so check for it before looking the assistant up.
     */
    private int assistantId;

    public int getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getTeacher() {
        return teacher;
    }

    public int getAssistantId() {
        return assistantId;
    }
}
