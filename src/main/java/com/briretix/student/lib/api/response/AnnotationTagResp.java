/*
 * Plain data holder with an id, a teacher id and the tag text.
 */
package com.briretix.student.lib.api.response;

public class AnnotationTagResp {

    public String id;
    public String teacherId;
    public String tag;
}
