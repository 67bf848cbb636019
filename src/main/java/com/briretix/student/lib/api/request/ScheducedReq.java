/*
 * Holds a start and end time from the constructor and a taskType list that starts as [1]. The
 * public pageStart field is not set by the constructor and stays 0 unless assigned.
 */
package com.briretix.student.lib.api.request;

import java.util.ArrayList;
import java.util.List;

public class ScheducedReq extends BasicReq {
    List<Integer> taskType;
    public long startTime;
    public long endTime;
    public int pageStart;

    public ScheducedReq(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        taskType = new ArrayList<>();
        taskType.add(1);
    }
}
