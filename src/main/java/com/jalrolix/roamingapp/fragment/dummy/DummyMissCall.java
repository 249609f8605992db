/*
 * Reads missed calls from the device call log, newest first, into the shared static ITEMS list.
 * The raw timestamp of each call is formatted into a day string and a 12-hour time. Callers run
 * getData with a Context and then read ITEMS; ITEM_MAP is never filled here. Each entry is a
 * DummyItem holding the number, cached name, day and time.
 */
package com.jalrolix.roamingapp.fragment.dummy;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DummyMissCall {

    public static final List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    private static final int COUNT = 25;


    /**
     * ITEMS is emptied first, so each call lists the missed calls once. Reading the call log needs
     * the READ_CALL_LOG permission.
     */
    public static void getData(Context context) {
        ITEMS.clear();
        // Sorting by DATE descending puts the newest call first in ITEMS.
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        String[] strFields = {
                CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME
        };

        // The selection keeps only rows whose type equals MISSED_TYPE; the value is a constant, so
        // no selection arguments are needed.
        String query = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE;


        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, query, null, strOrder);

        Log.e("count", "count:" + c.getCount() + ", colums:" + c.getColumnNames());
        int iNumber = c.getColumnIndex(CallLog.Calls.NUMBER);
        int iName = c.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int iDate = c.getColumnIndex(CallLog.Calls.DATE);

        String phoneNumber, time, name, day;

        while (c.moveToNext()) {
            phoneNumber = c.getString(iNumber);
            time = c.getString(iDate);
            name = c.getString(iName);
            // DATE holds milliseconds since the epoch, parsed here from the cursor's string. Both
            // formatters use the default locale and time zone, so day reads as the weekday name
            // followed by dd/MM/yyyy, and time looks like 02:30 PM.
            Date date = new Date(Long.valueOf(time));
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd/MM/yyyy");
            SimpleDateFormat hors = new SimpleDateFormat("hh:mm a");
            day = sdf.format(date);
            time = hors.format(date);
            // The arguments follow the constructor's order: number, name, day, time.
            DummyItem item = new DummyItem(phoneNumber, name, day, time);
            ITEMS.add(item);
        }
        c.close();
    }


    /**
     * A dummy item representing a piece of content.
     */
    public static class DummyItem {
        public final String number;
        /**
         * date holds the formatted day text, not the raw timestamp.
         */
        public final String date;
        public final String time;
        public final String name;

        public DummyItem(String phoneNumber, String name, String day, String time) {
            this.number = phoneNumber;
            this.name = name;
            this.date = day;
            this.time = time;
        }

        @Override
        public String toString() {
            return number;
        }
    }


    /**
     * Builds "Details about Item: n" followed by n extra lines. For example, a position of 2 gives
     * the header plus two lines.
     */
    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }
}
