// Replacement for NCalendar 4.x (com.necer.ncalendar), which no registry serves: how taps select dates.
package com.necer.enumeration;

public enum SelectedModel {
    /** One date is selected; a new page selects its counterpart of the selected date. */
    SINGLE_SELECTED,
    /** Taps add and remove dates; pages change no selection. */
    MULTIPLE
}
