/*
 * Part of the replacement backend (see Backend.java): the endpoints the app calls, answered from the seed data
 * (users with MD5 passwords, orgs and their settings, classes, ...), which requests change in memory.
 * Codes: 0 ok, 2 token invalid, 7 forbidden, 9 client too old.
 * This file holds the start and login endpoints and the helpers; each area class (AccountApi, GroupApi, LiveApi,
 * HomeworkApi, QaApi, ContentApi, MallApi, WebApi) registers its own routes here.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Dispatches each request to the open routes first, then to the authed ones, taking an exact path
 * or else the longest matching '*' prefix; an authed route runs only when the token maps through
 * sessions to a user, otherwise code 2 comes back, and an unmatched path gets HTTP 404. Handlers
 * read and change the shared db tree in place, serialized by the synchronized handle. Login checks
 * a given client version, branches to phone login, counts wrong passwords toward a freeze, and on
 * success stores a random token in sessions. Replies wrap the result as code and obj in an HTTP
 * 200 JSON body.
 */
class Api {
    static final int OK = 0;
    static final int TOKEN_ERROR = 2;
    static final int FORBIDDEN = 7;
    static final int CLIENT_TOO_OLD = 9;
    static final int USER_EXPIRED = 1003;
    static final int LOGIN_ERROR_TIMES_OUT = 1004;

    interface Handler {
        /** @param user the caller, found by its token; null where the endpoint needs none */
        Reply handle(Backend.Request req, JsonObject user);
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    final JsonObject db;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** token -> user id */
    final Map<String, Integer> sessions = new HashMap<>();
    /** captcha and SMS checks, by request id (header or query briretix-requestid) or session cookie */
    final Map<String, JsonObject> checks = new HashMap<>();
    /** uploaded files by name, served back under files/ */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** routes by path; a key ending in '*' takes every path that starts with the rest */
    final Map<String, Handler> open = new HashMap<>();
    final Map<String, Handler> authed = new HashMap<>();

    Api(JsonObject db) {
        this.db = db;
        routes();
        new AccountApi(this);
        new GroupApi(this);
        new LiveApi(this);
        new HomeworkApi(this);
        new QaApi(this);
        new ContentApi(this);
        new MallApi(this);
        new WebApi(this);
    }

    synchronized Reply handle(Backend.Request req) {
        Handler h = route(open, req.path);
        if (h != null) {
            return h.handle(req, null);
        }
        h = route(authed, req.path);
        if (h == null) {
            return Reply.json(404, "{\"code\":404,\"obj\":null}");
        }
        JsonObject user = user(req);
        if (user == null) {
            return error(TOKEN_ERROR, JsonNull.INSTANCE);
        }
        return h.handle(req, user);
    }

    private static Handler route(Map<String, Handler> routes, String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void routes() {
        open.put("custom/yxtapk.json", (r, u) -> bare(db.get("app")));
        open.put("custom/config/time.json", (r, u) -> {
            JsonObject o = new JsonObject();
            o.addProperty("time", System.currentTimeMillis());
            return bare(o);
        });
        open.put("", (r, u) -> { // https://ip.example/
            JsonObject o = new JsonObject();
            o.addProperty("ip", "127.0.0.1");
            return ok(o);
        });
        open.put("cloud/org/nc/queryNameDomain", (r, u) -> {
            JsonObject user = find("users", "loginName", r.param("loginName"));
            JsonObject org = find("orgs", "id", user == null ? firstOrgId() : user.get("org_id").getAsInt());
            JsonObject o = new JsonObject();
            o.add("domain", org.get("domain"));
            return ok(o);
        });
        open.put("custom/deviceModel/checkAndrodDevice", (r, u) -> {
            JsonObject o = new JsonObject();
            o.addProperty("device", contains(db.getAsJsonArray("padModels"), r.param("deviceModel")) ? 1 : 0);
            return ok(o);
        });
        open.put("custom/usr/doLogin", this::login);
        authed.put("yxt/servlet/org/getOrgConfig", (r, u) -> {
            String orgId = r.param("orgId");
            return ok(find("orgs", "id", orgId == null ? u.get("org_id").getAsInt() : Integer.parseInt(orgId))
                    .get("settings"));
        });
        authed.put("gt/servlet/group/mySimpleGroupInfo", (r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                boolean teacher = g.get("teacherId").getAsInt() == id(u);
                if (teacher || contains(g.getAsJsonArray("students"), String.valueOf(id(u)))) {
                    JsonObject info = new JsonObject();
                    info.add("id", g.get("id"));
                    info.addProperty("type", teacher ? 2 : 1);
                    info.add("activeEnd", g.get("activeEndMs"));
                    list.add(info);
                }
            }
            return ok(list);
        });
        authed.put("yxt/servlet/user/bindDevice", (r, u) -> {
            u.addProperty("deviceToken", r.param("deviceToken"));
            return ok(JsonNull.INSTANCE);
        });
        authed.put("yxt/servlet/user/unBindDevice", (r, u) -> {
            u.remove("deviceToken");
            return ok(new JsonObject());
        });
        authed.put("yxt/servlet/user/uploadRemoteIp", (r, u) -> {
            u.addProperty("remoteIp", r.param("ip"));
            return ok(JsonNull.INSTANCE);
        });
    }

