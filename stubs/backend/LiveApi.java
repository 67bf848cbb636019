/*
 * Part of the replacement backend (see Backend.java): live classes and the timetable. A live class of the seed
 * is placed relative to the day the server starts ("day" days from today, at "begin" for "minutes"), so the
 * timetable always has classes around now. The launch chain: meeting query, meeting config (pv 7 or more is the
 * new protocol), members as "<userType>_<userId>", invite code; visitors join a class by its joinCode. Launch
 * queries are k=v pairs joined by &, their values URL-encoded.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

class LiveApi {
    static final int NO_BALANCE = 3000;
    static final int FINISHED = 3001;
    static final int NOT_STARTED = 3002;
    /** no class has the join code */
    static final int NO_SUCH_CODE = 404;
    /** a visitor may come in this long before the class begins */
    static final long EARLY = 30 * 60 * 1000;

    private final Api api;

    LiveApi(Api api) {
        this.api = api;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (JsonElement e : api.table("liveClasses")) {
            JsonObject lc = e.getAsJsonObject();
            String[] hm = Api.s(lc, "begin").split(":");
            long start = today.getTimeInMillis() + Api.l(lc, "day") * 24 * 3600 * 1000
                    + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60000L;
            lc.addProperty("startTime", start);
            lc.addProperty("endTime", start + Api.l(lc, "minutes") * 60000);
        }
        api.authed.put("gt/servlet/timeTable/getTimeTable", (r, u) -> {
            long from = Api.longParam(r, "startTime", Api.now());
            int size = Api.intParam(r, "pageSize", 10);
            JsonArray list = new JsonArray();
            for (JsonObject lc : mine(u)) {
                if (Api.l(lc, "endTime") >= from) {
                    list.add(row(lc));
                }
            }
            return api.ok(Api.obj("total", list.size(), "list", Api.page(list, Api.intParam(r, "pageStart", 0) * size, size)));
        });
        api.authed.put("gt/servlet/timeTable/getClassScheduleCard", (r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject lc : inRange(u, r)) {
                list.add(row(lc));
            }
            return api.ok(Api.obj("total", list.size(), "list", list));
        });
        api.authed.put("yxt/servlet/user/timeTable", (r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonObject lc : inRange(u, r)) {
                JsonObject teacher = api.find("users", "id", Api.i(lc, "teacher"));
                list.add(Api.obj("topic", lc.get("topic"), "startTime", lc.get("startTime"), "endTime", lc.get("endTime"),
                        "meetingId", lc.get("id"), "teacherId", lc.get("teacher"), "teacherName", Api.s(teacher, "name")));
            }
            return api.ok(list);
        });
        api.authed.put("gt/servlet/liveClass/liveInfo", (r, u) -> {
            JsonArray list = new JsonArray();
            for (int id : Api.ints(r, "ids")) {
                JsonObject lc = api.find("liveClasses", "id", id);
                if (lc != null) {
                    list.add(Api.obj("id", id, "taskId", id, "topic", lc.get("topic"), "startTime", lc.get("startTime"),
                            "endTime", lc.get("endTime"), "groupIds", lc.get("groupIds"), "mediaType", lc.get("mediaType"),
                            "teacher", lc.get("teacher"), "assistantId", lc.get("assistantId")));
                }
            }
            return api.ok(list);
        });
        api.authed.put("yxt/servlet/record/getRecord", (r, u) -> {
            // The recordings of the user's live classes made between dateFrom and dateTo, newest first, each with
            // its file and the user's favourite of it; the reply is {code, rs} without obj (HistoryClassEntity).
            List<JsonObject> recs = new ArrayList<>();
            for (JsonElement e : api.table("records")) {
                JsonObject rec = e.getAsJsonObject();
                JsonObject lc = api.find("liveClasses", "id", Api.i(rec, "meetingId"));
                long time = rec.has("createTime") ? Api.l(rec, "createTime") : Api.l(lc, "startTime");
                if (lc != null && mine(u).contains(lc) && time >= Api.longParam(r, "dateFrom", 0)
                        && time <= Api.longParam(r, "dateTo", Long.MAX_VALUE)) {
                    JsonObject fav = null;
                    for (JsonElement f : api.filter("favs", "userId", Api.id(u))) {
                        fav = Api.s(rec, "fileId").equals(Api.s(f.getAsJsonObject(), "fileId")) ? f.getAsJsonObject() : fav;
                    }
                    JsonObject teacher = api.find("users", "id", Api.i(lc, "teacher"));
                    recs.add(Api.obj("id", rec.get("id"), "meetingId", String.valueOf(Api.id(lc)), "fileId", rec.get("fileId"),
                            "shortDesc", rec.get("shortDesc"), "teacherName", Api.s(teacher, "name"), "duration", rec.get("duration"),
                            "createTime", time, "fileCommon", api.find("files", "myId", Api.s(rec, "fileId")),
                            "collection", fav != null, "favId", fav == null ? null : Api.s(fav, "_id")));
                }
            }
            recs.sort((a, b) -> Long.compare(Api.l(b, "createTime"), Api.l(a, "createTime")));
            JsonArray rs = new JsonArray();
            recs.forEach(rs::add);
            int size = Api.intParam(r, "pageSize", 10);
            return api.bare(Api.obj("code", Api.OK, "rs", Api.page(rs, Api.intParam(r, "pageStart", 0) * size, size)));
        });
        api.authed.put("gt/servlet/liveClass/getUsers", (r, u) -> {
            JsonObject lc = api.find("liveClasses", "id", Api.intParam(r, "liveClassId", 0));
            if (lc == null) {
                return api.error(FINISHED, JsonNull.INSTANCE);
            }
            JsonArray speaker = new JsonArray(), assistant = new JsonArray(), listener = new JsonArray();
            speaker.add("1_" + Api.i(lc, "teacher"));
            if (Api.i(lc, "assistantId") != -100) {
                assistant.add("3_" + Api.i(lc, "assistantId"));
            }
            for (JsonElement g : lc.getAsJsonArray("groupIds")) {
                JsonObject group = api.group(g.getAsInt());
                for (JsonElement s : group == null ? new JsonArray() : group.getAsJsonArray("students")) {
                    if (!Api.contains(listener, "2_" + s.getAsInt())) {
                        listener.add("2_" + s.getAsInt());
                    }
                }
            }
            return api.ok(Api.obj("speaker", speaker, "assistant", assistant, "listener", listener));
        });
        api.authed.put("gt/servlet/liveclass/invite", (r, u) -> {
            JsonObject lc = api.find("liveClasses", "id", Api.intParam(r, "id", 0));
            if (lc == null || !mine(u).contains(lc)) {
                return api.forbidden();
            }
            if (!lc.has("inviteCode")) {
                lc.addProperty("inviteCode", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
            }
            return api.ok(Api.obj("inviteCode", lc.get("inviteCode")));
        });
        api.authed.put("yxt/servlet/user/getMeetingQuery", (r, u) -> {
            JsonObject lc = api.find("liveClasses", "id", Api.intParam(r, "id", 0));
            if (lc == null || !mine(u).contains(lc)) {
                return api.forbidden();
            }
            String role = Api.i(lc, "teacher") == Api.id(u) ? "speaker" : Api.i(lc, "assistantId") == Api.id(u) ? "assistant" : "listener";
            return api.ok(Api.obj("query", query(lc, role, Api.s(u, "name"), Api.s(u, "loginName"))));
        });
        api.open.put("liveclass/getMeetingConfig", (r, u) -> {
            JsonObject lc = api.find("liveClasses", "id", Api.intParam(r, "meetingId", 0));
            if (lc == null || Api.l(lc, "endTime") < Api.now()) {
                return api.error(FINISHED, JsonNull.INSTANCE);
            }
            StringBuilder query = new StringBuilder();
            for (String k : r.form.keySet()) {
                query.append(query.length() == 0 ? "" : "&").append(k).append('=').append(encode(r.form.get(k)));
            }
            return api.ok(Api.obj("query", query.toString(), "pv", lc.get("pv")));
        });
        api.open.put("cloud/org/nc/liveJoinCode", (r, u) -> {
            JsonObject lc = api.find("liveClasses", "joinCode", r.param("code"));
            if (lc == null) {
                return api.error(NO_SUCH_CODE, JsonNull.INSTANCE);
            }
            JsonObject teacher = api.find("users", "id", Api.i(lc, "teacher"));
            return api.ok(Api.obj("domain", api.find("orgs", "id", Api.i(teacher, "org_id")).get("domain")));
        });
        api.open.put("yxt/servlet/user/nc/joinWithCode", (r, u) -> {
            JsonObject lc = api.find("liveClasses", "joinCode", r.param("code"));
            if (lc == null || Api.l(lc, "endTime") < Api.now()) {
                return api.error(FINISHED, JsonNull.INSTANCE);
            }
            if (Api.now() < Api.l(lc, "startTime") - EARLY) {
                return api.error(NOT_STARTED, JsonNull.INSTANCE);
            }
            JsonObject org = api.find("orgs", "id", Api.i(api.find("users", "id", Api.i(lc, "teacher")), "org_id"));
            if (Api.i(org, "visitorBalance") <= 0) {
                return api.error(NO_BALANCE, JsonNull.INSTANCE);
            }
            org.addProperty("visitorBalance", Api.i(org, "visitorBalance") - 1);
            return api.ok(Api.obj("query", query(lc, "visitor", r.param("userName"), r.param("loginName"))));
        });
    }

    /** The live classes a user teaches, assists or attends through a class, by start time. */
    private List<JsonObject> mine(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : api.table("liveClasses")) {
            JsonObject lc = e.getAsJsonObject();
            boolean member = Api.i(lc, "teacher") == Api.id(u) || Api.i(lc, "assistantId") == Api.id(u);
            for (JsonElement g : lc.getAsJsonArray("groupIds")) {
                JsonObject group = api.group(g.getAsInt());
                member |= group != null && Api.inGroup(group, Api.id(u));
            }
            if (member) {
                list.add(lc);
            }
        }
        list.sort((a, b) -> Long.compare(Api.l(a, "startTime"), Api.l(b, "startTime")));
        return list;
    }

    /** The user's live classes that begin between the request's startTime and endTime. */
    private List<JsonObject> inRange(JsonObject u, Backend.Request r) {
        long from = Api.longParam(r, "startTime", 0), to = Api.longParam(r, "endTime", Long.MAX_VALUE);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject lc : mine(u)) {
            if (Api.l(lc, "startTime") >= from && Api.l(lc, "startTime") <= to) {
                list.add(lc);
            }
        }
        return list;
    }

    private static JsonObject row(JsonObject lc) {
        return Api.obj("id", lc.get("id"), "taskId", lc.get("id"), "topic", lc.get("topic"),
                "beginTime", lc.get("startTime"), "endTime", lc.get("endTime"));
    }

    /** The launch query of a live class for one member, its values URL-encoded. */
    private static String query(JsonObject lc, String role, String name, String loginName) {
        return "meetingId=" + Api.id(lc) + "&userType=" + role + "&userName=" + encode(name) + "&loginName=" + encode(loginName)
                + "&endTime=" + Api.l(lc, "endTime") / 1000 + "&onlineMode=0&mediaType="
                + ((Api.i(lc, "mediaType") & 0x02) != 0 ? "video" : "audio");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
