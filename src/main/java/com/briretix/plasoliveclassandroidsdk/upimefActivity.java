/*
 * Reads the launch extras into Globals and builds a tool bar above a board area that stacks the
 * board fragment and a hidden PDF preview. It also registers for board commands. The params for
 * the board come from Globals: the query, the host name as env, the user and user list as plain
 * JSON maps, the features, and the pen and theme defaults. Tool bar clicks become insert and exit
 * actions. The exitReason field records whether the user left or the board's exit command ended
 * the class, and onDestroy reports it to the live-class listener before clearing the class config.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.briretix.Globals;
import cn.briretix.server.ServiceCallback;
import cn.briretix.upime.ILiveClassListener;
import cn.briretix.upime.IResourceProvider;

import com.briretix.plasoliveclassandroidsdk.skin.SkinHelper;
import com.briretix.plasoliveclassandroidsdk.view.v2.GroupOperationDialog;
import com.briretix.plasoliveclassandroidsdk.view.v2.PenSelectPopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live-class screen (protocol 7.0 and later) that StyleUpime.launchLiveClass starts. Its
 * extras set up Globals for the class: "query" (the class's query string), "userName",
 * "features", "inviteCode", "host" and "token" (the last three optional) and "extra_skin_id".
 */
public class upimefActivity extends BaseUpimeActivity implements View.OnClickListener, ServiceCallback {
    /** The user left the class. */
    public static final int EXIT_NORMAL = 0;
    /** The board closed the class (the ["exit", message] command). */
    public static final int EXIT_BY_BOARD = 1;

    /**
     * Set just before each exit path and read in onDestroy; it stays EXIT_NORMAL if the screen
     * closes any other way.
     */
    private int exitReason = EXIT_NORMAL;
    private FrameLayout flPdfContainer;

    @Override
    protected void initExtra() {
        Intent intent = getIntent();
        Globals globals = Globals.INSTANCE;
        // The earlier class is cleared first. Host and token keep the reset values unless the
        // extras carry them, while the other fields are always set: to null, or 0 for features,
        // when the extra is absent.
        globals.resetMeetingConfig();
        if (intent.hasExtra("host")) {
            globals.setHost(intent.getStringExtra("host"));
        }
        if (intent.hasExtra("token")) {
            globals.setToken(intent.getStringExtra("token"));
        }
        globals.setInviteCode(intent.getStringExtra("inviteCode"));
        globals.setUserName(intent.getStringExtra("userName"));
        globals.setLiveClassFeatures(intent.getIntExtra("features", 0));
        globals.setQuery(intent.getStringExtra("query"));
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The content view must exist before setupBaseUimpeUI, which is given the IDs of the
        // containers created here.
        setContentView(createContentView());

        // From here on, board commands reach onCommand; the handler is removed again in onDestroy.
        flutterModule.addCommandHandler(this);
        setupBaseUimpeUI(R.id.fl_toolbar, R.id.fl_container);
        // Tool bar clicks come to onClick below.
        toolBar.setClickListener(this);

        // Posting delays onLiveClassReady until init has returned. The base onDestroy clears the
        // handler, so if the screen closes first the call never happens.
        handler.post(() -> {
            ILiveClassListener listener = Globals.INSTANCE.getLiveClassListener();
            if (listener != null) {
                listener.onLiveClassReady(this);
            }
        });
    }

