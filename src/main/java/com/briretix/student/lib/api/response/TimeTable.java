/*
 * total is a separate int and is not derived from the size of list.
 */
package com.briretix.student.lib.api.response;

import com.briretix.student.lib.model.LiveClassEntity;

import java.util.List;

public class TimeTable {

    public int total;
    public List<LiveClassEntity> list;
}
