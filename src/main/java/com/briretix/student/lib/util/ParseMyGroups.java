package com.briretix.student.lib.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.model.TeacherGroupEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Reads the reply of gt/servlet/oldgroup/getMyGroups ({"code":0,"obj":[group...]}).
 */
public class ParseMyGroups {
    private static final Logger logger = Logger.getLogger(ParseMyGroups.class);

    /**
     * The groups of the reply; an empty list when it is an error or unreadable, in which case an
     * error code goes to ErrorCodeUtil. noDataView, when given, is shown only for an empty list;
     * teacherIds, when given, receives each group's teacher id.
     */
    public static List<TeacherGroupEntity> parseJson(String json, TextView noDataView, Set<Integer> teacherIds, Context context) {
        List<TeacherGroupEntity> groups = new ArrayList<>();
        try {
            JSONObject reply = new JSONObject(json);
            // A reply without "code" counts as -1, so it is handled as an error, not as success.
            int code = reply.optInt("code", -1);
            if (code != 0) {
                ErrorCodeUtil.dealError(context, code);
            } else if (reply.has("obj")) {
                // A JSON null under "obj" reaches Gson as "null" and gives a null list, which adds
                // nothing.
                List<TeacherGroupEntity> parsed = new Gson().fromJson(reply.get("obj").toString(),
                        new TypeToken<List<TeacherGroupEntity>>() {
                        }.getType());
                if (parsed != null) {
                    groups.addAll(parsed);
                }
            }
        } catch (JSONException | RuntimeException e) {
            // Gson parse failures are RuntimeExceptions. On any exception the list stays empty,
            // the view and teacherIds steps still run, and no error code goes to ErrorCodeUtil.
            logger.error("parse groups: " + e);
        }
        // teacherIds is added to, never cleared, so ids from earlier calls stay in it.
        if (teacherIds != null) {
            for (TeacherGroupEntity group : groups) {
                teacherIds.add(group.getTeacherId());
            }
        }
        if (noDataView != null) {
            noDataView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        }
        return groups;
    }
}
