/*
 * Holds paging and time fields. The constructor sets startTime and pageStart, pageSize keeps its
 * default of 10, and taskType always starts as the one-element list [1].
 */
package com.briretix.student.lib.api.request;

import java.util.ArrayList;
import java.util.List;

public class LiveClassReq extends BasicReq {
    public int pageStart;
    public int pageSize = 10;
    public long startTime;
    List<Integer> taskType;

    public LiveClassReq(long startTime, int pageStart) {
        this.taskType = new ArrayList<>();
        this.taskType.add(1);
        this.startTime = startTime;
        this.pageStart = pageStart;
    }
}
