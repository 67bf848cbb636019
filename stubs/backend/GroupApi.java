/*
 * Part of the replacement backend (see Backend.java): classes (groups). A teacher's and a student's classes, the
 * roster, creating and deleting a class, invite codes and joining by code, removing a student, the teacher's note
 * on a student, resetting a student's password, user names by id and the teachers' teaching groups. Classes of the
 * old API are answered as {code, obj:{students:[...]}} / {code, obj:{groupCode}}, the shape DataService's HttpResp reads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Random;

class GroupApi {
    static final int DUPLICATE_NAME = 1004;
    static final int NO_SUCH_CODE = 2101;
    static final int CLASS_NOT_SUPPORTED = 2103;
    static final int OTHER_SCHOOL = 2105;
    /** activeEnd 0 means a class with no end. */
    static final long NO_END = 4102444800000L;
    /** A reset password is 123456 again. */
    static final String DEFAULT_PASSWORD_MD5 = "e10adc3949ba59abbe56e057f20f883e";

    private final Api api;
    private final Random random = new Random();

    GroupApi(Api api) {
        this.api = api;
        for (JsonElement e : api.table("groups")) { // a class that ends the given number of days after the server starts
            JsonObject g = e.getAsJsonObject();
            if (g.has("activeEndInDays")) {
                g.addProperty("activeEndMs", Api.now() + Api.l(g, "activeEndInDays") * 24 * 3600 * 1000);
            }
        }
        api.authed.put("gt/servlet/oldgroup/getMyGroups", (r, u) -> {
            JsonObject who = api.find("users", "id", Api.intParam(r, "myid", Api.id(u)));
            JsonArray list = new JsonArray();
            for (JsonObject g : api.groupsOf(who == null ? u : who)) {
                list.add(entity(g, who == null ? u : who));
            }
            return api.ok(list);
        });
        api.authed.put("gt/servlet/oldgroup/getgroupstudent", (r, u) -> {
            int groupId = Api.intParam(r, "groupId", -1);
            JsonArray students = new JsonArray();
            if (groupId > 0) {
                JsonObject g = api.group(groupId);
                if (g == null || !api.groupsOf(u).contains(g)) {
                    return api.forbidden();
                }
                for (JsonElement s : g.getAsJsonArray("students")) {
                    students.add(student(api.find("users", "id", s.getAsInt()), u));
                }
            } else {
                for (JsonElement e : api.filter("users", "org_id", Api.i(u, "org_id"))) {
                    JsonObject s = e.getAsJsonObject();
                    boolean grouped = false, mine = false;
                    for (JsonElement x : api.table("groups")) {
                        JsonObject g = x.getAsJsonObject();
                        grouped |= Api.inGroup(g, Api.id(s));
                        mine |= Api.inGroup(g, Api.id(s)) && Api.i(g, "teacherId") == Api.id(u);
                    }
                    if (Api.i(s, "mytype") == 2 && (groupId == 0 ? !grouped : mine)) {
                        students.add(student(s, u));
                    }
                }
            }
            return api.ok(Api.obj("students", students));
        });
        api.authed.put("gt/servlet/group/groupInfo", (r, u) -> {
            JsonArray list = new JsonArray();
            for (int id : Api.ints(r, "ids")) {
                JsonObject g = api.group(id);
                if (g != null) {
                    list.add(entity(g, u));
                }
            }
            return api.ok(list);
        });
        api.authed.put("gt/servlet/oldgroup/creategroup", this::create);
        api.authed.put("gt/servlet/oldgroup/delgroup", (r, u) -> {
            JsonObject g = api.group(Api.intParam(r, "groupId", 0));
            if (g == null || Api.i(g, "teacherId") != Api.id(u)) {
                return api.forbidden();
            }
            api.table("groups").remove(g);
            return api.ok(new JsonObject());
        });
        api.authed.put("gt/servlet/oldgroup/joingroup", (r, u) -> {
            if (Api.isTeacher(u)) {
                return api.forbidden();
            }
            JsonObject g = api.find("groups", "groupCode", String.valueOf(r.param("groupCode")).trim().toUpperCase());
            int code = checkCode(g, u);
            if (code != Api.OK) {
                return api.error(code, JsonNull.INSTANCE);
            }
            if (!Api.inGroup(g, Api.id(u))) {
                g.getAsJsonArray("students").add(Api.id(u));
            }
            return api.ok(new JsonObject());
        });
        api.authed.put("gt/servlet/oldgroup/getgroupbycode", (r, u) -> {
            JsonObject g = api.find("groups", "groupCode", String.valueOf(r.param("groupCode")).trim().toUpperCase());
            int code = checkCode(g, u);
            if (code != Api.OK) {
                return api.error(code, JsonNull.INSTANCE);
            }
            JsonObject teacher = api.find("users", "id", Api.i(g, "teacherId"));
            return api.ok(Api.obj("groupName", Api.s(g, "groupName"), "teacherName", Api.s(teacher, "name")));
        });
        api.authed.put("gt/servlet/oldgroup/getgroupcode", (r, u) -> {
            JsonObject g = api.group(Api.intParam(r, "groupId", 0));
            if (g == null || Api.i(g, "teacherId") != Api.id(u) && Api.i(g, "assistantId") != Api.id(u)) {
                return api.forbidden();
            }
            return api.ok(Api.obj("groupCode", Api.s(g, "groupCode")));
        });
        api.authed.put("gt/servlet/oldgroup/removestudent", (r, u) -> {
            JsonObject g = api.group(Api.intParam(r, "groupId", 0));
            if (g == null || Api.i(g, "teacherId") != Api.id(u)) {
                return api.forbidden();
            }
            Api.remove(g.getAsJsonArray("students"), r.param("studentId"));
            return api.ok(new JsonObject());
        });
        api.authed.put("gt/servlet/oldgroup/resetstudentpwd", (r, u) -> {
            JsonObject s = api.find("users", "id", Api.intParam(r, "studentId", 0));
            boolean mine = false;
            for (JsonObject g : api.groupsOf(u)) {
                mine |= s != null && Api.inGroup(g, Api.id(s));
            }
            if (!Api.isTeacher(u) || !mine) {
                return api.forbidden();
            }
            s.addProperty("passwd", DEFAULT_PASSWORD_MD5);
            return api.ok(new JsonObject());
        });
        api.authed.put("gt/servlet/oldgroup/updatestudentbz", (r, u) -> {
            JsonObject s = api.find("users", "id", Api.intParam(r, "studentId", 0));
            if (!Api.isTeacher(u) || s == null) {
                return api.forbidden();
            }
            s.addProperty("bz", r.param("bz"));
            return api.ok(new JsonObject());
        });
        api.open.put("yxt/servlet/user/nc/getTeacherInfo", (r, u) -> api.ok(names(r)));
        api.open.put("yxt/servlet/user/nc/getStudentInfo", (r, u) -> api.ok(names(r)));
        api.authed.put("yxt/servlet/teachergroup/teacher/getTeacherGroup", (r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : api.table("teacherGroups")) {
                JsonObject t = e.getAsJsonObject();
                if (Api.contains(t.getAsJsonArray("teacherIds"), String.valueOf(Api.id(u)))) {
                    list.add(Api.obj("groupName", t.get("groupName"), "teachingDir", t.get("teachingDir")));
                }
            }
            return api.ok(list);
        });
    }

    /** A class as TeacherGroupEntity, with its size and the questions its student (or all) asked. */
    private JsonObject entity(JsonObject g, JsonObject u) {
        JsonObject o = g.deepCopy();
        o.remove("students");
        o.addProperty("sCount", g.getAsJsonArray("students").size());
        long dayStart = Api.now() - Api.now() % (24 * 3600 * 1000);
        int today = 0, total = 0;
        for (JsonElement e : api.filter("qa", "groupId", Api.id(g))) {
            JsonObject t = e.getAsJsonObject();
            if (Api.isTeacher(u) || Api.i(t, "studentId") == Api.id(u)) {
                total++;
                today += Api.l(t, "createTime") >= dayStart ? 1 : 0;
            }
        }
        o.addProperty("questionAskedToday", today);
        o.addProperty("questionAskedTotal", total);
        return o;
    }

    /** A student as the roster shows it; the note (bz) is the one the teacher wrote. */
    private static JsonObject student(JsonObject s, JsonObject teacher) {
        return Api.obj("id", Api.id(s), "loginName", Api.s(s, "loginName"), "name", Api.s(s, "name"),
                "avatarUrl", Api.s(s, "avatarUrl"), "bz", Api.s(s, "bz"), "grade", Api.i(s, "grade"), "type", Api.i(s, "mytype"));
    }

    /** 0 when the student may join the class of this code, else the code's error. */
    private int checkCode(JsonObject g, JsonObject u) {
        if (g == null) {
            return NO_SUCH_CODE;
        }
        if (Api.i(g, "orgId") != Api.i(u, "org_id")) {
            return OTHER_SCHOOL;
        }
        return Api.l(g, "activeEndMs") < Api.now() ? CLASS_NOT_SUPPORTED : Api.OK;
    }

    private Api.Reply create(Backend.Request r, JsonObject u) {
        JsonObject org = api.find("orgs", "id", Api.i(u, "org_id"));
        if (!Api.isTeacher(u) || (Api.i(org.getAsJsonObject("settings"), "_base") & 0x10) != 0) {
            return api.forbidden();
        }
        String name = String.valueOf(r.param("groupName")).trim();
        if (Api.intParam(r, "isCheckRepeat", 0) == 1) {
            for (JsonElement e : api.filter("groups", "teacherId", Api.id(u))) {
                if (name.equals(Api.s(e.getAsJsonObject(), "groupName"))) {
                    return api.error(DUPLICATE_NAME, JsonNull.INSTANCE);
                }
            }
        }
        String code;
        do {
            code = "";
            for (int k = 0; k < 8; k++) {
                code += "ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(random.nextInt(24));
            }
        } while (api.find("groups", "groupCode", code) != null);
        long begin = Api.longParam(r, "activeBegin", 0);
        long end = Api.longParam(r, "activeEnd", 0);
        JsonObject g = Api.obj("id", api.nextId("groups", "id"), "orgId", Api.i(u, "org_id"), "groupName", name,
                "groupRemarks", r.param("groupRemarks"), "teacherId", Api.id(u), "assistantId", -100,
                "activeStartMs", begin == 0 ? Api.now() : begin, "activeEndMs", end == 0 ? NO_END : end,
                "createAt", Api.now(), "createrId", Api.id(u), "questionPerDay", Api.intParam(r, "questionPerDay", 0),
                "questionTotal", Api.intParam(r, "questionTotal", 0), "groupCode", code, "students", new JsonArray());
        api.table("groups").add(g);
        return api.ok(Api.obj("groupCode", code));
    }

    /** {id, name, loginName} of each user id asked for, in the order asked. */
    private JsonArray names(Backend.Request r) {
        JsonArray list = new JsonArray();
        for (int id : Api.ints(r, "userId")) {
            JsonObject user = api.find("users", "id", id);
            if (user != null) {
                list.add(Api.obj("id", id, "name", Api.s(user, "name"), "loginName", Api.s(user, "loginName")));
            }
        }
        return list;
    }
}
