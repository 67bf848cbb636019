package com.briretix.student.lib.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.privacyFragment;
import com.briretix.student.lib.view.PriacyRefuseDialog;

/**
 * Privacy consent asked before anything else. Agreeing records it where Login and AppLike read it,
 * starts the analytics that wait for it and goes on to Login; refusing, once confirmed, leaves.
 */
public class AcceptPrivacyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Login waits for this broadcast when it opened this screen after signing in.
     */
    public static final String ACTION_ACCEPT_PRIVACY = "accept_privacy_policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appLike.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_accept_privacy);
        findViewById(R.id.tv_agree).setOnClickListener(this);
        findViewById(R.id.tv_disagree).setOnClickListener(this);

        Fragment fragment = getFragmentManager().findFragmentById(R.id.fl_container);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (fragment == null) {
            getFragmentManager().beginTransaction().replace(R.id.fl_container, new privacyFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_agree) {
            accept();
        } else if (v.getId() == R.id.tv_disagree) {
            new PriacyRefuseDialog(this).show();
        }
    }

    private void accept() {
        // Consent is stored first, so the analytics start and any broadcast receiver already see
        // it set.
        appLike.setPrivacy(true);
        appLike.initUmAgent();
        sendBroadcast(new Intent(ACTION_ACCEPT_PRIVACY));
        // At launch Login closed itself before opening this screen, so it is started again here;
        // otherwise Login is still below and goes on when the broadcast arrives.
        if (isTaskRoot()) {
            startActivity(new Intent(this, Login.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }
}
