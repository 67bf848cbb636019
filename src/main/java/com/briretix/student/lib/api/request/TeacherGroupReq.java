/*
 * Holds one public boolean, isAll, which stays false unless a caller sets it.
 */
package com.briretix.student.lib.api.request;

public class TeacherGroupReq extends BasicReq {
    public boolean isAll; //包括未分组
}
