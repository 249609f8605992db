/*
 * Orders Message objects by their date strings, parsed with the pattern HH:mm:ss dd-MM-yyyy,
 * earliest first.
 */
package com.jalrolix.roamingapp.utils;

import com.jalrolix.roamingapp.model.Message;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class ComparatorSMSDate implements Comparator<Message> {
    
    
    @Override
    public boolean equals(Object object) {
        return false;
    }
    
    @Override
    public int compare(Message e1, Message e2) {
        DateFormat format = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
        // If either date fails to parse, the pair counts as equal, so such messages have no
        // defined order.
        try {
            return (format.parse(e1.getDate()).compareTo(format.parse(e2.getDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
