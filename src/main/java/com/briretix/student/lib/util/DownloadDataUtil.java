/*
 * Downloads a list of named files to a folder on external storage, each on its own thread, behind
 * a blocking wait dialog. download parses the JSON, records how many files are expected and resets
 * the shared counter. It then calls downloadProcess for each entry. Every success increments the
 * counter, and the one that reaches the expected count closes the dialog and shows the tip. Any
 * error or rejected name closes the dialog and shows a network error toast.
 */
package com.briretix.student.lib.util;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.progressDialog;
import com.briretix.util.Http;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadDataUtil {

    private LoadingDialog dialog;
    /**
     * Number of files in the current batch; it stays -1 until download has parsed a non-empty
     * list.
     */
    private int length = -1;
    /**
     * Atomic because success callbacks arrive on separate download threads.
     */
    private final AtomicInteger finished = new AtomicInteger();

    public void download(String data, final Activity activity) {
        // getList returns null on bad JSON or an empty list, and then no dialog appears and
        // nothing is downloaded.
        final List<Message> list = getList(data);
        if (list != null) {
            dialog = progressDialog.getMyDialog(activity, R.string.update_wait, false);
            dialog.show();
            length = list.size();
            finished.set(0);
            for (Message message : list) {
                downloadProcess(message.getName(), message.getUrl(), activity);
            }
        }
    }

    private List<Message> getList(String data) {
        List<Message> list = null;
        try {
            JSONArray arr = new JSONArray(data);
            // Only the first element of the outer array is read, and it must itself be an array of
            // objects with name and url.
            JSONArray jsonArray = arr.getJSONArray(0);
            int length = jsonArray.length();
            if (length > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Gson fills Message by matching the JSON keys name and url to its fields.
                    Message message = new Gson().fromJson(jsonObject.toString(), Message.class);
                    list.add(message);
                }
            }
        } catch (Exception e) {
            Log.e("xxxx", "下载文件报错" + e.toString());
        }
        return list;
    }

    private void downloadProcess(String name, String url, final Activity activity) {
        String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + activity.getResources().getString(R.string.downloadFile);
        File downloadFile = new File(downloadPath);
        if (!downloadFile.exists()) {
            downloadFile.mkdir();
        }
        final String savePath = downloadPath + "/" + name;
        File file = new File(savePath);
        // Rejects names that resolve outside the download folder, such as "../x", before any
        // thread starts.
        if (!isInsideFolder(downloadFile, file)) {
            if (dialog != null)
                dialog.dismiss();
            ToastUtil.showNetErrorShort(activity);
            return;
        }
        if (!file.exists()) {
            try {
                downloadFile.createNewFile();
            } catch (Exception e) {
                e.toString();
            }
        }
        final String finalUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Http.downloadWithProgress(finalUrl, savePath, new Http.DownloadProgress() {
                    @Override
                    public void progress(int percent) {
                    }

                    @Override
                    public void success() {
                        // Only the last download to succeed closes the dialog and shows the tip.
                        if (finished.incrementAndGet() == length) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    ToastUtil.showLong(activity, String.format(activity.getResources().getString(R.string.downloadTip), savePath));
                                }
                            });
                        }
                    }

                    @Override
                    public void error() {
                        // Any single failure closes the dialog for the whole batch.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null)
                                    dialog.dismiss();
                                ToastUtil.showNetErrorShort(activity);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Compares canonical paths, and the trailing separator keeps a sibling such as "/s/dl2/x" from
     * matching the folder "/s/dl". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public class Message {
        private String name;
        private String url;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
