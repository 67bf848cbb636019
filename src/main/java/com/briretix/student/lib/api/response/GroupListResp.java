package com.briretix.student.lib.api.response;

import com.briretix.student.lib.model.Student;

import java.util.List;

/**
 * The students of one class; null when the reply has no students field.
 */
public class GroupListResp {

    private List<Student> students;

    /**
     * Callers must handle null as well as an empty list.
     */
    public List<Student> getStudents() {
        return students;
    }
}
