/*
 * Holds a contact or a log entry, through two constructors: the empty one for rows read from the
 * phone, filled field by field with setters, and the four-argument one used for DatabaseHandler
 * rows. type has no setter, so only the four-argument constructor ever sets it.
 */
package com.jalrolix.roamingapp.model;

import android.net.Uri;

/**
 * One phone contact, or one entry of the app's USSD log (DatabaseHandler). For a log entry, type
 * is "rCall" (callback call) or "rSms" (SMS trip) and time is "yyyyMMddHHmmss"; for a row read
 * from the phone's providers, type stays null and time is the provider's millisecond string.
 */
public class ContactObject {

    private String contactId;
    private String name;
    private String phoneNumber;
    private String type;
    private String time;
    private Uri uriPhoto;

    public ContactObject() {
    }

    /**
     * The argument order (name, number, type, time) matches the column order that
     * DatabaseHandler.getAllContacts reads by index.
     */
    public ContactObject(String name, String phoneNumber, String type, String time) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.type = type;
        this.time = time;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Uri getUriPhoto() {
        return uriPhoto;
    }

    /**
     * Photo URI of a phone contact; log entries never get one from the constructors.
     */
    public void setUriPhoto(Uri uriPhoto) {
        this.uriPhoto = uriPhoto;
    }

    /**
     * The value lists are sorted and sectioned by (ContactItemComparator, ContactsSectionIndexer):
     * the name.
     */
    public String getItemForIndex() {
        return name;
    }
}
