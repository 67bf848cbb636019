/*
 * Non-cancelable two-button dialog. Both buttons close it, and the refuse button also finishes the
 * Activity passed to the Activity constructor.
 */
package com.briretix.student.lib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.briretix.student.lib.R;

public class PriacyRefuseDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;

    /**
     * Only this constructor records the Activity; when the Context constructor is used, refuse
     * just dismisses.
     */
    public PriacyRefuseDialog(@NonNull Activity context) {
        this(context, R.style.MyDialogStyle);
        mActivity = context;
    }



    public PriacyRefuseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }
    private void initView() {
        setContentView(R.layout.dialog_priacy_refuse);
        this.setCancelable(false);
        findViewById(R.id.tv_refussed).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }




    @Override
    public void onClick(View v) {
        // Dismissal happens for both buttons, before the refuse check.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_refussed) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }
}
