/*
 * Holds a school level id and level text through plain accessors; unset fields read as 0 and an
 * empty string.
 */
package nl.dorteza.team.student.model;

public class LevelDTO {

    private long schoolLevelId = 0L;
    private String level = "";
    public long getSchoolLevelId() {
        return schoolLevelId;
    }

    public void setSchoolLevelId(long schoolLevelId) {
        this.schoolLevelId = schoolLevelId;
    }


    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
