/*
 * Stores the constructor's id argument in the package-private int field ids.
 */
package com.briretix.student.lib.api.request;

public class GetScoreReq extends BasicReq {
    int ids;

    public GetScoreReq(int id) {
        this.ids = id;
    }
}
