// Replacement for NCalendar 4.x (com.necer.ncalendar), which no registry serves: the calendar in the style of
// MIUI 9's, a month that folds up into the week of its selected date (see BaseCalendar).
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;

public class Miui9Calendar extends BaseCalendar {

    public Miui9Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
