// Replacement for NCalendar 4.x (com.necer.ncalendar), which no registry serves: whether the calendar shows
// a whole month or one week.
package com.necer.enumeration;

public enum CalendarState {
    MONTH,
    WEEK
}
