package com.briretix.student.lib.model;

import java.io.Serializable;

/**
 * A file or folder of the file center (bigDir). type is a ConstDef.CommonFileType value (0 is a
 * folder); duration is in seconds and the times are in milliseconds. Folders built from the file
 * group lists also use cover, fileCount and updateTime.
 */
public class CommonFileEntity implements Serializable {

    private String myId;
    /**
     * name, location and fileCount are public and may be set directly as well as through
     * accessors.
     */
    public String name;
    /**
     * 0 marks a folder. It has no setter here.
     */
    private int type;
    private String cover;
    public String location;
    private String locationPath;
    /**
     * Seconds; the two times below are in milliseconds.
     */
    private long duration;
    private long createTime;
    private long updateTime;
    /**
     * Set for folders built from the file group lists.
     */
    public int fileCount;

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public long getDuration() {
        return duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }
}
