// Replacement for NCalendar 4.x (com.necer.ncalendar), which no registry serves: told the selected date, in
// single selection, once at setup and whenever it changes.
package com.necer.listener;

import com.necer.calendar.BaseCalendar;

import org.joda.time.LocalDate;

public interface OnCalendarChangedListener {
    /** year and month (from 1) are those of localDate, the selected date. */
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate);
}
