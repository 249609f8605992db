/*
 * Supplies a tabbed pager with three pages: indexes 0, 1 and 2 map to the call, contact and
 * history fragments, each got through that fragment's getInstance. Titles come from the array
 * passed in and icons from a fixed table, both read by the same page index. The page count is the
 * length of the title array.
 */
package com.jalrolix.roamingapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.CallFragment;
import com.jalrolix.roamingapp.fragment.ContactFragment;
import com.jalrolix.roamingapp.fragment.HistoryFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class TabsPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    private String[] titleName;
    /**
     * Icon order follows getItem: keyboard for calls, then contacts, then history.
     */
    private static final int[] icon = {R.drawable.ic_keyboard, R.drawable.ic_contact, R.drawable.ic_history};

    public TabsPagerAdapter(FragmentManager fm, String[] titleName) {
        super(fm);
        this.titleName = titleName;
    }
    @Override
    public Fragment getItem(int index) {
        // Returning the current tabs
        switch (index) {
            case 0:
                return new CallFragment().getInstance();
            case 1:
                return new ContactFragment().getInstance();
            case 2:
                return new HistoryFragment().getInstance();
        }
        // Any index outside 0 to 2 gives null.
        return null;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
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
