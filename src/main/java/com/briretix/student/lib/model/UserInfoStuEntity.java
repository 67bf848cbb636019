package com.briretix.student.lib.model;

/**
 * A student's profile as the user-info request returns it; the screens show its points.
 */
public class UserInfoStuEntity {

    private long score;

    public long getScore() {
        return score;
    }
}
