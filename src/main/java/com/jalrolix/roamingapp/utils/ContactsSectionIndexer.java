/*
 * Works out one section title per row at construction, then checks in constant time whether a row
 * starts a section by comparing its title with the row before. Later changes to the list are not
 * seen, so a changed list needs a new indexer.
 */
package com.jalrolix.roamingapp.utils;

import com.jalrolix.roamingapp.model.ContactObject;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

/**
 * A–Z section headers of a contact list. A row starts a section when its title differs from the
 * title of the row above it, so the list must already be in the order it is shown (sorted by
 * ContactItemComparator for contact lists).
 * <p>
 * idf is the list kind the adapters pass: "2" contacts, "3" history. A history list is ordered by
 * time, not by name, so it gets no section headers (the adapters hide the header view for "3").
 */
public class ContactsSectionIndexer {

    private static final String OTHER = "#";

    private final String[] titles;
    private final boolean showSections;

    public ContactsSectionIndexer(List<ContactObject> contacts, String idf) {
        // Uses endsWith, so any idf ending in "3", such as "13", also turns sections off.
        showSections = !idf.endsWith("3");
        titles = new String[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            titles[i] = getSectionTitle(contacts.get(i).getItemForIndex());
        }
    }

    /**
     * The header of the section the item falls in: its first letter, upper case and without
     * accent marks ("Ánh" gives "A"), or "#" when it does not start with a letter.
     */
    public String getSectionTitle(String indexableItem) {
        if (indexableItem == null || indexableItem.trim().length() == 0) {
            return OTHER;
        }
        // Only the first character counts, once leading spaces are trimmed.
        String first = indexableItem.trim().substring(0, 1);
        // NFD splits "Á" into "A" plus a combining mark, which the replace removes; "Đ" has no
        // decomposition, so it stays as it is and gets its own section.
        String letter = Normalizer.normalize(first, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toUpperCase(Locale.getDefault());
        if (letter.length() == 0 || !Character.isLetter(letter.charAt(0))) {
            return OTHER;
        }
        return letter.substring(0, 1);
    }

    public boolean isFirstItemInSection(int position) {
        if (!showSections || position < 0 || position >= titles.length) {
            return false;
        }
        return position == 0 || !titles[position].equals(titles[position - 1]);
    }
}
