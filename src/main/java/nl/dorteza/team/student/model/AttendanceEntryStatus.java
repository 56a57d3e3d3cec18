/*
 * Names five attendance entry states as String constants rather than enum values, so matching is
 * by string equality.
 */
package nl.dorteza.team.student.model;

public class AttendanceEntryStatus {

    public static final String PENDING = "PENDING";

    public static final String PRESENT = "PRESENT";

    public static final String ABSENT = "ABSENT";

    public static final String DELETED = "DELETED";

    public static final String LATE_CANCEL = "LATE_CANCEL";
}
