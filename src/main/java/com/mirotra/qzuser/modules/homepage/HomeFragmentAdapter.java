package com.mirotra.qzuser.modules.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.MirotraApplication;
import com.mirotra.qzuser.common.ui.indicator.IconPagerAdapter;

/**
 * The three home tabs: 0 recommendations, 1 my orders, 2 me. Each fragment is created on first
 * request and kept. Titles and icons feed the bottom TabPageIndicator.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private static final int[] TITLE = { R.string.tab_home, R.string.tab_order, R.string.tab_me };
	private static final int[] ICON = { R.drawable.view_tab_home, R.drawable.view_tab_order,
			R.drawable.view_tab_me };

	private RecommendFragment mRecommendFragment;
	private OrderFragment mOrderFragment;
	private ProfileFragment mProfileFragment;

	public HomeFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			if (mOrderFragment == null) {
				mOrderFragment = new OrderFragment();
			}
			fragment = mOrderFragment;
			break;
		case 2:
			if (mProfileFragment == null) {
				mProfileFragment = new ProfileFragment();
			}
			fragment = mProfileFragment;
			break;
		case 0:
		default:
			if (mRecommendFragment == null) {
				mRecommendFragment = new RecommendFragment();
			}
			fragment = mRecommendFragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return TITLE.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return MirotraApplication.getInstance().getString(TITLE[position % TITLE.length]);
	}

	@Override
	public int getIconResId(int index) {
		return ICON[index % ICON.length];
	}
}
