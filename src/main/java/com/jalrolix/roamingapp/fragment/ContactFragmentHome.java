/*
 * Shows the contact section as swipeable tabs: tab titles come from a string array,
 * TabsPagerAdapter builds the pages on this fragment's child fragment manager, and a
 * TabPageIndicator drives the ViewPager. onAttach keeps the host activity as the context.
 * onCreateView inflates the layout and wires the tabs through initView. onResume writes the
 * roaming title into HomeActivity's header each time the screen returns.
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

public class ContactFragmentHome extends Fragment {

    /**
     * Argument key under which newInstance stores the requested position in the fragment's Bundle.
     */
    public static final String POSITION = "position";

    private Context mContent;

    /**
     * Index of the tab selected when the view is built; 0 is the first title in the array.
     */
    private final int currentItem = 0;

    private final int pageLimit = 3;

    private String[] titleName;

    private TabsPagerAdapter myAdapter;

    private ViewPager pagerHome;

    private TabPageIndicator tabContentTitle;
    private View mView;

    public ContactFragmentHome() {
    }

    /**
     * Creating the fragment through arguments rather than constructor fields lets the system
     * rebuild it with the same position after recreation.
     */
    public static ContactFragmentHome newInstance(int position) {
        ContactFragmentHome contactFragmentHome = new ContactFragmentHome();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        contactFragmentHome.setArguments(bundle);
        return contactFragmentHome;
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept so resources and the input method service can be reached in initView and the page
        // listener without calling getActivity again.
        mContent = activity;
        super.onAttach(activity);
    }


    private void initView(View view) {
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Roaming Callback Screen").build());

        pagerHome = (ViewPager) view.findViewById(R.id.pagerHomeContact);
        tabContentTitle = (TabPageIndicator) view.findViewById(R.id.tabContentTitleContact);
        titleName = mContent.getResources().getStringArray(R.array.contact_home);
        // The child fragment manager makes the tab pages nested fragments owned by this one, so
        // they are destroyed and restored with it.
        myAdapter = new TabsPagerAdapter(getChildFragmentManager(), titleName);

        // Pages within three positions of the current one stay alive instead of being rebuilt on
        // every swipe.
        pagerHome.setOffscreenPageLimit(pageLimit);
        pagerHome.setAdapter(myAdapter);
        // Binding the indicator after the adapter is set lets it read the page titles from the
        // adapter.
        tabContentTitle.setViewPager(pagerHome);
        tabContentTitle.setCurrentItem(currentItem);

        /**
         * Hide the soft keyboard of the search box when switching tabs
         */
        tabContentTitle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Each tab switch hides the keyboard opened from ContactFragment's static searchBox;
            // any exception thrown while doing so is swallowed, so a tab change is never
            // interrupted.
            @Override
            public void onPageSelected(int i) {
                try {
                    InputMethodManager inp = (InputMethodManager) mContent.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inp.hideSoftInputFromWindow(ContactFragment.searchBox.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.contact_home, container,
                false);
        initView(mView);
        return mView;
    }

    @Override
    public void onResume() {
        // The cast requires the host to be HomeActivity; any other activity causes a
        // ClassCastException here.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.txvTitleHome.setText(getResources().getString(R.string.txt_Roaming));
        super.onResume();
    }
}
