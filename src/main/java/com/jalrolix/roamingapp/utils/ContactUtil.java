package com.jalrolix.roamingapp.utils;

import com.jalrolix.roamingapp.model.ContactObject;

/**
 * The contact last tapped in the contact and history lists, kept for the permission callbacks
 * that dial it after the tap handler has returned.
 */
public class ContactUtil {

    /** Last entry tapped in ContactFragment, HistoryFragment or HistorySMSFragment. */
    public static ContactObject contactSelect;

    /** Last contact tapped in SMSTripContactFragment. */
    public static ContactObject contactSelectSMS;
}
