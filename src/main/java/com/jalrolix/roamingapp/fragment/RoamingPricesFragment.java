/*
 * Hosts a tabbed roaming-price screen: a ViewPager filled by RoamingPricesPagerAdapter, given the
 * titles from the roaming_price_tab string array, with a TabPageIndicator bound to the pager to
 * show the tab titles. The views are built in onCreateView, which has to store the activity
 * context before initView reads resources through it.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.adapter.RoamingPricesPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Roaming prices screen with tabbed pages
 */

public class RoamingPricesFragment extends Fragment {
    private View mView;
    private Context mContent;
    private ViewPager pagerHome;
    private TabPageIndicator tabContentTitle;
    private String[] titleName;
    private RoamingPricesPagerAdapter myAdapter;

    public RoamingPricesFragment() {
    }

    /**
     * Creates a new instance of this fragment.
     */
    public static RoamingPricesFragment newInstance() {
        // The arguments Bundle is set but left empty.
        RoamingPricesFragment fragment = new RoamingPricesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View v) {
        pagerHome = (ViewPager) v.findViewById(R.id.pagerHomeContact);
        tabContentTitle = (TabPageIndicator) v.findViewById(R.id.tabContentTitleContact);

        titleName = mContent.getResources().getStringArray(R.array.roaming_price_tab);
        // The child fragment manager makes the page fragments belong to this fragment instead of
        // to the activity.
        myAdapter = new RoamingPricesPagerAdapter(getChildFragmentManager(), titleName);

        pagerHome.setAdapter(myAdapter);
        // The indicator is bound only after the pager has its adapter, since
        // TabPageIndicator.setViewPager needs one to build the tabs.
        tabContentTitle.setViewPager(pagerHome);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initView, which loads the tab titles through this context.
        mContent = getActivity();
        mView = inflater.inflate(R.layout.contact_home, container, false);
        initView(mView);
        return mView;
    }
}
