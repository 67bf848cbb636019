/*
 * Compresses a batch of images into JPEG files off the UI thread and reports the new paths.
 * compressImage starts a CompressTask, which may show a loading dialog, then runs compressPic for
 * each source in doInBackground. In onPostExecute it closes the dialog and passes a
 * comma-separated list of quoted output paths to the callback. compressPic records the byte size
 * of each output it writes in the static list_size, which each task clears when its background
 * work starts.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.progressDialog;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CompressImageUtil {
    Logger logger=Logger.getLogger(getClass());
    /**
     * Static, so every instance and every task share one list of output sizes in bytes, in the
     * order written. A source that fails to compress adds nothing, so the list can be shorter than
     * the input list.
     */
    public static List<Long> list_size = new ArrayList<>();

    public interface CompressCallBack {
        void success(String imgs);
    }

    /**
     * Returns at once; the callback runs later on the main thread, and it is called without a null
     * check.
     */
    public void compressImage(final Context context, String savePath, List<String> picPath, boolean isShowDialog, CompressCallBack callBack) {
        new CompressTask(context, savePath, picPath, isShowDialog, callBack).execute();
    }

    // 压缩图片
    public void compressPic(Context context, String srcPath, String desPath) {
        Bitmap bitGressed = null;
        // 仅在写入输出文件后赋值，用于记录压缩后文件大小
        File file_desPath = null;
        try {
            File file_srcPath = new File(srcPath);
            // Compressor decodes the source into a bitmap bounded by 720 by 1080 at JPEG quality
            // 60, and that bitmap is encoded again below.
            bitGressed = new Compressor(context)
                    .setQuality(60)//图片质量
                    .setMaxWidth(720)
                    .setMaxHeight(1080)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .compressToBitmap(file_srcPath);
            File desFile = new File(desPath);//设置路径

            FileOutputStream out = new FileOutputStream(desFile);
            // file_desPath is set only after this write returns, so a write that throws records no
            // size in the finally block.
            bitGressed.compress(Bitmap.CompressFormat.JPEG, 60, out);
            file_desPath = desFile;
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e);
        } finally {
            // The finally block runs after success and after caught exceptions. Any other
            // exception still leaves after it and is caught in doInBackground.
            if (file_desPath != null && file_desPath.exists()) {
                long length = file_desPath.length();
                list_size.add(length);
            }
        }
    }

    /**
     * The Integer result is unused, since doInBackground always returns null.
     */
    class CompressTask extends AsyncTask<Void, Integer, Integer> {
        LoadingDialog myDialog;
        Context mContext;
        List<String> picPath;
        CompressCallBack callBack;
        String savePath;
        boolean isShowDiakog = false;
        StringBuilder builder;

        public CompressTask(Context mContext, String savePath, List<String> picPath, boolean isShowDiakog, CompressCallBack callBack) {
            this.mContext = mContext;
            this.picPath = picPath;
            this.callBack = callBack;
            this.savePath = savePath;
            this.isShowDiakog = isShowDiakog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowDiakog) {
                myDialog = progressDialog.getMyDialog(mContext, R.string.loading, true);
                myDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            builder = new StringBuilder();
            // Clearing here makes list_size hold only the sizes from this run.
            list_size.clear();
            for (int i = 0; i < picPath.size(); i++) {
                // Each output gets a random name under savePath, so outputs from separate runs sit
                // side by side in the folder.
                String savePicPath = savePath + "/" + CmdsUtils.getRandomId() + ".jpg";
                try {
                    // Catching here keeps one bad image from stopping the loop, so the remaining
                    // sources are still processed.
                    compressPic(mContext, picPath.get(i), savePicPath);
                } catch (Exception e) {
                    logger.debug("压缩图片出错--图片源路径："+picPath.get(i)+"\n"+e.toString());
                }
                // The path is appended whether or not compression succeeded, so the result has one
                // entry per input, in input order. Only the last entry has no trailing comma; two
                // inputs give "dir/a.jpg","dir/b.jpg".
                if (i == picPath.size() - 1)
                    builder.append("\"" + savePicPath + "\"");
                else
                    builder.append("\"" + savePicPath + "\",");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // myDialog is created only when the flag is set, so this guard is needed.
            if (isShowDiakog) {
                myDialog.dismiss();
            }
            // An empty input list gives an empty string.
            callBack.success(builder.toString());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