    /** The tool bar above the board, and the PDF preview over the board. */
    private View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout flToolbar = new FrameLayout(this);
        flToolbar.setId(R.id.fl_toolbar);
        root.addView(flToolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout board = new FrameLayout(this);
        FrameLayout flContainer = new FrameLayout(this);
        flContainer.setId(R.id.fl_container);
        board.addView(flContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Kept GONE above the board in the same FrameLayout; getPreviewContainer hands it to the
        // base class.
        flPdfContainer = new FrameLayout(this);
        flPdfContainer.setId(R.id.fl_pdf_container);
        flPdfContainer.setVisibility(View.GONE);
        board.addView(flPdfContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A height of 0 with weight 1 gives the board all the height the tool bar leaves.
        root.addView(board, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    protected Map<String, Object> getUpimeParams() {
        Globals globals = Globals.INSTANCE;
        Map<String, Object> params = new HashMap<>();
        params.put("query", globals.getQuery());
        // Only the host part of the configured URL is sent as env.
        params.put("env", Uri.parse(globals.getHost()).getHost());
        // The Gson round trip turns the user object into a plain Map of JSON values, and the users
        // into a List. Gson's default parse makes numbers doubles, so an int field arrives as 3.0.
        params.put("user", globals.getGSON().fromJson(globals.getGSON().toJson(globals.toUser()), Map.class));
        if (globals.getUsers() != null) {
            params.put("users", globals.getGSON().fromJson(globals.getGSON().toJson(globals.getUsers()), List.class));
        }
        if (globals.getInviteCode() != null) {
            params.put("inviteCode", globals.getInviteCode());
        }
        params.put("features", globals.getLiveClassFeatures());
        params.put("isPad", mIsPad);
        params.put("isOneClass", globals.isOneClass());
        PenSelectPopupWindow.setDefaultPen(params, globals.getUserType());
        // With -1 (no skin chosen) only the default theme is sent; otherwise skinId goes too.
        // Storing -1 as well means a launch without a skin clears the earlier choice.
        if (skinId == -1) {
            SkinHelper.setDefaultTheme(params);
        } else {
            SkinHelper.setDefaultTheme(params, skinId);
        }
        SkinHelper.setSkinId(this, skinId);
        return params;
    }

    @Override
    protected View getPreviewContainer() {
        return flPdfContainer;
    }

    @Override
    public void onClick(View v) {
        // Any open pen popup is closed before the click is acted on.
        toolBar.dismiss();
        int id = v.getId();
        if (id == R.id.tb_out) {
            confirmExit();
        } else if (id == R.id.iv_cut) {
            insertScreenShot();
        } else if (id == R.id.ll_gallery) {
            insertImageFromGallery();
        } else if (id == R.id.ll_takephoto) {
            insertImageFromCamera();
        } else if (id == R.id.ll_resource) {
            IResourceProvider provider = Globals.INSTANCE.getResourceProvider();
            if (provider != null) {
                provider.showResourceCenter();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation, as the exit button does, instead of leaving at once.
        confirmExit();
    }

    private void confirmExit() {
        GroupOperationDialog dialog = new GroupOperationDialog(this);
        dialog.setContent(R.string.general_prompt, R.string.confirm_to_out);
        dialog.setOkContent(R.string.exit);
        dialog.setClickOKButton(v -> {
            dialog.dismiss();
            // Set on confirm, so onDestroy reports a normal exit even if a board exit command set
            // EXIT_BY_BOARD before.
            exitReason = EXIT_NORMAL;
            finish();
        });
        dialog.show();
    }

    /**
     * The board's ["exit", message] command ends the class: the message is shown and OK leaves.
     */
    @Override
    public void onCommand(String method, List<?> message) {
        // The method name is not checked; only a first element of "exit" acts. For example,
        // ["exit", "Class over"] shows that text, and ["exit"] shows the default class-over
        // string.
        if ("exit".equals(message.get(0))) {
            String text = message.size() > 1 ? String.valueOf(message.get(1)) : getString(R.string.liveclass_over);
            // The state change and dialog are moved to the UI thread, whatever thread the command
            // arrived on.
            runOnUiThread(() -> {
                exitReason = EXIT_BY_BOARD;
                showExitDialog(text);
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first, so no board command reaches the screen while it is being torn down.
        flutterModule.removeCommandHandler(this);
        ILiveClassListener listener = Globals.INSTANCE.getLiveClassListener();
        if (listener != null) {
            listener.onExited(exitReason);
        }
        // The configs are cleared only after onExited, so the listener can still read Globals for
        // this class.
        Globals.INSTANCE.setUpimeConfig(null);
        Globals.INSTANCE.resetMeetingConfig();
        // The base class then clears the handler and releases the module.
        super.onDestroy();
    }
}
