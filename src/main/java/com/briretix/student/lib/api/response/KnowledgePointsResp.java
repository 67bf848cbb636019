/*
 * Plain record holding an id, org, course and grade ids, and a text desc.
 */
package com.briretix.student.lib.api.response;

public class KnowledgePointsResp {

    public int id;
    public int orgId;
    public int courseId;
    public int gradeId;
    public String desc;
}
