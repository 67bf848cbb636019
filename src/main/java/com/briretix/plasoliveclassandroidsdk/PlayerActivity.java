/*
 * Initialises the shared Flutter module, puts the board fragment it builds into a plain container,
 * and asks it to play the recording at the path from the extra, with draft set to false. On
 * leaving, the lesson provider is cleared before the base class releases the module.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.os.Bundle;
import android.widget.FrameLayout;

import cn.briretix.Globals;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the recorded mini lesson in "extra_path" on the board (StyleUpime.playMiniLesson).
 */
public class PlayerActivity extends BriretixFFActivity {
    public static final String EXTRA_PATH = "extra_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterModule.init(this, false);

        FrameLayout container = new FrameLayout(this);
        // The fragment transaction finds the container by this ID, so it must be set before
        // replace runs.
        container.setId(R.id.fl_container);
        setContentView(container);

        upimeFragment = flutterModule.buildUI();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, upimeFragment).commit();

        Map<String, Object> params = new HashMap<>();
        // A missing extra sends a null path.
        params.put("path", getIntent().getStringExtra(EXTRA_PATH));
        params.put("draft", false);
        flutterModule.startLessonPlayer(params);
    }

    @Override
    protected void onDestroy() {
        // This runs before super.onDestroy, which releases the module.
        Globals.INSTANCE.setLessonProvider(null);
        super.onDestroy();
    }
}
