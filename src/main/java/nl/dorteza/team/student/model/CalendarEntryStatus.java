/*
 * Lifecycle states of a calendar entry; CANCELLED hides registration counts in list rows.
 */
package nl.dorteza.team.student.model;

public enum  CalendarEntryStatus {

    CONCEPT,

    AVAILABLE,

    CANCELLED,

    DELETED

}
