/*
 * Supplies a fixed set of three home pages to a ViewPager. Titles come from string resources
 * through the application instance, and icons come from a drawable array indexed the same way.
 * This lets a TabPageIndicator in TEXT_IAMGE mode build a titled icon tab for each page.
 */
package com.mirotra.qzuser.modules.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.MirotraApplication;
import com.mirotra.qzuser.common.ui.indicator.IconPagerAdapter;

/**
 * The three home tabs: 0 recommendations, 1 my orders, 2 me. Titles and icons feed the bottom
 * TabPageIndicator.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	/**
	 * TITLE and ICON are parallel arrays read by position. getCount reads only TITLE, so ICON must
	 * keep the same length.
	 */
	private static final int[] TITLE = { R.string.tab_home, R.string.tab_order, R.string.tab_me };
	private static final int[] ICON = { R.drawable.view_tab_home, R.drawable.view_tab_order,
			R.drawable.view_tab_me };

	public HomeFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	/** Called once per tab: the pager's FragmentManager keeps the fragment it returns. */
	@Override
	public Fragment getItem(int position) {
		// Any position other than 1 or 2 falls to default, so position 0, or a position out of
		// range, gets a RecommendFragment.
		switch (position) {
		case 1:
			return new OrderFragment();
		case 2:
			return new ProfileFragment();
		default:
			return new RecommendFragment();
		}
	}

	@Override
	public int getCount() {
		return TITLE.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return MirotraApplication.getInstance().getString(TITLE[position]);
	}

	@Override
	public int getIconResId(int index) {
		return ICON[index];
	}
}
