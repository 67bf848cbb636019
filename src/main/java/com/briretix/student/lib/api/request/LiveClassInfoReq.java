/*
 * Wraps a single id in a fresh one-element list, so callers pass one int while the field stays a
 * list.
 */
package com.briretix.student.lib.api.request;

import java.util.ArrayList;
import java.util.List;

public class LiveClassInfoReq extends BasicReq {
    public List<Integer> ids;

    public LiveClassInfoReq(int id) {
        ids = new ArrayList<>();
        ids.add(id);
    }
}