    private Reply login(Backend.Request r, JsonObject ignored) {
        JsonObject app = db.getAsJsonObject("app");
        if (r.param("version") != null && older(r.param("version"), app.get("minVer").getAsString())) {
            return error(CLIENT_TOO_OLD, JsonNull.INSTANCE);
        }
        if ("1".equals(r.param("captcha"))) {
            return phoneLogin(r);
        }
        String name = r.param("name") != null ? r.param("name") : r.param("loginName");
        JsonObject user = AccountApi.account(this, r, name);
        if (user != null && l(user, "freezeUntil") > now()) {
            JsonObject o = obj("leftFreezeTime", l(user, "freezeUntil") - now(), "service_phone", app.get("service_phone"));
            return error(LOGIN_ERROR_TIMES_OUT, o);
        }
        if (user == null || !user.get("passwd").getAsString().equalsIgnoreCase(String.valueOf(r.param("passwd")))) {
            JsonObject o = new JsonObject();
            if (user != null) {
                user.addProperty("errLoginTimes", user.has("errLoginTimes") ? user.get("errLoginTimes").getAsInt() + 1 : 1);
                o.add("errLoginTimes", user.get("errLoginTimes"));
                if (i(user, "errLoginTimes") >= i(app, "maxLoginErrors")) {
                    user.addProperty("freezeUntil", now() + l(app, "freezeMinutes") * 60000);
                    user.addProperty("errLoginTimes", 0);
                }
            }
            o.add("service_phone", app.get("service_phone"));
            return error(app.get("codeNoSuchUser").getAsInt(), o);
        }
        user.addProperty("errLoginTimes", 0);
        return session(user, name, AccountApi.matchedOrgs(this, name));
    }

    /** Login by phone after the SMS check (request id header) or with the autoToken of an earlier one. */
    private Reply phoneLogin(Backend.Request r) {
        String phone = r.param("name");
        JsonObject check = checks.get(checkKey(r));
        boolean smsOk = check != null && phone != null && phone.equals(s(check, "smsOk"));
        List<JsonObject> matched = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            boolean byToken = r.param("autoToken") != null && r.param("autoToken").equals(s(u, "autoToken"));
            if (phone != null && phone.equals(s(u, "mobile")) && (smsOk || byToken)
                    && (r.param("loginName") == null || r.param("loginName").equals(s(u, "loginName")))) {
                matched.add(u);
            }
        }
        JsonObject app = db.getAsJsonObject("app");
        if (matched.isEmpty()) {
            return error(app.get("codeNoSuchUser").getAsInt(), obj("service_phone", app.get("service_phone")));
        }
        if (matched.size() > 1) {
            JsonArray orgs = new JsonArray();
            for (JsonObject u : matched) {
                orgs.add(obj("loginId", id(u), "loginType", i(u, "mytype") == 1 ? 0 : 1, "loginName", s(u, "loginName"),
                        "myid", id(u), "name", s(u, "name"), "oemName", s(find("orgs", "id", i(u, "org_id")), "name")));
            }
            return ok(obj("matchedOrgs", orgs));
        }
        JsonObject user = matched.get(0);
        if (!user.has("autoToken")) {
            user.addProperty("autoToken", UUID.randomUUID().toString().replace("-", ""));
        }
        return session(user, s(user, "loginName"), null);
    }

    /** @param matchedOrgs the orgs that hold the login name, when several do; else null */
    private Reply session(JsonObject user, String name, JsonArray matchedOrgs) {
        JsonObject app = db.getAsJsonObject("app");
        if (user.has("expiresInDays")) { // an account that ends the given number of days after this login
            user.addProperty("expire_date", now() + l(user, "expiresInDays") * 24 * 3600 * 1000);
        }
        if (l(user, "expire_date") < now()) {
            return error(USER_EXPIRED, obj("service_phone", app.get("service_phone")));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, id(user));
        JsonObject resp = user.deepCopy();
        resp.remove("passwd");
        resp.addProperty("access_token", token);
        resp.addProperty("myid", id(user));
        resp.addProperty("loginname", name);
        resp.add("myOrg", find("orgs", "id", user.get("org_id").getAsInt()).get("myOrg"));
        if (matchedOrgs != null) {
            resp.add("matchedOrgs", matchedOrgs);
        }
        return ok(resp);
    }

