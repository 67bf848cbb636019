package com.briretix.student.lib.model;

import android.content.Context;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.response.ScoreRuleResp;

/**
 * One change of the user's points: how many (negative when spent), why (a ScoreRuleResp rule
 * type, "101" to "104") and when, in milliseconds.
 */
public class ScoreRecordEntity {

    /**
     * Negative when the points were spent.
     */
    private int score;
    /**
     * A ScoreRuleResp rule type, from "101" to "104".
     */
    private String scoreSource;
    private long time;

    public int getScore() {
        return score;
    }

    public long getTime() {
        return time;
    }

    /**
     * The name of the action that earned the points; empty for a source this app does not know.
     */
    public String getScoreSource(Context context) {
        // The constant is on the left of each equals, so a null scoreSource falls through to ""
        // instead of throwing.
        if (ScoreRuleResp.SUBMIT_HOMEWORK.equals(scoreSource)) {
            return context.getString(R.string.submit_homework);
        } else if (ScoreRuleResp.TUTOR.equals(scoreSource)) {
            return context.getString(R.string.tutor_ask);
        } else if (ScoreRuleResp.WATCH_COURSES.equals(scoreSource)) {
            return context.getString(R.string.watch_course);
        } else if (ScoreRuleResp.EVALUATE_TEACHER.equals(scoreSource)) {
            return context.getString(R.string.teacher_evaluation);
        }
        return "";
    }
}
