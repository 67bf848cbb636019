/*
 * A horizontal bar built in code: the handle image, then a row holding the mic image and three
 * text controls. This bar is the click listener of every one of these views, and onClick tells
 * them apart by id, passing mic, preview, draft and finish presses to the Callback. The fold state
 * is kept in expanded. expendDelay schedules a later change through one shared Runnable, which a
 * handle click, a newer call or detaching cancels.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.R;

/**
 * The mini-lesson controls: microphone (switch_mic), preview, draft (save) and finish. The handle
 * (view_hide) folds the controls away and shows them again.
 */
public class MiniLessonControlBar extends LinearLayout implements View.OnClickListener {

    public interface Callback {
        void onPreview();

        void onMuteMic(boolean mute);

        void onDraft();

        void onFinish();
    }

    private final ImageView ivHandle;
    private final LinearLayout llControls;
    private final ImageView ivMic;
    private final TextView tvPreview;
    private final TextView tvDraft;
    private Callback callback;
    /**
     * Starts true to match the setExpanded(true) call at the end of the constructor.
     */
    private boolean expanded = true;
    /**
     * Starts false, meaning unmuted; only a mic click flips it.
     */
    private boolean mute;
    /**
     * Read when delayedExpand runs, not when it was posted, so the latest expendDelay call
     * decides.
     */
    private boolean expandTarget;

    /**
     * A single instance, so removeCallbacks can find and cancel the pending run.
     */
    private final Runnable delayedExpand = () -> setExpanded(expandTarget);

    public MiniLessonControlBar(Context context) {
        this(context, null);
    }

    public MiniLessonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        ivHandle = new ImageView(context);
        ivHandle.setId(R.id.view_hide);
        ivHandle.setOnClickListener(this);
        addView(ivHandle);

        llControls = new LinearLayout(context);
        llControls.setGravity(Gravity.CENTER_VERTICAL);
        addView(llControls);

        ivMic = new ImageView(context);
        ivMic.setId(R.id.switch_mic);
        ivMic.setImageResource(android.R.drawable.ic_btn_speak_now);
        ivMic.setOnClickListener(this);
        llControls.addView(ivMic);

        tvPreview = addText(R.id.preview, R.string.mini_lesson_preview);
        tvDraft = addText(R.id.save, R.string.course_draft);
        addText(R.id.finish, R.string.mini_lesson_finish);

        // Also sets the handle's first arrow image.
        setExpanded(true);
    }

    private TextView addText(int id, int text) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(text);
        // 12 dp on every side, rounded: at density 3 that is 36 px.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(this);
        llControls.addView(view);
        return view;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void enableDraft(boolean enable) {
        // GONE also frees the draft's space in the row.
        tvDraft.setVisibility(enable ? VISIBLE : GONE);
    }

    public void enablePreview(boolean enable) {
        // A disabled view delivers no clicks, so onPreview is not called while preview is off.
        tvPreview.setEnabled(enable);
        tvPreview.setAlpha(enable ? 1f : 0.4f);
    }

    /**
     * After delay ms the controls are shown (expand) or folded away, unless the handle was used
     * meanwhile.
     */
    public void expendDelay(boolean expand, long delay) {
        // Drops any pending change so at most one is queued: calls with 500 ms then 100 ms act
        // once, 100 ms after the second.
        removeCallbacks(delayedExpand);
        expandTarget = expand;
        postDelayed(delayedExpand, delay);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        llControls.setVisibility(expanded ? VISIBLE : GONE);
        ivHandle.setImageResource(expanded ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_hide) {
            removeCallbacks(delayedExpand);
            // Cancels a pending change first so it can't undo the user's toggle.
            setExpanded(!expanded);
        } else if (callback == null) {
            // Without a callback the controls do nothing, and the mic state does not flip either.
            return;
        } else if (id == R.id.switch_mic) {
            // On the first click mute becomes true, the icon dims to 0.4 and onMuteMic(true) is
            // sent.
            mute = !mute;
            ivMic.setSelected(mute);
            ivMic.setAlpha(mute ? 0.4f : 1f);
            callback.onMuteMic(mute);
        } else if (id == R.id.preview) {
            callback.onPreview();
        } else if (id == R.id.save) {
            callback.onDraft();
        } else if (id == R.id.finish) {
            callback.onFinish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the Runnable from running on a view that is no longer attached.
        removeCallbacks(delayedExpand);
        super.onDetachedFromWindow();
    }
}
