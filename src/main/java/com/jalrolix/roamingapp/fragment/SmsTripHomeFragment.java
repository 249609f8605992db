/*
 * Tabbed host screen: a ViewPager whose pages come from TabsPagerAdapter, titled by the
 * smstrip_array_smstrip_home string array, with a TabPageIndicator drawing the tabs. onAttach
 * keeps the activity as mContent, which initView needs for resources and the input method service,
 * so the view can only be built after attaching. Switching tabs hides the soft keyboard linked to
 * ContactFragment's static search box.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.adapter.TabsPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class SmsTripHomeFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the position.
     */
    public static final String POSITION = "position";
    /**
     * The tab selected when the pager is first shown.
     */
    private final int currentItem = 0;
    /**
     * With a limit of 3, the pager keeps up to three pages on each side of the current one alive,
     * so moving between nearby tabs does not rebuild them.
     */
    private final int pageLimit = 3;
    private Context mContent;
    private TabsPagerAdapter myAdapter;
    private ViewPager pagerHome;
    private TabPageIndicator tabContentTitle;
    private String[] titleName;
    private View mView;

    public SmsTripHomeFragment() {

    }

    public static SmsTripHomeFragment newInstance(int position) {
        SmsTripHomeFragment f = new SmsTripHomeFragment();
        Bundle b = new Bundle();
        b.putInt(POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        mContent = activity;
        super.onAttach(activity);
    }

    private void initView(View v) {
        // Screen-view hit with the screen name in "&cd".
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder()
                .set("&cd", "SmsTrip Screen").build());

        pagerHome = (ViewPager) v.findViewById(R.id.pagerHomeContact);
        tabContentTitle = (TabPageIndicator) v
                .findViewById(R.id.tabContentTitleContact);

        titleName = mContent.getResources().getStringArray(
                R.array.smstrip_array_smstrip_home);

        // The pages are created with this fragment's child fragment manager.
        myAdapter = new TabsPagerAdapter(
                getChildFragmentManager(),
                titleName);
        pagerHome.setOffscreenPageLimit(pageLimit);
        pagerHome.setAdapter(myAdapter);

        // Binding happens after the adapter is set, since the indicator reads the titles and page
        // count from the pager's adapter.
        tabContentTitle.setViewPager(pagerHome);
        tabContentTitle.setCurrentItem(currentItem);

        // The listener is set on the indicator, which is bound to the pager and passes page
        // changes on to it.
        tabContentTitle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // hide the keyboard opened by the contact search box
                try {
                    // Uses the window token of ContactFragment.searchBox. If that box is null, the
                    // exception is caught and printed and the tab change still goes ahead.
                    InputMethodManager imm = (InputMethodManager) mContent
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            ContactFragment.searchBox.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_smstrip_home, container,
                false);
        initView(mView);
        return mView;
    }

    @Override
    public void onResume() {
        // Sets the shared HomeActivity title to R.string.ussd_sms each time the screen resumes.
        HomeActivity activity = (HomeActivity) getActivity();
        String title = getResources().getString(R.string.ussd_sms);
        activity.txvTitleHome.setText(title);
        super.onResume();
    }
}
