/*
 * Gson adapter that wraps a parsed YxtApkResp inside a fresh YxtApkResp, reading the body with the
 * Gson instance held by BasicTypeAdapter; writing produces no output.
 */
package com.briretix.student.lib.api.typeAdapter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.briretix.student.lib.api.response.YxtApkResp;

import java.io.IOException;

public class YxtApkTypeAdapter extends BasicTypeAdapter<YxtApkResp> {

    public YxtApkTypeAdapter(Gson gson) {
        super(gson);
    }

    @Override
    public void write(JsonWriter out, YxtApkResp value) throws IOException {
    }

    @Override
    public YxtApkResp read(JsonReader in) throws IOException {
        YxtApkResp result = new YxtApkResp();
        // Delegates to the stored Gson, which resolves YxtApkResp through whatever adapters it has
        // registered.
        result.setObj(gson.fromJson(in, YxtApkResp.class));
        return result;
    }

}
