/*
 * Part of the replacement backend (see Backend.java): homework. A homework is set for a class; each of its
 * students has a zuoyes (the student's work) with status 0 not handed in, 1 handed in, 2 corrected, 3 revision
 * handed in, 4 revision corrected. Correcting (pizhu, the page names the path under yxt/servlet/zuoye/), correcting
 * a revision (zaipigai), homework-set correcting (zyj/zy/pigai), answer recordings, the teacher's settings and
 * tags, wrong-answer lists, and the uploads homework pages make (recordings, videos: stand-ins for the video
 * services' keys) which are kept as files of the file center. Question recognition is a plain stand-in for the
 * recognition service, which can't be had: it answers with the bands of ink on the page image (see regions),
 * without recognised content. A handed-in zip's files are also kept one by one, as the work's attachments.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

class HomeworkApi {
    static final int CANNOT_CORRECT = 2205;
    static final int ALREADY_CORRECTED = 2207;

    private final Api api;

    HomeworkApi(Api api) {
        this.api = api;
        api.authed.put("yxt/servlet/zuoye/zuoyesDetail", (r, u) -> {
            JsonObject z = api.find("zuoyes", "_id", r.param("zuoyesId"));
            if (z == null || !canSee(z, u)) {
                return api.forbidden();
            }
            JsonArray files = new JsonArray();
            for (JsonElement id : z.getAsJsonArray("files")) {
                JsonObject f = api.find("files", "myId", id.getAsString());
                if (f != null) {
                    files.add(Api.obj("_id", f.get("myId"), "genFrom", Api.i(f, "genFrom"), "location", f.get("location"),
                            "locationPath", f.get("locationPath"), "tag", new JsonArray(), "createTime", f.get("createTime"),
                            "attachments", f.get("attachments")));
                }
            }
            return api.ok(Api.obj("zuoyes", z, "files", files));
        });
        api.authed.put("yxt/servlet/zuoye/getSettings", (r, u) -> {
            JsonObject set = api.find("homeworkSettings", "teacherId", Api.id(u));
            return api.ok(set != null ? set : Api.obj("revise", false, "score", true));
        });
        api.authed.put("yxt/servlet/zuoye/setSettings", (r, u) -> {
            if (!Api.isTeacher(u)) {
                return api.forbidden();
            }
            JsonObject set = api.find("homeworkSettings", "teacherId", Api.id(u));
            if (set == null) {
                set = Api.obj("teacherId", Api.id(u));
                api.table("homeworkSettings").add(set);
            }
            set.addProperty("revise", Boolean.parseBoolean(r.param("revise")));
            set.addProperty("score", Boolean.parseBoolean(r.param("score")));
            return api.ok(new JsonObject());
        });
        api.authed.put("yxt/servlet/zuoye/getAnnotationTag", (r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : api.table("annotationTags")) {
                int owner = Api.i(e.getAsJsonObject(), "teacherId");
                if (owner == 0 || owner == Api.id(u)) {
                    list.add(e);
                }
            }
            return api.ok(list);
        });
        api.authed.put("yxt/servlet/zuoye/addAnnotationTag", (r, u) -> {
            if (!Api.isTeacher(u) || r.param("tag") == null || r.param("tag").trim().isEmpty()) {
                return api.forbidden();
            }
            api.table("annotationTags").add(Api.obj("id", api.nextId("annotationTags", "id"), "teacherId", Api.id(u),
                    "tag", r.param("tag").trim()));
            return api.ok(Api.obj("message", "ok"));
        });
        api.authed.put("yxt/servlet/zuoye/delAnnotationTag", (r, u) -> {
            int n = 0;
            for (int id : Api.ints(r, "id")) {
                JsonObject tag = api.find("annotationTags", "id", id);
                if (tag != null && Api.i(tag, "teacherId") == Api.id(u)) {
                    api.table("annotationTags").remove(tag);
                    n++;
                }
            }
            // The app's delete reads a reply with no obj as done (TagActivity.deleteTag).
            return n > 0 ? api.ok(null) : api.forbidden();
        });
        api.authed.put("yxt/servlet/zuoye/*", this::zuoyeUpload);
        api.authed.put("yxt/servlet/zuoye/zaipigai", (r, u) -> correct(r, u, true));
        api.authed.put("zyj/zy/pigai", (r, u) -> correct(r, u, r.form.containsKey("score_dz")));
        api.authed.put("yxt/servlet/zuoye/luzhianswer", (r, u) -> {
            JsonObject hw = api.find("homework", "id", r.param("zuoyeId"));
            if (hw == null || Api.i(hw, "teacherId") != Api.id(u)) {
                return api.forbidden();
            }
            JsonObject f = api.storeFile(r, "zip", Api.s(hw, "title"), 3, u);
            hw.add("answerFileId", f.get("myId"));
            return api.ok(upload(f));
        });
        api.authed.put("yxt/servlet/zuoye/feedback", (r, u) -> {
            api.table("feedback").add(Api.obj("userId", Api.id(u), "question", r.param("question"),
                    "reasons", r.param("reasons"), "time", Api.now()));
            return api.ok(new JsonObject());
        });
        api.authed.put("yxt/servlet/aiTools/questionRecognition", (r, u) -> {
            JsonArray regions = regions(r.param("imgPath"), Api.intParam(r, "rotate", 0));
            return api.ok(regions == null ? Api.obj("errorCode", 1)
                    : Api.obj("errorCode", 0, "result", Api.obj("errorCode", 0, "regions", regions).toString()));
        });
        api.authed.put("yxt/servlet/bigDir/uploadZuoyeUpime", (r, u) -> api.ok(upload(api.storeFile(r, "zip", r.form.get("fileName"), 3, u))));
        api.authed.put("yxt/servlet/daka/upime", (r, u) -> {
            JsonObject f = api.storeFile(r, "zip", "daka", Api.intParam(r, "type", 3), u);
            api.storeFile(r, "file", "thumbnail.jpg", 5, u);
            return api.ok(upload(f));
        });
        api.authed.put("yxt/servlet/daka/*", (r, u) -> {
            JsonObject daka = Api.obj("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24),
                    "userId", Api.id(u), "time", Api.now(), "path", r.path);
            for (String k : r.form.keySet()) {
                daka.addProperty(k, r.form.get(k));
            }
            for (String part : r.files.keySet()) {
                daka.add(part, api.storeFile(r, part, part, 5, u).get("myId"));
            }
            api.table("daka").add(daka);
            return api.ok(daka);
        });
        api.authed.put("zyj/org/getZyjOrgSetting", (r, u) -> {
            JsonObject org = api.find("orgs", "id", Api.intParam(r, "orgId", Api.i(u, "org_id")));
            return api.ok(Api.obj("zyjWrongZy", org != null && org.has("zyjWrongZy") && org.get("zyjWrongZy").getAsBoolean()));
        });
        api.authed.put("zyj/wrongZy/getKnowledge", (r, u) -> api.ok(api.filter("knowledge", "orgId", Api.i(u, "org_id"))));
        api.authed.put("zyj/wrongZy/uploadFile", (r, u) -> {
            JsonArray ids = new JsonArray();
            for (String k : r.form.keySet()) {
                if (k.startsWith("knowledgeIds")) {
                    ids.add(Integer.parseInt(r.form.get(k)));
                }
            }
            JsonObject f = api.storeFile(r, "file", "crop.jpg", 5, u);
            api.table("wrongQuestions").add(Api.obj("fileId", f.get("myId"), "knowledgeIds", ids, "teacherId", r.form.get("teacherId"),
                    "studentId", r.form.get("studentId"), "dir", r.form.get("dir"), "time", Api.now()));
            return api.ok(new JsonObject());
        });
        api.authed.put("yxt/servlet/external/g10/testAddr", (r, u) -> api.ok(new JsonPrimitive(
                Api.url(r, "static/g10/test/?externalUserId=" + Api.intParam(r, "externalUserId", Api.id(u))))));
        api.authed.put("yxt/servlet/stsInfo", (r, u) -> {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            return api.ok(Api.obj("id", "STS.standin", "secret", "standin", "token", UUID.randomUUID().toString(),
                    "expire", iso.format(new Date(Api.now() + 3600 * 1000))));
        });
        api.authed.put("yxt/servlet/file/getlocationpath", (r, u) -> {
            String lp = r.param("lpId");
            JsonObject f = api.find("files", "locationPath", lp);
            if (f == null) {
                f = api.find("files", "myId", lp);
            }
            if (f == null) {
                return api.ok(new JsonArray());
            }
            JsonArray list = new JsonArray();
            list.add(Api.obj("path", f.get("locationPath"), "provider", "oss", "bucket", "files", "pre", Api.url(r, "")));
            return api.ok(list);
        });
        api.authed.put("yxt/servlet/file/getPolyvSign", (r, u) -> api.ok(Api.obj("token", "standin-" + Api.id(u),
                "sign", Integer.toHexString((r.param("cataid") + r.param("jsonrpc")).hashCode()))));
        api.authed.put("yxt/servlet/bigDir/saveVideoFile", (r, u) -> api.ok(upload(video(u, r.param("name"), r.param("location"),
                Api.intParam(r, "size", 0), 0))));
        api.authed.put("yxt/servlet/ali/videoKey", (r, u) -> {
            String videoId = UUID.randomUUID().toString().replace("-", "");
            Base64.Encoder b64 = Base64.getEncoder();
            String address = Api.obj("Endpoint", Api.url(r, ""), "Bucket", "files", "FileName", "video/" + videoId + "/" + r.param("fileName")).toString();
            String auth = Api.obj("AccessKeyId", "STS.standin", "AccessKeySecret", "standin", "SecurityToken", videoId).toString();
            return api.ok(Api.obj("VideoId", videoId, "UploadAddress", b64.encodeToString(address.getBytes(StandardCharsets.UTF_8)),
                    "UploadAuth", b64.encodeToString(auth.getBytes(StandardCharsets.UTF_8))));
        });
        api.authed.put("yxt/servlet/bigDir/saveAliVideo", (r, u) -> api.ok(upload(video(u, r.param("location"), r.param("name"),
                0, Api.intParam(r, "type", 0)))));
    }

    /** The teacher of the homework's class, or the student whose work it is. */
    private boolean canSee(JsonObject z, JsonObject u) {
        return Api.i(z, "studentId") == Api.id(u) || Api.i(homework(z), "teacherId") == Api.id(u);
    }

    private JsonObject homework(JsonObject z) {
        return api.find("homework", "id", Api.i(z, "homeworkId"));
    }

    /** A page's upload under yxt/servlet/zuoye/: a correction (type 5) or the student handing in. */
    private Api.Reply zuoyeUpload(Backend.Request r, JsonObject u) {
        if ("5".equals(r.form.get("type"))) {
            return correct(r, u, false);
        }
        String zid = r.form.containsKey("zuoyesId") ? r.form.get("zuoyesId") : r.form.get("_id");
        JsonObject z = api.find("zuoyes", "_id", zid);
        if (z == null || Api.i(z, "studentId") != Api.id(u)) {
            return api.forbidden();
        }
        JsonObject f = api.storeFile(r, "zip", Api.s(homework(z), "title"), 4, u);
        f.add("attachments", attachments(r, f));
        z.getAsJsonArray("files").add(f.get("myId"));
        int status = Api.i(z, "status");
        if (status >= 2 && z.has("revise") && z.get("revise").getAsBoolean()) {
            z.addProperty("dingzhengTime", Api.now());
            z.addProperty("status", 3);
        } else if (status <= 1) {
            z.addProperty("tijiaoTime", Api.now());
            z.addProperty("status", 1);
        }
        return api.ok(upload(f));
    }

    /**
     * Each file of a handed-in zip kept as its own file under files/, listed as the homework page hands a work's
     * attachments to the app (downloadThreadFile): its path in the work's folder, its URL, and type img for a page
     * image, whose URL is also its ossPath.
     */
    private JsonArray attachments(Backend.Request r, JsonObject f) {
        JsonArray list = new JsonArray();
        byte[] bytes = r.files.get("zip");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes == null ? new byte[0] : bytes))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (!e.isDirectory()) {
                    String stored = Api.s(f, "myId") + "/" + e.getName();
                    api.uploads.put(stored, zip.readAllBytes());
                    String url = Api.url(r, "files/" + stored);
                    boolean img = e.getName().toLowerCase().matches(".*\\.(png|jpe?g)");
                    list.add(Api.obj("name", "/" + e.getName(), "url", url, "type", img ? "img" : "file", "ossPath", img ? url : null));
                }
            }
        } catch (IOException e) {
            // the files read before a broken entry stay listed
        }
        return list;
    }

    /** Correcting a student's work, or (revision) its handed-in revision. */
    private Api.Reply correct(Backend.Request r, JsonObject u, boolean revision) {
        JsonObject z = api.find("zuoyes", "_id", r.form.get("zuoyesId"));
        if (z == null || Api.i(homework(z), "teacherId") != Api.id(u)) {
            return api.forbidden();
        }
        int status = Api.i(z, "status");
        if (revision ? status == 4 : status >= 2) {
            return api.error(ALREADY_CORRECTED, JsonNull.INSTANCE);
        }
        if (revision ? status != 3 : status != 1) {
            return api.error(CANNOT_CORRECT, JsonNull.INSTANCE);
        }
        JsonObject f = api.storeFile(r, "zip", "pizhu", 5, u);
        f.addProperty("genFrom", 5);
        z.getAsJsonArray("files").add(f.get("myId"));
        String suffix = revision ? "_dz" : "";
        z.addProperty("score" + suffix, Api.intParam(r, "score" + suffix, 0));
        z.addProperty("grade" + suffix, Api.intParam(r, "grade" + suffix, 0));
        z.addProperty("comment" + suffix, r.form.get("comment" + suffix));
        z.addProperty("bitStatus", Api.intParam(r, "bitStatus", 0));
        z.addProperty("errNum", Api.intParam(r, "errNum", 0));
        z.addProperty("correctNum", Api.intParam(r, "correctNum", 0));
        if (r.form.containsKey("revise")) {
            z.addProperty("revise", Boolean.parseBoolean(r.form.get("revise")));
        }
        z.addProperty("status", revision ? 4 : 2);
        return api.ok(upload(f));
    }

    /** A video kept by the video services (Polyv or Aliyun) as a file of the file center. */
    private JsonObject video(JsonObject u, String name, String location, int size, int duration) {
        JsonObject f = Api.obj("myId", UUID.randomUUID().toString().replace("-", "").substring(0, 24), "name", name,
                "type", 2, "parentId", Api.s(u, "myFile"), "cover", "", "location", location, "locationPath", location,
                "duration", duration, "size", size, "createTime", Api.now(), "updateTime", Api.now(),
                "createdBy", Api.s(u, "name"), "ownerId", Api.id(u), "status", 1);
        api.table("files").add(f);
        return f;
    }

    /**
     * A plain stand-in for question recognition (the service can't be had): the regions of ink on the page image
     * at the URL (an upload, such as a handed-in page), turned clockwise by rotate degrees as the correcting
     * screen shows it, without recognised content. A region is a band of rows that hold dark pixels, boxed from
     * its leftmost to its rightmost dark pixel, given as "x,y" of its four corners from the top left, clockwise,
     * in pixels of the turned image. Null when the image can't be had.
     */
    private JsonArray regions(String url, int rotate) {
        String path = url == null ? "" : URI.create(url).getPath().replaceFirst("^/", "");
        byte[] bytes = path.startsWith("files/") ? api.uploads.get(path.substring("files/".length())) : null;
        BufferedImage img;
        try {
            img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) {
            return null;
        }
        for (int k = 0; k < (rotate / 90 % 4 + 4) % 4; k++) {
            BufferedImage turned = new BufferedImage(img.getHeight(), img.getWidth(), BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    turned.setRGB(img.getHeight() - 1 - y, x, img.getRGB(x, y));
                }
            }
            img = turned;
        }
        JsonArray regions = new JsonArray();
        int top = -1, left = Integer.MAX_VALUE, right = -1;
        for (int y = 0; y <= img.getHeight(); y++) {
            int first = -1, last = -1;
            for (int x = 0; y < img.getHeight() && x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                if (p >>> 24 > 127 && ((p >> 16 & 0xff) * 299 + (p >> 8 & 0xff) * 587 + (p & 0xff) * 114) / 1000 < 128) {
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
            if (first >= 0) {
                top = top < 0 ? y : top;
                left = Math.min(left, first);
                right = Math.max(right, last);
            } else if (top >= 0) {
                int bottom = y - 1;
                regions.add(Api.obj("errorCode", 0, "boundingBox",
                        left + "," + top + "," + right + "," + top + "," + right + "," + bottom + "," + left + "," + bottom));
                top = -1;
                left = Integer.MAX_VALUE;
                right = -1;
            }
        }
        return regions;
    }

    /** The reply to an upload: the stored file's ids and paths. */
    static JsonObject upload(JsonObject f) {
        return Api.obj("_id", f.get("myId"), "myId", f.get("myId"), "name", f.get("name"), "duration", Api.i(f, "duration"),
                "location", f.get("location"), "locationPath", f.get("locationPath"));
    }
}
