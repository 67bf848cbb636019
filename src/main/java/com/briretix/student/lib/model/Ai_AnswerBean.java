package com.briretix.student.lib.model;

import java.util.List;

/**
 * One answer region found by the question recognition: its corners as eight comma-separated
 * numbers (x,y of four points) in boundingBox, the recognition's errorCode, and the candidate
 * answers, best first.
 */
public class Ai_AnswerBean {

    private int errorCode;
    private String boundingBox;
    /**
     * Best first, so index 0 is the top candidate.
     */
    private List<Candidates> candidates;

    public int getErrorCode() {
        return errorCode;
    }

    public String getBoundingBox() {
        return boundingBox;
    }

    public List<Candidates> getCandidates() {
        return candidates;
    }

    /**
     * A candidate: the recognised content and its answer (HTML), with the region's errorCode
     * copied in before it is stored as the view's result.
     */
    public static class Candidates {

        private int errorCode;
        private String content;
        private String answer;

        /**
         * The region's errorCode is copied in here because a stored candidate is kept apart from
         * its region.
         */
        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getContent() {
            return content;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
