/*
 * Kinds of calendar entry, turned into card text by CommonUtil.formatCalendarEntryType.
 */
package nl.dorteza.team.student.model;

public enum  CalendarEntryType {

    TRY_OUT,

    COURSE,

    BOOT_CAMP,

    EVENT
}
