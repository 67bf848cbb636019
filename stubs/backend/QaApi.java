/*
 * Part of the replacement backend (see Backend.java): questions and answers (tutoring). A thread is a student's
 * question to a teacher of one of their classes; its items are recordings (files of the file center), genFrom 108
 * for the teacher's replies. status bit 0 is set once the teacher replied and cleared by a follow-up question.
 * Recordings made for a folder (micro-lessons) are kept too.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class QaApi {
    static final int FROM_TEACHER = 108;
    static final int FROM_STUDENT = 0;

    private final Api api;

    QaApi(Api api) {
        this.api = api;
        api.authed.put("yxt/servlet/qa/getQAthreadForM", (r, u) -> {
            int status = Api.intParam(r, "status", -1);
            String name = r.param("name");
            List<JsonObject> threads = new ArrayList<>();
            for (JsonElement e : api.table("qa")) {
                JsonObject t = e.getAsJsonObject();
                boolean mine = Api.i(t, "studentId") == Api.id(u) || Api.i(t, "teacherId") == Api.id(u);
                boolean shown = (status != 0 && status != 1) || (Api.i(t, "status") & 1) == status;
                if (mine && shown && !Api.contains(t.getAsJsonArray("hiddenBy"), String.valueOf(Api.id(u)))
                        && (name == null || Api.s(t, "topic").contains(name))) {
                    threads.add(t);
                }
            }
            threads.sort((a, b) -> Long.compare(Api.l(b, "updateTime"), Api.l(a, "updateTime")));
            JsonArray list = new JsonArray();
            for (JsonObject t : threads) {
                list.add(entry(t));
            }
            return api.ok(Api.page(list, Api.intParam(r, "start", 0), Api.intParam(r, "len", 10)));
        });
        api.authed.put("yxt/servlet/qa/getFileCommonByQA", (r, u) -> {
            JsonObject t = api.find("qa", "dirid", r.param("dirid"));
            if (t == null || Api.i(t, "studentId") != Api.id(u) && Api.i(t, "teacherId") != Api.id(u)) {
                return api.forbidden();
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject f = api.find("files", "myId", Api.s(item, "_id"));
                JsonObject o = f == null ? new JsonObject() : HomeworkApi.upload(f);
                o.add("_id", item.get("_id"));
                o.add("genFrom", item.get("genFrom"));
                o.add("updateTime", item.get("updateTime"));
                list.add(o);
            }
            return api.ok(list);
        });
        api.authed.put("yxt/servlet/qa/HideQAThread", (r, u) -> {
            JsonObject t = api.find("qa", "id", Api.intParam(r, "qaId", 0));
            if (t == null || Api.i(t, "studentId") != Api.id(u) && Api.i(t, "teacherId") != Api.id(u)) {
                return api.forbidden();
            }
            t.getAsJsonArray("hiddenBy").add(Api.id(u));
            return api.ok(new JsonObject());
        });
        api.authed.put("yxt/servlet/uploadqa", this::upload);
        api.authed.put("yxt/servlet/refQaf", (r, u) -> {
            JsonObject t = api.find("qa", "id", Api.intParam(r, "threadId", 0));
            if (t == null || Api.i(t, "teacherId") != Api.id(u) || api.find("files", "myId", r.param("fileId")) == null) {
                return api.forbidden();
            }
            addItem(t, r.param("fileId"), FROM_TEACHER);
            return api.ok(new JsonObject());
        });
        api.authed.put("yxt/servlet/bigDir/uploadUpime2", (r, u) -> {
            JsonObject f = api.storeFile(r, "zip", r.form.get("fileName"), 3, u);
            f.addProperty("parentId", r.form.get("groupId"));
            f.addProperty("hasMedia", Boolean.parseBoolean(r.form.get("hasMedia")));
            f.addProperty("refFiles", r.form.get("refFiles"));
            return api.ok(HomeworkApi.upload(f));
        });
    }

    /** A thread as the list shows it, with the names and avatars of its student and teacher. */
    private JsonObject entry(JsonObject t) {
        JsonObject thread = t.deepCopy();
        thread.remove("items");
        thread.remove("hiddenBy");
        JsonObject s = api.find("users", "id", Api.i(t, "studentId"));
        JsonObject teacher = api.find("users", "id", Api.i(t, "teacherId"));
        thread.addProperty("sname", Api.s(s, "name"));
        thread.addProperty("sav", Api.s(s, "avatarUrl"));
        thread.addProperty("tname", Api.s(teacher, "name"));
        thread.addProperty("tav", Api.s(teacher, "avatarUrl"));
        JsonArray detail = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("items")) {
            detail.add(Api.obj("_id", e.getAsJsonObject().get("_id")));
        }
        return Api.obj("thread", thread, "detail", detail);
    }

    /** A question (no qaId), a teacher's reply (qaId) or a student's follow-up (qaThread). */
    private Api.Reply upload(Backend.Request r, JsonObject u) {
        JsonObject t;
        if (!r.form.containsKey("qaId")) {
            JsonObject g = api.group(Api.intParam(r, "gId", 0));
            if (Api.isTeacher(u) || g == null || !Api.inGroup(g, Api.id(u))) {
                return api.forbidden();
            }
            t = Api.obj("id", api.nextId("qa", "id"), "topic", r.form.get("topic"), "status", 0, "studentId", Api.id(u),
                    "groupId", Api.id(g), "teacherId", Api.intParam(r, "teacherId", Api.i(g, "teacherId")),
                    "dirid", UUID.randomUUID().toString().replace("-", "").substring(0, 24), "createTime", Api.now(),
                    "updateTime", Api.now(), "hiddenBy", new JsonArray(), "items", new JsonArray());
            api.table("qa").add(t);
        } else {
            t = api.find("qa", "id", Api.intParam(r, "qaId", 0));
            boolean teacher = t != null && Api.i(t, "teacherId") == Api.id(u);
            if (t == null || !teacher && Api.i(t, "studentId") != Api.id(u)) {
                return api.forbidden();
            }
        }
        boolean reply = Api.i(t, "teacherId") == Api.id(u);
        JsonObject f = api.storeFile(r, "zip", Api.s(t, "topic"), 3, u);
        f.add("cover", api.storeFile(r, "file", "thumbnail.jpg", 5, u).get("location"));
        addItem(t, Api.s(f, "myId"), reply ? FROM_TEACHER : FROM_STUDENT);
        return api.ok(HomeworkApi.upload(f));
    }

    private static void addItem(JsonObject t, String fileId, int from) {
        t.getAsJsonArray("items").add(Api.obj("_id", fileId, "genFrom", from, "updateTime", Api.now()));
        t.addProperty("updateTime", Api.now());
        t.addProperty("status", from == FROM_TEACHER ? Api.i(t, "status") | 1 : Api.i(t, "status") & ~1);
        t.add("hiddenBy", new JsonArray());
    }
}
