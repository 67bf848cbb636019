/*
 * Settings screen that mirrors AppLike.EyeProtect. The switch shows whether the reminder is on,
 * and the radio group shows the interval and is visible only while the switch is on. Both
 * listeners write back to EyeProtect and then call updateAlertTime, so the next reminder follows
 * the new setting. The listeners are attached only after the saved state has been applied, so
 * restoring those values does not itself count as a change.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;

import java.util.Date;

/**
 * 护眼模式: switches the rest reminder on or off and picks after how many hours of use it comes
 * (AppLike.EyeProtect, kept per login name).
 */
public class EyeProtectFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Radio button ids and the hours they stand for, in the same order.
     */
    static final int[] TIME_IDS = {R.id.rb_eye_protect_half_hour, R.id.rb_eye_protect_one_hour, R.id.rb_eye_protect_two_hours};
    /**
     * These hours run parallel to TIME_IDS: index 1 pairs rb_eye_protect_one_hour with 1.0 hour.
     * Both arrays must keep the same length and order.
     */
    static final float[] TIME_HOURS = {0.5F, 1.0F, 2.0F};

    RadioGroup timeGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eye_protect, container, false);
        Switch openSwitch = (Switch) view.findViewById(R.id.switch_eye_protect);
        timeGroup = (RadioGroup) view.findViewById(R.id.rg_eye_protect_time);
        boolean open = AppLike.EyeProtect.getOpen();
        openSwitch.setChecked(open);
        float hour = AppLike.EyeProtect.getHour();
        for (int i = 0; i < TIME_HOURS.length; i++) {
            // This is an exact float comparison. A saved value that matches no entry, such as 1.5,
            // leaves no button checked.
            if (TIME_HOURS[i] == hour) {
                timeGroup.check(TIME_IDS[i]);
            }
        }
        timeGroup.setVisibility(open ? View.VISIBLE : View.GONE);
        openSwitch.setOnCheckedChangeListener(this);
        timeGroup.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLike.EyeProtect.setOpen(isChecked);
        if (isChecked) {
            // The reminder counts from the moment it is switched on.
            AppLike.EyeProtect.startDate = new Date();
        }
        // This call also runs when the reminder is switched off, after setOpen(false), so
        // EyeProtect recomputes its alert with the reminder disabled.
        AppLike.EyeProtect.updateAlertTime();
        timeGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button back to its hours. An id not found in TIME_IDS, such as -1 when
        // the check is cleared, stores nothing and does not recompute the alert.
        for (int i = 0; i < TIME_IDS.length; i++) {
            if (TIME_IDS[i] == checkedId) {
                AppLike.EyeProtect.setHour(TIME_HOURS[i]);
                AppLike.EyeProtect.updateAlertTime();
            }
        }
    }

    @Override
    public String getName() {
        return "护眼模式";
    }
}
