// Replacement for NCalendar 4.x (com.necer.ncalendar), which no registry serves: told the selected dates, in
// multiple selection, whenever they or the page shown change.
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

import java.util.List;

public interface OnCalendarMultipleChangedListener {
    /** year and month (from 1) are the page's; the first list holds the selected dates on the page. */
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, List<LocalDate> currentPageSelected,
                          List<LocalDate> allSelected);
}
