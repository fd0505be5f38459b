/*
 * Keeps a row of tabs in step with one ViewPager. setViewPager stores the pager, registers this
 * view as its page listener and builds one tab per adapter page. Every later call, including a tab
 * click, needs that pager to be set first. Each tab carries its page index as its view tag; a
 * click moves the pager to that index, and the pager's onPageSelected then marks the matching tab
 * selected. The selected state switches the title colour through mTextColors. setMode must come
 * before setViewPager, because the mode is read only while the tabs are built.
 */
package com.mirotra.qzuser.common.ui.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.qzuser.R;

/**
 * A row of equal-width tabs, one per page of the bound ViewPager, titled from the adapter's
 * getPageTitle. In TEXT_IAMGE mode each tab also shows the adapter's icon (the adapter must then be
 * an IconPagerAdapter). The tab of the current page is selected; tapping a tab moves the pager to
 * it. Page events from the pager are passed on to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

	public enum Mode {
		TEXT, TEXT_IAMGE
	}

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private Mode mMode = Mode.TEXT;
	/**
	 * Built once in the constructor and shared by every tab title, so a title's colour follows its
	 * tab's selected state.
	 */
	private final ColorStateList mTextColors;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the Integer index set in notifyDataSetChanged. The highlight is not moved
			// here: it moves when the pager reports onPageSelected.
			mViewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// ColorStateList takes the first state set that matches, so the selected entry must come
		// before the empty set, which matches every state. In the other order no tab would ever
		// show the selected colour.
		mTextColors = new ColorStateList(new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { getResources().getColor(R.color.view_tab_text_selected),
						getResources().getColor(R.color.view_tab_text_normal) });
	}

	/**
	 * Takes effect when setViewPager builds the tabs.
	 */
	public void setMode(Mode mode) {
		mMode = mode;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager. Other code that wants page events has
		// to register through setOnPageChangeListener, which the three callbacks below forward to.
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The tabs are built and marked from the pager's current item first. If initialPosition
		// differs from it, the pager's onPageSelected moves the mark.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager to have run first, because mViewPager is null until then.
		mViewPager.setCurrentItem(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Removes the old tabs, so calling this again after the adapter changes rebuilds the row
		// rather than adding a second set of tabs.
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab;
			TextView text;
			if (mMode == Mode.TEXT_IAMGE) {
				// The cast below throws ClassCastException when the adapter does not implement
				// IconPagerAdapter.
				tab = inflater.inflate(R.layout.view_tab_icon, this, false);
				((ImageView) tab.findViewById(R.id.view_tab_icon))
						.setImageResource(((IconPagerAdapter) adapter).getIconResId(i));
				text = (TextView) tab.findViewById(R.id.view_tab_title);
			} else {
				// In TEXT mode the inflated root must itself be a TextView, so the tab and its
				// title are the same view.
				tab = text = (TextView) inflater.inflate(R.layout.view_tab_text, this, false);
			}
			text.setText(adapter.getPageTitle(i));
			text.setTextColor(mTextColors);
			// Read back by mTabClickListener when the tab is clicked.
			tab.setTag(i);
			tab.setOnClickListener(mTabClickListener);
			addView(tab);
		}
		// An index outside 0 to count-1 leaves every tab unselected, and so does an adapter with
		// no pages.
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// Clears every other tab, so at most one tab is selected at a time.
			getChildAt(i).setSelected(i == index);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Marks the new tab before the outside listener runs, so that listener already sees the
		// updated tabs.
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
