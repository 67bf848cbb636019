/*
 * Lets a teacher confirm a password reset for one student and sends it to the server. Callers
 * start the screen through show(), which puts the Student into the intent. onCreate reads the
 * Student back and fills the name and account labels. The reset button runs resetPwd, which calls
 * the API off the main thread. On success it closes the screen, and on failure it stays open so
 * the teacher can try again.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.ResetStuPwdRequest;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.progressDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Teacher's confirmation to reset a student's password on the server; the student is passed by
 * show().
 */
public class ResetStudentPwdActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_STUDENT = "student";

    private Student student;

    /**
     * Student must be Serializable, because onCreate reads it back with getSerializableExtra under
     * the same key.
     */
    public static void show(Activity activity, Student student) {
        activity.startActivity(new Intent(activity, ResetStudentPwdActivity.class).putExtra(EXTRA_STUDENT, student));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_student_pwd);
        // The extra must be present, since its name and login name are read right away.
        student = (Student) getIntent().getSerializableExtra(EXTRA_STUDENT);
        ((TextView) findViewById(R.id.tv_name)).setText(student.getName());
        ((TextView) findViewById(R.id.tv_account)).setText(student.getLoginName());
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            finish();
        } else if (v.getId() == R.id.bt_reset) {
            resetPwd();
        }
    }

    private void resetPwd() {
        // The loading dialog blocks the screen until one of the two subscriber callbacks dismisses
        // it.
        LoadingDialog loadingDialog = progressDialog.getMyDialog(this, R.string.loading, true);
        loadingDialog.show();
        // Only the student's id goes into the request. The call runs on the io scheduler and its
        // result comes back on the main thread, because the callbacks touch views and toasts.
        // AutoDispose ties the subscription to this activity's lifecycle, so once the matching end
        // event arrives neither callback runs.
        RetrofitHelper.getService().resetStuPwd(new ResetStuPwdRequest(student.getId()))
                // A success reply carries no obj, so the value is replaced before it reaches a queue.
                .map(resp -> true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(done -> {
                    // On success the dialog is dismissed first, and the toast is shown before
                    // finish() closes the screen.
                    loadingDialog.dismiss();
                    MyToast.makeText(this, R.string.group_resetpwd_succ, Toast.LENGTH_LONG).show();
                    finish();
                }, throwable -> {
                    // On failure the error is logged and a toast is shown, but the screen stays
                    // open, so the teacher can press reset again.
                    loadingDialog.dismiss();
                    logger.error("resetStuPwd " + throwable);
                    MyToast.makeText(this, R.string.group_resetpwd_fail, Toast.LENGTH_LONG).show();
                });
    }
}
