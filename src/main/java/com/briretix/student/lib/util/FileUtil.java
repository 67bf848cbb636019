/*
 * Keeps small pieces of app state in storage: the device's recent login names as a JSON array in a
 * private preferences file, and each user's recently quoted files as a JSON array in a text file
 * under the files folder. saveLocalFile reads the old list through readFile, filters it and writes
 * the whole array back with writeFile, both in UTF-8. The class also reads whole files as text and
 * picks paths for new video recordings. Only saveLocalFile needs an instance, reached through the
 * lazily created singleton; the other methods are static.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.util.IOStream;
import com.google.gson.Gson;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    private static final Logger logger = Logger.getLogger(FileUtil.class);

    private static FileUtil instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    /**
     * Keys of values kept in AppLike's preferences.
     */
    public static class VariableSharedPrefences {
        /**
         * When the bar about expiring classes was last shown or closed (ms).
         */
        public static final String lastShowExpireClassBarTimekey = "lastShowExpireClassBarTime";
    }

    /**
     * The login names used on this device, most recent first.
     */
    public static class LoginAccountRecord {
        /**
         * A preferences file of its own, kept apart from AppLike's preferences.
         */
        private static final String PREFS = "login_account_record";
        private static final String KEY = "accounts";

        public static ArrayList<String> readLoginAccountRecord(Context context) {
            ArrayList<String> names = new ArrayList<>();
            // A missing key parses as "[]", which gives an empty list.
            String json = prefs(context).getString(KEY, "[]");
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getString(i));
                }
            } catch (JSONException e) {
                logger.error(e);
            }
            return names;
        }

        /**
         * Puts loginName first, removing its earlier place in the list.
         */
        public static void saveLoginAccountRecord(Context context, String loginName) {
            List<String> names = readLoginAccountRecord(context);
            // List.remove(Object) drops the first equal entry; for example ["b","a"] saved with
            // "a" becomes ["a","b"].
            names.remove(loginName);
            names.add(0, loginName);
            write(context, names);
        }

        public static void deleteLoginAccountRecord(Context context, String loginName) {
            List<String> names = readLoginAccountRecord(context);
            // A name that is not in the list leaves the list as it was, but the list is still
            // written back.
            names.remove(loginName);
            write(context, names);
        }

        private static void write(Context context, List<String> names) {
            // commit writes synchronously on the calling thread before it returns.
            prefs(context).edit().putString(KEY, new JSONArray(names).toString()).commit();
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    /**
     * Adds entity to the user's list of recently quoted files, files/collection/<user id>.txt (a
     * JSON array, oldest first); an earlier entry for the same file is removed.
     */
    public void saveLocalFile(Context context, CommonFileEntity entity, AppLike appLike) {
        // One file per user id, so each user on the device has a separate list.
        File file = new File(context.getFilesDir().getAbsolutePath() + "/collection/" + appLike.getBriretixUserId() + ".txt");
        Gson gson = new Gson();
        JSONArray kept = new JSONArray();
        try {
            if (file.exists()) {
                JSONArray old = new JSONArray(readFile(file.getAbsolutePath(), "UTF-8"));
                for (int i = 0; i < old.length(); i++) {
                    JSONObject item = old.getJSONObject(i);
                    CommonFileEntity e = gson.fromJson(item.toString(), CommonFileEntity.class);
                    // Old entries with no id are always kept, and so is every old entry when
                    // entity's id is null, because equals(null) is false.
                    if (e.getMyId() == null || !e.getMyId().equals(entity.getMyId())) {
                        kept.put(item);
                    }
                }
            }
            // Appending last keeps the array oldest first; for example [A,B,C] saved with B
            // becomes [A,C,B].
            kept.put(new JSONObject(gson.toJson(entity)));
            // Creates the collection folder on the first save; writeFile then replaces the whole
            // file.
            file.getParentFile().mkdirs();
            writeFile(file, kept.toString());
        } catch (JSONException | IOException e) {
            // Failures are only logged, and the caller gets no signal.
            logger.error("saveLocalFile: " + e);
        }
    }

    /**
     * The whole file as text in charsetName, null when it cannot be read.
     */
    public static String readFile(String path, String charsetName) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks into memory and decodes once at the end, so a multi-byte
            // character split across two chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An unknown charsetName throws UnsupportedEncodingException, an IOException, so that
            // case also returns null.
            return out.toString(charsetName);
        } catch (IOException e) {
            logger.error("readFile " + path + ": " + e);
            return null;
        } finally {
            // Runs whether reading succeeded or failed.
            IOStream.closeStream(in);
        }
    }

    /**
     * A new, not yet existing .mp4 path in the app's movies folder for a recording.
     */
    public static String getVideoFilePath(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // internal files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Creates the folder so that a recorder can create the file in it.
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    private static void writeFile(File file, String text) throws IOException {
        // FileOutputStream truncates an existing file before the new text is written.
        OutputStream out = new FileOutputStream(file);
        try {
            // UTF-8 here matches the charset saveLocalFile passes to readFile.
            out.write(text.getBytes("UTF-8"));
        } finally {
            IOStream.closeStream(out);
        }
    }
}
