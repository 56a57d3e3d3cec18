/*
 * YES and NO as String constants for an attendance visibility flag.
 */
package nl.dorteza.team.student.model;

public class AttendanceVisibility {

    public static final String YES = "YES";

    public static final String NO = "NO";

}
