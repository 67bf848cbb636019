package com.briretix.student.lib.model;

import java.io.Serializable;

/**
 * A member of a class. type is the member's TUserType value (2 for a student); bz is the
 * teacher's note on the student; grade is the grade id, -1 for none.
 */
public class Student implements Serializable {

    private int id;
    private String loginName;
    private String name;
    private String avatarUrl;
    /**
     * The teacher's note on the student.
     */
    private String bz;
    /**
     * -1 when no grade is set.
     */
    private int grade;
    /**
     * A TUserType value, where 2 is a student.
     */
    private int type;

    public int getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBz() {
        return bz;
    }

    public int getGrade() {
        return grade;
    }

    public int getType() {
        return type;
    }
}
