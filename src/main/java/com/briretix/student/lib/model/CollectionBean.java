package com.briretix.student.lib.model;

/**
 * An entry of the user's favourites. It has the fields of a recently browsed entry, plus the
 * course's name, author and duration in seconds, filled in from the content details.
 */
public class CollectionBean extends RecentBrowseBean {

    /**
     * These three come from the content details, not the favourites reply. They stay unset until
     * filled in.
     */
    String class_name;
    String class_teacher;
    /**
     * In seconds.
     */
    int class_duration;

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_teacher() {
        return class_teacher;
    }

    public void setClass_teacher(String class_teacher) {
        this.class_teacher = class_teacher;
    }

    public int getClass_duration() {
        return class_duration;
    }

    public void setClass_duration(int class_duration) {
        this.class_duration = class_duration;
    }
}
