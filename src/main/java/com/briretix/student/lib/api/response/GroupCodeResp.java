package com.briretix.student.lib.api.response;

/**
 * The class found for an invite code: its name and its teacher's name, shown before joining.
 */
public class GroupCodeResp {

    /**
     * No setters are declared; the values come only from the reply.
     */
    private String groupName;
    private String teacherName;

    public String getGroupName() {
        return groupName;
    }

    public String getTeacherName() {
        return teacherName;
    }
}
