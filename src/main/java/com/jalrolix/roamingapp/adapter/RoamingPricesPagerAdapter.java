/*
 * Supplies the pages of a roaming price pager: a RoamingPricesSearchFragment at position 0 and a
 * MyNetworkFragment at position 1. Page count and titles come from the array passed in, so it
 * needs exactly two entries for every page to get a fragment.
 */
package com.jalrolix.roamingapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrolix.roamingapp.fragment.MyNetworkFragment;
import com.jalrolix.roamingapp.fragment.RoamingPricesSearchFragment;

public class RoamingPricesPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titleName;

    public RoamingPricesPagerAdapter(FragmentManager fm, String[] titleName) {
        super(fm);
        this.titleName = titleName;
    }

    @Override
    public Fragment getItem(int which) {
        // FragmentStatePagerAdapter calls this whenever a page has to be built, so each call
        // returns a new fragment; any position past 1 yields null.
        switch (which) {
            case 0:
                return RoamingPricesSearchFragment.newInstance();
            case 1:
                return new MyNetworkFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return titleName.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleName[position];
    }

}
