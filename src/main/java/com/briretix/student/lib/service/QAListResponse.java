package com.briretix.student.lib.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.briretix.student.lib.api.response.BasicResp;
import com.briretix.student.lib.model.QAListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The question list parsed from a raw reply. code is -1 when the body is not a reply at all, and
 * the list is empty when the reply has none.
 */
public class QAListResponse {

    public int code = -1;
    public List<QAListEntity> qaListEntityList = new ArrayList<>();

    public QAListResponse(String json) {
        try {
            BasicResp<List<QAListEntity>> resp = new Gson().fromJson(json,
                    new TypeToken<BasicResp<List<QAListEntity>>>() {}.getType());
            if (resp != null) {
                code = resp.getCode();
                if (resp.getObj() != null) {
                    qaListEntityList = resp.getObj();
                }
            }
        } catch (JsonParseException e) {
            code = -1;
        }
    }
}
