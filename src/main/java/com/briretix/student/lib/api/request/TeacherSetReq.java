/*
 * Holds two package-private booleans. The constructor sets them, and no getter or setter exposes
 * them afterwards.
 */
package com.briretix.student.lib.api.request;

public class TeacherSetReq extends BasicReq {
    boolean score;
    boolean revise;

    /**
     * @param score  老师是否可以看到评分
     * @param revise 老师是否批改过
     */
    public TeacherSetReq(boolean score, boolean revise) {
        this.score = score;
        this.revise = revise;
    }
}
