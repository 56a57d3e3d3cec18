/*
 * Pairs an attendance entry status string with a message string; both start empty, so reading them
 * before any setter runs gives empty text, not null.
 */
package nl.dorteza.team.student.model;

public class MaxSignOutResult {

    private String attendanceEntryStatus = "";
    private String message = "";

    public String getAttendanceEntryStatus() {
        return attendanceEntryStatus;
    }

    public void setAttendanceEntryStatus(String attendanceEntryStatus) {
        this.attendanceEntryStatus = attendanceEntryStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
