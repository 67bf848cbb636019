package com.briretix.student.lib.api.request;

/**
 * 返回0， 分页中的成绩是评论数
 * 返回1， 分页中的成绩是加权分数评价微积分
 * 返回2， 分页中的成绩的固定文本A,B,C，需要根据ranges配置的文本配置来显示
 */
public class ScoreRuleReq extends BasicReq {
}
