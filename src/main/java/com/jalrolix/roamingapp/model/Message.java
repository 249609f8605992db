/*
 * Holds one SMS with its id, text, date string and direction, filled through setters after the
 * no-argument constructor.
 */
package com.jalrolix.roamingapp.model;

/**
 * One SMS of the thread shown by USSDSmsActivity. date is "HH:mm:ss dd-MM-yyyy" (the form
 * ComparatorSMSDate parses); isSent is true for a message sent from this phone.
 */
public class Message {

    private int id;
    private String content;
    private String date;
    private boolean isSent;

    public Message() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSent() {
        return isSent;
    }

    /**
     * MessageListAdapter reads this to place the bubble: right with the sent background, left with
     * the received one.
     */
    public void setIsSent(boolean isSent) {
        this.isSent = isSent;
    }
}
