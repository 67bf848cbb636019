package com.briretix.student.lib.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.datacenter.DataCenterPadFragment;

/**
 * Resource centre opened from the live-class board: the teacher's files, collections, classes and
 * organisation files; picking a file inserts it into the board and closes this screen.
 */
public class ResourceCenterActivity extends BaseActivity {
    private String tag = "resourceCenter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pads get landscape and phones portrait, set before the content view.
        if (appLike.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_fragment_container);
        // The container layout's own title bar is hidden here.
        findViewById(R.id.ll_title).setVisibility(View.GONE);

        // After recreation the fragment manager has already restored the fragment under this tag.
        // Adding it again would stack a second copy.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, new DataCenterPadFragment(), tag).commit();
        }
    }
}
