/*
 * Compares contacts by getItemForIndex with the default-locale Collator, to sort lists before
 * section headers are worked out.
 */
package com.jalrolix.roamingapp.utils;

import com.jalrolix.roamingapp.model.ContactObject;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders contacts by name (getItemForIndex) alphabetically. A Collator is used so that accented
 * names (Vietnamese) sort next to their base letter, as ContactsSectionIndexer groups them.
 */
public class ContactItemComparator implements Comparator<ContactObject> {

    /**
     * Takes the locale current at construction; a later locale change does not affect this
     * comparator.
     */
    private final Collator collator = Collator.getInstance();

    @Override
    public int compare(ContactObject lhs, ContactObject rhs) {
        return collator.compare(lhs.getItemForIndex(), rhs.getItemForIndex());
    }
}
