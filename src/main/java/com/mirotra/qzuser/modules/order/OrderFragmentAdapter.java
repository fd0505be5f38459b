/*
 * Supplies the three order tabs to the ViewPager in OrderActivity, reusing each tab fragment and
 * keeping a reference to it so refreshData can reach it. Fragments that the FragmentManager
 * restores are picked up in instantiateItem. Any pages past the third that setCount asks for get
 * fresh first-tab fragments and repeated titles.
 */
package com.mirotra.qzuser.modules.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.MirotraApplication;

public class OrderFragmentAdapter extends FragmentPagerAdapter {

	private OrderTabOneFragment mFragment1;
	private OrderTabTwoFragment mFragment2;
	private OrderTabThreeFragment mFragment3;
	/**
	 * Built when the class first loads and never rebuilt, so a later change of language does not
	 * reach these titles.
	 */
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
		// For positions 0 to 2, a second call returns the cached instance rather than a new
		// fragment.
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
		case 0:
			if (mFragment1 == null) {
				mFragment1 = new OrderTabOneFragment();
			}
			fragment = mFragment1;
			break;
		// Each position past the three tabs gets a first tab of its own.
		default:
			fragment = new OrderTabOneFragment();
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
			mFragment1 = (OrderTabOneFragment) item;
		} else if (position == 1) {
			mFragment2 = (OrderTabTwoFragment) item;
		} else if (position == 2) {
			mFragment3 = (OrderTabThreeFragment) item;
		}
		return item;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLE[position % TITLE.length];
	}

	public void refreshData() {
		// The default position lookup reports every page as unchanged, so the existing tab
		// fragments stay in place; each cached tab then reloads its own data.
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

	public void setCount(int count) {
		// setCount(0) or setCount(11) does nothing; setCount(4) adds a fourth page that carries
		// the first title.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

}
