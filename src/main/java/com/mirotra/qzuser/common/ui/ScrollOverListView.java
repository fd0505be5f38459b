package com.mirotra.qzuser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mirotra.qzuser.R;

/**
 * ListView with a pull header: while the list sits at its top and is dragged further down, a hint
 * row opens above the first item, and it closes again when the finger lifts. setHideHeader removes
 * that row for lists that have nothing to refresh; getHeaderViewsCount counts it while it is there.
 */
public class ScrollOverListView extends ListView {

	/** The header opens by half the drag distance. */
	private static final float PULL_RATIO = 0.5f;

	private View mPullHeader;
	private int mMaxHeaderHeight;
	private float mDownY = -1;

	public ScrollOverListView(Context context) {
		this(context, null);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxHeaderHeight = getResources().getDimensionPixelSize(R.dimen.view_pull_header_max);
		mPullHeader = LayoutInflater.from(context).inflate(R.layout.view_pull_header, this, false);
		mPullHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mPullHeader, null, false);
	}

	/**
	 * Removes the pull header; the list then starts with its first item.
	 */
	public void setHideHeader() {
		if (mPullHeader != null) {
			removeHeaderView(mPullHeader);
			mPullHeader = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullHeader != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY < 0) {
					mDownY = ev.getY();
				}
				float pulled = (ev.getY() - mDownY) * PULL_RATIO;
				if (pulled > 0 && isAtTop()) {
					setHeaderHeight((int) Math.min(pulled, mMaxHeaderHeight));
				} else if (getHeaderHeight() > 0) {
					setHeaderHeight(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				setHeaderHeight(0);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getPaddingTop();
	}

	private int getHeaderHeight() {
		return mPullHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mPullHeader.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mPullHeader.setLayoutParams(lp);
		}
	}
}
