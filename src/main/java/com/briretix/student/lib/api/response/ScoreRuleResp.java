/*
 * Points rules keyed by the type codes "101" to "104", which are held as string constants; the
 * class extends BasicReq.
 */
package com.briretix.student.lib.api.response;

import com.briretix.student.lib.api.request.BasicReq;

import java.util.HashMap;

public class ScoreRuleResp extends BasicReq {

    public static final String SUBMIT_HOMEWORK = "101";
    public static final String TUTOR = "102";
    public static final String WATCH_COURSES = "103";
    public static final String EVALUATE_TEACHER = "104";
    public HashMap<String, Rule> rules;

    /**
     * Returns null both when rules is absent and when type has no entry.
     */
    public Rule getRule(String type) {
        return rules == null ? null: rules.get(type);
    }

    public static class Rule {

        public int value;       // 积分分值
        public long time;
        public int oneDayMax;   // 每天最大积分
    }
}
