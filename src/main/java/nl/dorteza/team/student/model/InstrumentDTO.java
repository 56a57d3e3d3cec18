/*
 * Holds a school instrument's id and title through plain accessors; the fields start at 0 and an
 * empty string, so an unset title reads as empty, not null.
 */
package nl.dorteza.team.student.model;

public class InstrumentDTO {

    private long schoolInstrumentId = 0L;
    private String title = "";

    public long getSchoolInstrumentId() {
        return schoolInstrumentId;
    }

    public void setSchoolInstrumentId(long schoolInstrumentId) {
        this.schoolInstrumentId = schoolInstrumentId;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
