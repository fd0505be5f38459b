/*
 * A RelativeLayout title bar that builds one clickable TextView per tab title inside a child
 * LinearLayout and drives a LinePageIndicator bound to a ViewPager. Child views are looked up in
 * onFinishInflate, so setTabInfo and setViewPager must run after inflation, when both fields are
 * set. Clicking a tab moves the line indicator to that page. Page selections come back through
 * onPageSelected and are passed to the ITabPageOnSelectable given in setTabInfo. When the tapped
 * tab is already the current page, the click handler calls onTabClicked itself.
 */
package com.mirotra.qzuser.common.ui.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;

public class TitleBarTabPageIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private final String TAG = "TitleBarTwoTabPageIndicator";
	private final int COLOR_INDICATOR_LINE = 0xff2496fb;

	private LinePageIndicator mLineIndicator;
    private LinearLayout mTabLayout;
	private TextView[] mTabItemTitle;
	private int mSelectedIndex;
	private String[] mStrTitle;
	private ITabPageOnSelectable mOnTabPageSelectable;
	private Context mContext;

	public TitleBarTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setViewPager(ViewPager pager) {
		mLineIndicator.setViewPager(pager);
		// Registers this view as the page listener, so selections made by swiping or by tab clicks
		// reach onPageSelected.
		mLineIndicator.setOnPageChangeListener(this);
	}

	public void setTabInfo(String[] tabTitle, int selectedIndex, ITabPageOnSelectable onTabPageSelectable) {

		this.mOnTabPageSelectable = onTabPageSelectable;

		// Keeps a copy of the titles so later changes to the caller's array do not alter them.
		mStrTitle = tabTitle.clone();
		mSelectedIndex = selectedIndex;

		if (mStrTitle != null) {

			mTabItemTitle = new TextView[mStrTitle.length];

			for (int i = 0; i < mTabItemTitle.length; i++) {
				mTabItemTitle[i] = new TextView(mContext);
				mTabItemTitle[i].setText(mStrTitle[i]);
				// The tag carries the tab's index, which the shared click handler reads back.
				mTabItemTitle[i].setTag(i);

				mTabItemTitle[i].setMinWidth(Methods.dp2px(50));
				mTabItemTitle[i].setGravity(Gravity.CENTER);

				mTabItemTitle[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						int index = (Integer) view.getTag();

						// Tapping the tab that is already current still reports the selection to
						// the callback.
						if (mLineIndicator.getCurrentPage() == index)
							onTabClicked(index);

						mLineIndicator.setCurrentItem(index);
					}
				});

				// Adds a 24dp spacer before every tab except the first, so three titles give five
				// children: tab, spacer, tab, spacer, tab.
				if (i != 0) {
					View sepView = new View(mContext);
					mTabLayout.addView(sepView, new LinearLayout.LayoutParams(Methods.dp2px(24), LinearLayout.LayoutParams.MATCH_PARENT));
				}

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				mTabLayout.addView(mTabItemTitle[i], lp);

			}

			mTabLayout.invalidate();
			requestLayout();
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initViews();

	}
	
	public TextView getTabView(int index) {
		// Returns null before setTabInfo has run, or when index is past the last tab.
		return mTabItemTitle != null && mTabItemTitle.length > index ? mTabItemTitle[index] : null;
	}

	/**
	 * Needs the inflated layout to contain views with ids line_indicator and titlebar_tab_layout.
	 */
	private void initViews() {
		mLineIndicator = (LinePageIndicator) findViewById(R.id.line_indicator);
		mLineIndicator.setSelectedColor(COLOR_INDICATOR_LINE);
		mLineIndicator.setLinePadding(Methods.dp2px(12));

        mTabLayout = (LinearLayout) findViewById(R.id.titlebar_tab_layout);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		Log.i(TAG, "onPageSeleted index = " + index);
		onTabClicked(index);
	}

	private void onTabClicked(int index) {
		// The callback fires only after setTabInfo has built the tab views.
		if (mTabItemTitle != null) {
			for (int i = 0; i < mTabItemTitle.length; i++) {
			}

			if (mOnTabPageSelectable != null) {
				mOnTabPageSelectable.onTabSelected(index);
			}
		}

	}

}
