/*
 * Adds two boolean flags, revise and score, to BasicResp's response fields.
 */
package com.briretix.student.lib.api.response;

public class HomeworkSetResp extends BasicResp {

    public boolean revise;      // 是否需要批改
    public boolean score;
}
