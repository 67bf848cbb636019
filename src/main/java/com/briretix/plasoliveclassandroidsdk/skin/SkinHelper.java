package com.briretix.plasoliveclassandroidsdk.skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briretix.Globals;
import cn.briretix.upime.ILiveClassListener;

import com.briretix.plasoliveclassandroidsdk.view.data.SkinBean;

import java.util.Map;

/**
 * Applies the board's theme to the native views tagged "skin" (android:tag="skin") and keeps the
 * chosen skin id.
 */
public class SkinHelper {
    public static final String SKIN_TAG = "skin";
    public static final String DEFAULT_THEME = "default";

    /**
     * Kept in app preferences, so the choice lasts across launches.
     */
    private static final String PREFS = "upime_skin";
    private static final String KEY_SKIN_ID = "skin_id";

    /** The skin last set, applied to views inflated after it; null until a theme arrives. */
    private static SkinBean currentSkin;

    public static void setDefaultTheme(Map<String, Object> params) {
        // params must be mutable.
        params.put("theme", DEFAULT_THEME);
    }

    public static void setDefaultTheme(Map<String, Object> params, int skinId) {
        setDefaultTheme(params);
        params.put("skinId", skinId);
    }

    public static void setSkinId(Context context, int skinId) {
        // apply writes in the background, but getSkinId in the same process already sees the new
        // value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_SKIN_ID, skinId).apply();
    }

    /** -1 when no skin was chosen. */
    public static int getSkinId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_SKIN_ID, -1);
    }

    /**
     * Applies the skin to the activity's tagged views; a skin other than the kept one is kept and
     * reported to the live-class listener.
     */
    public static void setSkin(Activity activity, SkinBean skin) {
        // Kept first, so views inflated after this call get the skin too.
        currentSkin = skin;
        applyTree(activity.getWindow().getDecorView(), skin);
        // The listener hears only of a change, not of the same skin applied again.
        if (skin.id != getSkinId(activity)) {
            setSkinId(activity, skin.id);
            ILiveClassListener listener = Globals.INSTANCE.getLiveClassListener();
            if (listener != null) {
                listener.onSkinChanged(skin.id);
            }
        }
    }

    static SkinBean getCurrentSkin() {
        return currentSkin;
    }

    private static void applyTree(View view, SkinBean skin) {
        // A tagged view is recoloured, and its children are still walked.
        if (SKIN_TAG.equals(view.getTag())) {
            apply(view, skin);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTree(group.getChildAt(i), skin);
            }
        }
    }

    static void apply(View view, SkinBean skin) {
        // An empty colour leaves that property as it is.
        if (!TextUtils.isEmpty(skin.backgroundColor)) {
            // parseColor throws IllegalArgumentException on a malformed colour: "red" and
            // "#FF0000" work, "#12" does not.
            view.setBackgroundColor(Color.parseColor(skin.backgroundColor));
        }
        if (view instanceof TextView && !TextUtils.isEmpty(skin.textColor)) {
            ((TextView) view).setTextColor(Color.parseColor(skin.textColor));
        }
    }
}
