// Replacement for Android-PickerView 4.x (com.contrarywind:Android-PickerView), which no registry serves.
// A time picker: a bar with cancel and submit, above one NumberPicker wheel for each shown field (year,
// month, day, hour, minute, second), kept within the range set; submit tells the OnTimeSelectListener the
// time picked, the fields not shown keeping those of the date set. Shown in a Dialog, or at the bottom of the
// activity's content.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerOptions options;
    private final FrameLayout root;
    private final LinearLayout container;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar current;
    private final Calendar start;
    private final Calendar end;
    private Dialog dialog;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        current = (Calendar) (options.date != null ? options.date : Calendar.getInstance()).clone();
        start = options.startDate != null ? options.startDate : bound(1900, Calendar.JANUARY, 1, 0, 0, 0);
        end = options.endDate != null ? options.endDate : bound(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        clampToRange();

        float density = options.context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout titleBar = new LinearLayout(options.context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(options.titleBgColor);
        TextView cancel = barText(options.cancelText, options.cancelColor, padding);
        cancel.setOnClickListener(v -> dismiss());
        // The title is always empty in this stub. The library's TimePickerBuilder has setTitleText
        // to fill it.
        TextView title = barText("", Color.BLACK, padding);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText(options.submitText, options.submitColor, padding);
        submit.setOnClickListener(v -> {
            options.listener.onTimeSelect(current.getTime(), v);
            dismiss();
        });
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);

        LinearLayout wheelRow = new LinearLayout(options.context);
        wheelRow.setGravity(Gravity.CENTER);
        wheelRow.setBackgroundColor(options.bgColor);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= options.type.length || !options.type[i]) {
                continue;
            }
            final int field = i;
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> onWheel(field, newValue));
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (options.centerLabel && options.labels[i] != null && !options.labels[i].isEmpty()) {
                TextView label = new TextView(options.context);
                label.setText(options.labels[i]);
                label.setTextColor(Color.BLACK);
                wheelRow.addView(label);
            }
        }

        container = new LinearLayout(options.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setClickable(true);
        container.addView(titleBar);
        container.addView(wheelRow);
        root = new FrameLayout(options.context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        root.setOnClickListener(v -> {
            if (options.outSideCancelable) {
                dismiss();
            }
        });
        if (options.dialog) {
            dialog = new Dialog(options.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(options.outSideCancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        updateWheels();
    }

    private static Calendar bound(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    private TextView barText(String text, int color, int padding) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        // Cancel and submit take titleSize here too. In the library, setTitleSize sizes only the
        // title, and the two buttons have their own size, set by setSubCalSize.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void clampToRange() {
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** Whether current's fields above field i are those of limit. */
    private boolean sameAbove(int i, Calendar limit) {
        for (int k = 0; k < i; k++) {
            if (current.get(FIELDS[k]) != limit.get(FIELDS[k])) {
                return false;
            }
        }
        return true;
    }

    /** The wheels show the month from 1. */
    private static int shown(int i, int value) {
        return i == 1 ? value + 1 : value;
    }

    private void updateWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) {
                continue;
            }
            int min = sameAbove(i, start) ? start.get(FIELDS[i]) : current.getActualMinimum(FIELDS[i]);
            int max = sameAbove(i, end) ? end.get(FIELDS[i]) : current.getActualMaximum(FIELDS[i]);
            min = shown(i, min);
            max = shown(i, max);
            String[] values = new String[max - min + 1];
            String label = options.centerLabel || options.labels[i] == null ? "" : options.labels[i];
            for (int k = 0; k < values.length; k++) {
                values[k] = String.format(Locale.US, i >= 3 ? "%02d" : "%d", min + k) + label;
            }
            wheel.setDisplayedValues(null);
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            wheel.setDisplayedValues(values);
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setValue(shown(i, current.get(FIELDS[i])));
        }
    }

    private void onWheel(int i, int shownValue) {
        int value = i == 1 ? shownValue - 1 : shownValue;
        if (i == 2) {
            current.set(Calendar.DAY_OF_MONTH, value);
        } else {
            // A day past the new month's end becomes its last day.
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[i], value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        clampToRange();
        updateWheels();
    }

    /** The dialog the picker shows in; null unless built with isDialog(true). */
    public Dialog getDialog() {
        return dialog;
    }

    /** The picker itself (bar and wheels), a child of a FrameLayout that fills the dialog or the content. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    /**
     * Outside a dialog the picker appears at once here. The library's picker slides in from the
     * bottom by default.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        } else if (root.getParent() == null) {
            ViewGroup content = ((Activity) options.context).findViewById(android.R.id.content);
            content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Outside a dialog the picker is removed at once here. The library's picker by default slides
     * out with an animation before it is removed.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
