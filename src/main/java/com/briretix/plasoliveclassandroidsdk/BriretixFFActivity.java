package com.briretix.plasoliveclassandroidsdk;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import cn.briretix.bridge.BriretixFragment;
import cn.briretix.bridge.FlutterModule;

/**
 * Base of the screens that host the board: the Flutter module in use, the board fragment once a
 * subclass has built it, and a handler of the main thread. Leaving the screen releases the module
 * (in cache mode that keeps the engine and only drops pending results).
 */
public abstract class BriretixFFActivity extends FragmentActivity {
    /**
     * Taken once, when the activity is constructed.
     */
    protected final FlutterModule flutterModule = FlutterModule.Companion.getMODULE();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected BriretixFragment upimeFragment;

    @Override
    protected void onDestroy() {
        // Pending posts are dropped first, so none of them runs after the module is released.
        handler.removeCallbacksAndMessages(null);
        flutterModule.release(false);
        // super runs last, after this screen's own cleanup.
        super.onDestroy();
    }
}
