/*
 * Both setSelection forms note whether the position is already selected and, if so, call the
 * OnItemSelectedListener by hand, because the base class notifies it only when the position
 * changes.
 */
package com.jalrolix.roamingapp.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The dial pad's suggestion spinner (CallFragment). Unlike a plain Spinner it reports a choice
 * also when the item already selected is chosen again, so picking the same suggestion once more
 * still puts its number back in the box.
 */
public class SpinnerRoaming extends Spinner {

    public SpinnerRoaming(Context context) {
        super(context);
    }

    public SpinnerRoaming(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerRoaming(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        // Compared before the super call: afterwards the selected position always equals position,
        // so every call would look like a reselection.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            reportReselection(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            reportReselection(position);
        }
    }

    private void reportReselection(int position) {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            // View, position and id are read after super.setSelection, so the listener gets the
            // same values a normal selection would give it.
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
