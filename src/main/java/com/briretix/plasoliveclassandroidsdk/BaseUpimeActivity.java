/*
 * Hosts the whiteboard board view and its toolbar, holds startup until camera, audio and storage
 * permissions are granted, and turns inserted resources into board requests. onCreate runs
 * initExtra and init at once, or waits for the permission result, which then runs the same pair
 * with no saved state. init subscribes cmdObserver to theme and media-count messages, and
 * onDestroy unsubscribes it. insertObject checks the media limit on the calling thread, then
 * dispatches by object type on the UI thread. Remote images are downloaded and cropped, while PDFs
 * and converted office files open in a PdfPreview fragment whose selected pages become image
 * insert requests. Subclasses supply the board parameters and the preview container, and create
 * the toolbar and board fragments through setupBaseUimpeUI.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.Globals;
import cn.briretix.GlobalsKt;
import cn.briretix.api.HttpUtils;
import cn.briretix.bridge.TimeoutRequestResult;
import cn.briretix.bridge.msg.CTMessage;
import cn.briretix.bridge.msg.CtrlMessageKey;
import cn.briretix.bridge.msg.InsertExcelMessage;
import cn.briretix.bridge.msg.InsertPdfMessage;
import cn.briretix.bridge.msg.InsertWordMessage;
import cn.briretix.bridge.msg.Message;
import cn.briretix.bridge.msg.MessageCenter;
import cn.briretix.bridge.msg.MessageObserver;
import cn.briretix.bridge.msg.ThemeMessage;
import cn.briretix.server.req.dealtool.ConvertToPdfRequest;
import cn.briretix.server.req.dealtool.InsertAVRequest;
import cn.briretix.server.req.dealtool.InsertImageRequest;
import cn.briretix.server.req.dealtool.InsertImagesRequest;
import cn.briretix.server.req.dealtool.InsertPPTRequest;
import cn.briretix.upime.IResourceProvider;
import cn.briretix.upime.UpimeBoard;
import cn.briretix.upime.UpimeObject;

import com.briretix.plasoliveclassandroidsdk.fragment.PdfPreview;
import com.briretix.plasoliveclassandroidsdk.fragment.ToolBar;
import com.briretix.plasoliveclassandroidsdk.skin.SkinHelper;
import com.briretix.plasoliveclassandroidsdk.skin.SkinInflaterFactory;
import com.briretix.plasoliveclassandroidsdk.util.CommUtil;
import com.briretix.plasoliveclassandroidsdk.util.ImageUtil;
import com.briretix.plasoliveclassandroidsdk.view.data.SkinBean;
import com.briretix.plasoliveclassandroidsdk.view.v2.GroupOperationDialog;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import okhttp3.ResponseBody;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class BaseUpimeActivity extends BriretixFFActivity implements UpimeBoard {
  /**
   * getClass() is used so that subclasses log under their own class name.
   */
  final Logger logger = Logger.getLogger(getClass());

  /**
   * These are requested together in onCreate, and checkUpimeNeedPermissions tests the same three
   * in the same order.
   */
  private static final String[] PERMISSIONS = new String[] {
      Manifest.permission.CAMERA,
      Manifest.permission.RECORD_AUDIO,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
  /**
   * onPermissionGranted and onPermissionNotGranted act only when the result carries this request
   * code.
   */
  private static final int REQUEST_PERMISSION = 1000;

  /**
   * The counters are overwritten by media-count messages; insertObject compares audio + video +
   * screen share against the device maximum.
   */
  protected int videoCount = 0;
  protected int audioCount = 0;
  protected int screenShareCount = 0;
  protected int smallBoardCount = 0;
  protected Activity mActivity;
  protected Context mContext;
  public static final String EXTRA_SKIN_ID = "extra_skin_id";
  /**
   * init sets it from the intent extra, keeping -1 when the extra is absent.
   */
  protected int skinId = -1;

  /**
   * Only one exit dialog is kept; showExitDialog dismisses any visible one before building a new
   * one.
   */
  private GroupOperationDialog dialog;
  private Dialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The skin inflater factory is installed before super.onCreate so it is in place before any
    // layout is inflated.
    SkinInflaterFactory.setFactory(this);
    super.onCreate(savedInstanceState);
    mActivity = this;
    mContext = this;
    // When any permission is missing, initialisation waits for onRequestPermissionsResult, and
    // that path calls init(null), so savedInstanceState is not passed on.
    if (!checkUpimeNeedPermissions()) {
      ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION);
    } else {
      initExtra();
      init(savedInstanceState);
    }
  }

  private void onPermissionGranted(int requestCode) {
    if (requestCode == REQUEST_PERMISSION) {
      initExtra();
      init(null);
    }
  }

  /**
   * A single denied permission closes the activity, because granted is false as soon as one result
   * is not granted.
   */
  private void onPermissionNotGranted(int requestCode) {
    if (requestCode == REQUEST_PERMISSION) {
      finish();
    }
  }

  /**
   * Empty hook that runs just before init on both startup paths, so subclasses can read their
   * extras first.
   */
  protected void initExtra() {}

  protected void init(Bundle savedInstanceState) {
    mIsPad = CommUtil.isPad(this);
    skinId = getIntent().getIntExtra(EXTRA_SKIN_ID, -1);
    // flutterModule is initialised here, before setupBaseUimpeUI calls startUpime and buildUI on
    // it.
    flutterModule.init(this, false);
    mPictureProcess = new PictureProcess(this);


    // Whenever the fullscreen bit clears, for example when the user swipes the system bars into
    // view, the immersive flags are applied again.
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
        new View.OnSystemUiVisibilityChangeListener() {
          @Override
          public void onSystemUiVisibilityChange(int visibility) {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
              hideSystemUI();
            }
          }
        });
    // 2000: theme changed, 2004: media count changed
    MessageCenter.INSTANCE.subscribe(cmdObserver, new CtrlMessageKey(2000, ThemeMessage.class),
        new CtrlMessageKey(2004));
  }

  /**
   * check whether upime need Permissions
   *
   * @return true if all required permissions are granted, else false
   */
  private boolean checkUpimeNeedPermissions() {
    // Returns on the first missing permission and logs only that one; with camera denied, audio
    // and storage are not checked.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      Log.e("BriretixLCSDK", "permission needed: " + Manifest.permission.CAMERA);
      return false;
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      Log.e("BriretixLCSDK", "permission needed: " + Manifest.permission.RECORD_AUDIO);
      return false;
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      Log.e("BriretixLCSDK", "permission needed: " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
      return false;
    }
    return true;
  }

  /**
   * Shared by the gallery, camera and crop flows; every successful pick or crop ends as a single
   * image insert request.
   */
  private OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
    @Override
    public void onSuccess(List<String> paths) {
      // Only the first path is used; the gallery and camera flows limit the pick to one picture.
      String path = paths.get(0);
      // A ".temp" result is renamed to ".jpg" on disk before its size is read, e.g.
      // "/cache/p.temp" becomes "/cache/p.jpg".
      if (!TextUtils.isEmpty(path) && path.endsWith(".temp")) {
        String newPath = path.replace(".temp", ".jpg");
        new File(path).renameTo(new File(newPath));
        path = newPath;
      }

      // ImageUtil returns the size as {width, height}, and both values are copied into the
      // request.
      int[] size = ImageUtil.getBitmapSize(path);
      InsertImageRequest request = new InsertImageRequest();
      request.path = path;
      request.width = size[0];
      request.height = size[1];
      request.send();
    }

    @Override
    public void onError(Exception e) {
      logger.error(e);
    }
  };

  private PictureProcess mPictureProcess;
  protected ToolBar toolBar;
  protected boolean mIsPad;

  /**
   * params_2 is read by index: 1 audio, 2 video, 3 screen share, and 4 small board only when
   * present. A four-entry list therefore leaves smallBoardCount at its previous value, and index 0
   * is never read.
   */
  private void handleMediaCountChanged(CTMessage ctMessage) {
    audioCount = (int)ctMessage.getParams_2().get(1);
    videoCount = (int)ctMessage.getParams_2().get(2);
    screenShareCount = (int)ctMessage.getParams_2().get(3);
    if (ctMessage.getParams_2().size() > 4) {
      smallBoardCount = (int)ctMessage.getParams_2().get(4);
    }
    logger.info(String.format("Media count changed. audio:%d, video:%d, screen:%d, Max:%d", audioCount, videoCount, screenShareCount, CommUtil.getMaxMediaCount(this)));
  }

  /**
   * When no skin matches the message, the current skin stays unchanged and only an error is
   * logged.
   */
  private void handleThemeChanged(ThemeMessage message) {
    SkinBean currentSkin = message.getMatchedSkin();
    if (currentSkin != null) {
      SkinHelper.setSkin(this, currentSkin);
      logger.debug("Theme changed");
    } else {
      logger.error("No matched theme");
    }
  }

  /**
   * The dialog cannot be cancelled and has only an OK button, which dismisses it and finishes the
   * activity.
   */
  protected void showExitDialog(String message) {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      dialog = null;
    }

    dialog = new GroupOperationDialog(this);
    dialog.setContent(getString(R.string.general_prompt), message);
    dialog.setCancelable(false);
    dialog.setOkContent(R.string.exit);
    dialog.setClickOKButton(v -> {
     dialog.dismiss();
     finish();
    });
    dialog.hideCancel();
    dialog.show();
  }

  protected abstract Map<String, Object> getUpimeParams();

  /**
   * The guard makes repeated calls no-ops once either fragment exists. startUpime runs before
   * buildUI, so the board is started before its fragment is built.
   */
  protected void setupBaseUimpeUI(int toolBarContainerId, int upimeContainerId) {
    if (toolBar == null && upimeFragment == null) {
      // 初始化UPIME
      flutterModule.startUpime(getUpimeParams());

      // 初始化工具条
      toolBar = ToolBar.getToolBar();
      getSupportFragmentManager().beginTransaction().replace(toolBarContainerId, toolBar).commit();

      // 初始化白板
      upimeFragment = flutterModule.buildUI();
      getSupportFragmentManager().beginTransaction().replace(upimeContainerId, upimeFragment).commit();
    }
  }

  /**
   * Sticky immersive mode lets the bars appear briefly on a swipe and hide again without further
   * input.
   */
  private void hideSystemUI() {
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  public boolean isPad() {
    return mIsPad;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Keeps the screen on while the activity is in the foreground; onStop clears the flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The post defers hiding until the current message finishes. On each resume this activity is
    // then registered through a WeakReference, so Globals does not keep it alive and the most
    // recently resumed board is the current one.
    handler.post(() -> hideSystemUI());
    //弱引用upime board
    Globals.INSTANCE.setCurrentUpimeBoard(new WeakReference<UpimeBoard>(this));
  }

  @Override
  protected void onStop() {
    super.onStop();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  protected void onDestroy() {
    // The global board is cleared and the observer removed before super.onDestroy. An exception in
    // this block is printed instead of propagating.
    try {
      Globals.INSTANCE.setCurrentUpimeBoard(null);
      //移除跟白板有关的监听
      MessageCenter.INSTANCE.unsubscribe(cmdObserver);
      super.onDestroy();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Receives only the two keys subscribed in init. The ThemeMessage cast relies on key 2000 being
   * registered with that class.
   */
  private MessageObserver cmdObserver = new MessageObserver() {
    @Override
    public boolean onMessage(@NotNull Message message, @NotNull MethodChannel.Result result) {
      if (message.getType() == 2000) {
        handleThemeChanged((ThemeMessage) message);
      } else if (message.getType() == 2004) {
        handleMediaCountChanged((CTMessage) message);
      }

      return false;
    }

  };

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permission is treated as granted only if every result is granted. An empty result array
    // leaves granted true.
    boolean granted = true;
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        granted = false;
        break;
      }
    }

    if (granted) {
      onPermissionGranted(requestCode);
    } else {
      onPermissionNotGranted(requestCode);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // onFinishCamera runs for these codes whatever the result code, while picture processing runs
    // only on RESULT_OK.
    if (requestCode == 1105 || requestCode == 1106) {
      onFinishCamera();
    }
    if (resultCode == RESULT_OK) {
      mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }
  }

  @Override
  public boolean insertObject(UpimeObject object) {
    logger.debug("insertObject..." + object);
    if (object.info == null) {
      logger.error("insertObject. Invalid object info.");
      return false;
    }

    // The resource center is dismissed before the media check, so it closes even when the insert
    // is rejected.
    if (Globals.INSTANCE.getResourceProvider() != null) {
      Globals.INSTANCE.getResourceProvider().dismissResourceCenter();
    }

    // 6: audio, 7: video
    if (object.type == 6 || object.type == 7) {
      // Example: with a maximum of 4 and audio 1, video 2 and screen 1, the sum is 4 >= 4, so the
      // insert is refused.
      int maxMediaCount = CommUtil.getMaxMediaCount(this);
      if ((audioCount + videoCount + screenShareCount) >= maxMediaCount) {
        logger.warn("Exceeding the max media count:" + maxMediaCount);
        Toast.makeText(this, R.string.exceed_max_media_count, Toast.LENGTH_SHORT).show();
        return false;
      }
    }

    // The mode is read once on the calling thread and captured by the lambda.
    final int openFileMode = Globals.INSTANCE.getOpenFileMode();

    runOnUiThread(() -> {
      // Type 1 goes to insertPPT, 2 is an image, 3 a PDF, 4 and 5 go through resolveWordAndExcel,
      // 6 and 7 to insertAV, and 8 and 9 are sent only in file mode 1; other types do nothing.
      switch (object.type) {
        case 1:
          insertPPT(object.info, object.title);
          break;

        case 2:
          String imageInfo = object.info.toString();
          if (TextUtils.isEmpty(imageInfo)) {
            logger.warn("Insert image error: info is null");
            return;
          }

          // The prefix check also matches https. The file is saved under the URL's last path
          // segment, e.g. ".../img/a.png" is saved as "a.png".
          if (imageInfo.startsWith("http")) {
            showLoading();
            downloadFile(imageInfo, Uri.parse(imageInfo).getLastPathSegment(), new DownloadFileCallback() {
              @Override
              public void onSuccess(String localFilePath) {
                hideLoading();
                dealImageAndInsert(localFilePath);
              }

              @Override
              public void onError() {
                hideLoading();
                Toast.makeText(BaseUpimeActivity.this, R.string.file_download_fail, Toast.LENGTH_SHORT).show();
              }
            });
            return;
          }

          dealImageAndInsert(imageInfo);

          break;

        case 3:
          // In mode 1 the file is sent as a message and not previewed locally. Outside that mode,
          // info that is not a String is ignored without notice.
          if (openFileMode == 1) {
            new InsertPdfMessage(object.info, object.title).send();
            return;
          }

          if (object.info instanceof String) {
            String pdfUrl = (String)object.info;
            if (pdfUrl.startsWith("http")) {
              showLoading();
              downloadFile(pdfUrl, Uri.parse(pdfUrl).getLastPathSegment(), new DownloadFileCallback() {
                @Override
                public void onSuccess(String localFilePath) {
                  hideLoading();
                  previewPdf(localFilePath);
                }

                @Override
                public void onError() {
                  hideLoading();
                  Toast.makeText(BaseUpimeActivity.this, R.string.file_download_fail, Toast.LENGTH_SHORT).show();
                }
              });
              return;
            }

            previewPdf((String)object.info);
          }
          break;

        case 4:
        case 5:
          if (openFileMode == 1) {
            new InsertPdfMessage(object.info, object.title).send();
            return;
          }

          // Types 4 and 5 share the path that may convert the document to PDF before previewing
          // it.
          resolveWordAndExcel(object);
          break;

        case 6:
        case 7:
          insertAV(object.info, object.type == 7, object.title);
          break;

        case 8:
          if (openFileMode == 1) {
            new InsertWordMessage(object.info, object.title).send();
            return;
          }

          // Outside mode 1 these types only produce a toast showing the type number.
          Toast.makeText(this, getString(R.string.file_type_error, object.type), Toast.LENGTH_SHORT).show();
          break;

        case 9:
          if (openFileMode == 1) {
            new InsertExcelMessage(object.info, object.title).send();
            return;
          }

          Toast.makeText(this, getString(R.string.file_type_error, object.type), Toast.LENGTH_SHORT).show();
          break;

        default:
          break;
      }
    });

    return true;
  }

  /**
   * Previews a local WORD/EXCEL file, converting it to PDF first when required.
   */
  private void resolveWordAndExcel(UpimeObject object) {
    // Remote URLs are rejected. Local files that need no conversion are previewed directly; the
    // rest go through a sign query, a server conversion, a download and then the preview.
    if (object.info instanceof String) {
      String info = (String)object.info;

      if (info.startsWith("http")) {
        Toast.makeText(this, R.string.unsupport_file_type, Toast.LENGTH_SHORT).show();
        return;
      }

      if (!object.shouldConvertToPdf) {
        previewPdf(info);
        return;
      }

      IResourceProvider resourceProvider = Globals.INSTANCE.getResourceProvider();
      if (resourceProvider == null) {
        logger.error("resourceProvider not found");
        return;
      }

      Map<String, Object> arguments = new HashMap<>();
      arguments.put("op", 1);
      showLoading();
      // The loading dialog stays up across the sign query, the conversion and the download, and
      // each terminal branch hides it.
      resourceProvider.signQuery(arguments, sign -> {
        logger.debug("signQuery " + sign);
        if (!TextUtils.isEmpty(sign)) {
          // 600000 ms is ten minutes; onTimeout handles a conversion that takes longer.
          new ConvertToPdfRequest(sign, info).send(new TimeoutRequestResult(600000 /* 重点中的重点：timeout */) {
            @Override
            public void success(@Nullable Object result) {
              super.success(result);
              logger.debug("convertToPdf success: " + result);
              // Only a String result is treated as the PDF URL. It is downloaded under the last
              // path segment of the local source path, and any other result counts as a parse
              // failure.
              if (result instanceof String) {
                Uri uri = Uri.parse(info);
                String pdfUrl = result.toString();
                downloadFile(pdfUrl, uri.getLastPathSegment(), new DownloadFileCallback() {
                  @Override
                  public void onSuccess(String localFilePath) {
                    hideLoading();
                    previewPdf(localFilePath);
                  }

                  @Override
                  public void onError() {
                    hideLoading();
                    Toast.makeText(BaseUpimeActivity.this, R.string.file_download_fail, Toast.LENGTH_SHORT).show();
                  }
                });

                return;
              }

              hideLoading();
              Toast.makeText(BaseUpimeActivity.this, R.string.file_parse_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onTimeout() {
              hideLoading();
              Toast.makeText(BaseUpimeActivity.this, R.string.file_parse_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(String error, @Nullable String errorMessage, @Nullable Object detail) {
              super.error(error, errorMessage, detail);
              hideLoading();
              Toast.makeText(BaseUpimeActivity.this, R.string.file_parse_fail, Toast.LENGTH_SHORT).show();
            }
          });
        } else {
          hideLoading();
          Toast.makeText(this, R.string.file_parse_fail, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  /**
   * Does nothing when no dialog has been created or it is not showing.
   */
  private void hideLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Created once and reused. The transparent window background leaves only the spinner visible.
   */
  private void showLoading() {
    if (loadingDialog == null) {
      loadingDialog = new AlertDialog.Builder(this).setCancelable(false).setView(new ProgressBar(this)).create();
      loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    loadingDialog.show();
  }

  private void getPdf(String url, String localFileName, DownloadFileCallback callback) {
    logger.debug("getPdf: " + url);

    try {
      // The whole URL is encoded as a request value; if encoding fails, the raw URL is used.
      url = URLEncoder.encode(url, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // observeOn(io) runs the file write in accept on an IO thread, and runOnUiThread returns the
    // callbacks to the main thread. AutoDispose disposes the request at the lifecycle event that
    // matches the one current at subscription.
    HttpUtils.INSTANCE.fileService().getPdf(url)
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        .subscribe(new Consumer<ResponseBody>() {
          @Override
          public void accept(ResponseBody responseBody) throws Throwable {
            logger.debug("getPdf: " + responseBody.contentType());
            String subtype = responseBody.contentType().subtype();
            String filePath;
            // The response subtype is appended when the name lacks it, e.g. "doc" with
            // application/pdf becomes "doc.pdf".
            if (localFileName.endsWith(subtype)) {
              filePath = CommUtil.getDownloadFilePath(BaseUpimeActivity.this, localFileName);
            } else {
              filePath=CommUtil.getDownloadFilePath(BaseUpimeActivity.this,localFileName+"."+subtype);
            }
            GlobalsKt.saveToFile(responseBody.byteStream(), filePath);
            runOnUiThread(() -> {
              if (callback != null) {
                callback.onSuccess(filePath);
              }
            });
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Throwable {
            logger.debug("getPdf error: " + throwable);
            runOnUiThread(() -> {
              if (callback != null) {
                callback.onError();
              }
            });
          }
        });
  }

  /**
   * Both callbacks are delivered on the UI thread, after the file is written or the request fails.
   */
  interface DownloadFileCallback {
    void onSuccess(String localFilePath);
    void onError();
  }

  /**
   * Unlike getPdf, the file is saved under localFileName as given, with no extension added. The
   * threading and lifecycle disposal are the same.
   */
  final void downloadFile(String url, String localFileName, DownloadFileCallback callback) {
    System.out.println("downloadFile: " + url);

    HttpUtils.INSTANCE.fileService().downloadWithObservable(url)
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
        .subscribe(new Consumer<ResponseBody>() {
          @Override
          public void accept(ResponseBody responseBody) throws Throwable {
            logger.debug("downloadFile: " + responseBody.contentType());
      String localImageFilePath = CommUtil.getDownloadFilePath(BaseUpimeActivity.this, localFileName);
      logger.debug("downloadFile: localImageFilePath: " + localImageFilePath);
      GlobalsKt.saveToFile(responseBody.byteStream(), localImageFilePath);
      runOnUiThread(() -> {
        if (callback != null) {
          callback.onSuccess(localImageFilePath);
        }
      });
     }
  }, new Consumer<Throwable>() {
         @Override
         public void accept(Throwable throwable) throws Throwable {
           logger.debug("throwable " + throwable);
      runOnUiThread(() -> {
        if (callback != null) {
          callback.onError();
        }
      });
    }
  });
  }

  @Override
  public boolean exit(String reason) {
    logger.debug("exit with reason " + reason);
    finish();
    return true;
  }

  /**
   * The request is sent without waiting for a reply, and true is always returned.
   */
  protected boolean insertPPT(Object pptInfo, String description) {
    logger.debug("Insert PPT: " + pptInfo + ", " + description);
    new InsertPPTRequest(pptInfo, description).send();
    return true;
  }

  protected boolean insertAV(Object avInfo, boolean isVideo, String description) {
    logger.debug("Insert AV: " + avInfo + ", " + description);
    InsertAVRequest request = new InsertAVRequest();
    request.avInfo = avInfo;
    request.isVideo = isVideo;
    request.title = description;
    request.send();
    return true;
  }

  /**
   * The extension check ignores case, so ".GIF" files also skip cropping. Other images are
   * cropped, and mPicturePickListener inserts the result.
   */
  protected void dealImageAndInsert(String imageFilePath) {
    if (imageFilePath.toLowerCase().endsWith(".gif")) {
      insertImage(imageFilePath);
    } else {
      mPictureProcess.cropImageFile(new File(imageFilePath), mPicturePickListener);
    }
  }

  protected void previewPdf(String pdfFilePath) {
    // Only one preview is shown at a time; hidePdfPreview must remove the current fragment before
    // another can open.
    if (getSupportFragmentManager().findFragmentById(getPreviewContainer().getId()) != null) {
      logger.warn("Failed to preview PDF. Please finish activity immediately after calling insertObject()");
      return;
    }

    PdfPreview pdfPreview = PdfPreview.newInstance(pdfFilePath);
    View previewContainer = getPreviewContainer();
    previewContainer.setVisibility(View.VISIBLE);
    // commitAllowingStateLoss is used because download callbacks can arrive after the state is
    // saved, when a plain commit would throw.
    getSupportFragmentManager().beginTransaction().replace(previewContainer.getId(), pdfPreview, "pdfPreview").commitAllowingStateLoss();
    pdfPreview.setCallback(new PdfPreview.Callback() {
      @Override
      public void onPageSelected(List<PdfPreview.PdfItem> selectedItems) {
        // Several pages are sent as one multi-image request, and a single page as a plain image
        // insert; both paths close the preview afterwards.
        int count = selectedItems.size();
        if (count > 1) {
          insertPDFs(selectedItems);
        } else if (count == 1) {
          insertOnePagePDF(selectedItems.get(0));
        } else {
          logger.warn("No PDF page is selected!!");
        }
      }

      @Override
      public void onClose() {
        hidePdfPreview();
      }
    });
  }

  protected abstract View getPreviewContainer();

  /**
   * Hides the container and removes its fragment, which lets previewPdf open the next file.
   */
  protected void hidePdfPreview() {
    View container = getPreviewContainer();
    container.setVisibility(View.GONE);
    Fragment fragment = getSupportFragmentManager().findFragmentById(container.getId());
    if (fragment != null) {
      getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
  }

  protected void insertOnePagePDF(PdfPreview.PdfItem pdfItem) {
    InsertImageRequest request = new InsertImageRequest();
    request.path = pdfItem.path;
    request.width = pdfItem.width;
    request.height = pdfItem.height;
    request.send();
    hidePdfPreview();
  }

  protected void insertPDFs(List<PdfPreview.PdfItem> pdfItems) {
    InsertImagesRequest request = new InsertImagesRequest();
    List<String> paths = new ArrayList<>();
    for (PdfPreview.PdfItem pdfItem : pdfItems) {
      paths.add(pdfItem.path);
      // The request takes the first non-zero width and height among the pages. For pages sized 0x0
      // and 800x600, it gets 800x600.
      if (request.width == 0) {
        request.width = pdfItem.width;
      }

      if (request.height == 0) {
        request.height = pdfItem.height;
      }
    }

    request.listPath = paths;
    request.send();
    hidePdfPreview();
  }

  protected void insertImage(String imageFilePath) {
    // An empty or null path inserts nothing.
    if (TextUtils.isEmpty(imageFilePath)) return;

    InsertImageRequest request = new InsertImageRequest();
    request.path = imageFilePath;
    int[] bitmapSize = ImageUtil.getBitmapSize(imageFilePath);
    request.width = bitmapSize[0];
    request.height = bitmapSize[1];
    request.send();
  }

  /**
   * One clipped picture at orientation 0. The result arrives through onActivityResult and then
   * mPicturePickListener.
   */
  protected void insertImageFromGallery() {
    mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
    mPictureProcess.setClip(true);
    mPictureProcess.setMaxPictureCount(1);
    mPictureProcess.setOrientation(0);
    mPictureProcess.execute(mPicturePickListener);
  }

  /**
   * Empty hooks around camera capture. onFinishCamera is called from onActivityResult for the
   * camera request codes.
   */
  protected void onPrepareCamera() {}

  protected void onFinishCamera() {}

  /**
   * setOrientation is not called here, so any value set by an earlier gallery pick stays in
   * effect.
   */
  protected void insertImageFromCamera() {
    onPrepareCamera();

    mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
    mPictureProcess.setClip(true);
    mPictureProcess.setMaxPictureCount(1);
    mPictureProcess.execute(mPicturePickListener);
  }

  protected void insertScreenShot() {
    // upimeFragment is set in setupBaseUimpeUI. The fixed file name means each capture overwrites
    // the previous screenshot.
    Bitmap bitmap = upimeFragment.getBitmap();
    if (bitmap != null) {
      String filename = getExternalCacheDir().getPath() + "/screen_shot.jpg";
      saveBitmap(bitmap, filename);

      dealImageAndInsert(filename);
    } else {
      logger.error("Failed to capture screen");
    }
  }

  /**
   * Writes a JPEG at quality 100; I/O failures are printed and not rethrown.
   */
  protected void saveBitmap(Bitmap bm, String filename) {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(filename);
      bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
