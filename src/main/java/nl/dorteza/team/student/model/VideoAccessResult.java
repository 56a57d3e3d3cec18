/*
 * Carries the outcome of a video access check: a level string plus five lists of access items
 * grouped as medals, tickets, subscriptions, punch cards and calendar entries. It has no logic of
 * its own; consumers such as a folder item read the level to decide how to render.
 */
package nl.dorteza.team.student.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoAccessResult implements Serializable {

    /**
     * The empty default matches none of the three listed values, so code that compares against
     * them treats an unset result as none of the cases.
     */
    private String videoAccessLevel = ""; // NORMAL, DENIED_MEDAL, DENIED_PRODUCT
    /**
     * Each list starts empty rather than null. Getters hand out the live list, so adding to a
     * returned list changes this object. Setters keep the caller's list by reference.
     */
    private List<VideoAccessItem> medals = new ArrayList<>();
    private List<VideoAccessItem> tickets = new ArrayList<>();
    private List<VideoAccessItem> subscriptions = new ArrayList<>();
    private List<VideoAccessItem> punchCards = new ArrayList<>();
    private List<VideoAccessItem> calendarEntries = new ArrayList<>();


    public String getVideoAccessLevel() {
        return videoAccessLevel;
    }

    public void setVideoAccessLevel(String videoAccessLevel) {
        this.videoAccessLevel = videoAccessLevel;
    }

    public List<VideoAccessItem> getMedals() {
        return medals;
    }

    public void setMedals(List<VideoAccessItem> medals) {
        this.medals = medals;
    }

    public List<VideoAccessItem> getTickets() {
        return tickets;
    }

    public void setTickets(List<VideoAccessItem> tickets) {
        this.tickets = tickets;
    }

    public List<VideoAccessItem> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<VideoAccessItem> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<VideoAccessItem> getPunchCards() {
        return punchCards;
    }

    public void setPunchCards(List<VideoAccessItem> punchCards) {
        this.punchCards = punchCards;
    }

    public List<VideoAccessItem> getCalendarEntries() {
        return calendarEntries;
    }

    public void setCalendarEntries(List<VideoAccessItem> calendarEntries) {
        this.calendarEntries = calendarEntries;
    }
}
