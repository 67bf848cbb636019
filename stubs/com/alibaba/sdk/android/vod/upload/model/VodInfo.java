// Plain stand-in for Aliyun's VOD upload SDK (com.aliyun.video.android:upload), which no registry serves:
// the title and description a video is uploaded with.
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {

    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
