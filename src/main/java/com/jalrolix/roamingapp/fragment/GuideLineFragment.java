/*
 * Inherits the whole list screen unchanged and adds only the callback interface that hosts
 * implement to receive taps on its rows.
 */
package com.jalrolix.roamingapp.fragment;

import com.jalrolix.roamingapp.fragment.dummy.DummyGuid;

/**
 * The guideline category list of the drawer; the list screen itself is GeneralGuideLineFragment.
 */
public class GuideLineFragment extends GeneralGuideLineFragment {

    /**
     * Receives the DummyItem of the tapped row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyGuid.DummyItem item);
    }
}
