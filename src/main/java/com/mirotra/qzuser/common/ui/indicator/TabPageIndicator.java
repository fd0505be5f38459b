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
	private int mSelectedTabIndex;
	private final ColorStateList mTextColors;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = (Integer) view.getTag();
			if (mViewPager != null) {
				mViewPager.setCurrentItem(index);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mTextColors = new ColorStateList(new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { getResources().getColor(R.color.view_tab_text_selected),
						getResources().getColor(R.color.view_tab_text_normal) });
	}

	/**
	 * Takes effect at once when a pager is already bound; otherwise when setViewPager builds the
	 * tabs.
	 */
	public void setMode(Mode mode) {
		if (mode != null && mode != mMode) {
			mMode = mode;
			if (mViewPager != null) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (mViewPager != null && mViewPager != view) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mSelectedTabIndex = mViewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		selectTab(mViewPager.getCurrentItem());
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (mMode == Mode.TEXT_IAMGE && adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = "";
			}
			View tab;
			if (iconAdapter != null) {
				tab = inflater.inflate(R.layout.view_tab_icon, this, false);
				ImageView icon = (ImageView) tab.findViewById(R.id.view_tab_icon);
				int iconResId = iconAdapter.getIconResId(i);
				if (iconResId != 0) {
					icon.setImageResource(iconResId);
				} else {
					icon.setVisibility(View.GONE);
				}
				TextView text = (TextView) tab.findViewById(R.id.view_tab_title);
				text.setText(title);
				text.setTextColor(mTextColors);
			} else {
				TextView text = (TextView) inflater.inflate(R.layout.view_tab_text, this, false);
				text.setText(title);
				text.setTextColor(mTextColors);
				tab = text;
			}
			tab.setTag(i);
			tab.setFocusable(true);
			tab.setOnClickListener(mTabClickListener);
			addView(tab);
		}
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		selectTab(mSelectedTabIndex);
		requestLayout();
	}

	private void selectTab(int index) {
		mSelectedTabIndex = index;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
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
