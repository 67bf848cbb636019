/*
 * Part of the replacement backend (see Backend.java): messages (a message goes to users, or with msgType 3 to
 * the students of classes; each receiver may delete it from their inbox), the badge counts, the file center
 * (folders and files, the file groups handed out to teachers), favourites and recently viewed files.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class ContentApi {
    static final int TO_CLASSES = 3;

    private final Api api;

    ContentApi(Api api) {
        this.api = api;
        api.authed.put("briretix/servlet/json/boxMessage/getInBoxMessageIncByMaxId", (r, u) -> api.ok(messages(r, u, true)));
        api.authed.put("briretix/servlet/json/boxMessage/getOutBoxMessageIncByMaxId", (r, u) -> api.ok(messages(r, u, false)));
        api.authed.put("briretix/servlet/json/boxMessage/delInBoxMessage", (r, u) -> {
            JsonObject m = api.find("messages", "id", Api.longParam(r, "my_id", 0));
            if (m == null || !Api.contains(m.getAsJsonArray("to"), String.valueOf(Api.id(u)))) {
                return api.forbidden();
            }
            m.getAsJsonArray("deletedBy").add(Api.id(u));
            return api.ok(new JsonObject());
        });
        api.authed.put("briretix/servlet/json/boxMessage/sendMessage", (r, u) -> {
            JsonArray to = new JsonArray();
            for (int id : Api.ints(r, "targetIds")) {
                if (Api.intParam(r, "msgType", 0) != TO_CLASSES) {
                    to.add(id);
                    continue;
                }
                JsonObject g = api.group(id);
                if (g == null || !api.groupsOf(u).contains(g)) {
                    return api.forbidden();
                }
                for (JsonElement s : g.getAsJsonArray("students")) {
                    if (!Api.contains(to, s.getAsString())) {
                        to.add(s);
                    }
                }
            }
            JsonObject m = Api.obj("id", api.nextId("messages", "id"), "fromId", Api.id(u),
                    "from", r.param("fromName") != null ? r.param("fromName") : Api.s(u, "name"), "to", to,
                    "content", r.param("content"), "createTime", Api.now(), "deletedBy", new JsonArray());
            api.table("messages").add(m);
            return api.ok(Api.obj("id", m.get("id")));
        });
        api.authed.put("briretix/servlet/json/getUpdateNums", (r, u) -> {
            long since = Api.longParam(r, "timeStamp", Api.now());
            int inBox = 0;
            for (JsonElement e : messages(r, u, true)) {
                inBox += Api.l(e.getAsJsonObject(), "id") > Api.longParam(r, "inBoxMessageId", Long.MAX_VALUE) ? 1 : 0;
            }
            int zy = 0;
            for (JsonElement e : api.table("zuoyes")) {
                JsonObject z = e.getAsJsonObject();
                JsonObject hw = api.find("homework", "id", Api.i(z, "homeworkId"));
                if (hw != null && Api.isTeacher(u) ? Api.i(hw, "teacherId") == Api.id(u) && Api.l(z, "tijiaoTime") > since
                        : hw != null && Api.i(z, "studentId") == Api.id(u) && Api.l(hw, "createTime") > since) {
                    zy++;
                }
            }
            int qa = 0;
            for (JsonElement e : api.table("qa")) {
                JsonObject t = e.getAsJsonObject();
                boolean answered = (Api.i(t, "status") & 1) != 0;
                if (Api.isTeacher(u) ? Api.i(t, "teacherId") == Api.id(u) && !answered
                        : Api.i(t, "studentId") == Api.id(u) && answered && Api.l(t, "updateTime") > since) {
                    qa++;
                }
            }
            return api.ok(Api.obj("NewZY", zy, "NewInBox", inBox, "NewQa", qa));
        });
        api.authed.put("yxt/servlet/bigDir/getContent", (r, u) -> api.ok(content(r.param("id"))));
        api.authed.put("briretix/servlet/json/xfilegroup/getTeacherGroupXFiles", (r, u) -> {
            String search = r.param("searchName") == null ? "" : r.param("searchName");
            JsonArray list = new JsonArray();
            for (JsonElement e : api.table("xfileGroups")) {
                JsonObject x = e.getAsJsonObject();
                if (Api.contains(x.getAsJsonArray("teacherIds"), String.valueOf(Api.id(u))) && Api.s(x, "name").contains(search)) {
                    JsonObject o = x.deepCopy();
                    o.remove("teacherIds");
                    o.addProperty("fileId", Api.s(x, "dirId"));
                    o.addProperty("taskNum", content(Api.s(x, "dirId")).size());
                    list.add(o);
                }
            }
            int size = Api.intParam(r, "pageSize", 9999);
            return api.ok(Api.obj("total", list.size(), "list", Api.page(list, Api.intParam(r, "pageStart", 0) * size, size)));
        });
        api.authed.put("briretix/servlet/json/xfilegroup/getXFileGroupInfo", (r, u) -> {
            JsonObject x = api.find("xfileGroups", "myid", r.param("fileGroupId"));
            if (x == null || !Api.contains(x.getAsJsonArray("teacherIds"), String.valueOf(Api.id(u)))) {
                return api.forbidden();
            }
            return api.ok(Api.obj("myid", x.get("myid"), "name", x.get("name"), "fileList", content(Api.s(x, "dirId"))));
        });
        api.authed.put("yxt/servlet/bigDir/getContentInfo", (r, u) -> {
            JsonArray list = new JsonArray();
            JsonElement ids = r.json.get("ids");
            for (JsonElement id : ids == null || !ids.isJsonArray() ? new JsonArray() : ids.getAsJsonArray()) {
                JsonObject f = api.find("files", "myId", id.getAsString());
                if (f != null) {
                    list.add(Api.obj("_id", f.get("myId"), "name", f.get("name"), "createdBy", f.get("createdBy"),
                            "duration", Api.i(f, "duration"), "type", Api.i(f, "type"), "createTime", f.get("createTime")));
                }
            }
            return api.ok(list);
        });
        api.authed.put("yxt/servlet/fav/list", (r, u) -> api.ok(records("favs", r, u)));
        api.authed.put("yxt/servlet/fav/saveInfo", (r, u) -> {
            JsonObject fav = Api.obj("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24),
                    "userId", String.valueOf(Api.id(u)), "userType", String.valueOf(Api.i(u, "userType")), "fileId", r.param("fileId"),
                    "validState", 1, "createTime", Api.now(), "sourceWay", Api.intParam(r, "sourceWay", 0),
                    "externalMeetingId", r.param("meetingId") == null ? "" : r.param("meetingId"), "expireTime", -1,
                    "externalXfgId", "", "externalDirId", "", "__v", 0);
            api.table("favs").add(fav);
            return api.ok(Api.obj("_id", fav.get("_id")));
        });
        api.authed.put("yxt/servlet/fav/remove", (r, u) -> {
            JsonObject fav = api.find("favs", "_id", r.param("favId"));
            if (fav == null || !String.valueOf(Api.id(u)).equals(Api.s(fav, "userId"))) {
                return api.forbidden();
            }
            api.table("favs").remove(fav);
            return api.ok(new JsonObject());
        });
        api.authed.put("yxt/servlet/watch/list", (r, u) -> api.ok(records("watches", r, u)));
        api.authed.put("yxt/servlet/watch/saveInfo", (r, u) -> {
            for (JsonElement e : api.filter("watches", "userId", Api.id(u))) {
                if (String.valueOf(r.param("fileId")).equals(Api.s(e.getAsJsonObject(), "fileId"))) {
                    api.table("watches").remove(e);
                }
            }
            JsonObject w = Api.obj("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24),
                    "userId", String.valueOf(Api.id(u)), "userType", String.valueOf(Api.i(u, "userType")), "fileId", r.param("fileId"),
                    "validState", 1, "createTime", Api.now(), "sourceWay", Api.intParam(r, "sourceWay", 0),
                    "externalMeetingId", r.param("meetingId") == null ? "" : r.param("meetingId"),
                    "expireTime", Api.intParam(r, "experTime", -1), "externalXfgId", r.param("xfgId") == null ? "" : r.param("xfgId"),
                    "externalDirId", r.param("dirId") == null ? "" : r.param("dirId"), "__v", 0);
            api.table("watches").add(w);
            return api.ok(new JsonObject());
        });
    }

    /** Inbox (messages to the user it has not deleted) or outbox (messages it sent), newest first. */
    private JsonArray messages(Backend.Request r, JsonObject u, boolean inbox) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : api.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            String me = String.valueOf(Api.id(u));
            if (inbox ? Api.contains(m.getAsJsonArray("to"), me) && !Api.contains(m.getAsJsonArray("deletedBy"), me)
                    : Api.i(m, "fromId") == Api.id(u)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(Api.l(b, "id"), Api.l(a, "id")));
        long maxId = Api.longParam(r, "max_id", 0);
        int max = Math.abs(Api.intParam(r, "max_return", 1000));
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            if (out.size() < max && (maxId == 0 || Api.l(m, "id") > maxId)) {
                out.add(Api.obj("id", m.get("id"), "content", m.get("content"), "from", m.get("from"), "createTime", m.get("createTime")));
            }
        }
        return out;
    }

    /** The files and folders in a folder, as FileCommon / CommonFileEntity. */
    private JsonArray content(String folderId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : api.filter("files", "parentId", folderId)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("createAt", Api.l(o, "createTime"));
            if (Api.i(o, "type") == 0) {
                o.addProperty("fileCount", api.count("files", "parentId", Api.s(o, "myId")));
            }
            list.add(o);
        }
        return list;
    }

    /** A page of the user's favourites or viewed files, newest first: {total, list}. */
    private JsonObject records(String table, Backend.Request r, JsonObject u) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : api.filter(table, "userId", Api.id(u))) {
            mine.add(e.getAsJsonObject());
        }
        mine.sort((a, b) -> Long.compare(Api.l(b, "createTime"), Api.l(a, "createTime")));
        JsonArray list = new JsonArray();
        for (JsonObject o : mine) {
            list.add(o);
        }
        int size = Api.intParam(r, "pageSize", 10);
        return Api.obj("total", list.size(), "list", Api.page(list, Api.intParam(r, "pageStart", 0) * size, size));
    }
}
