/*
 * Shows a class invite screen: the invite code comes from the server and the whole screen can be
 * saved as an image to the gallery. onCreateView reads the group id and name from the fragment
 * arguments and starts the code request. The request is cancelled with the fragment lifecycle. The
 * shared context field is filled before any view work, so setInviteOem can use it. The save click
 * hides the save button, captures the content view, stores it under the group name, and then shows
 * the button again.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.InviteCodeReq;
import com.briretix.student.lib.api.response.GroupInviteCodeResp;
import com.briretix.student.lib.util.AppUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.Image;
import com.briretix.util.Permission;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.log4j.Logger;

public class inviteFragment extends BaseFragment implements View.OnClickListener{
    Logger logger = Logger.getLogger(inviteFragment.class);
    View view;
    Context context;
    String groupName;
    int mGroupId;
    private TextView mTvInviteCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        logger.debug(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView");
        // The views are looked up here, so every field that depends on a view is null until
        // onCreateView has run.
        view = inflater.inflate(R.layout.fragment_invite, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        inviteTv = (TextView)view.findViewById(R.id.tv_invite_student);
        setInviteOem();
        mTvInviteCode = view.findViewById(R.id.group_code);
        // getArguments() must be non-null and should carry "group_id" and "group_name". A missing
        // id reads as 0, and a missing name gives null, which later names the saved file
        // "null.png".
        mGroupId = getArguments().getInt("group_id");
        groupName = getArguments().getString("group_name");
        loadData();
        return view;
    }

    private void loadData() {
        // The request runs on the io scheduler, and its result is delivered on the main thread, so
        // the text view can be updated directly. AutoDispose ends the subscription at the matching
        // lifecycle event, which stops callbacks from touching a destroyed view.
        RetrofitHelper.getService().acquireInviteCode(new InviteCodeReq(mGroupId)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<GroupInviteCodeResp>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull GroupInviteCodeResp o) {
                        String inviteCode = o.getGroupCode();
                        // An empty or null code leaves the layout's existing text in place instead
                        // of clearing it.
                        if (!TextUtils.isEmpty(inviteCode)) {
                            mTvInviteCode.setText(inviteCode);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Every failure shows the same network-error toast. No retry is made and
                        // the code field is not changed.
                        MyToast.makeText(getActivity(),R.string.dialog_content_network_err,Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    TextView inviteTv;
    /**
     * The app's label for its own package is inserted into the invite_student format string. The
     * method relies on context being set, which onAttach does before onCreateView.
     */
    public void setInviteOem(){
        String oemName = AppUtil.getAppName(context,context.getPackageName());
        inviteTv.setText(context.getResources().getString(R.string.invite_student,oemName));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public String getName() {
        return "邀请学生";
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * This captures the root of the given view, not only the view itself. The bitmap is taken
     * while the drawing cache is enabled, and the cache is turned off afterwards.
     */
    public static Bitmap getScreenShot(View view) {
        View screenView = view.getRootView();
        screenView.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);

        return bitmap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.save) {
            // If storage permission is not granted yet, the method asks for it and returns. The
            // user must tap save again after granting it.
            if(!Permission.checkAndRequestExternalStorage(getActivity()))
                return;
            // hide the save button so it is not part of the screenshot
            view.findViewById(R.id.save).setVisibility(View.GONE);
            Bitmap image = getScreenShot(getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
            // The file name is the group name plus ".png". The success or failure toast follows
            // the boolean that saveToGallery returns.
            if(Image.saveToGallery(context,image,groupName+".png"))
                MyToast.makeText(getActivity(),R.string.group_invite_save_succ,Toast.LENGTH_LONG).show();
            else
                MyToast.makeText(getActivity(),R.string.group_invite_save_fail,Toast.LENGTH_LONG).show();
            // The button is shown again whether or not the save succeeded.
            view.findViewById(R.id.save).setVisibility(View.VISIBLE);
        }
    }
}
