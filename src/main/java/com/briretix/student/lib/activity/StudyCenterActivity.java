/*
 * Shows one page chosen by an intent string inside a plain fragment container, using the framework
 * android.app.Fragment manager. onCreate copies the class label extra into the static label, then
 * reuses a page restored under the tag or builds one in createFragmentContent. Unknown content
 * closes the screen. Back goes to the static myListener first, and the screen finishes only when
 * no listener takes it.
 */
package com.briretix.student.lib.activity;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.LiveAndRecordFragment;
import com.briretix.student.lib.fragment.tutorFragment;
import com.briretix.student.lib.util.Custom;

/**
 * Hosts one page of the student phone study centre, picked by "fragment_content": lessons, live
 * classes, tutoring or homework. Each page brings its own header and back button.
 */
public class StudyCenterActivity extends BaseActivity {
    /**
     * Must be one of the FRAGMENT_* values, or the activity finishes straight away.
     */
    public static final String EXTRA_CONTENT = "fragment_content";
    /**
     * Copied into the static label on every onCreate, and 0 when the extra is missing.
     */
    public static final String EXTRA_CLASS_LABEL = "class_label";
    public static final String FRAGMENT_MY_LESSON = "fragment_my_lesson",
            FRAGMENT_MY_LIVECLASS = "fragment_my_liveclass",
            FRAGMENT_MY_TUTOR = "fragment_my_tutor",
            FRAGMENT_MY_HOMEWORK = "fragment_my_homework";

    /**
     * First tab of the live class page: 0 or 1 live classes, 2 recordings. Read by
     * LiveAndRecordFragment.
     */
    public static int label = 0;

    /**
     * The shown page that handles Back first; it sets and clears itself.
     */
    public static MyListener myListener;

    /**
     * Returns true when the page handled Back itself, which keeps the activity open.
     */
    public interface MyListener {
        boolean onBackPressed();
    }

    private String tag = "studyCenter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (appLike.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_fragment_container);
        findViewById(R.id.ll_title).setVisibility(View.GONE);

        // label is set before the page is created or reused, so the page reads this intent's value
        // and not one left over from an earlier launch.
        label = getIntent().getIntExtra(EXTRA_CLASS_LABEL, 0);
        // After a recreation the fragment manager has already restored the tagged page, so that
        // page is reused instead of a new one being built.
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragmentContent(getIntent().getStringExtra(EXTRA_CONTENT));
        }
        // Null here means the content extra was missing or matched no FRAGMENT_* value.
        if (fragment == null) {
            finish();
            return;
        }
        getFragmentManager().beginTransaction().replace(R.id.fl_container, fragment, tag).commit();
    }

    /**
     * Matches content exactly against the four constants. The lesson and homework pages come from
     * Custom, and the other two are built here. A null or unknown content returns null.
     */
    private Fragment createFragmentContent(String content) {
        if (FRAGMENT_MY_LESSON.equals(content)) {
            return Custom.getCustomLess();
        } else if (FRAGMENT_MY_LIVECLASS.equals(content)) {
            return new LiveAndRecordFragment();
        } else if (FRAGMENT_MY_TUTOR.equals(content)) {
            return new tutorFragment();
        } else if (FRAGMENT_MY_HOMEWORK.equals(content)) {
            return Custom.getCustomZy();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Finishes when no page is registered, or when the registered page returns false.
        if (myListener == null || !myListener.onBackPressed()) {
            finish();
        }
    }
}
