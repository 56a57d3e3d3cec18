package nl.dorteza.team.student.model;

/**
 * A teacher of a calendar entry. Strings default to empty, so name formatting never meets null.
 */
public class EmployeeDTO {

    private String firstName = "";
    private String lastName = "";
    private String gender = "";
    /**
     * A bare file name under Constants.IMAGES_PREFIX_URL.
     */
    private String image = "";

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
