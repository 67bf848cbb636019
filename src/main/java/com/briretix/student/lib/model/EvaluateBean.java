/*
 * Holds an evaluation result made of a roleType and a list of Rs entries. Each Rs entry carries
 * durations, two separate scores, the evaluated party's id, type and role type, a comment and
 * tags. The class has only getters and setters and no logic, so any meaning of the numbers comes
 * from whoever fills it.
 */
package com.briretix.student.lib.model;

import java.util.List;

public class EvaluateBean {
    /**
     * Null until setRs is called; no empty list is created by default.
     */
    private List<Rs> rs;
    private int roleType;

    public void setRs(List<Rs> rs) {
        this.rs = rs;
    }

    public List<Rs> getRs() {
        return rs;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getRoleType() {
        return roleType;
    }

     /**
      * The class-derived score and the evaluation score are kept as separate ints; nothing here
      * combines or checks them.
      */
     public static class Rs {
        private int onstageDuration;
        private int scoreFromClass;
        private int onlineDuration;
        /**
         * A long, unlike the other numeric fields, so larger ids fit.
         */
        private long evaluatedId;
        private int evaluatedType;
        private int evaluatedRoleType;
        private int scoreFromEvaluation;
        private String comment;
        /**
         * Null until setTags is called.
         */
        private List<String> tags;

        public int getScoreFromClass() {
            return scoreFromClass;
        }

        public void setScoreFromClass(int scoreFromClass) {
            this.scoreFromClass = scoreFromClass;
        }

        public int getOnstageDuration() {
            return onstageDuration;
        }

        public void setOnstageDuration(int onstageDuration) {
            this.onstageDuration = onstageDuration;
        }

        public int getOnlineDuration() {
            return onlineDuration;
        }

        public void setOnlineDuration(int onlineDuration) {
            this.onlineDuration = onlineDuration;
        }

        public void setEvaluatedId(long evaluatedId) {
            this.evaluatedId = evaluatedId;
        }
        public long getEvaluatedId() {
            return evaluatedId;
        }

        public void setEvaluatedType(int evaluatedType) {
            this.evaluatedType = evaluatedType;
        }
        public int getEvaluatedType() {
            return evaluatedType;
        }

        public void setEvaluatedRoleType(int evaluatedRoleType) {
            this.evaluatedRoleType = evaluatedRoleType;
        }
        public int getEvaluatedRoleType() {
            return evaluatedRoleType;
        }

        public void setScoreFromEvaluation(int scoreFromEvaluation) {
            this.scoreFromEvaluation = scoreFromEvaluation;
        }
        public int getScoreFromEvaluation() {
            return scoreFromEvaluation;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
        public String getComment() {
            return comment;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }
        public List<String> getTags() {
            return tags;
        }

    }
}
