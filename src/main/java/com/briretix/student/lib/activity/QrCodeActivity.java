/*
 * Runs a QR code scanning screen: the camera view hands decoded text to dealQrcode, and a gallery
 * picker lets the user choose one image, which is decoded off the main thread and passed to the
 * same method. Only results that start with "http" are opened, in WebActivity. When the URL's host
 * and scheme match one of the configured servers, the server, an encoded token and the OEM name
 * are appended as query parameters. The camera starts in onStart once the camera permission is
 * held and stops in onStop. A denied or cancelled permission request closes the screen.
 */
package com.briretix.student.lib.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Set;

import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;
import net.soulwolf.image.picturelib.ui.GalleryActivity;

public class QrCodeActivity extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {

    /**
     * These request codes keep the permission result and the gallery result apart in their
     * callbacks, so the two values must stay distinct.
     */
    private static final int CAMERA_REQUEST_CODE = 0x111;
    private static final int PICTURE_REQUEST_CODE = 0x112;
    private ZXingView mZXingView;
    private ImageView mIvBack;
    private ImageView mIvPics;
    private TextView mTvHint;
    private PictureProcess mPictureProcess;

    /**
     * Decodes the first path of a non-empty pick; a null or empty list, and any pick error, are
     * ignored.
     */
    private OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> list) {
            if (list == null || list.size() == 0) {
                return;
            }

            logger.info("图片地址：" + list.get(0));
            decodeImage(list.get(0));
        }

        @Override
        public void onError(Exception exception) {

        }
    };

    /**
     * 解析图片
     */
    private void decodeImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        logger.info("图片地址：" + imagePath);
        // The decode runs on the computation scheduler and its result comes back on the main
        // thread, where dealQrcode touches views. AutoDispose ends the subscription at the
        // matching lifecycle end event. RxJava forbids null items, so a null decode result reaches
        // the empty onError instead of onNext.
        Observable.just(imagePath)
                .map(path -> {
                    String result = QRCodeDecoder.syncDecodeQRCode(path);
                    return result;
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull String value) {
                        dealQrcode(value);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 处理扫描结果
     */
    private boolean dealQrcode(String result) {
        // A false return tells onScanQRCodeSuccess to resume spotting; empty text counts as no
        // result.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        logger.info("扫描结果为：" + result);
        mTvHint.setText("");

        // Any text starting with "http" passes this check, including https; anything else only
        // shows the no-result hint.
        if (result.startsWith("http") || result.startsWith("https")) {
            try {
                Uri uri = Uri.parse(result);
                //获取全部的参数
                Set<String> argSet = uri.getQueryParameterNames();

                // Only a matching host gets the server, token and OEM parameters; any other URL is
                // opened unchanged.
                if (!isTrustedHost(uri)) {
                    // 非本服务器地址不附加登录信息
                } else if ((argSet == null || argSet.size() == 0) && !result.contains("?")){
                    result = result + "?dhost=" + BriretixProp.getRealoem_server() + "&token=" + appLike.getEncodeToken() + "&oemName=" + BriretixProp.getOem();
                } else {
                    result = result + "&dhost=" + BriretixProp.getRealoem_server() + "&token=" + appLike.getEncodeToken() + "&oemName=" + BriretixProp.getOem();
                }
                startWebFragment(result);

            } catch (Exception e) {
                // A failure while parsing the URL or building the parameters is logged and
                // reported as no result, so scanning resumes.
                e.printStackTrace();
                return false;
            }

            return true;
        } else {
            mTvHint.setText(R.string.qrscan_no_result);
            return false;
        }
    }

    /**
     * 判断地址是否为本应用的服务器（用户数据服务器、环境服务器或单页服务器），且协议相同
     */
    public static boolean isTrustedHost(Uri uri) {
        // A URI without a host or scheme can never match a server.
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || uri.getScheme() == null) {
            return false;
        }
        // Checks three configured servers in order and stops at the first one whose host matches
        // case-insensitively and whose scheme is the same, so plain http never matches an https
        // server.
        for (String server : new String[]{BriretixProp.getRealoem_server(), BriretixProp.getOem_server(), BriretixProp.getSinglePagePath()}) {
            // An empty server setting parses to a URI with no host, and equalsIgnoreCase(null) is
            // false, so that entry is skipped.
            Uri serverUri = Uri.parse(TextUtils.isEmpty(server) ? "" : server);
            if (host.equalsIgnoreCase(serverUri.getHost()) && uri.getScheme().equalsIgnoreCase(serverUri.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打开webActivity
     */
    private void startWebFragment(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        logger.info("跳转结果：" + url);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tablets are locked to landscape and other devices to portrait; decodeImageFromGarrey
        // repeats the same tablet check for the gallery.
        if (AppLike.getAppLike().isPad()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);
        initView();

        mPictureProcess = new PictureProcess(this);
    }

    private void initView() {
        mZXingView = (ZXingView) findViewById(R.id.zv);
        mZXingView.setDelegate(this);
        mIvBack = (ImageView) findViewById(R.id.iv_cancle);
        mIvPics = (ImageView) findViewById(R.id.iv_pictures);

        mIvBack.setOnClickListener(this);
        mIvPics.setOnClickListener(this);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
    }

    private boolean checkAndApplyPerssion() {
        // Below Android M, permissions are granted at install time, so the camera can start at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so false is returned here and the camera is started
            // later from doNext.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // grantResults is empty when the permission request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when the user comes back from WebActivity or the gallery, so scanning
        // restarts each time the screen becomes visible.
        if (checkAndApplyPerssion()) {
            mTvHint.setText("");
            startCamera();
        }
    }

    private void startCamera() {
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        // Paired with startCamera in onStart so the camera is released whenever the screen is
        // hidden.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback that a code was read.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        boolean resStatus = dealQrcode(result);

        // A rejected result, such as non-URL text, resumes spotting so the user can try another
        // code.
        if (!resStatus) {
            mZXingView.startSpot();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // The error is only logged; the screen stays open without a camera preview.
        logger.error("打开相机出错");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancle:
                finish();
                break;

            case R.id.iv_pictures:
                decodeImageFromGarrey();
                break;
        }
    }

    /*****
     * 图片解析处理
     */
    private void decodeImageFromGarrey() {
        // The gallery gets 0 on a tablet and 1 otherwise, so it follows the same tablet check as
        // onCreate.
        int pictureOrientation = 0;
        if (!appLike.isPad()) {
            pictureOrientation = 1;
        }
        Intent intent = new Intent(this, GalleryActivity.class);
        // Only one picture may be chosen, which matches onActivityResult reading just the first
        // entry.
        intent.putExtra("max_picture_count", 1);
        intent.putExtra("orientation", pictureOrientation);
        startActivityForResult(intent, PICTURE_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early, before data is read.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICTURE_REQUEST_CODE) {
            // The chosen paths come back under "picture_choose_list"; the first one is decoded on
            // the same path as a camera scan.
            List<String> list = data.getStringArrayListExtra("picture_choose_list");
            if (list != null && list.size() > 0) {
                decodeImage(list.get(0));
            }
        }


    }
}
