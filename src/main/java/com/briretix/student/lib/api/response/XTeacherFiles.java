package com.briretix.student.lib.api.response;

import java.util.List;

/**
 * The file groups of the teacher's group, in the reply's list field.
 */
public class XTeacherFiles {

    private List<XFiles> list;

    /**
     * Null when the reply has no list field; check before iterating.
     */
    public List<XFiles> getList() {
        return list;
    }
}
