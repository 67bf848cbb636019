// Replacement for Android-PickerView 4.x (com.contrarywind:Android-PickerView), which no registry serves:
// the settings TimePickerBuilder collects for TimePickerView.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public final OnTimeSelectListener listener;
    /** Which of year, month, day, hour, minute and second are shown. */
    public boolean[] type = {true, true, true, false, false, false};
    public String cancelText = "取消";
    public String submitText = "确定";
    public int titleSize = 18;
    public boolean outSideCancelable = true;
    public boolean cyclic;
    public int submitColor = 0xFF057DFF;
    public int cancelColor = 0xFF057DFF;
    public int titleBgColor = 0xFFF5F5F5;
    public int bgColor = Color.WHITE;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /**
     * Empty means no unit is shown; the library, given no label, shows its own, such as 年.
     */
    public String[] labels = {"", "", "", "", "", ""};
    public boolean centerLabel = true;
    public boolean dialog;

    public PickerOptions(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
