/*
 * Homework detail reply: zuoyes holds one submission's times, status, grades, scores and flags,
 * and files lists file records with location, tags and creation time.
 */
package com.briretix.student.lib.api.response;

import java.util.List;

public class ZyDetailResp {

    public Zuoyes zuoyes;
    /**
     * Each top-level file entry carries an _id, while Zuoyes.files holds plain id strings; nothing
     * in this class links the two.
     */
    public List<Files> files;

    public static class Zuoyes {

        public long tijiaoTime;     //提交时间
        public long dingzhengTime;  //订正时间
        public int status;          //作业状态
        public List<String> files;  //作业文件id列表
        public String _id;          //作业id
        public int grade_dz;        //作业订正等第
        public int score_dz;        //作业订正分数
        public String comment;      //作业评语
        public int grade;           //作业等第
        public int score;           //作业分数
        public int bitStatus;
        public boolean noTimeOut;
        public boolean submitOnline;
        public String tag;
    }

    public static class Files {

        public String _id;
        public int genFrom;
        public String location;
        public String locationPath;
        public List<String> tag;
        public long createTime;
    }
}
