/*
 * Reads the typed tag and refuses a blank one with an error toast. Otherwise it posts the tag in
 * an AddTagReq while a loading dialog is shown. The reply is handled on the main thread: success
 * dismisses the dialog, toasts and finishes; failure dismisses the dialog, logs, toasts and keeps
 * the screen open.
 */
package com.briretix.student.lib.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.AddTagReq;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.progressDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Adds one correction tag on the server; TagActivity loads the list again when it comes back.
 */
public class AddTagActivity extends BaseActivity implements View.OnClickListener {
    private EditText etTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_tag);
        etTag = findViewById(R.id.etTag);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            // Trimmed first, so "  " counts as empty and sends nothing.
            String tag = etTag.getText().toString().trim();
            if (TextUtils.isEmpty(tag)) {
                MyToast.makeText(this, getResources().getString(R.string.tag_empty_tip), MyToast.InfoType.Error).show();
            } else {
                addTag(tag);
            }
        } else if (v.getId() == R.id.btnCancel) {
            // Leaves without sending any request.
            finish();
        }
    }

    private void addTag(String tag) {
        // Shown before the request and dismissed in both handlers.
        LoadingDialog dialog = progressDialog.getMyDialog(this, R.string.loading, true);
        dialog.show();
        AddTagReq req = new AddTagReq();
        req.tag = tag;
        // The call runs on the io scheduler and its result comes back on the main thread, where
        // views and toasts may be used; AutoDispose ends the subscription at the lifecycle event
        // matching the one in which it started.
        RetrofitHelper.getService().addAnnotationTag(req)
                // A success reply carries no obj, so the value is replaced before it reaches a queue.
                .map(resp -> true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(done -> {
                    dialog.dismiss();
                    MyToast.makeText(this, "新增标签成功", MyToast.InfoType.Success).show();
                    // Returns to the screen below.
                    finish();
                }, throwable -> {
                    dialog.dismiss();
                    // On failure the typed text stays in the field, so OK can be pressed again.
                    logger.error("addAnnotationTag " + throwable);
                    MyToast.makeText(this, "新增标签失败", MyToast.InfoType.Error).show();
                });
    }
}
