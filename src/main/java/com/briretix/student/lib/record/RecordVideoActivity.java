package com.briretix.student.lib.record;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.briretix.student.lib.activity.BaseActivity;

/**
 * Full-screen host of Camera2RecorderFragment, started by RecordVideo. Its extras go to the
 * fragment as arguments; the fragment sets the result (RECORD_EXTEA_PATH) and finishes it.
 */
public class RecordVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), Camera2RecorderFragment.Companion.newInstance(arguments))
                    .commit();
        }
    }
}
