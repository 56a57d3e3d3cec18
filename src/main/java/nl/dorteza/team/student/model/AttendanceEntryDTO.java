package nl.dorteza.team.student.model;

/**
 * One profile signed up for a calendar entry. The user starts as an empty UserDTO, never null.
 */
public class AttendanceEntryDTO {

    private UserDTO user = new UserDTO();

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }
}
