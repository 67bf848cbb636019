// Replacement for NCalendar 4.x (com.necer.ncalendar), which no registry serves: told how far the calendar
// has unfolded while it moves between week and month.
package com.necer.listener;

public interface OnCalendarScrollingListener {
    /** fraction: 0 shows the week, 1 the whole month. */
    void onCalendarScrolling(float fraction);
}
