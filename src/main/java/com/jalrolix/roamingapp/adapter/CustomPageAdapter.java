/*
 * Supplies the pager's tab fragments by position: 0 is WifiNearbyFragment, 1 is
 * PackageListFragment and 2 is MapFragment, each created anew when the pager asks. The tab count
 * comes from the constructor. Any other position yields null, so numOfTabs must be at most three.
 */
package com.jalrolix.roamingapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrolix.roamingapp.fragment.MapFragment;
import com.jalrolix.roamingapp.fragment.PackageListFragment;
import com.jalrolix.roamingapp.fragment.WifiNearbyFragment;

public class CustomPageAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public CustomPageAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                WifiNearbyFragment tab1 = new WifiNearbyFragment();
                return tab1;
            case 1:
                PackageListFragment tab2 = new PackageListFragment();
                return tab2;
            case 2:
                MapFragment tab3 = new MapFragment();
                return tab3;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
