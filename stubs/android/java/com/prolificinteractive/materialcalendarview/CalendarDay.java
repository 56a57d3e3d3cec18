// Stand-in for the MaterialCalendarView library's day (see MaterialCalendarView.java).
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

/**
 * No equals or hashCode here, unlike the library's CalendarDay, which compares days by their
 * dates.
 */
public final class CalendarDay {

    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    public static CalendarDay from(LocalDate date) {
        return new CalendarDay(date);
    }

    public LocalDate getDate() {
        return date;
    }
}
