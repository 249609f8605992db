/*
 * Fragment that only inflates fragment_update_hotspot and keeps the inflated view in currentView.
 */
package com.jalrolix.roamingapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.roamingapp.R;

public class UpdateHotspotFragment extends Fragment {

    private View currentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to container here because the fragment manager adds the
        // returned view itself.
        currentView = inflater.inflate(R.layout.fragment_update_hotspot, container, false);

        return currentView;
    }
}
