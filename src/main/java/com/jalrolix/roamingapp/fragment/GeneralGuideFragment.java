/*
 * Shows the general guide screen with three rows, each of which asks the hosting HomeActivity to
 * select a different navigation item. The activity reference is captured in onAttach, so the
 * screen only works when attached to a HomeActivity; the click handlers set up after inflation
 * depend on it.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;

public class GeneralGuideFragment extends Fragment {

    private View mView;
    private RelativeLayout rl_quideroaming;
    private RelativeLayout rl_UseGuide;
    private RelativeLayout rl_NumberPBX;
    private HomeActivity homeActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails if the fragment is attached to any other activity; the reference is kept
        // for the click handlers.
        homeActivity = (HomeActivity) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_generalguide, container, false);

        rl_quideroaming = (RelativeLayout) mView.findViewById(R.id.rl_quideroaming);
        rl_UseGuide = (RelativeLayout) mView.findViewById(R.id.rl_UseGuide);
        rl_NumberPBX = (RelativeLayout) mView.findViewById(R.id.rl_NumberPBX);
        initOnClick();
        return mView;
    }

    /**
     * Each row passes a fixed item index to selectItem, which decides what is shown.
     */
    private void initOnClick() {

        rl_quideroaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.selectItem(8);
            }
        });

        rl_UseGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.selectItem(11);
            }
        });

        rl_NumberPBX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeActivity.selectItem(10);
            }
        });

    }
}
