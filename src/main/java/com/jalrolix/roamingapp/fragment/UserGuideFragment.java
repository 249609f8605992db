/*
 * Builds the user guide screen as a vertical stack of GuideItem views, one for each title and text
 * pair read from nine string resources, and sends a screen view to the analytics tracker on start.
 * onAttach keeps the host HomeActivity in a static field, and onCreateView finds linear_guide and
 * fills it through prepareDataBasicGuide. The static reFreshLayout rebuilds the stack from the
 * same static list and treats the item at the static index differently. It needs onCreateView to
 * have run first so that linear_guide, listDataHeader and homeActivity are set.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.model.Guide;
import com.jalrolix.roamingapp.model.GuideItem;

import java.util.ArrayList;
import java.util.List;

public class UserGuideFragment extends Fragment implements View.OnClickListener {
    public UserGuideFragment() {
    }

    private static HomeActivity homeActivity;
    private View mView;
    private static List<Guide> listDataHeader;
    private static LinearLayout linear_guide;
    /**
     * reFreshLayout calls show(false) on the item at this position. The default of -1 matches no
     * position, so every item gets show(true).
     */
    public static int index = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a HomeActivity; any other activity throws a
        // ClassCastException here.
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_use_guide, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Send a screen view.
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd",
                "User Guide Screen").build());
    }

    private void initView(View mView) {
        linear_guide = (LinearLayout) mView.findViewById(R.id.linear_guide);
        prepareDataBasicGuide();
    }

    private void prepareDataBasicGuide() {
        // The list is recreated on each call, so listDataHeader holds exactly the nine guides
        // added below and never accumulates duplicates.
        listDataHeader = new ArrayList<Guide>();
        // Adding child data
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_one), homeActivity.getResources().getString(R.string.text_guide_one)));
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_two), homeActivity.getResources().getString(R.string.text_guide_two)));
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_three), homeActivity.getResources().getString(R.string.text_guide_three)));
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_four), homeActivity.getResources().getString(R.string.text_guide_four)));
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_five), homeActivity.getResources().getString(R.string.text_guide_five)));
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_six), homeActivity.getResources().getString(R.string.text_guide_six)));
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_seven), homeActivity.getResources().getString(R.string.text_guide_seven)));
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_eight), homeActivity.getResources().getString(R.string.text_guide_eight)));
        listDataHeader.add(new Guide(homeActivity.getResources().getString(R.string.title_guide_nine), homeActivity.getResources().getString(R.string.text_guide_nine)));
        // Each item gets its position i through setContent, so the guides are numbered 0 to 8,
        // which is the numbering reFreshLayout compares against index.
        for (int i = 0; i < listDataHeader.size(); i++) {
            GuideItem item = new GuideItem(homeActivity);
            item.setContent(listDataHeader.get(i), i);
            // On the first build every item gets show(true), whatever value index holds.
            item.show(true);
            linear_guide.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    public static void reFreshLayout() {
        // Every existing child is removed first, so the rebuilt items replace the old ones instead
        // of being appended below them.
        linear_guide.removeAllViews();
        for (int i = 0; i < listDataHeader.size(); i++) {
            GuideItem item = new GuideItem(homeActivity);
            item.setContent(listDataHeader.get(i), i);
            // For example, with index 2 the third guide gets show(false) and the other eight get
            // show(true).
            if (i == index) item.show(false);
            else item.show(true);
            linear_guide.addView(item);
        }
    }

}
