// Stand-in for the MaterialCalendarView library's display mode (see MaterialCalendarView.java):
// the stand-in only shows weeks.
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    WEEKS
}
