/*
 * Holds the signed-in user's context: the school, the user's account and profile ids and full
 * name, and further string and id settings. The class only stores values. Every string starts
 * empty and every id at zero, so a fresh instance returns no nulls until a setter is given one.
 */
package nl.dorteza.team.student.model;

public class UserContext {

    private long schoolId = 0;

    private String schoolTitle = "";

    /**
     * Stored as text rather than as a boolean; nothing in this class parses it.
     */
    private String showCovidHealthCheck = "";

    private String pusherChannel = "";

    /**
     * Zero until set, like the other id fields.
     */
    private long userAccountId = 0;

    private long userProfileId = 0;
    
    private String userFullName = "";

    private String senderId = "";

    private String playerId = "";

    private String waitingListUrl = "";

    private long videoFolderId = 0;

    /**
     * The no-arg constructor lets the fields be filled one by one through the setters.
     */
    public UserContext() {}

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolTitle() {
        return schoolTitle;
    }

    public void setSchoolTitle(String schoolTitle) {
        this.schoolTitle = schoolTitle;
    }

    public String getShowCovidHealthCheck() {
        return showCovidHealthCheck;
    }

    public void setShowCovidHealthCheck(String showCovidHealthCheck) {
        this.showCovidHealthCheck = showCovidHealthCheck;
    }

    public String getPusherChannel() {
        return pusherChannel;
    }

    public void setPusherChannel(String pusherChannel) {
        this.pusherChannel = pusherChannel;
    }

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

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getWaitingListUrl() {
        return waitingListUrl;
    }

    public void setWaitingListUrl(String waitingListUrl) {
        this.waitingListUrl = waitingListUrl;
    }

    public long getVideoFolderId() {
        return videoFolderId;
    }

    public void setVideoFolderId(long videoFolderId) {
        this.videoFolderId = videoFolderId;
    }
}
