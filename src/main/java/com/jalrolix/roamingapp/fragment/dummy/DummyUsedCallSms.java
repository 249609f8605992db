/*
 * Defines the record for one used call or SMS: phone number, network, duration, day, time, charge
 * and an int type. It also holds a shared static ITEMS list and an ITEM_MAP keyed by string, which
 * nothing in this class fills.
 */
package com.jalrolix.roamingapp.fragment.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DummyUsedCallSms {

    public static final List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    private static final int COUNT = 25;

    /**
     * Builds the header plus one extra line per position. For example, a position of 0 gives only
     * "Details about Item: 0".
     */
    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    /**
     * A dummy item representing a piece of content.
     */
    public static class DummyItem {
        public final String phoneNumbe;
        public final String mnetwork;
        public final String duration;
        public final String mday;
        public final String mtime;
        public final String money;
        public final int type;

        public DummyItem(String phoneNumbe, String mnetwork, String duration, String mday, String mtime, String money, int type) {
            this.mtime = mtime;
            this.phoneNumbe = phoneNumbe;
            this.mnetwork = mnetwork;
            this.duration = duration;
            this.mday = mday;
            this.money = money;
            this.type = type;
        }

        @Override
        public String toString() {
            // An item prints as its money string, and as null when money is null.
            return money;
        }
    }
}
