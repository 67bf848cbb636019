/*
 * Lets a teacher set two homework defaults, score and revise, and saves them when the screen is
 * left. The values loaded when the view is created fill the switches and are kept in scoreInit and
 * reviseInit. Leaving by the layout's back button, or by system back through
 * fragmentContainer.myListener, calls setDefaultValue. It sends the switch states only when they
 * differ from the loaded ones or the load failed, then finishes the activity.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.BasicReq;
import com.briretix.student.lib.api.request.TeacherSetReq;
import com.briretix.student.lib.api.response.ErrorResp;
import com.briretix.student.lib.util.ErrorCodeUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * @description:布置作业设置页面
 */

public class WorkSetFragment extends BaseFragment implements fragmentContainer.BackListener {

    View view;
    ProgressBar progressBar;

    Switch switchScore;
    Switch switchRevision;
    RelativeLayout rlRevise;

    private boolean scoreInit;
    private boolean reviseInit;
    private boolean isFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_workset, container, false);
        // The lambda reads progressBar and the switches only when tapped, so they can be assigned
        // after it.
        view.findViewById(R.id.btBack)
                .setOnClickListener(v -> {
                    progressBar.setVisibility(View.VISIBLE);
                    setDefaultValue(switchScore.isChecked(), switchRevision.isChecked());
                });

        progressBar = view.findViewById(R.id.progressBar);

        rlRevise = view.findViewById(R.id.rlRevise);
        switchScore = view.findViewById(R.id.switchScore);
        // When revise is off for the app the row is hidden, but switchRevision is still read and
        // sent when saving.
        if (!appLike.getEnableZuoyeRevise()){
            rlRevise.setVisibility(View.GONE);
        }
        switchRevision = view.findViewById(R.id.switchRevision);
        getTeacherSet();
        return view;
    }

    /**
     * Loads the saved settings into both switches. On failure isFailed is set so that leaving
     * always saves; an ErrorResp code goes to ErrorCodeUtil.dealError, and other errors show
     * nothing.
     */
    private void getTeacherSet() {
        RetrofitHelper.getService()
                .getHomeworkSet(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {

                    scoreInit = resp.score;
                    reviseInit = resp.revise;

                    switchScore.setChecked(scoreInit);
                    switchRevision.setChecked(reviseInit);

                }, throwable -> {
                    isFailed = true;
                    if (throwable instanceof ErrorResp) {
                        int code = ((ErrorResp) throwable).getCode();
                        ErrorCodeUtil.dealError(mContext, code);
                    }
                });
    }

    /**
     * Example: loaded score true and revise false. Leaving with the switches unchanged finishes at
     * once, while turning score off sends TeacherSetReq(false, false). The activity is finished
     * whether the save succeeds or fails, and an ErrorResp code is reported first.
     */
    private void setDefaultValue(boolean isScoreChecked, boolean isReviseChecked) {
        if (isFailed || (scoreInit != isScoreChecked || reviseInit != isReviseChecked)) {
            RetrofitHelper.getService()
                    .homeworkSetting(new TeacherSetReq(isScoreChecked, isReviseChecked))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(response -> {
                        progressBar.setVisibility(View.GONE);
                        getActivity().finish();
                    }, throwable -> {
                        if (throwable instanceof ErrorResp) {
                            int code = ((ErrorResp) throwable).getCode();
                            ErrorCodeUtil.dealError(mContext, code);
                        }
                        progressBar.setVisibility(View.GONE);
                        getActivity().finish();
                    });
        } else {
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Shows progress and starts the same save as the layout's back button.
        progressBar.setVisibility(View.VISIBLE);
        setDefaultValue(switchScore.isChecked(), switchRevision.isChecked());
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the container's back listener while it is resumed; onPause
        // and hiding clear it, so a paused or hidden fragment receives no back presses.
        fragmentContainer.myListener = this;
    }

    @Override
    public void onPause() {
        fragmentContainer.myListener = null;
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the listener and showing restores it, which mirrors onPause and onResume
        // for fragments switched by show and hide.
        if (hidden){
            fragmentContainer.myListener = null;
        }else {
            fragmentContainer.myListener = this;
        }
    }
}
