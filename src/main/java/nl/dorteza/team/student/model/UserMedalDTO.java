/*
 * Links a user to a school medal, holding the award's id, the medal's id and the medal's details
 * in a nested SchoolMedalDTO. The schoolMedalId here and the one inside the nested object are
 * separate fields, and nothing in this class keeps them equal.
 */
package nl.dorteza.team.student.model;

public class UserMedalDTO {

    private long userMedalId = 0;
    private long schoolMedalId = 0;

    private String createDateTime = "";

    /**
     * Starts as a headerless SchoolMedalDTO, so the getter returns null only after null is set.
     */
    private SchoolMedalDTO schoolMedalDTO = new SchoolMedalDTO();

    public UserMedalDTO() {}

    public long getUserMedalId() {
        return userMedalId;
    }

    public void setUserMedalId(long userMedalId) {
        this.userMedalId = userMedalId;
    }

    public long getSchoolMedalId() {
        return schoolMedalId;
    }

    public void setSchoolMedalId(long schoolMedalId) {
        this.schoolMedalId = schoolMedalId;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public SchoolMedalDTO getSchoolMedalDTO() {
        return schoolMedalDTO;
    }

    public void setSchoolMedalDTO(SchoolMedalDTO schoolMedalDTO) {
        this.schoolMedalDTO = schoolMedalDTO;
    }
}
