package com.briretix.student.lib.model;

/**
 * A message of the in-box or out-box: its id, text, sender name and creation time in
 * milliseconds.
 */
public class MsgEntity {

    private long id;
    private String content;
    /**
     * A display name, not an id.
     */
    private String from;
    /**
     * In milliseconds.
     */
    private long createTime;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public long getCreateTime() {
        return createTime;
    }
}
