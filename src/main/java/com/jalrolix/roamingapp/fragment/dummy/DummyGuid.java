/*
 * A plain record holding a title, link, type and icon id; Gson maps the JSON key "id" to link and
 * "name" to title.
 */
package com.jalrolix.roamingapp.fragment.dummy;

import com.google.gson.annotations.SerializedName;

public class DummyGuid {
    public static class DummyItem {
        @SerializedName("id")
        public final String link;
        @SerializedName("name")
        public final CharSequence title;
        public final int type;
        public final int icon_id;

        public DummyItem(CharSequence title, String link, int type, int icon_id) {
            this.title = title;
            this.link = link;
            this.type = type;
            this.icon_id = icon_id;
        }

        @Override
        public String toString() {
            // Throws NullPointerException when title is null.
            return title.toString();
        }
    }
}
