/*
 * Renders a row of fixed-width lines, one per adapter page, and tracks the current page by
 * installing itself as the bound pager's page-change listener; onPageSelected moves the highlight
 * and forwards the event. onMeasure and onDraw use the same slot width (line width plus padding on
 * both sides), so the measured width fits the drawn row.
 */
package com.mirotra.qzuser.common.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.mirotra.qzuser.R;

/**
 * One short horizontal line per page of the bound ViewPager, centred in the view; the line of the
 * current page is drawn in the selected colour. Each line has the line padding on both sides. Page
 * events from the pager are passed on to the listener set with setOnPageChangeListener.
 */
public class LinePageIndicator extends View implements PageIndicator {

	private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mLineWidth;
	private float mLinePadding;

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = getResources().getDimension(R.dimen.view_line_indicator_stroke);
		mLineWidth = getResources().getDimension(R.dimen.view_line_indicator_width);
		mLinePadding = getResources().getDimension(R.dimen.view_line_indicator_padding);
		mPaintUnselected.setStrokeWidth(strokeWidth);
		mPaintUnselected.setColor(getResources().getColor(R.color.view_line_indicator_normal));
		mPaintSelected.setStrokeWidth(strokeWidth);
		mPaintSelected.setColor(getResources().getColor(R.color.view_line_indicator_selected));
	}

	/**
	 * Only the colour changes, so a redraw is enough and no new layout is requested.
	 */
	public void setSelectedColor(int selectedColor) {
		mPaintSelected.setColor(selectedColor);
		invalidate();
	}

	/**
	 * Space in pixels on each side of every line.
	 */
	public void setLinePadding(int linePadding) {
		// Padding changes the slot width and so the measured width, hence a layout request as well
		// as a redraw.
		mLinePadding = linePadding;
		requestLayout();
		invalidate();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	private int getPageCount() {
		// Zero before a pager is bound, so nothing is drawn and only padding is measured; a bound
		// pager must already have an adapter.
		return mViewPager == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getPageCount();
		final float slot = mLineWidth + 2 * mLinePadding;
		final float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row: e.g. 200 px of content, line width 20 and padding 5 give slots of 30
		// and x = (200 - 90) / 2 = 55 for three pages, so the lines run 60 to 80, 90 to 110 and
		// 120 to 140. A row wider than the view gets a negative offset and is cut off on both
		// sides.
		float x = getPaddingLeft() + (contentWidth - slot * count) / 2f;
		final float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			float start = x + mLinePadding;
			canvas.drawLine(start, y, start + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
			x += slot;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getPageCount()
				* (mLineWidth + 2 * mLinePadding));
		// Height is the stroke width plus vertical padding; ceil keeps fractional pixels from
		// cutting the line.
		int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom()
				+ mPaintSelected.getStrokeWidth());
		setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any listener set directly on the pager, so other code listens through
		// setOnPageChangeListener.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// If the item differs, the pager reports the change through onPageSelected, which updates
		// mCurrentPage.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
	}

	@Override
	public void notifyDataSetChanged() {
		// Call after the pager's page count changes so the width is measured and drawn again.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scrolling is only forwarded; the highlight moves when a page is selected, not while
		// dragging.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}
}
