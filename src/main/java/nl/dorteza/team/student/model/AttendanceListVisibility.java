/*
 * YES and NO strings matched against an entry's attendance-list flag.
 */
package nl.dorteza.team.student.model;

public class AttendanceListVisibility {

    public static final String YES = "YES";

    public static final String NO = "NO";
}
