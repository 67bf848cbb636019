/*
 * Keeps recording, enabled and pen state in fields that outlive its view. onCreateView builds the
 * bar in code, and updateViews pushes that state into whatever views exist, so the setters work
 * before or after the view is made. While recording with auto time on, a main-thread handler adds
 * one to recordTime each second. The pen button opens a PenSelectPopupWindow seeded with the last
 * colour and width. A pick is stored and sent to the board as a "setPen" message.
 */
package com.briretix.plasoliveclassandroidsdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.briretix.Globals;
import cn.briretix.bridge.msg.Message;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.skin.SkinHelper;
import com.briretix.plasoliveclassandroidsdk.view.v2.PenSelectPopupWindow;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The native tool bar of a board screen: exit (tb_out), pen, screenshot (iv_cut), gallery
 * (ll_gallery), camera (ll_takephoto), and the recorder with its time (ll_recorder) for a mini
 * lesson or the resource center (ll_resource) for a live class. The pen is handled here; the other
 * clicks go to the click listener. Its state is kept while the fragment has no view.
 */
public class ToolBar extends Fragment implements View.OnClickListener {
    private View.OnClickListener clickListener;
    /**
     * This is on by default, so the bar counts seconds itself unless the host turns that off.
     */
    private boolean recordAutoTime = true;
    private boolean recording;
    private int recordTime;
    private boolean enable = true;
    /**
     * The colour is seeded in getToolBar; a ToolBar made with a plain new keeps 0 until a pen is
     * picked.
     */
    private int selectorLineColor;
    /** 0 until a width is picked. */
    private int sizeLine;

    private View root;
    private TextView tvRecordTime;
    private View recorder;
    private PenSelectPopupWindow penPopup;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The tick reschedules itself every second. updateViews removes it before posting again, so at
     * most one tick is ever pending.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counting starts from the current value, so a setRecordTime while recording moves the
            // base: 59 becomes 60 and shows "01:00".
            setRecordTime(recordTime + 1);
            handler.postDelayed(this, 1000);
        }
    };

    public static ToolBar getToolBar() {
        ToolBar toolBar = new ToolBar();
        // In a live class the default colour depends on the user's type; otherwise the "speaker"
        // default is used.
        toolBar.selectorLineColor = PenSelectPopupWindow.defaultColor(
                Globals.INSTANCE.isLiveClass() ? Globals.INSTANCE.getUserType() : "speaker");
        return toolBar;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        // The tag lets SkinHelper and SkinInflaterFactory recolour this bar.
        bar.setTag(SkinHelper.SKIN_TAG);

        addItem(bar, R.id.tb_out, R.string.exit);
        addItem(bar, R.id.paint_bt, R.string.toolbar_pen);
        addItem(bar, R.id.iv_cut, R.string.toolbar_screenshot);
        addItem(bar, R.id.ll_gallery, R.string.toolbar_gallery);
        addItem(bar, R.id.ll_takephoto, R.string.toolbar_camera);
        // A live class gets the resource item only when a custom resource center is supported. Any
        // other board gets the recorder group instead.
        if (Globals.INSTANCE.isLiveClass()) {
            if (Globals.INSTANCE.getSupportCustomResourceCenter()) {
                addItem(bar, R.id.ll_resource, R.string.toolbar_resource);
            }
        } else {
            LinearLayout llRecorder = new LinearLayout(context);
            llRecorder.setId(R.id.ll_recorder);
            llRecorder.setGravity(Gravity.CENTER_VERTICAL);
            llRecorder.setOnClickListener(this);
            // Both inner views are made non-clickable after addItem set their listener. Touches
            // then fall to llRecorder, and its ID ll_recorder is what reaches the click listener.
            addItem(llRecorder, 0, R.string.toolbar_record).setClickable(false);
            tvRecordTime = addItem(llRecorder, R.id.record_time, 0);
            tvRecordTime.setClickable(false);
            bar.addView(llRecorder);
            recorder = llRecorder;
        }
        root = bar;
        // Applies any state that was set before the view existed.
        updateViews();
        return bar;
    }

    private TextView addItem(LinearLayout parent, int id, int text) {
        TextView item = new TextView(parent.getContext());
        // An id or text of 0 means none, as with the recorder label, which has no ID, and the time
        // view, which has no text.
        if (id != 0) {
            item.setId(id);
        }
        if (text != 0) {
            item.setText(text);
        }
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(this);
        parent.addView(item);
        return item;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tick along with the view. recordTime keeps its value, and the next
        // onCreateView starts counting again if recording is still on.
        handler.removeCallbacks(tick);
        dismiss();
        root = null;
        tvRecordTime = null;
        recorder = null;
    }

    @Override
    public void onClick(View v) {
        // The pen button is handled only here; every other ID, including ll_recorder, goes to the
        // click listener.
        if (v.getId() == R.id.paint_bt) {
            showPenPopup(v);
        } else if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void showPenPopup(View anchor) {
        // Closes any earlier popup first, so only one is open at a time.
        dismiss();
        penPopup = new PenSelectPopupWindow(anchor.getContext(), selectorLineColor,
                sizeLine == 0 ? PenSelectPopupWindow.PEN_SIZES[0] : sizeLine, (color, size) -> {
            selectorLineColor = color;
            sizeLine = size;
            Map<String, Object> pen = new HashMap<>();
            pen.put("color", color);
            pen.put("width", size);
            // The message is sent on each pick; the stored values seed the next popup.
            new Message("setPen", pen).send();
        });
        penPopup.showAsDropDown(anchor);
    }

    private void updateViews() {
        if (root == null) {
            return;
        }
        ViewGroup bar = (ViewGroup) root;
        // Only direct children are dimmed, so the recorder group fades as one item.
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setEnabled(enable);
            bar.getChildAt(i).setAlpha(enable ? 1f : 0.4f);
        }
        if (recorder != null) {
            recorder.setSelected(recording);
            // Puts the kept time back into a new time view after the view is recreated.
            setRecordTime(recordTime);
        }
        // Removing first keeps a single pending tick however often this runs. Turning off
        // recording or auto time stops the count.
        handler.removeCallbacks(tick);
        if (recordAutoTime && recording) {
            handler.postDelayed(tick, 1000);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * true: the bar counts the recorded seconds itself while recording; false: setRecordTime
     * alone sets them.
     */
    public void setRecordAutoTime(boolean recordAutoTime) {
        this.recordAutoTime = recordAutoTime;
        updateViews();
    }

    /** The recorded time in seconds. */
    public void setRecordTime(int seconds) {
        this.recordTime = seconds;
        // Before the view exists, only the field changes.
        if (tvRecordTime != null) {
            // Minutes are not capped: 125 seconds shows "02:05", and 6000 shows "100:00".
            tvRecordTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    public void setRecordStatus(boolean recording) {
        this.recording = recording;
        updateViews();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        updateViews();
    }

    /** Closes the pen popup if it is open. */
    public void dismiss() {
        if (penPopup != null && penPopup.isShowing()) {
            penPopup.dismiss();
        }
        // The field is cleared even when the popup was already closed.
        penPopup = null;
    }

    public int getSelectorLineColor() {
        return selectorLineColor;
    }

    public int getSizeLine() {
        return sizeLine;
    }
}
