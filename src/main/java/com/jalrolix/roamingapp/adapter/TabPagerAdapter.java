/*
 * Builds a two-tab pager with an SMSTripContactFragment at position 0 and a HistorySMSFragment at
 * position 1. It also implements IconPagerAdapter so the page indicator can show one drawable per
 * tab. Titles and the page count come from the array passed in, while icons come from a fixed
 * two-entry table.
 */
package com.jalrolix.roamingapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.HistorySMSFragment;
import com.jalrolix.roamingapp.fragment.SMSTripContactFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    private String[] titleName;
    /**
     * Indexed by tab position, so getIconResId only works for 0 or 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] icon={R.drawable.ic_contact,
    R.drawable.ic_history};

    public TabPagerAdapter(FragmentManager fm, String[] titleName) {
        super(fm);
        this.titleName = titleName;
    }

    @Override
    public Fragment getItem(int which) {
        // FragmentStatePagerAdapter calls this whenever a page has to be built; positions past 1
        // yield null.
        switch (which) {
            case 0:
                return new SMSTripContactFragment();
            case 1:
                return new HistorySMSFragment().getInstance();
            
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

    @Override
    public int getIconResId(int index) {
        return icon[index];
    }
}