    /** True when dotted version a is before b ("5.03.017" before "5.03.018"). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? Integer.parseInt(x[k].replaceAll("\\D", "0")) : 0;
            int q = k < y.length ? Integer.parseInt(y[k].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    // ---- data helpers ----

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long l(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An object from key, value pairs; values are JSON elements, strings, numbers, booleans or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[k], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[k], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[k], (Boolean) v);
            } else {
                o.add((String) kv[k], v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    int firstOrgId() {
        return id(db.getAsJsonArray("orgs").get(0).getAsJsonObject());
    }

    /** A table of the data; an empty one is added for a name the seed lacks. */
    JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    JsonObject find(String table, String key, Object value) {
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray filter(String table, String key, Object value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) {
                out.add(e);
            }
        }
        return out;
    }

    int count(String table, String key, Object value) {
        return filter(table, key, value).size();
    }

    /** One more than the largest number under key in the table. */
    int nextId(String table, String key) {
        int max = 0;
        for (JsonElement e : table(table)) {
            max = Math.max(max, i(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    static boolean contains(JsonArray array, String value) {
        if (array == null || value == null) {
            return false;
        }
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static void remove(JsonArray array, String value) {
        for (int k = array.size() - 1; k >= 0; k--) {
            if (array.get(k).getAsString().equals(value)) {
                array.remove(k);
            }
        }
    }

    /** Items start .. start+size of the list. */
    static JsonArray page(JsonArray list, int start, int size) {
        JsonArray out = new JsonArray();
        for (int k = Math.max(start, 0); k < list.size() && k < start + size; k++) {
            out.add(list.get(k));
        }
        return out;
    }

    static int intParam(Backend.Request r, String name, int def) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
    }

    static long longParam(Backend.Request r, String name, long def) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
    }

    /** The numbers of a JSON array parameter ("ids":[1,2]) or of a comma list ("3,7"). */
    static List<Integer> ints(Backend.Request r, String name) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = r.json.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsInt());
            }
        } else if (r.param(name) != null) {
            for (String x : r.param(name).split(",")) {
                if (!x.trim().isEmpty()) {
                    out.add(Integer.parseInt(x.trim()));
                }
            }
        }
        return out;
    }

    /** The caller found by its token, or null. */
    JsonObject user(Backend.Request r) {
        Integer id = sessions.get(r.token());
        return id == null ? null : find("users", "id", id);
    }

    static boolean isTeacher(JsonObject u) {
        return i(u, "mytype") == 1;
    }

    JsonObject group(int groupId) {
        return find("groups", "id", groupId);
    }

    static boolean inGroup(JsonObject g, int userId) {
        return contains(g.getAsJsonArray("students"), String.valueOf(userId));
    }

    /** The groups a teacher teaches or assists, or a student belongs to. */
    List<JsonObject> groupsOf(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (i(g, "teacherId") == id(u) || i(g, "assistantId") == id(u) || inGroup(g, id(u))) {
                out.add(g);
            }
        }
        return out;
    }

    /** The request id (header or query briretix-requestid) or session cookie of a captcha/SMS check. */
    static String checkKey(Backend.Request r) {
        String id = r.header("briretix-requestid");
        if (id == null) {
            id = r.query.get("briretix-requestid");
        }
        if (id != null) {
            return "req:" + id;
        }
        String cookie = r.cookie("JSESSIONID");
        return cookie == null ? null : "ses:" + cookie;
    }

    /** https://<the host the client called>/<path>, for URLs of stored files. */
    static String url(Backend.Request r, String path) {
        return "https://" + r.header("Host") + "/" + path;
    }

    /**
     * Keeps an uploaded part as a file of the file center (type as in CommonFileEntity: 3 recording, 8 audio,
     * 1 document ...) owned by the user, served back under files/; returns the new file record.
     */
    JsonObject storeFile(Backend.Request r, String part, String name, int type, JsonObject u) {
        String fileId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String stored = fileId + "_" + part + (part.equals("zip") ? ".zip" : part.equals("file") ? ".jpg" : "");
        byte[] bytes = r.files.get(part);
        uploads.put(stored, bytes == null ? new byte[0] : bytes);
        JsonObject f = obj("myId", fileId, "name", name == null || name.isEmpty() ? stored : name, "type", type,
                "parentId", u == null ? null : s(u, "myFile"), "cover", "", "location", url(r, "files/" + stored),
                "locationPath", "/files/" + stored, "duration", intParam(r, "duration", 0),
                "size", bytes == null ? 0 : bytes.length, "createTime", now(), "updateTime", now(),
                "createdBy", u == null ? null : s(u, "name"), "ownerId", u == null ? 0 : id(u), "status", 1);
        table("files").add(f);
        return f;
    }

    // ---- replies ----

    Reply ok(JsonElement obj) {
        return error(OK, obj);
    }

    Reply error(int code, JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("obj", obj);
        return Reply.json(200, gson.toJson(o));
    }

    Reply forbidden() {
        return error(FORBIDDEN, JsonNull.INSTANCE);
    }

    Reply bare(JsonElement obj) {
        return Reply.json(200, gson.toJson(obj));
    }
}
