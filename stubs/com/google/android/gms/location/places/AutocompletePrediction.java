// Stand-in for Google Play services (maps/places/common): not the real library; a place that matched the typed text, with the matched parts styled on request.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final Place place;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query;
    }

    public String getPlaceId() {
        return place.getId();
    }

    /** The place's name. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(place.getName().toString(), matchStyle);
    }

    /** Where the place lies. */
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(place.address, matchStyle);
    }

    /** Name and address together; a null style gives plain text. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(place.getName() + ", " + place.address, matchStyle);
    }

    /** Gives every case-insensitive occurrence of the query its own copy of the style. */
    private CharSequence styled(String text, CharacterStyle matchStyle) {
        if (matchStyle == null || query.isEmpty()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        for (int start = lower.indexOf(query); start >= 0; start = lower.indexOf(query, start + query.length())) {
            spannable.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public String toString() {
        return getFullText(null).toString();
    }
}
