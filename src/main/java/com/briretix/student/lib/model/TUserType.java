package com.briretix.student.lib.model;

/**
 * User roles as the server numbers them (LoginResp.mytype, and the "type_id" member strings of a
 * live class). The value equals the ordinal, so the order of the constants is part of the format.
 */
public enum TUserType {
    NONE(0),
    TEACHER(1),
    STUDENT(2),
    ASSISTANT(3);

    private final int value;

    TUserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
