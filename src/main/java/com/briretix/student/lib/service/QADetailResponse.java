package com.briretix.student.lib.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.briretix.student.lib.api.response.BasicResp;
import com.briretix.student.lib.model.QADetailEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one question thread parsed from a raw reply. resultCode is the reply's code,
 * -1 when the body is not a reply at all; the list is empty when the reply has none.
 */
public class QADetailResponse implements Serializable {

    public int resultCode = -1;
    public List<QADetailEntity> qaDetailList = new ArrayList<>();

    public QADetailResponse(String json) {
        try {
            BasicResp<List<QADetailEntity>> resp = new Gson().fromJson(json,
                    new TypeToken<BasicResp<List<QADetailEntity>>>() {}.getType());
            if (resp != null) {
                resultCode = resp.getCode();
                if (resp.getObj() != null) {
                    qaDetailList = resp.getObj();
                }
            }
        } catch (JsonParseException e) {
            resultCode = -1;
        }
    }
}
