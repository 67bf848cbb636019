/*
 * Shows the signed-in user's profile and lets the user change it. Field values come from the user
 * object held by appLike, and onResume sets them again each time the screen returns. Tapping the
 * avatar opens a camera/gallery dialog; the picked picture is copied and uploaded, and the new URL
 * is saved. The grade list is loaded from the server into a WheelPicker; confirming a choice sends
 * the grade id, and on success the profile string "title;id" is saved. Name, email, phone, school
 * and address open a modify_user_info screen in fragmentContainer.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.BaseActivity;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.UpdateInfoReq;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.util.UpLoadHeadUtils;
import com.briretix.student.lib.view.CircleImage;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.WheelPicker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener {
    CircleImage headerImage;
    TextView userName;
    TextView userAccount;
    TextView userPhone;
    TextView userEmail;
    TextView userSchool;
    TextView userAddress;
    TextView userGrade;

    RelativeLayout rlPicker;
    WheelPicker wheelPicker;
    ArrayList<String> gradeList;
    ArrayList<Integer> gradeIdList;
    Context mContext;
    String grade;
    PictureProcess mPictureProcess;
    /**
     * Field type codes. updateInfo is called with the literal 4, which matches MODIFY_GRADE.
     */
    public static final int MODIFY_NAME = 0;
    public static final int MODIFY_EMAIL = 1;
    public static final int MODIFY_SCHOOL = 2;
    public static final int MODIFY_MOBILE = 3;
    public static final int MODIFY_GRADE = 4;
    public static final int MODIFY_PASSWORD = 5;
    public static final int MODIFY_CITY = 6;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_info_layout, container, false);
        mContext = getActivity();
        initView(view);
        initPicProcess();
        return view;
    }

    private void initPicProcess() {
        mPictureProcess = new PictureProcess(getActivity());
        mPictureProcess.setOrientation(1);
        ((BaseActivity) getActivity()).setListener(new BaseActivity.listener() {
            @Override
            public void onActivityResultIn(int requestCode, int resultCode, Intent data) {
                mPictureProcess.onProcessResult(requestCode, resultCode, data);
            }
        });
    }

    public void initView(View view) {
        view.findViewById(R.id.rl_header).setOnClickListener(this);
        view.findViewById(R.id.rl_user_name).setOnClickListener(this);
        view.findViewById(R.id.rl_user_account).setOnClickListener(this);
        view.findViewById(R.id.rl_user_grade).setOnClickListener(this);
        view.findViewById(R.id.rl_user_phone).setOnClickListener(this);
        view.findViewById(R.id.rl_user_email).setOnClickListener(this);
        view.findViewById(R.id.rl_user_school).setOnClickListener(this);
        view.findViewById(R.id.rl_user_address).setOnClickListener(this);
        view.findViewById(R.id.bt_back).setOnClickListener(this);
        userName = view.findViewById(R.id.name_tv);
        userAccount = view.findViewById(R.id.account_tv);
        userGrade = view.findViewById(R.id.grade_tv);
        userPhone = view.findViewById(R.id.phone_tv);
        userEmail = view.findViewById(R.id.email_tv);
        userSchool = view.findViewById(R.id.school_tv);
        userAddress = view.findViewById(R.id.address_tv);
        headerImage = view.findViewById(R.id.user_img);
        wheelPicker = view.findViewById(R.id.wheel_picker);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        rlPicker = view.findViewById(R.id.rl_picker);
        wheelPicker.setIndicator(true);
        loadHeader();
        getOrgGrade();
    }

    public void loadHeader() {
        String url = appLike.getAvatarUrl();
        Context context = mContext;
        // A text image made from the user's name is the default drawable UrlImageViewHelper shows
        // for the avatar while the remote image is not loaded.
        BitmapDrawable localDrawable = new BitmapDrawable(context.getResources(),
                ImageUtil.createTextImage(appLike.getName()));
        UrlImageViewHelper.setUrlDrawable(headerImage, Res.getRealImgUrl(url), localDrawable);
    }

    private void getOrgGrade() {
        // The response's toString() is parsed as a JSON array on the main thread. A failure only
        // shows a network-error toast and leaves gradeList null. AutoDispose ends the call with
        // this fragment's lifecycle.
        RetrofitHelper.getService().getOrgGrade(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(adoptResp -> parseGradeInfo(adoptResp.toString()),
                        throwable -> ToastUtil.showNetErrorShort(mContext)
                );
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginResp resp = appLike.getUser();
        userName.setText(resp.getName());
        if (!appLike.getEnableStudentEditName()) {
            // Greys out the name when editing is turned off; onClick also ignores taps on the name
            // row in that case.
            userName.setTextColor(Color.rgb(172, 172, 172));  //禁用学生修改姓名
        }
        userAccount.setText(resp.getLoginName());
        if (!TextUtils.isEmpty(resp.getProfile())) {
            // The profile is stored as "title;id" (see saveInfo in updateInfo), so part 0 is the
            // grade title. For example, "Grade 7;12" gives grade "Grade 7".
            grade = resp.getProfile().split(";")[0];
            userGrade.setText(grade);
        }
        userPhone.setText(resp.getMobile());
        userEmail.setText(resp.getEmail());
        userSchool.setText(resp.getSchool());
        userAddress.setText(resp.getCity());
    }

    private void parseGradeInfo(String str) {
        // gradeList and gradeIdList are parallel: index i holds one entry's title and its id. The
        // sure button and updateInfo depend on this to map between them.
        gradeList = new ArrayList<>();
        gradeIdList = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(str);
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject obj = (JSONObject) arr.get(i);
                // Entries whose type is 0 are skipped. An entry with no type counts as -1 and is
                // kept.
                if (obj.optInt("type", -1) == 0)
                    continue;
                gradeList.add(obj.getString("title"));
                gradeIdList.add(obj.getInt("id"));
            }

            wheelPicker.setData(gradeList);
            // indexOf gives -1 when grade is null or not in the list, and that -1 is passed to the
            // picker as is.
            int position = gradeList.indexOf(grade);
            wheelPicker.setSelectedItemPosition(position);

        } catch (JSONException e) {
            // If parsing fails part way, the lists keep the entries added so far, but the picker
            // does not receive them.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Built for every click but used only by the cases that open an edit screen.
        Intent intent = new Intent(getActivity(), fragmentContainer.class);
        switch (v.getId()) {
            case R.id.rl_header:
                updataHeader();
                break;
            case R.id.rl_user_name:
                if (!appLike.getEnableStudentEditName()) {
                    return;  //禁用学生修改姓名
                }
                // Hides an open grade picker before the edit screen starts.
                if (rlPicker.getVisibility() == View.VISIBLE) {
                    rlPicker.setVisibility(View.GONE);
                }
                intent.putExtra("fragment_param_info", getString(R.string.modify_username));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            case R.id.rl_user_grade:
                rlPicker.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_user_email:
                if (rlPicker.getVisibility() == View.VISIBLE) {
                    rlPicker.setVisibility(View.GONE);
                }
                intent.putExtra("fragment_param_info", getString(R.string.modify_email));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            case R.id.rl_user_phone:
                if (rlPicker.getVisibility() == View.VISIBLE) {
                    rlPicker.setVisibility(View.GONE);
                }
                intent.putExtra("fragment_param_info", getString(R.string.modify_phone));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            case R.id.rl_user_school:
                if (rlPicker.getVisibility() == View.VISIBLE) {
                    rlPicker.setVisibility(View.GONE);
                }
                intent.putExtra("fragment_param_info", getString(R.string.modify_school));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            case R.id.rl_user_address:
                // Unlike the other rows, the address editor opens only when the grade picker is
                // hidden. Otherwise the tap does nothing.
                if (rlPicker.getVisibility() != View.VISIBLE) {
                    intent.putExtra("fragment_param_info", getString(R.string.modify_address));
                    intent.putExtra("fragment_content", "modify_user_info");
                    intent.putExtra("no_title_bar", true);
                    startActivity(intent);
                }
                break;
            case R.id.bt_back:
                getActivity().finish();
                break;
            case R.id.sure:
                int i = wheelPicker.getCurrentItemPosition();
                // Covers a grade list that never loaded (null) and a picker position outside the
                // list. For example, with 5 grades, position 5 or -1 just closes the picker.
                if (gradeIdList == null || i < 0 || i >= gradeIdList.size()) {
                    rlPicker.setVisibility(View.GONE);
                    break;
                }
                String realGrade = gradeIdList.get(i).toString();
                // Sends the grade id, not its title, as MODIFY_GRADE. For example, position 2
                // sends gradeIdList.get(2).toString().
                updateInfo(realGrade, 4);
                rlPicker.setVisibility(View.GONE);
                break;
            case R.id.cancel:
                rlPicker.setVisibility(View.GONE);
                break;

        }
    }

    public void saveInfo(String info) {
        // Changes the user object held by appLike and then persists it; onResume reads the profile
        // back from there.
        LoginResp reap = appLike.getUser();
        reap.setProfile(info);
        appLike.saveUserInfo();
    }

    public void saveHeaderUrl(String headerUrl) {
        LoginResp reap = appLike.getUser();
        reap.setAvatarUrl(headerUrl);
        appLike.saveUserInfo();
    }

    private void updataHeader() {
        // Both dialog options close the dialog and set PictureProcess up for one cropped picture,
        // changing only the source. The result comes back through the activity-result forwarding
        // set up in initPicProcess.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogCustom);
        View view = View.inflate(mContext, R.layout.upload_header_layout, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.camera_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            }
        });
        view.findViewById(R.id.gallery_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            }
        });
    }

    private void updateInfo(String info, int type) {
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(info, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    // info is the grade id as a string, so it is parsed back to an Integer to find
                    // its index, and that index gives the title. For example, "12" at index 3
                    // gives gradeList.get(3). After this, grade holds the id string until the next
                    // onResume reads the title again from the saved profile.
                    int i = gradeIdList.indexOf(Integer.parseInt(info));
                    grade = info;
                    String text = gradeList.get(i);
                    userGrade.setText(text);
                    // Saved as "title;id", the format onResume splits on ";".
                    saveInfo(text + ";" + info);
                    ToastUtil.showShort(mContext, R.string.update_succ);
                }, throwable -> ToastUtil.showShort(mContext, getString(R.string.update_err))
                );
    }

    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> outputList) {

            if (outputList != null && outputList.size() > 0) {
                try {
                    // The first picked file is copied to a new file in the same folder, named with
                    // the current time in milliseconds plus ".jpg", for example "/dir/pic.jpg"
                    // becomes "/dir/1234567890123.jpg". The copy is what gets uploaded.
                    String path = new File(outputList.get(0)).getParent() + "/" + System.currentTimeMillis() +
                            ".jpg";
                    UpLoadHeadUtils.copyFileUsingFileStreams(new File(outputList.get(0)), new File(path));
                    // There are three outcomes. succeed saves and shows the returned URL. fail
                    // only shows an error toast. oldMethod falls back to the multipart upload in
                    // upLoadHeader with the path it gets.
                    UpLoadHeadUtils.getUploadToken(path, new UpLoadHeadUtils.SendInterface() {
                        @Override
                        public void succeed(String url) {
                            saveHeaderUrl(url);
                            UrlImageViewHelper.setUrlDrawable(headerImage, Res.getRealImgUrl(url));
                            ToastUtil.showShort(mContext, R.string.update_succ);
                        }

                        @Override
                        public void fail() {
                            ToastUtil.showShort(mContext, getString(R.string.update_err));
                        }

                        @Override
                        public void oldMethod(String headerPath) {
                            upLoadHeader(headerPath);
                        }
                    });
                } catch (Exception e) {
                    // Copy or upload-setup errors are only logged; the user sees no toast.
                    logger.debug(e.toString());
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // Only camera-open failures reach the user. The activity check skips a detached
            // fragment, and runOnUiThread puts the toast on the main thread whatever thread
            // reports the error.
            if (e instanceof CameraOpenException) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.makeText(getActivity(), R.string.err_open_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    private void upLoadHeader(String path) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), new File(path));
        // Sends the file as a multipart form part named "file", with file name "file" and media
        // type image/jpg, together with the user's token.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", "file", requestBody);
        RetrofitHelper.getService().upLoadHeader(appLike.getToken(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(retBean -> {
                    // The response value is used directly as the new avatar URL, which is saved
                    // and then shown, as in the succeed path above.
                    saveHeaderUrl(retBean);
                    UrlImageViewHelper.setUrlDrawable(headerImage, Res.getRealImgUrl(retBean));
                    ToastUtil.showShort(mContext, R.string.update_succ);
                }, throwable -> ToastUtil.showShort(mContext, getString(R.string.update_err))
                );
    }
}
