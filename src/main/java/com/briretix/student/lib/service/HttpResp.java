package com.briretix.student.lib.service;

import com.briretix.student.lib.api.response.BasicResp;
import com.briretix.student.lib.model.Student;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the class (oldgroup) requests that DataService broadcasts as is. Its obj describes the
 * class: its students, or its invite code, depending on the request; the getters give null when
 * the reply has no obj.
 */
public class HttpResp extends BasicResp<HttpResp.Group> {

    public List<Student> getStudents() {
        return getObj() == null ? null : getObj().students;
    }

    public String getGroupCode() {
        return getObj() == null ? null : getObj().groupCode;
    }

    public static class Group implements Serializable {

        List<Student> students;
        String groupCode;
    }
}
