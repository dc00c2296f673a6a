/*
 * Value object for one activity on the activities tab. The constructor stores every value as
 * given, with no checks, and the getters return them.
 */
package com.belrovio.hotel.model;

/**
 * An activity on the activities tab: what, of which type, who hosts it, who may come, when, and
 * whom to call about it.
 */
public class Act {

    /**
     * The category of an activity; OTHERS covers anything outside the named kinds.
     */
    public enum TYPE { SPORT, GAME, TRAVEL, MUSIC, FOOD, CHAT, LEISURE, CULTURE, OTHERS }

    private String name;
    private TYPE type;
    private String host;
    private String attendees;
    private String startTime;
    private String endTime;
    private boolean expired;
    private String details;
    private String contact;

    /**
     * Times and attendees are plain strings, kept as passed and never parsed here; null is
     * accepted for any object argument.
     */
    public Act(String name, TYPE type, String host, String attendees, String startTime, String endTime,
               boolean expired, String details, String contact) {
        this.name = name;
        this.type = type;
        this.host = host;
        this.attendees = attendees;
        this.startTime = startTime;
        this.endTime = endTime;
        this.expired = expired;
        this.details = details;
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public TYPE getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public String getAttendees() {
        return attendees;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDetails() {
        return details;
    }

    public String getContact() {
        return contact;
    }
}
