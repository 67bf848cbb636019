package com.briretix.student.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.briretix.student.lib.R;
import com.briretix.util.Version;

/**
 * Shown over Login while the old app is still installed: asks to uninstall it and closes once it
 * is gone.
 */
public class removeOJActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_oj);
        findViewById(R.id.tv_uninstall).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the system uninstaller.
        if (!Version.isOldAppInstalled(this)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_uninstall) {
            // ACTION_DELETE with a package URI opens the system's uninstall confirmation; the user
            // still decides.
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + Version.OLD_APP_PACKAGE)));
        } else if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }
}
