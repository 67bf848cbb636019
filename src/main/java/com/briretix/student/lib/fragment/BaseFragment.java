/*
 * Base fragment that forwards its own lifecycle callbacks into a LifecycleRegistry so it can serve
 * as a LifecycleOwner, and reports page views to Umeng analytics when getName returns a name. It
 * also exposes a JavaScript-callable share method that parses a JSON array from a web page,
 * optionally decodes an inline base64 image to a file, and then sends a WeChat chat or timeline
 * message or a QQ share depending on the type field. When a WeChat share has an image URL,
 * returnBitMap downloads it on a new thread, flattens it onto white and hands it to a callback
 * that builds and sends the message from that thread. The share fields type and imageData are
 * static, so every instance sees the values of the latest call.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.util.ToastUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements LifecycleOwner {
    protected Logger logger;
    protected AppLike appLike;
    /**
     * Set to the host activity in onCreate; the analytics calls and toasts below use it as their
     * context.
     */
    protected Context mContext;
    /**
     * Created in onCreate, so getLifecycle returns null before onCreate runs; each lifecycle
     * callback below pushes its matching event into it.
     */
    LifecycleRegistry mLifecycleRegistry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLifecycleRegistry = new LifecycleRegistry(this);
        appLike = AppLike.getAppLike();
        mContext = getActivity();
        logger = Logger.getLogger(this.getClass());
        logger.debug("onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();

        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        // getName returns null in this class, so page and duration tracking only happens when an
        // override supplies a name; onPause uses the same check so start and end calls stay
        // paired.
        if (getName() == null) return;
        MobclickAgent.onPageStart(getName()); //统计页面
        MobclickAgent.onResume(mContext);          //统计时长
    }

    @Override
    public void onStart() {
        super.onStart();

        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onStop() {
        // Stop, destroy and pause events are dispatched before the superclass call, while start
        // and resume dispatch after it.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
        if (getName() == null) return;
        MobclickAgent.onPageEnd(getName());
        MobclickAgent.onPause(mContext);
    }

    /**
     * Page name for analytics; null turns off the MobclickAgent calls in onResume and onPause.
     */
    public String getName() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void startActivity(Intent intent) {
        // Goes through getActivity(), so the fragment must be attached when this is called.
        getActivity().startActivity(intent);
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /**
     * JavaScript callback name, set only when the share carries inline image data.
     */
    public String shareCallBack = "";
    /**
     * Static, so this and type are shared by all BaseFragment instances and hold the values from
     * the latest share call.
     */
    public static String imageData = "";
    public static int type = -1;
    /**
     * Created once on the first share and registered with the WeChat app id, whereas mTencent is
     * recreated on every call.
     */
    IWXAPI wxApi;
    Tencent mTencent;

    /**
     * Called from page JavaScript, which on Android runs on a WebView background thread rather
     * than the UI thread, so every toast below is posted with runOnUiThread. params is a JSON
     * array whose first element is an object with type, imgUrl, imgData, url, title and desc, and
     * whose second element is a callback string read only when imgData is non-empty. Parse, decode
     * or file errors fall to the outer catch and just print a stack trace.
     */
    @JavascriptInterface
    public void share(String params) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getActivity(), getString(R.string.wx_app_id), true);
            wxApi.registerApp(getString(R.string.wx_app_id));
        }
        mTencent = Tencent.createInstance(getString(R.string.qq_app_id),getActivity().getApplicationContext());
        try {
            JSONArray jsonArrayParams = new JSONArray(params);
            JSONObject jsonParams = new JSONObject(jsonArrayParams.get(0).toString());
            // type 0 targets a WeChat chat, 1 the WeChat timeline and 2 QQ; a missing type reads
            // as 0, and any other value sends nothing.
            type = jsonParams.optInt("type", 0);
            final String imgUrl = jsonParams.optString("imgUrl");
            imageData = jsonParams.optString("imgData");
            Bitmap bitmap = null;
            String imgPath = "";
            if (!imageData.equals("")) {
                //字符串不为空就回调
                shareCallBack = jsonArrayParams.get(1).toString();
            }
            // Inline base64 data is decoded and written as a full-quality JPEG to share.jpg in
            // external storage, replacing any earlier contents; imgPath is what the QQ image share
            // below reads, and it stays empty when imgData is absent.
            if (!imageData.equals("")) {
                //转成图片
                byte[] imageBytes = Base64.decode(imageData, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                String path = Environment.getExternalStorageDirectory().getPath();
                File mFile = new File(path + "/share.jpg");
                imgPath = path + "/share.jpg";
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                FileOutputStream fos = null;
                fos = new FileOutputStream(mFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } else {
                bitmap = null;
            }
            if (type == 0 || type == 1) {
                if (!imgUrl.equals("")) {
                    // An image URL means a link card: the picture is fetched on a worker thread
                    // and the message is built and sent in the callback after share has already
                    // returned, so exceptions there are not caught by the outer try.
                    returnBitMap(imgUrl, new BitmapURLInterface() {
                        @Override
                        public void completeImage(Bitmap bitmap) {
                            WXWebpageObject webpage = new WXWebpageObject();
                            // The channel tag is appended with '&', so for url p?id=3 and type 0
                            // the link becomes p?id=3&td_channelid=wechat_session; type 1 uses
                            // wechat_moments.
                            webpage.webpageUrl = jsonParams.optString("url") + (type == 0 ? "&td_channelid=wechat_session" : "&td_channelid=wechat_moments");
                            WXMediaMessage msg = new WXMediaMessage(webpage);// 创建WXMediaMessage对象
                            try {
                                String title = jsonParams.optString("title");
                                // A title over 512 UTF-8 bytes or a description over 1024 aborts
                                // the share with a toast; the limit counts bytes, so 171
                                // three-byte CJK characters (513 bytes) already fail the title
                                // check.
                                if (title.getBytes("UTF-8").length > 512) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, R.string.share_title_too_long);
                                        }
                                    });
                                    return;
                                } else {
                                    msg.title = title;// 分享标题
                                }
                                String desc = jsonParams.optString("desc");
                                if (desc.getBytes("UTF-8").length > 1024) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, R.string.share_descrioption_too_long);
                                        }
                                    });
                                    return;
                                } else {
                                    msg.description = jsonParams.optString("desc");// 分享描述
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Here bitmap is the downloaded image passed to the callback, not the
                            // outer local; the 150x150 thumbnail is made before recycle frees the
                            // source pixels.
                            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            bitmap.recycle();
                            msg.setThumbImage(thumb); // 设置缩略图
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "briretix share";
                            req.message = msg; // 把之前建立的WXMediaMessage对象，添加至给req
                            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline; // 设置发送目标（好友或朋友圈等）
                            // A false result from sendReq is reported with the install-WeChat
                            // toast; success is silent.
                            if (!wxApi.sendReq(req)) {// 发送请求
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShort(mContext, R.string.install_wechat_share);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Without imgUrl the shared picture is the bitmap decoded from imgData, sent
                    // as a plain image with a 120x150 thumbnail and with no check of the send
                    // result.
                    WXImageObject imgObj = new WXImageObject(bitmap);// 设置图片
                    WXMediaMessage msg = new WXMediaMessage();// 创建WXMediaMessage对象
                    msg.mediaObject = imgObj;
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 150,
                            true);
                    bitmap.recycle();
                    msg.setThumbImage(thumbBmp);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "briretix_share_img";
                    req.message = msg; // 把之前建立的WXMediaMessage对象，添加至给req
                    req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline; // 设置发送目标（好友或朋友圈等）
                    wxApi.sendReq(req);
                }
            } else if (type == 2) {
                try {
                    //qq
                    if (isQQClientAvailable(mContext)) {
                        if (!imgUrl.equals("")) {
                            final Bundle params1 = new Bundle();
                            params1.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                            params1.putString(QQShare.SHARE_TO_QQ_TITLE, jsonParams.optString("title"));
                            params1.putString(QQShare.SHARE_TO_QQ_SUMMARY, jsonParams.optString("desc"));
                            params1.putString(QQShare.SHARE_TO_QQ_TARGET_URL, jsonParams.optString("url") + "&td_channelid=qq");
                            params1.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
                            mTencent.shareToQQ(getActivity(), params1, null);
                        } else {
                            Bundle params1 = new Bundle();
                            params1.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgPath);
                            params1.putString(QQShare.SHARE_TO_QQ_APP_NAME, "briretix");
                            params1.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                            mTencent.shareToQQ(getActivity(), params1, null);
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(mContext, R.string.install_qq_share);
                            }
                        });
                    }
                } catch (Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(mContext, R.string.install_qq_share);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the downloaded image from returnBitMap; it runs on that method's worker thread and
     * is not called when the download or decode fails.
     */
    interface BitmapURLInterface {
        void completeImage(Bitmap bitmap);
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq") || pn.equalsIgnoreCase("com.tencent.minihd.qq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws icon over a canvas filled with bg into a new bitmap of the same size, so transparent
     * pixels take the background colour; the ARGB_4444 result keeps only 4 bits per channel, so
     * colours lose precision.
     */
    private Bitmap getBitmapByBg(Bitmap icon, int bg) {
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bg);
        canvas.drawBitmap(icon, 0, 0, new Paint());
        return bitmap;
    }

    /**
     * Downloads and decodes url on a new thread per call and, on success, passes a white-backed
     * copy to the callback on that thread. A malformed URL, an undecodable body or an IOException
     * ends the thread after at most a stack trace, without calling back, so callers get no failure
     * signal.
     */
    public void returnBitMap(final String url, final BitmapURLInterface bitmapURLInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                Bitmap bitmap = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    // decodeStream returns null when the body is not a decodable image; the stream
                    // is closed here because the later close is skipped by this return.
                    if (bitmap == null) {
                        is.close();
                        return;
                    }
                    Bitmap compressBitmap = null;
                    // Flattening onto white (255, 255, 255) makes any transparent areas of the
                    // download come out white in the image handed to the callback.
                    compressBitmap = getBitmapByBg(bitmap, Color.rgb(255, 255, 255));
                    is.close();
                    bitmapURLInterface.completeImage(compressBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
