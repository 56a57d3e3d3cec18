package nl.dorteza.team.student.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A live event from the school's channel: an action, the sender that broadcast it and the
 * profiles it concerns.
 */
public class PusherMessage {

    private String action = "";
    private String senderId = "";
    private List<Long> userProfileIds = new ArrayList<>();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public List<Long> getUserProfileIds() {
        return userProfileIds;
    }

    public void setUserProfileIds(List<Long> userProfileIds) {
        this.userProfileIds = userProfileIds;
    }
}
