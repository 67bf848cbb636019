/*
 * Profile screen variant with an in-place editable name, avatar upload, a QR scan button and a
 * teacher-message dot above a role-specific child fragment. The name EditText is made read-only by
 * parking its KeyListener in the view tag, and the listener is restored when editing starts;
 * saving sends the name through updateInfo and stores it locally only after the server succeeds.
 * Tapping the avatar picks or shoots one clipped image through PictureProcess, whose activity
 * results arrive via the listener set on BaseActivity in onCreateView and cleared in onDestroy.
 * The picked file is copied to a time-stamped jpg and handed to UpLoadHeadUtils, which either
 * reports a URL or asks for the multipart upload in upLoadHeader; both success paths save the URL
 * and reload the avatar. A "teacher_msg" broadcast re-shows the dot between onCreateView and
 * onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.activity.QrCodeActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.util.UpLoadHeadUtils;
import com.briretix.student.lib.view.MyToast;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.log4j.Logger;

/**
 * 用户详情Fragment
 */
public class userFragmentHT extends BaseFragment implements View.OnClickListener {
    Logger logger = Logger.getLogger(userFragmentHT.class);
    ImageView user_img;//用户头像
    EditText user_name;//用户名
    TextView user_id;//用户ID
    Context mContext;
    View view;
    ImageView remind;//消息提醒
    public Fragment f;
    String tag = "userFragmentHT";
    ImageButton ib_edit;//编辑用户名
    public static String ACTION_SHOW_NEWS_MSG = "action_show_news_msg";
    ImageView imageMsg;
    BroadcastReceiver receiver;
    PictureProcess mPictureProcess;//选择头像插件
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {//选择头像回调
        @Override
        public void onSuccess(List<String> output) {
            // An empty or missing result list means nothing was picked, so nothing is uploaded.
            logger.debug(output);
            if (output == null || output.size() <= 0) {
                return;
            }
            try {
                File file = new File(output.get(0));
                // The copy is placed next to the picked file under a millisecond time-stamp name,
                // e.g. /dir/a.png becomes /dir/<millis>.jpg, so each upload gets a fresh file
                // name.
                String path = file.getParent() + "/" + System.currentTimeMillis() + ".jpg";
                UpLoadHeadUtils.copyFileUsingFileStreams(new File(output.get(0)), new File(path));

                // Three outcomes: succeed carries the stored URL, fail only shows a toast, and
                // oldMethod hands the copied path to the multipart upload in upLoadHeader.
                UpLoadHeadUtils.getUploadToken(path, new UpLoadHeadUtils.SendInterface() {
                    @Override
                    public void succeed(String url) {
                        //上传头像成功
                        saveHeaderUrl(url);
                        UrlImageViewHelper.setUrlDrawable(user_img, Res.getRealImgUrl(url));
                        ToastUtil.showShort(mContext, R.string.update_succ);
                    }

                    @Override
                    public void fail() {
                        ToastUtil.showShort(mContext, getString(R.string.update_err));
                    }

                    @Override
                    public void oldMethod(String path) {
                        //上传老方式
                        upLoadHeader(path);
                    }
                });
            } catch (Exception e) {
                // Errors from copying or starting the upload are only logged; the user sees no
                // message.
                logger.debug(e.toString());
            }
        }

        @Override
        public void onError(Exception e) {
            logger.debug(e);
            // Only a camera that cannot be opened is reported to the user, while other pick errors
            // are just logged. A fragment with no activity returns early, and the toast is posted
            // to the UI thread so it shows whichever thread reports the error.
            if (e instanceof CameraOpenException) {
                final Activity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        MyToast.makeText(getActivity(),R.string.err_open_camera,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };
    private static final int UPLOADIMG = 2;
    boolean isHiden = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onDestroy() {
        ((BaseActivity) getActivity()).setListener(null);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a name typed but not saved is replaced with the stored name.
        user_name.setText(appLike.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_ht, container, false);
        mContext = getActivity();



        //**********************设置头像**********************
        user_img = (ImageView) view.findViewById(R.id.user_img);
        //设置编辑按钮
        ib_edit = (ImageButton) view.findViewById(R.id.ib_edit);
        //用户名
        user_name = (EditText) view.findViewById(R.id.user_name);

        //设置帐号
        user_id = (TextView) view.findViewById(R.id.user_id);
        //消息提醒
        remind = (ImageView) view.findViewById(R.id.image_remind);
        // Placeholder drawn from the user's name until the URL image loads.
        BitmapDrawable defaultDrawable = new BitmapDrawable(getResources(), ImageUtil.createTextImage(appLike.getName()));
        String url = Res.getRealImgUrl(appLike.getAvatarUrl());
        UrlImageViewHelper.setUrlDrawable(user_img, url, defaultDrawable);

        user_id.setText(appLike.getUserLoginName());
        user_img.setOnClickListener(this);
        //扫码
        view.findViewById(R.id.iv_scan).setOnClickListener(this);
        //未读消息提醒
        imageMsg = (ImageView) view.findViewById(R.id.msg_teacher);
        imageMsg.setOnClickListener(this);
        // The dot follows the stored "teacher_msg" flag: shown when it is set, GONE otherwise.
        if (appLike.getShowNews("teacher_msg")) {
            remind.setVisibility(View.VISIBLE);
        } else {
            remind.setVisibility(View.GONE);
        }
        //编辑用户名
        ib_edit.setOnClickListener(this);
        // The original KeyListener is parked in the view tag and then removed, which leaves the
        // field read-only; updateUserName(false) restores it from the tag, so the tag must not be
        // reused for anything else.
        user_name.setTag(user_name.getKeyListener());
        user_name.setKeyListener(null);

        user_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME Done, or a hardware Enter with a non-null event, saves the name and consumes
                // the action; other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    updateUserName(true);
                    return true;
                }
                return false;
            }
        });

