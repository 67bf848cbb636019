/*
 * A page thumbnail view that shows either a given bitmap or an image file scaled down to 240 by
 * 320 and cropped to fit. The page field is a plain number set and read by callers.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.CheckHomeWorkActivity;

public class ChagePageView extends RelativeLayout {
    private CheckHomeWorkActivity mActivity;
    private RelativeLayout rl_page;
    private ImageView image_page;
    private int page = 0;

    public ChagePageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_changepage, this);
        initView();
    }

    private void initView() {
        rl_page = (RelativeLayout) findViewById(R.id.rl_changepage);
        image_page = (ImageView) findViewById(R.id.image_changepage);
    }

    public void setmActivity(CheckHomeWorkActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setBitmap(Bitmap bitmap) {
        image_page.setImageBitmap(bitmap);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }


    public void setBitmap(String path) {
        Bitmap bitmap = null;
        bitmap = getImageThumbnail(path, 240, 320);
        image_page.setImageBitmap(bitmap);
    }

    /**
     * The first decode only reads the image size. The sample size is the smaller of the height and
     * width ratios, with a minimum of 1. For example, a 480x1600 file gives 5 and 2, so it is
     * decoded at 240x800, then center-cropped to 240x320 while the intermediate bitmap is
     * recycled.
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 获取这个图片的宽和高，注意此处的bitmap为null
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        // 设置为缩放比例
        int be = (int) (options.outHeight / (float) height);
        int be2 = (int) (options.outWidth / (float) width);
        if (be2 < be)
            be = be2;
        if (be <= 0) be = 1;
        options.inSampleSize = be;
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}
