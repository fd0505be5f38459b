/*
 * Supplies the three grapher tabs to a ViewPager, creating each tab fragment once and keeping it
 * so refreshData can push new data into whichever tabs exist. The references come from getItem
 * when a tab is first made, and from instantiateItem when the pager reuses fragments that the
 * FragmentManager restored. The page count starts at three and can be changed through setCount,
 * with titles repeating past the third page.
 */
package com.mirotra.qzuser.modules.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.MirotraApplication;

public class GrapherFragmentAdapter extends FragmentPagerAdapter {

	private GrapherTabOneFragment mFragment1;
	private GrapherTabTwoFragment mFragment2;
	private GrapherTabThreeFragment mFragment3;
	/**
	 * Read once, when the class first loads, so the titles keep whatever language the application
	 * resources gave at that moment.
	 */
	private final static String[] TITLE = {
			MirotraApplication.getInstance()
					.getString(R.string.grapher_tab_name_first),
			MirotraApplication.getInstance()
					.getString(R.string.grapher_tab_name_second),
			MirotraApplication.getInstance()
					.getString(R.string.grapher_tab_name_three) 
			                                               };
	private int mCount = TITLE.length;

	public GrapherFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		// Positions 0 to 2 hand back the cached tab on repeated calls instead of making a new one.
		switch (position) {
		case 1:
			if (mFragment2 == null) {
				mFragment2 = new GrapherTabTwoFragment();
			}
			fragment = mFragment2;

			break;
		case 2:
			if (mFragment3 == null) {
				mFragment3 = new GrapherTabThreeFragment();
			}
			fragment = mFragment3;
			break;
		case 0:
			if (mFragment1 == null) {
				mFragment1 = new GrapherTabOneFragment();
			}
			fragment = mFragment1;
			break;
		// Each position past the three tabs gets a first tab of its own.
		default:
			fragment = new GrapherTabOneFragment();
			break;
		}
		return fragment;
	}

	/**
	 * After a recreate the pager hands back the fragments it restored without calling getItem, so
	 * the three tabs are kept from here as well.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (position == 0) {
			mFragment1 = (GrapherTabOneFragment) item;
		} else if (position == 1) {
			mFragment2 = (GrapherTabTwoFragment) item;
		} else if (position == 2) {
			mFragment3 = (GrapherTabThreeFragment) item;
		}
		return item;
	}

	public void refreshData() {
		// Runs first so the pager re-reads its count and titles; tabs that have not been created
		// yet are still null and are skipped.
		notifyDataSetChanged();
		if (mFragment1 != null) {
			mFragment1.refreshData();
		}
		if (mFragment2 != null) {
			mFragment2.refreshData();
		}
		if (mFragment3 != null) {
			mFragment3.refreshData();
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles cycle by position: with a count of five, position 4 gives 4 % 3 = 1, the second
		// title.
		return TITLE[position % TITLE.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored and leave the pager as it was.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

}
