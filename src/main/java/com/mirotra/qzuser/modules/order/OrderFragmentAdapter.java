package com.mirotra.qzuser.modules.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.MirotraApplication;

/**
 * Three order tabs. Each is created on first request and kept, so that refreshData can reach it.
 */
public class OrderFragmentAdapter extends FragmentPagerAdapter {

	private OrderTabOneFragment mFragment1;
	private OrderTabTwoFragment mFragment2;
	private OrderTabThreeFragment mFragment3;
	private final static String[] TITLE = {
			MirotraApplication.getInstance()
					.getString(R.string.order_tab_name_first),
			MirotraApplication.getInstance()
					.getString(R.string.order_tab_name_second),
			MirotraApplication.getInstance()
					.getString(R.string.order_tab_name_three) };
	private int mCount = TITLE.length;

	public OrderFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			if (mFragment2 == null) {
				mFragment2 = new OrderTabTwoFragment();
			}
			fragment = mFragment2;

			break;
		case 2:
			if (mFragment3 == null) {
				mFragment3 = new OrderTabThreeFragment();
			}
			fragment = mFragment3;
			break;
		// Position 0 and any out-of-range position share the first tab's instance.
		case 0:
		default:
			if (mFragment1 == null) {
				mFragment1 = new OrderTabOneFragment();
			}
			fragment = mFragment1;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index valid once setCount goes above three. For example, position 5
		// gets TITLE[2].
		return TITLE[position % TITLE.length];
	}

	/**
	 * Signals the change, then pushes fresh data only into tabs that were already created.
	 */
	public void refreshData() {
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

	/**
	 * Counts outside 1 to 10 are ignored, and no change is signalled.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

}
