package com.briretix.student.lib.record;

/**
 * A recorded or chosen video (srcPath) and the file its compressed copy goes to (destPath), with
 * the compression progress: 0 before it starts, 100 when done, -1 when it failed.
 */
public class VideoFile {

    private final String srcPath;
    private final String destPath;
    private volatile int progress;

    public VideoFile(String srcPath, String destPath, int progress) {
        this.srcPath = srcPath;
        this.destPath = destPath;
        this.progress = progress;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getDestPath() {
        return destPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "VideoFile{srcPath=" + srcPath + ", destPath=" + destPath + ", progress=" + progress + "}";
    }
}
