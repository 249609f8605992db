/*
 * Supplies the two tab pages for the roaming manager pager and takes their titles from the given
 * array. Both page fragments are created once in the constructor and returned on every getItem
 * call. getCount follows the title array length.
 */
package com.jalrolix.roamingapp.chart;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class RoamingManagerPagerAdapter extends FragmentStatePagerAdapter{

	private String[] titleName;
	private UseSumFragment useSumFragment;
	private ChargeDetailFragment chargeDetailFragment;
	
	
	public RoamingManagerPagerAdapter(FragmentManager fm, String[] titleName) {
		super(fm);
		this.titleName = titleName;
		useSumFragment = new UseSumFragment();
		chargeDetailFragment = new ChargeDetailFragment();
	}

	@Override
	public Fragment getItem(int pos) {
		switch (pos) {
		case 0:
			return useSumFragment;
		case 1:
			return chargeDetailFragment;
		default:
			break;
		}
		// Positions past 1 get null, so the title array must have no more than two entries or the
		// pager will receive a null page.
		return null;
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
