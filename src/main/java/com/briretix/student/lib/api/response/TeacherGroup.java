package com.briretix.student.lib.api.response;

/**
 * A class the teacher teaches, with the id of the class's teaching folder.
 */
public class TeacherGroup {

    private String groupName;
    /**
     * An id kept as a string; the folder is opened by this id, not as a path.
     */
    private String teachingDir;

    public String getGroupName() {
        return groupName;
    }

    public String getTeachingDir() {
        return teachingDir;
    }
}
