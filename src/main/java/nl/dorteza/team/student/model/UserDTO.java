/*
 * A plain mutable data holder for a user profile and its account: every field has a getter and a
 * setter and nothing else. No setter validates or copies its argument. A null passed in replaces
 * the non-null default, and the getter then returns null. The list getters hand out the stored
 * list itself, so a caller that adds to it changes this object.
 */
package nl.dorteza.team.student.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user profile and its account, as sent and received. The same class carries the profile
 * counters and medal lists of the replies that hold them; fields a reply leaves out keep their
 * defaults: 0, empty strings and empty lists.
 */
public class UserDTO implements Serializable {

    /**
     * The account id and the profile id are separate fields, each set on its own; nothing here
     * checks that a profile belongs to the account.
     */
    private long userAccountId = 0L;
    private long userProfileId = 0L;
    private long schoolId = 0L;
    /**
     * The "" defaults hold only until a setter runs. Each String setter stores its argument as
     * given, so the field can become null.
     */
    private String firstName = "";
    private String lastName = "";
    /**
     * MALE or FEMALE, as in Gender.
     */
    private String gender = "";
    /**
     * "dd-MM-yyyy", without a time.
     */
    private String dateOfBirth = "";
    private String email = "";
    private String phone = "";
    private String address = "";
    private String zipCode = "";
    private String city = "";
    /**
     * A bare file name under Constants.IMAGES_PREFIX_URL.
     */
    private String image = "";
    /**
     * The text the profile's QR code encodes.
     */
    private String qrCode = "";
    /**
     * Stored and returned as an opaque string; nothing in this class reads or checks it.
     */
    private String token = "";
    private String playerId = "";
    /**
     * The counters are filled by the counters reply only.
     */
    private int userMedalsCounter = 0;
    /**
     * Each counter is an int that starts at 0. A reply that omits the counters therefore looks the
     * same as one that reports zero for each.
     */
    private int messagesCounter = 0;
    private int notesCounter = 0;
    private int productCounter = 0;
    private int invoiceCounter = 0;
    private int userProfilesCounter = 0;
    /**
     * The medal lists are filled by the medals reply only.
     */
    private List<SchoolMedalDTO> schoolMedals = new ArrayList<>();
    /**
     * An empty list can mean that none are held or that the reply was not the medals reply; the
     * object cannot tell these apart.
     */
    private List<UserMedalDTO> userMedals = new ArrayList<>();
    private List<MedalRequestDTO> medalRequests = new ArrayList<>();

    public long getUserAccountId() {
        return userAccountId;
    }

    public void setUserAccountId(long userAccountId) {
        this.userAccountId = userAccountId;
    }

    public long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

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

    /**
     * Returns the stored text unchanged; it is never parsed here. For example, a birth date of 5
     * March 2012 reads "05-03-2012", with the day first.
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public int getUserMedalsCounter() {
        return userMedalsCounter;
    }

    public void setUserMedalsCounter(int userMedalsCounter) {
        this.userMedalsCounter = userMedalsCounter;
    }

    public int getMessagesCounter() {
        return messagesCounter;
    }

    public void setMessagesCounter(int messagesCounter) {
        this.messagesCounter = messagesCounter;
    }

    public int getNotesCounter() {
        return notesCounter;
    }

    public void setNotesCounter(int notesCounter) {
        this.notesCounter = notesCounter;
    }

    public int getProductCounter() {
        return productCounter;
    }

    public void setProductCounter(int productCounter) {
        this.productCounter = productCounter;
    }

    public int getInvoiceCounter() {
        return invoiceCounter;
    }

    public void setInvoiceCounter(int invoiceCounter) {
        this.invoiceCounter = invoiceCounter;
    }

    public int getUserProfilesCounter() {
        return userProfilesCounter;
    }

    public void setUserProfilesCounter(int userProfilesCounter) {
        this.userProfilesCounter = userProfilesCounter;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show in this object and
     * in anything else holding it.
     */
    public List<SchoolMedalDTO> getSchoolMedals() {
        return schoolMedals;
    }

    /**
     * Keeps the caller's list reference. Passing null replaces the empty default, and
     * getSchoolMedals then returns null.
     */
    public void setSchoolMedals(List<SchoolMedalDTO> schoolMedals) {
        this.schoolMedals = schoolMedals;
    }

    public List<UserMedalDTO> getUserMedals() {
        return userMedals;
    }

    public void setUserMedals(List<UserMedalDTO> userMedals) {
        this.userMedals = userMedals;
    }

    public List<MedalRequestDTO> getMedalRequests() {
        return medalRequests;
    }

    public void setMedalRequests(List<MedalRequestDTO> medalRequests) {
        this.medalRequests = medalRequests;
    }
}
