/*
 * A plain bean for a room: its id defaults to zero and its title to empty, so neither getter
 * starts out returning null.
 */
package nl.dorteza.team.student.model;

public class RoomDTO {

    private long schoolLocationRoomId = 0;
    private String title = "";

    public RoomDTO() {}

    public long getSchoolLocationRoomId() {
        return schoolLocationRoomId;
    }

    public void setSchoolLocationRoomId(long schoolLocationRoomId) {
        this.schoolLocationRoomId = schoolLocationRoomId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
