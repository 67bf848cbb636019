/*
 * A base fragment that hooks MobclickAgent page tracking into resume and pause, and exposes a
 * share method to page JavaScript in a WebView. share parses a JSON array sent by the page and may
 * decode a base64 image into a JPEG file on external storage. Depending on the type field, it then
 * sends either a webpage card or an image to WeChat (session or timeline), or to QQ. For webpage
 * cards, returnBitMap downloads the thumbnail on a background thread, flattens it onto white
 * through getBitmapByBg and hands it to a BitmapURLInterface callback. The static type field holds
 * the latest request's value and is read again inside that callback.
 */
package com.briretix.student.lib.fragment;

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

import androidx.fragment.app.Fragment;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.util.ToastUtil;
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

public class BaseXFragment extends Fragment {
    protected Context mContext;
    protected AppLike appLike;
    protected Logger logger;
    IWXAPI wxApi;
    Tencent mTencent;
    /**
     * Static, so every instance shares it: share overwrites it on each call, and the asynchronous
     * WeChat callback reads it later to pick the URL suffix and the scene.
     */
    public static int type = -1;
    /**
     * Holds the latest base64 image string from share; empty means the page sent no inline image.
     */
    public static String imageData = "";
    /**
     * Set from the second array element only when imgData is non-empty.
     */
    public String shareCallBack = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appLike and logger are assigned here, so subclasses must call super.onCreate before they
        // use them.
        this.appLike = AppLike.getAppLike();
        this.mContext = getActivity();
        this.logger = Logger.getLogger(this.getClass());
        this.logger.debug("onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        // getName returns null in this base class, so page tracking happens only in subclasses
        // that override it; onPause makes the same check, which keeps the start and end calls
        // paired.
        if (getName() == null) {
            return;
        }
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getName() == null) {
            return;
        }
        MobclickAgent.onPageEnd(getName());
        MobclickAgent.onPause(mContext);
    }


    /**
     * Subclasses override this to supply the analytics page name; null turns tracking off.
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
        getActivity().startActivity(intent);
    }

    /**
     * Page JavaScript calls this on a WebView background thread, not the UI thread, which is why
     * every toast below is wrapped in runOnUiThread.
     */
    @JavascriptInterface
    public void share(String msg) {
        // The WeChat API object is created and registered once per fragment and then reused; the
        // QQ instance below is recreated on every call.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getActivity(), getString(R.string.wx_app_id), true);
            wxApi.registerApp(getString(R.string.wx_app_id));
        }
        mTencent = Tencent.createInstance(getString(R.string.qq_app_id), getActivity().getApplicationContext());
        try {
            JSONArray arr = new JSONArray(msg);
            final JSONObject json = new JSONObject(arr.get(0).toString());
            type = json.optInt("type", 0);//0：微信好友，1：微信朋友圈，2：QQ好友

            String imgUrl = json.optString("imgUrl");
            imageData = json.optString("imgData");
            if (!imageData.equals(""))
                shareCallBack = arr.get(1).toString();
            byte[] bytes = null;
            Bitmap bmp = null;
            String path = "";
            // The decoded image is written as a full-quality JPEG to a fixed share.jpg at the
            // external storage root, replacing any earlier file. The QQ image branch sends this
            // path, while the WeChat image branch uses bmp directly.
            if (!imageData.equals("")) {
                bytes = Base64.decode(imageData, Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                path = Environment.getExternalStorageDirectory().getPath() + "/" + "share" + ".jpg";
                File f = new File(path);
                if (!f.exists()) {
                    f.createNewFile();
                }
                FileOutputStream out = null;
                out = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            // A non-empty imgUrl selects a webpage card with a downloaded thumbnail; otherwise the
            // decoded image itself is shared.
            if (type == 0 || type == 1) {
                if (!imgUrl.equals("")) {
                    returnBitMap(imgUrl, new BitmapURLInterface() {
                        @Override
                        public void completeImage(Bitmap bitmap) {
                            WXWebpageObject webpage = new WXWebpageObject();
                            // The channel tag is joined with '&', so url is expected to already
                            // carry a query string; type 1 gives url +
                            // "&td_channelid=wechat_moments".
                            webpage.webpageUrl = json.optString("url") + (type == 0 ? "&td_channelid=wechat_session" : "&td_channelid=wechat_moments");
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            try {
                                String title = json.optString("title");
                                // Lengths are counted in UTF-8 bytes, not characters: a title of
                                // 200 three-byte characters is 600 bytes, which exceeds 512 and
                                // aborts the share with a toast. The description has a limit of
                                // 1024 bytes.
                                if (title.getBytes("UTF-8").length > 512) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, R.string.share_title_too_long);
                                        }
                                    });
                                    return;
                                }
                                msg.title = title;
                                String desc = json.optString("desc");
                                if (desc.getBytes("UTF-8").length > 1024) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(mContext, R.string.share_descrioption_too_long);
                                        }
                                    });
                                    return;
                                }
                                msg.description = desc;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Scaled to 150x150 whatever the aspect ratio; the full bitmap is
                            // recycled right after, because only the thumbnail goes into the
                            // message.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            bitmap.recycle();
                            msg.setThumbImage(thumbBmp);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "briretix share";
                            req.message = msg;
                            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            // A false result from sendReq is reported to the user as a prompt to
                            // install WeChat.
                            boolean success = wxApi.sendReq(req);
                            if (!success) {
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
                    WXImageObject imgObject = new WXImageObject(bmp);
                    WXMediaMessage message = new WXMediaMessage();
                    message.mediaObject = imgObject;

                    // This thumbnail is 120x150. sendReq's result is not checked on this branch,
                    // so no toast appears when sending fails.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true);
                    bmp.recycle();
                    message.setThumbImage(thumbBmp);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "briretix_share_img";
                    req.message = message;
                    req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                }
            } else if (type == 2) {
                try {
                    // The installed packages are checked first; if QQ is absent, a prompt is shown
                    // and nothing is sent.
                    if (!isQQClientAvailable(mContext)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(mContext, R.string.install_qq_share);
                            }
                        });
                        return;
                    }
                    if (!imgUrl.equals("")) {
                        // Builds a link request with a title, a summary, a target URL tagged with
                        // the qq channel, and the remote image URL.
                        Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", json.optString("title"));
                        params.putString("summary", json.optString("desc"));
                        params.putString("targetUrl", json.optString("url") + "&td_channelid=qq");
                        params.putString("imageUrl", imgUrl);
                        mTencent.shareToQQ(getActivity(), params, null);
                    } else {
                        // Builds an image request that points at the local share.jpg written
                        // above; path is empty if no imgData was sent.
                        Bundle params = new Bundle();
                        params.putString("imageLocalUrl", path);
                        params.putString("appName", "briretix");
                        params.putInt("req_type", 5);
                        mTencent.shareToQQ(getActivity(), params, null);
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
     * Scans every installed package for either QQ package name; the first name is compared
     * case-sensitively and the second case-insensitively.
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
     * Downloads and decodes the image on a new thread, so completeImage also runs off the UI
     * thread; the callback must post any UI work itself, as share does.
     */
    public void returnBitMap(final String url, BitmapURLInterface bitmapURLInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                try {
                    // If the URL is malformed, the error is logged and the thread ends without
                    // calling back.
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap drawingCache = BitmapFactory.decodeStream(is);
                    if (drawingCache == null) {
                        is.close();
                        return;
                    }
                    // Flattens the image onto white so transparent areas do not show as black in
                    // the JPEG thumbnail. decodeStream returns null on undecodable data, in which
                    // case the thread ends above without calling back.
                    drawingCache = getBitmapByBg(drawingCache, Color.rgb(255, 255, 255));
                    is.close();
                    bitmapURLInterface.completeImage(drawingCache);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fills a new bitmap of the same size with bgColor and draws the source over it. ARGB_4444
     * uses 2 bytes per pixel, so a 300x300 image takes 180000 bytes instead of the 360000 that
     * ARGB_8888 would need.
     */
    private Bitmap getBitmapByBg(Bitmap oldBitmap, int bgColor) {
        Bitmap bitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        canvas.drawBitmap(oldBitmap, 0, 0, new Paint());
        return bitmap;
    }

    /**
     * Callback for returnBitMap. It is invoked only after a successful download, with a non-null
     * bitmap flattened onto white.
     */
    interface BitmapURLInterface {
        void completeImage(Bitmap bitmap);
    }

}
