/*
 * Holds a public list of long user ids, which stays null until assigned.
 */
package com.briretix.student.lib.api.request;

import java.util.List;

public class GetTeacherInfoReq extends BasicReq {

    public List<Long> userId;
}
