package com.briretix.student.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.state.StateLayout;
import com.umeng.analytics.MobclickAgent;

import org.apache.log4j.Logger;

/**
 * Base of the app's activities: gives them appLike, mContext and a logger, passes activity results
 * to the listener a fragment sets, reports pages named by getName() to MobclickAgent, and answers
 * the app-wide "token error", "token error no tip" and "old_interface" broadcasts.
 */
public class BaseActivity extends FragmentActivity {
    public static final String ACTION_TOKEN_ERROR = "token error";
    public static final String ACTION_TOKEN_ERROR_NO_TIP = "token error no tip";
    public static final String ACTION_OLD_INTERFACE = "old_interface";

    /**
     * Named after the runtime subclass, not BaseActivity.
     */
    protected Logger logger = Logger.getLogger(this.getClass());
    /**
     * Read at construction, so the AppLike instance must exist before any activity is created.
     */
    protected AppLike appLike = AppLike.getAppLike();
    protected Context mContext = this;
    /**
     * Loading, content and error states shown by VmActivity; null until a subclass sets it.
     */
    protected StateLayout mStateView;

    private listener mListener;
    private BroadcastReceiver mBaseReceiver;
    /**
     * Only the activity in front answers the broadcasts, so one tip or Login screen is started
     * however many activities are open.
     */
    private boolean mIsForeground;

    /**
     * Lets a fragment receive the results of activities it started through its activity.
     */
    public interface listener {
        void onActivityResultIn(int requestCode, int resultCode, Intent data);
    }

    public void setListener(listener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseReceiver();
    }

    private void initBaseReceiver() {
        mBaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!mIsForeground) return;
                String action = intent.getAction();
                if (ACTION_TOKEN_ERROR.equals(action)) {
                    // The tip screen's button clears the login and opens Login.
                    startActivity(new Intent(mContext, TokenErrorActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else if (ACTION_TOKEN_ERROR_NO_TIP.equals(action)) {
                    // Stored login is cleared before Login starts, so Login finds no saved
                    // password or organisation.
                    appLike.setPwdMd5("");
                    appLike.setLastLoginOrgid(-1);
                    appLike.clearLoginData();
                    startActivity(new Intent(mContext, Login.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else if (ACTION_OLD_INTERFACE.equals(action)) {
                    Toast.makeText(mContext, R.string.version_old, Toast.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TOKEN_ERROR);
        filter.addAction(ACTION_TOKEN_ERROR_NO_TIP);
        filter.addAction(ACTION_OLD_INTERFACE);
        // Only broadcasts from senders holding AppLike.BORADCAET_PERMISSION arrive; each activity
        // registers its own receiver until onDestroy.
        registerReceiver(mBaseReceiver, filter, AppLike.BORADCAET_PERMISSION, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the name check, so unnamed pages still answer the broadcasts.
        mIsForeground = true;
        // A null name skips the session call too, not just the page.
        if (getName() == null) return;
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause; broadcasts arriving while paused are dropped, not held for
        // onResume.
        mIsForeground = false;
        super.onPause();
        if (getName() == null) return;
        MobclickAgent.onPageEnd(getName());
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        // Nulled after unregistering, since unregistering the same receiver twice throws
        // IllegalArgumentException.
        if (mBaseReceiver != null) {
            unregisterReceiver(mBaseReceiver);
            mBaseReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the one listener set, whatever the request code; a later
        // setListener replaces it.
        super.onActivityResult(requestCode, resultCode, data);
        if (mListener != null) {
            mListener.onActivityResultIn(requestCode, resultCode, data);
        }
    }

    /**
     * Page name for analytics; null leaves the page out.
     */
    public String getName() {
        return null;
    }

    /**
     * Back once a fragment has declined it; Main overrides it to stay alive in the background.
     */
    public void myBackPressed() {
        // Calls FragmentActivity's onBackPressed directly, skipping any subclass override of
        // onBackPressed.
        super.onBackPressed();
    }
}
