package com.briretix.student.lib.api.response;

import com.briretix.student.lib.model.CommonFileEntity;

/**
 * The file center entry as the Retrofit service and the pad data center read it: the same server
 * object as CommonFileEntity, plus the file size in bytes, the task count and creation time of file
 * groups, and the review state of videos (status: 0 under review, 1 passed, 2 failed) and the
 * conversion state of PPTs (pptStatus: 1 converting, 2 failed).
 */
public class FileCommon extends CommonFileEntity {

    private long size;
    private int taskNum;
    private long createAt;
    public int status;
    public int pptStatus;

    public FileCommon() {
    }

    /**
     * A folder entry (type 0) that stands for a class's or a file group's folder with the given id.
     */
    public FileCommon(String name, int size, String myid) {
        setName(name);
        this.size = size;
        setMyId(myid);
    }

    /**
     * Same value as getMyId/setMyId, under a second property name.
     */
    public String getMyid() {
        return getMyId();
    }

    public void setMyid(String myid) {
        setMyId(myid);
    }

    public long getSize() {
        return size;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    /**
     * fileCount is inherited; this class declares no setter for it.
     */
    public int getFileCount() {
        return fileCount;
    }

    public boolean isPPT() {
        // A null name is not a PPT. Case is ignored, so "A.PPTX" is true; only the extension is
        // checked.
        String lower = name == null ? "" : name.toLowerCase();
        return lower.endsWith(".ppt") || lower.endsWith(".pptx");
    }

    public boolean isVideo() {
        // Only .mp4 counts as video; "clip.MOV" gives false.
        return name != null && name.toLowerCase().endsWith(".mp4");
    }
}
