/*
 * Holds a list of integer user ids behind a getter and a chainable setter that stores the given
 * list reference itself.
 */
package com.briretix.student.lib.api.request;

import java.util.List;

public class UserIdReq extends BasicReq {
    List<Integer> userId;

    public List<Integer> getUserId() {
        return userId;
    }

    public UserIdReq setUserId(List<Integer> userId) {
        this.userId = userId;
        return this;
    }
}