        //*******************插件初始化********************
        mPictureProcess = new PictureProcess(getActivity());
        // The picker flow is fixed to portrait.
        mPictureProcess.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        ((BaseActivity) getActivity()).setListener(new BaseActivity.listener() {
            @Override
            public void onActivityResultIn(int requestCode, int resultCode, Intent data) {
                mPictureProcess.onProcessResult(requestCode, resultCode, data);
            }
        });
        initBroadCast();
        //**********************设置碎片**********************

        f = getChildFragmentManager().findFragmentByTag(tag);
        // A child already found by tag is reused; otherwise teachers get userFragmentT and others
        // userFragmentS, and replace commits it under the same tag so the next lookup finds it.
        if (f == null) {
            f = appLike.isTeacher() ? new userFragmentT() : new userFragmentS();
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fl_content, f, tag).commit();
        return view;
    }

    /**
     * 注册广播,接收老师消息未读提醒
     */
    public void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                //老师的消息未读
                if ("teacher_msg".equals(action)) {
                    remind.setVisibility(View.VISIBLE);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("teacher_msg");
        // Only senders holding the "com.briretix.P_tt" permission can deliver "teacher_msg";
        // onDestroyView unregisters the receiver.
        mContext.registerReceiver(receiver, filter, "com.briretix.P_tt", null);
    }

    public void saveHeaderUrl(String url) {
        // Updates the cached login user in place and persists it, so appLike.getUser() must be
        // non-null here.
        appLike.getUser().setAvatarUrl(url);
        appLike.saveUserInfo();
    }

    public void saveNameInfo(int field, String value) {
        // Only field 0, the name, is stored locally; any other field code is accepted but not
        // saved.
        if (field == 0) {
            appLike.getUser().setName(value);
            appLike.saveUserInfo();//保存本地用户信息

        }
    }

    private void updateUserName(boolean save) {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With save true, the field is locked again (no KeyListener, hidden cursor, ellipsized,
        // edit icon), the keyboard is hidden and the text is sent as field 0. With save false, the
        // KeyListener is restored, the field gets focus with the cursor at the end, the keyboard
        // is shown and the icon switches to confirm.
        if (save) {
            user_name.setEllipsize(TextUtils.TruncateAt.END);
            ib_edit.setImageResource(R.drawable.icon_edit);
            user_name.setKeyListener(null);
            user_name.setCursorVisible(false);
            imm.hideSoftInputFromWindow(user_name.getWindowToken(), 0);
            updateInfo(user_name.getText().toString(), 0);
        } else {
            user_name.setEllipsize(null);
            ib_edit.setImageResource(R.drawable.icon_edit_ok);
            user_name.setKeyListener((KeyListener) user_name.getTag());
            user_name.requestFocus();
            user_name.setCursorVisible(true);
            user_name.setSelection(user_name.length());
            imm.showSoftInput(user_name, InputMethodManager.SHOW_IMPLICIT);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                startQrcodeActivity();
                break;
            case R.id.ib_edit:
                // A present KeyListener means editing is in progress, so this tap saves; a null
                // one means the field is read-only, so the tap starts editing.
                updateUserName(user_name.getKeyListener() != null);
                break;
            case R.id.msg_teacher:
                // The dot is hidden with INVISIBLE, keeping its layout space, and the stored flag
                // is cleared so the dot stays off until the next "teacher_msg" broadcast.
                if (remind.getVisibility() == View.VISIBLE) {
                    remind.setVisibility(View.INVISIBLE);
                }
                appLike.setShowNews("teacher_msg", false);
                Intent it = new Intent(getActivity(), fragmentContainer.class);
                it.putExtra("fragment_content", "teacher_msg");
                it.putExtra("no_title_bar", true);
                startActivity(it);
                break;
            case R.id.user_img:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(getResources().getStringArray(R.array.photo_menu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 picks from the gallery and item 1 from the camera, both clipped
                        // and limited to one picture; any other item only closes the dialog.
                        if (which == 0) {
                            //从相册中选择
                            mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                            mPictureProcess.setClip(true);
                            mPictureProcess.setMaxPictureCount(1);
                            mPictureProcess.execute(mPicturePickListener);
                        } else if (which == 1) {
                            //从照相机获取
                            mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                            mPictureProcess.setClip(true);
                            mPictureProcess.setMaxPictureCount(1);
                            mPictureProcess.execute(mPicturePickListener);
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }

    /**
     * 启动二维码扫描
     */
    private void startQrcodeActivity() {
        Intent intent = new Intent(getActivity(), QrCodeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiden = hidden;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getName() {
        return "我的";
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    /**
     * 更新用户信息
     */
    @SuppressLint("CheckResult")
    private void updateInfo(final String value, final int field) {
        UpdateInfoReq req = new UpdateInfoReq(value, field);
        // Runs the request on the io scheduler, delivers results on the main thread and ties the
        // subscription to this fragment's lifecycle through AutoDispose, so callbacks stop once
        // that lifecycle ends.
        RetrofitHelper.getService()
                .updateInfo(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    // The local name changes only after the server accepts it; on failure, the
                    // field still shows the typed text until the next onResume.
                    saveNameInfo(field, value);
                }, e -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                });
    }

    /**
     * 保存本地信息上传头像到服务器
     */
    @SuppressLint("CheckResult")
    private void upLoadHeader(String path) {
        File file = new File(path);
        // Sends the file as a multipart part named "file", with file name "file" and type
        // image/jpg, along with the stored token.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        RetrofitHelper.getService()
                .upLoadHeader(appLike.getToken(), MultipartBody.Part.createFormData("file", "file", requestBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(url -> {
                    //上传头像成功
                    saveHeaderUrl(url);
                    // Same success handling as the succeed callback in mPicturePickListener: save
                    // the URL, reload the avatar and show a toast.
                    UrlImageViewHelper.setUrlDrawable(user_img, Res.getRealImgUrl(url));
                    ToastUtil.showShort(mContext, R.string.update_succ);
                }, e -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                });
    }
}
