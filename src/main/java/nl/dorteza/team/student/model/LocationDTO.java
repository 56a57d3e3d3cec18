/*
 * Holds the name, street address and city of the place where a calendar entry happens, as three
 * plain strings with setters.
 */
package nl.dorteza.team.student.model;

/**
 * Where a calendar entry takes place. All strings start empty until set.
 */
public class LocationDTO {

    private String locationName = "";
    private String address = "";
    private String city = "";

    /**
     * Leaves all three fields at their empty defaults.
     */
    public LocationDTO() {}

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
