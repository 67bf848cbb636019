package com.briretix.student.lib.api.response;

/**
 * One file group handed to the teacher's group: its id, name, number of files and creation time
 * in milliseconds.
 */
public class XFiles {

    private String fileId;
    private String name;
    private int taskNum;
    /**
     * In milliseconds, so it can go straight to Date or to millisecond formatters.
     */
    private long createAt;

    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public long getCreateAt() {
        return createAt;
    }
}
