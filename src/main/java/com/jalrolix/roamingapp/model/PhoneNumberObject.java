/*
 * Holds one phone number and the id of the contact it belongs to. A contact with several numbers
 * gives several objects with the same contactId, which links them to that contact's ContactObject.
 */
package com.jalrolix.roamingapp.model;

/**
 * One phone number row of a contact (ContactsContract Phone.NUMBER with its CONTACT_ID).
 */
public class PhoneNumberObject {

    private String contactId;
    private String number;

    public PhoneNumberObject() {
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
