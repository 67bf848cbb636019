package com.briretix.student.lib.model;

import java.io.Serializable;

/**
 * A class (group) as getMyGroups returns it: its active period in milliseconds, its teacher,
 * creator and assistant, its question quotas with what has been asked so far, and its student
 * count (sCount).
 */
public class TeacherGroupEntity implements Serializable {

    private int id;
    private String groupName;
    private String groupRemarks;
    private long activeStartMs;
    private long activeEndMs;
    private String createAt;
    private int createrId;
    private int teacherId;
    private int assistantId;
    private int questionPerDay;
    private int questionTotal;
    private int questionAskedToday;
    private int questionAskedTotal;
    private int sCount;

    public int getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupRemarks() {
        return groupRemarks;
    }

    public long getActiveStartMs() {
        return activeStartMs;
    }

    public long getActiveEndMs() {
        return activeEndMs;
    }

    public String getCreateAt() {
        return createAt;
    }

    public int getCreaterId() {
        return createrId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public int getAssistantId() {
        return assistantId;
    }

    public int getQuestionPerDay() {
        return questionPerDay;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public int getQuestionAskedToday() {
        return questionAskedToday;
    }

    public int getQuestionAskedTotal() {
        return questionAskedTotal;
    }

    public int getSCount() {
        return sCount;
    }
}
