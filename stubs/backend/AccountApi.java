/*
 * Part of the replacement backend (see Backend.java): account endpoints. The forgotten-mobile lookup, the image
 * captcha and SMS checks (an SMS stand-in: every code "sent" is the seed's sms.code, printed on the console),
 * phone binding, profile changes, user info and week report, grades, points, and the log and tracking uploads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;
import java.util.UUID;

class AccountApi {
    static final int WRONG_IMG_CODE = 111000;
    static final int WRONG_SMS_CODE = 111001;
    static final int SMS_LIMIT = 111002;
    static final int MOBILE_EXISTS = 110002;
    static final int FORGET_WRONG_IMG_CODE = 101;
    static final int FORGET_WRONG_SMS_CODE = 102;
    static final int FORGET_SMS_LIMIT = 103;
    static final int FORGET_WRONG_LOGIN_NAME = 104;
    static final long WEEK = 7L * 24 * 3600 * 1000;

    private final Api api;
    private final Random random = new Random();

    AccountApi(Api api) {
        this.api = api;
        api.open.put("yxt/servlet/user/nc/getMobile", (r, u) -> {
            JsonObject user = api.find("users", "loginName", r.param("loginName"));
            if (user == null) {
                return api.error(api.db.getAsJsonObject("app").get("codeNoSuchUser").getAsInt(), new JsonObject());
            }
            JsonObject o = Api.obj("code", 0, "obj", Api.obj("mobile", Api.s(user, "mobile"), "email", Api.s(user, "email")),
                    "email", Api.s(user, "email"), "userType", Api.i(user, "userType"));
            return api.bare(o);
        });
        api.open.put("briretix/servlet/randomCode", this::randomCode);
        api.authed.put("briretix/servlet/json/public/randomCode", (r, u) -> {
            int code = sendSms(r, r.param("mobile"), r.param("random"));
            return api.error(code, JsonNull.INSTANCE);
        });
        api.open.put("briretix/servlet/json/public/forget/checkUserWithImgCode", (r, u) -> {
            JsonObject check = api.checks.get(Api.checkKey(r));
            if (check == null || !String.valueOf(r.param("imgCode")).equalsIgnoreCase(Api.s(check, "img"))) {
                return api.error(FORGET_WRONG_IMG_CODE, JsonNull.INSTANCE);
            }
            if (api.find("users", "mobile", r.param("loginName")) == null) {
                return api.error(FORGET_WRONG_LOGIN_NAME, JsonNull.INSTANCE);
            }
            check.addProperty("mobile", r.param("loginName"));
            return api.ok(new JsonObject());
        });
        api.open.put("briretix/servlet/json/public/forget/sendSms", (r, u) -> {
            JsonObject check = api.checks.get(Api.checkKey(r));
            if (check == null || Api.s(check, "mobile") == null) {
                return api.error(FORGET_WRONG_IMG_CODE, JsonNull.INSTANCE);
            }
            int code = sendSms(r, Api.s(check, "mobile"), Api.s(check, "img"));
            return api.error(code == SMS_LIMIT ? FORGET_SMS_LIMIT : code, JsonNull.INSTANCE);
        });
        api.open.put("briretix/servlet/json/public/forget/checkSms", (r, u) -> {
            JsonObject check = api.checks.get(Api.checkKey(r));
            if (!smsMatches(check, r.param("loginMobile"), r.param("smsCode"))) {
                return api.error(FORGET_WRONG_SMS_CODE, JsonNull.INSTANCE);
            }
            check.addProperty("smsOk", r.param("loginMobile"));
            return api.ok(new JsonObject());
        });
        api.authed.put("yxt/servlet/user/checkUserMobile", (r, u) -> {
            JsonObject other = api.find("users", "mobile", r.param("mobile"));
            return api.error(other != null && Api.id(other) != Api.id(u) ? MOBILE_EXISTS : Api.OK, JsonNull.INSTANCE);
        });
        api.authed.put("briretix/servlet/json/bindUserPhone", (r, u) -> {
            String phone = r.param("phone");
            JsonObject other = api.find("users", "mobile", phone);
            if (other != null && Api.id(other) != Api.id(u)) {
                return api.error(MOBILE_EXISTS, JsonNull.INSTANCE);
            }
            if (!smsMatches(api.checks.get(Api.checkKey(r)), phone, r.param("smsCode"))) {
                return api.error(WRONG_SMS_CODE, JsonNull.INSTANCE);
            }
            u.addProperty("mobile", phone);
            return api.ok(new JsonPrimitive(phone));
        });
        api.authed.put("yxt/servlet/user/updateInfo", this::updateInfo);
        api.authed.put("yxt/servlet/user/updateHeadIcon", (r, u) -> {
            JsonObject f = api.storeFile(r, "file", "avatar.jpg", 5, u);
            u.addProperty("avatarUrl", Api.s(f, "location"));
            return api.ok(f.get("location"));
        });
        api.authed.put("yxt/servlet/user/getUserInfo", (r, u) -> {
            JsonObject user = api.find("users", "id", Api.intParam(r, "userId", Api.id(u)));
            if (user == null) {
                return api.error(api.db.getAsJsonObject("app").get("codeNoSuchUser").getAsInt(), JsonNull.INSTANCE);
            }
            JsonObject o = Api.obj("id", Api.id(user), "name", Api.s(user, "name"), "loginName", Api.s(user, "loginName"),
                    "avatarUrl", Api.s(user, "avatarUrl"), "grade", Api.i(user, "grade"), "bz", Api.s(user, "bz"),
                    "score", score(Api.id(user)));
            return api.ok(o);
        });
        api.authed.put("yxt/servlet/user/getStudentWeekReport", (r, u) -> api.ok(weekReport(Api.intParam(r, "studentId", Api.id(u)),
                Api.longParam(r, "weekTime", Api.now() - WEEK))));
        api.open.put("yxt/servlet/grade/nc/getById", (r, u) -> {
            JsonArray list = new JsonArray();
            for (int id : Api.ints(r, "ids")) {
                JsonObject g = api.find("grades", "id", id);
                if (g != null) {
                    list.add(g);
                }
            }
            return api.ok(list);
        });
        api.authed.put("yxt/servlet/grade/getOrgGrade", (r, u) -> api.ok(api.filter("grades", "orgId", Api.i(u, "org_id"))));
        api.authed.put("yxt/servlet/score/getScoreByIds", (r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : api.filter("scoreRecords", "userId", Api.intParam(r, "ids", Api.id(u)))) {
                JsonObject s = e.getAsJsonObject();
                list.add(Api.obj("score", s.get("score"), "scoreSource", s.get("scoreSource"), "time", s.get("time")));
            }
            return api.ok(list);
        });
        api.authed.put("yxt/servlet/score/getPointsRule", (r, u) -> api.ok(Api.obj("rules", api.db.get("pointsRules"))));
        api.authed.put("goserver/log/clientLog", this::storeLog);
        api.authed.put("goserver/log/liveClassLog", this::storeLog);
        api.open.put("fbndrpt/__prpt.gif", (r, u) -> {
            JsonObject event = new JsonObject();
            for (String k : r.query.keySet()) {
                event.addProperty(k, r.query.get(k));
            }
            api.table("events").add(event);
            return api.ok(new JsonObject());
        });
    }

    /**
     * The account a password login names: of the users that hold the login name (one in each org that holds it), the
     * one of the request's orgId (the org picked in ChooseOrgActivity), else of its lastOrgId, else the first; or null.
     */
    static JsonObject account(Api api, Backend.Request r, String name) {
        JsonArray held = api.filter("users", "loginName", name);
        for (String orgId : new String[] {r.param("orgId"), r.param("lastOrgId")}) {
            for (JsonElement e : held) {
                if (orgId != null && orgId.equals(Api.s(e.getAsJsonObject(), "org_id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return held.size() == 0 ? null : held.get(0).getAsJsonObject();
    }

    /**
     * The orgs that hold the login name, as a password login's matchedOrgs (myid is the org id, which
     * ChooseOrgActivity gives back to Login for its next login); null when fewer than two hold it.
     */
    static JsonArray matchedOrgs(Api api, String name) {
        JsonArray orgs = new JsonArray();
        for (JsonElement e : api.filter("users", "loginName", name)) {
            JsonObject u = e.getAsJsonObject();
            String org = Api.s(api.find("orgs", "id", Api.i(u, "org_id")), "name");
            orgs.add(Api.obj("loginId", Api.id(u), "loginType", Api.isTeacher(u) ? 0 : 1, "loginName", name,
                    "myid", Api.i(u, "org_id"), "name", org, "oemName", org));
        }
        return orgs.size() < 2 ? null : orgs;
    }

    /** GET: a new captcha image for this request id or session (a cookie is set when there is none). POST: SMS. */
    private Api.Reply randomCode(Backend.Request r, JsonObject ignored) {
        if ("POST".equals(r.method())) {
            if (api.user(r) == null) {
                return api.error(Api.TOKEN_ERROR, JsonNull.INSTANCE);
            }
            int code = sendSms(r, r.param("mobile"), r.param("random"));
            return code == SMS_LIMIT ? api.ok(Api.obj("result", 3)) : code != Api.OK
                    ? api.error(code, JsonNull.INSTANCE) : api.ok(Api.obj("result", 0));
        }
        String key = Api.checkKey(r);
        String cookie = null;
        if (key == null) {
            cookie = UUID.randomUUID().toString().replace("-", "");
            key = "ses:" + cookie;
        }
        String text = String.valueOf(1000 + random.nextInt(9000));
        JsonObject check = api.checks.get(key);
        if (check == null) {
            check = new JsonObject();
            api.checks.put(key, check);
        }
        check.addProperty("img", text);
        System.out.println("captcha " + key + ": " + text);
        Api.Reply reply = new Api.Reply(200, "image/png", WebApi.captcha(text));
        return cookie == null ? reply : reply.header("Set-Cookie", "JSESSIONID=" + cookie + "; Path=/");
    }

    /**
     * Checks the image code of the caller's captcha and "sends" the SMS: the code is the seed's sms.code, at most
     * sms.dailyLimit times a day to one mobile. Returns 0, WRONG_IMG_CODE or SMS_LIMIT.
     */
    private int sendSms(Backend.Request r, String mobile, String imgCode) {
        JsonObject check = api.checks.get(Api.checkKey(r));
        if (check == null || imgCode == null || !imgCode.equalsIgnoreCase(Api.s(check, "img"))) {
            return WRONG_IMG_CODE;
        }
        JsonObject sms = api.db.getAsJsonObject("sms");
        long day = Api.now() / (24 * 3600 * 1000);
        JsonObject sent = sms.getAsJsonObject("sent");
        String key = mobile + "@" + day;
        int times = Api.i(sent, key);
        if (times >= Api.i(sms, "dailyLimit")) {
            return SMS_LIMIT;
        }
        sent.addProperty(key, times + 1);
        check.addProperty("smsMobile", mobile);
        check.addProperty("sms", Api.s(sms, "code"));
        System.out.println("sms to " + mobile + ": " + Api.s(sms, "code"));
        return Api.OK;
    }

    private static boolean smsMatches(JsonObject check, String mobile, String code) {
        return check != null && mobile != null && mobile.equals(Api.s(check, "smsMobile"))
                && code != null && code.equals(Api.s(check, "sms"));
    }

    private Api.Reply updateInfo(Backend.Request r, JsonObject u) {
        int n = 0;
        for (String k : new String[] {"name", "email", "school", "mobile", "city"}) {
            if (r.param(k) != null) {
                u.addProperty(k, r.param(k));
                n++;
            }
        }
        if (r.param("password") != null) {
            u.addProperty("passwd", r.param("password").toLowerCase());
            n++;
        }
        if (r.param("grade") != null) {
            JsonObject g = api.find("grades", "id", r.param("grade"));
            if (g != null) {
                u.addProperty("grade", Api.id(g));
                u.addProperty("profile", Api.s(g, "title") + ";" + Api.id(g));
                n++;
            }
        }
        return api.ok(Api.obj("successNum", n));
    }

    long score(int userId) {
        long sum = 0;
        for (JsonElement e : api.filter("scoreRecords", "userId", userId)) {
            sum += Api.l(e.getAsJsonObject(), "score");
        }
        return sum;
    }

    /** A student's week from weekStart: micro-lessons watched, questions asked, live classes, homework. */
    private JsonObject weekReport(int studentId, long weekStart) {
        long weekEnd = weekStart + WEEK;
        int watchCount = 0;
        long watchSeconds = 0;
        for (JsonElement e : api.filter("watches", "userId", studentId)) {
            JsonObject w = e.getAsJsonObject();
            if (Api.l(w, "createTime") >= weekStart && Api.l(w, "createTime") < weekEnd) {
                watchCount++;
                JsonObject f = api.find("files", "myId", Api.s(w, "fileId"));
                watchSeconds += f == null ? 0 : Api.l(f, "duration");
            }
        }
        int qaCount = 0;
        for (JsonElement e : api.filter("qa", "studentId", studentId)) {
            long t = Api.l(e.getAsJsonObject(), "createTime");
            qaCount += t >= weekStart && t < weekEnd ? 1 : 0;
        }
        int lcCount = 0;
        long lcSeconds = 0;
        for (JsonElement e : api.table("liveClasses")) {
            JsonObject lc = e.getAsJsonObject();
            boolean mine = false;
            for (JsonElement g : lc.getAsJsonArray("groupIds")) {
                JsonObject group = api.group(g.getAsInt());
                mine |= group != null && Api.inGroup(group, studentId);
            }
            if (mine && Api.l(lc, "endTime") >= weekStart && Api.l(lc, "endTime") < weekEnd && Api.l(lc, "endTime") < Api.now()) {
                lcCount++;
                lcSeconds += (Api.l(lc, "endTime") - Api.l(lc, "startTime")) / 1000;
            }
        }
        int submitted = 0, missing = 0, late = 0, read = 0;
        for (JsonElement e : api.filter("zuoyes", "studentId", studentId)) {
            JsonObject z = e.getAsJsonObject();
            JsonObject hw = api.find("homework", "id", Api.i(z, "homeworkId"));
            if (hw == null || Api.l(hw, "endTime") < weekStart || Api.l(hw, "endTime") >= weekEnd) {
                continue;
            }
            if (Api.l(z, "tijiaoTime") > 0) {
                submitted++;
                late += Api.l(z, "tijiaoTime") > Api.l(hw, "endTime") ? 1 : 0;
            } else {
                missing++;
            }
            read += z.has("answerRead") && z.get("answerRead").getAsBoolean() ? 1 : 0;
        }
        int all = submitted + missing;
        return Api.obj("watchWk", watchSeconds, "watchWkCount", watchCount, "qaCount", qaCount, "lcSum", lcSeconds,
                "lcCountCy", lcCount, "zyTjCount", submitted, "zyWtjCount", missing,
                "zyTjjsl", all == 0 ? 0 : (submitted - late) / (double) all, "zyTjycl", all == 0 ? 0 : late / (double) all,
                "zyDaydl", all == 0 ? 0 : read / (double) all);
    }

    private Api.Reply storeLog(Backend.Request r, JsonObject u) {
        String name = "log_" + Api.s(u, "loginName") + "_" + Api.now() + ".zip";
        byte[] bytes = r.files.get("logFile");
        api.uploads.put(name, bytes == null ? new byte[0] : bytes);
        api.table("logs").add(Api.obj("userId", Api.id(u), "file", name, "path", r.path, "time", Api.now()));
        return api.ok(new JsonObject());
    }
}
