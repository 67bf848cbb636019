// Replacement for Android-PickerView 4.x (com.contrarywind:Android-PickerView), which no registry serves:
// told the picked time when the picker's submit button is pressed.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * The library passes the view given to show(View) here, not the submit button.
 */
public interface OnTimeSelectListener {
    /** v is the submit button. */
    void onTimeSelect(Date date, View v);
}
