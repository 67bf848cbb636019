/*
 * Hosts a WebFragment under a header, passing this activity's intent extras on as the fragment's
 * arguments. The fragment sets the header title through the WebInteract callback, and the cancel
 * control finishes the activity.
 */
package com.briretix.student.lib.activity;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.WebFragment;

public class WebActivity extends BaseActivity implements View.OnClickListener, WebFragment.WebInteract {

    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AppLike.getAppLike().isPad()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mTvTitle = findViewById(R.id.title);
        findViewById(R.id.v_cancel).setOnClickListener(this);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_container);
        // If the FragmentManager already restored a fragment in the container, for example after
        // recreation, it is reused rather than added twice.
        if (null == fragment) {
            fragment = new WebFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }
    }

    private void setHeaderTitle(String title) {
        // Empty titles are ignored so the existing title stays, and the null check covers calls
        // made before the header view is found.
        if (!TextUtils.isEmpty(title) && null != mTvTitle) {
            mTvTitle.setText(title);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_cancel) {
            finish();
        }
    }

    @Override
    public void showTitle(String title) {
        setHeaderTitle(title);
    }
}
