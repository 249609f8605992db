/*
 * Hosts a two-page ViewPager for contacts and history under a fixed, full-width TabLayout whose
 * tabs use custom icon-and-title views. onAttach stores the activity, and onCreateView inflates
 * the layout and runs initView. initView sends an analytics screen view, loads the tab titles and
 * links the pager to the tabs. The pages come from a TabPagerAdapter built on the child fragment
 * manager, so they are nested inside this fragment and go with it.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.adapter.TabPagerAdapter;

public class SMSstripFragmentHome extends Fragment {
    private View mView;
    private TabLayout tabContentTitle;
    private TabPagerAdapter myAdapter;
    private Context mContent;
    private ViewPager pagerHome;

    public static final String POSITION = "position";
    private final int currentItem = 0;
    /**
     * Offscreen page limit; 2 exceeds the number of pages beyond the shown one, so neither page is
     * torn down while the other is visible.
     */
    private final int pageLimit= 2;

    private static final int[] icon = {R.drawable.ic_contact, R.drawable.ic_history};
    /**
     * Tab titles loaded in initView; createTabIcons reads indexes 0 and 1, so the array needs at
     * least two entries.
     */
    private String[] titleName;

    /**
     * Stores the requested position under POSITION in the arguments bundle, which the framework
     * keeps when it re-creates the fragment.
     */
    public static SMSstripFragmentHome newInstance(int position) {

        final SMSstripFragmentHome b = new SMSstripFragmentHome();
        final Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        b.setArguments(bundle);
        return b;
    }

    @Override
    public void onAttach(Activity activity) {
        // mContent must be set before onCreateView, because initView uses it for resources.
        mContent = activity;
        super.onAttach(activity);
    }
	
	private void initView(View mView) {
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Roaming Callback Screen").build());
        titleName = mContent.getResources().getStringArray(R.array.smstrip_array_smstrip_home);
        pagerHome = (ViewPager) mView.findViewById(R.id.pagerHomeContact);
        tabContentTitle = (TabLayout) mView.findViewById(R.id.tabContentTitleContact);
        // getChildFragmentManager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        myAdapter = new TabPagerAdapter(getChildFragmentManager(), titleName);
        pagerHome.setOffscreenPageLimit(pageLimit);
        pagerHome.setAdapter(myAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's titles, so createTabIcons must
        // run after it. Run before, getTabAt would find no tabs, and any custom views already set
        // would be discarded.
        tabContentTitle.setupWithViewPager(pagerHome);
        createTabIcons();
        tabContentTitle.setTabGravity(TabLayout.GRAVITY_FILL);
        tabContentTitle.setTabMode(TabLayout.MODE_FIXED);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mView = inflater.inflate(R.layout.custom_viewpager, container, false);
        initView(mView);
        return mView;
    }

    @Override
    public void onResume() {
        HomeActivity mActivity = (HomeActivity)getActivity();

        super.onResume();
    }
    private void setupTabIcons() {
        tabContentTitle.getTabAt(0).setIcon(icon[0]);
        tabContentTitle.getTabAt(1).setIcon(icon[1]);
        TabLayout.Tab tab0 = tabContentTitle.getTabAt(0);
        tab0.getIcon().setColorFilter(Color.parseColor("#018FFD"), PorterDuff.Mode.SRC_IN);
        tabContentTitle.getTabAt(1).getIcon().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds a listener that hides the soft keyboard on each tab selection, using the window token
     * of ContactFragment's static searchBox. Any failure, such as that view not being set, is
     * swallowed.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager pager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    InputMethodManager inputManager = (InputMethodManager) mContent.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(ContactFragment.searchBox.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } catch (Exception ex) {

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // for now no need to handle.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // for now no need to handle.
            }
        };
    }

    private void createTabIcons() {
        // Each tab gets an inflated TextView with its icon drawn above the title, and both icons
        // use the same blue tint. The view is inflated with a null parent, so the tab supplies its
        // layout.
        TextView tabOne = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.customer_tab, null);
        Drawable drable1= getActivity().getResources().getDrawable(R.drawable.ic_contact);
        drable1.setColorFilter(Color.parseColor("#018FFD"), PorterDuff.Mode.SRC_IN);
        tabOne.setText(titleName[0].toString());
        tabOne.setCompoundDrawablesWithIntrinsicBounds(null,drable1,null,null);
        tabContentTitle.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.customer_tab, null);
        Drawable drable2 = getActivity().getResources().getDrawable(R.drawable.ic_history);
        drable2.setColorFilter(Color.parseColor("#018FFD"), PorterDuff.Mode.SRC_IN);
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(null,drable2,null,null);
        tabTwo.setText(titleName[1].toString());
        tabContentTitle.getTabAt(1).setCustomView(tabTwo);
    }

    private void createViewPager(ViewPager pager) {
        myAdapter = new TabPagerAdapter(((FragmentActivity) mContent).getSupportFragmentManager(), titleName);
        pager.setOffscreenPageLimit(pageLimit);
        pager.setAdapter(myAdapter);
    }
}
