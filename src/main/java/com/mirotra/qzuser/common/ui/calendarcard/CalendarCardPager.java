/*
 * Shows a fixed run of month pages whose cell grids are built once per page and rebound in place:
 * instantiateItem builds, binds and records a page in mPages, and every state change rebinds all
 * recorded pages through refreshPages. Days are compared as yyyyMMdd integers, so the available
 * set, the selected day and each cell's tag share one format.
 */
package com.mirotra.qzuser.common.ui.calendarcard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotra.qzuser.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Month pages from the current month to the same month next year (13 pages). Each page is a grid
 * of weeks, Sunday first, six rows high. Only the days named by the callback's
 * onGetAvaliableDates can be tapped; a tap makes that day the one selected day and reports it
 * through onCellClick. The available days are read again whenever the adapter is notified of a
 * change (getAdapter().notifyDataSetChanged()) and when a callback is set.
 */
public class CalendarCardPager extends ViewPager {

	private static final String TAG = "CalendarCardPager";
	/**
	 * The current month plus the twelve that follow.
	 */
	private static final int MONTH_COUNT = 13;
	/**
	 * Six rows cover the longest layout: a 31-day month starting on Saturday puts day 31 at cell 6
	 * + 30 = 36, in row 5.
	 */
	private static final int WEEK_ROWS = 6;
	private static final int WEEK_DAYS = 7;

	/**
	 * Fixed at construction to day 1 of the month then current; page positions count from it.
	 */
	private final Calendar mFirstMonth;
	private final CardPagerAdapter mAdapter;
	private final Set<Integer> mAvaliableDays = new HashSet<Integer>();
	private CalendarCallback mCalendarCallback;
	/** The selected day as yyyyMMdd, 0 when none. */
	private int mSelectedDay;
	private final int mCellHeight;

	/**
	 * The tag is the day key that bindPage put on the cell. Only available cells get this
	 * listener, and days become available only through a callback, so the callback is set here.
	 * All live pages are rebound before the host is told, so the old mark is gone.
	 */
	private final OnClickListener mCellClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			mSelectedDay = (Integer) view.getTag();
			refreshPages();
			mCalendarCallback.onCellClick(view, new CardGridItem(toCalendar(mSelectedDay)));
		}
	};

	/**
	 * The adapter binds its first pages here with an empty available set, so every day starts
	 * disabled until a callback is set.
	 */
	public CalendarCardPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCellHeight = getResources().getDimensionPixelSize(R.dimen.calendar_cell_height);
		mFirstMonth = Calendar.getInstance();
		mFirstMonth.set(Calendar.DAY_OF_MONTH, 1);
		mAdapter = new CardPagerAdapter();
		setAdapter(mAdapter);
	}

	public void setCalendarCallback(CalendarCallback callback) {
		mCalendarCallback = callback;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the selected day.
	 */
	public void reset() {
		mSelectedDay = 0;
		refreshPages();
	}

	/**
	 * Number of month pages.
	 */
	public int getCount() {
		return MONTH_COUNT;
	}

	/**
	 * Year and month shown on the page, e.g. "2015年3月".
	 */
	public String getCalendarTitle(int page) {
		// Calendar.MONTH counts from 0, hence the + 1 before formatting.
		Calendar month = getMonth(page);
		return getContext().getString(R.string.calendar_title_format, month.get(Calendar.YEAR),
				month.get(Calendar.MONTH) + 1);
	}

	private Calendar getMonth(int page) {
		// Cloned so mFirstMonth never moves; add carries into the year, e.g. starting from
		// November, page 3 is February of the next year.
		Calendar month = (Calendar) mFirstMonth.clone();
		month.add(Calendar.MONTH, page);
		return month;
	}

	private static int toDayKey(Calendar day) {
		// E.g. 7 March 2015 gives 2015 * 10000 + 3 * 100 + 7 = 20150307.
		return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100
				+ day.get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar toCalendar(int dayKey) {
		Calendar day = Calendar.getInstance();
		day.clear();
		// Inverse of toDayKey after clear() zeroes the time: 20150307 gives year 2015, month 3 - 1
		// = 2 (March), day 7.
		day.set(dayKey / 10000, dayKey / 100 % 100 - 1, dayKey % 100);
		return day;
	}

	/**
	 * Reads the available days from the callback.
	 */
	private void loadAvaliableDays() {
		// Cleared first, so an empty or null answer leaves no day available; if an element fails
		// to parse, the days added before it stay.
		mAvaliableDays.clear();
		String dates = mCalendarCallback.onGetAvaliableDates();
		if (TextUtils.isEmpty(dates)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(dates);
			for (int i = 0; i < array.length(); i++) {
				mAvaliableDays.add(array.getInt(i));
			}
		} catch (JSONException e) {
			Log.w(TAG, "available dates are not a JSON array of yyyyMMdd numbers: " + dates);
		}
	}

	private void refreshPages() {
		// Only pages present in mPages are rebound; pages created later are bound in
		// instantiateItem.
		for (int i = 0; i < mAdapter.mPages.size(); i++) {
			bindPage(mAdapter.mPages.valueAt(i), mAdapter.mPages.keyAt(i));
		}
	}

	private LinearLayout createPage() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		LinearLayout page = new LinearLayout(getContext());
		page.setOrientation(LinearLayout.VERTICAL);
		for (int row = 0; row < WEEK_ROWS; row++) {
			LinearLayout week = new LinearLayout(getContext());
			week.setOrientation(LinearLayout.HORIZONTAL);
			for (int col = 0; col < WEEK_DAYS; col++) {
				week.addView(inflater.inflate(R.layout.view_calendar_cell, week, false));
			}
			page.addView(week, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellHeight));
		}
		return page;
	}

	/**
	 * Fills the grid of one page: the month's days from its first weekday on, available days
	 * enabled and clickable, the selected day marked; cells outside the month are hidden.
	 */
	private void bindPage(LinearLayout page, int position) {
		Calendar day = getMonth(position);
		// Count of blank cells before day 1, e.g. a month starting on Wednesday gives 4 - 1 = 3,
		// and row 0, column 3 then holds 0 * 7 + 3 - 3 + 1 = 1.
		int firstCell = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		int colorAvaliable = getResources().getColor(R.color.calendar_day_available);
		int colorUnavaliable = getResources().getColor(R.color.calendar_day_unavailable);
		int colorSelected = getResources().getColor(R.color.calendar_day_selected);

		for (int row = 0; row < WEEK_ROWS; row++) {
			ViewGroup week = (ViewGroup) page.getChildAt(row);
			for (int col = 0; col < WEEK_DAYS; col++) {
				TextView cell = (TextView) week.getChildAt(col);
				int dayOfMonth = row * WEEK_DAYS + col - firstCell + 1;
				if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
					// INVISIBLE rather than GONE keeps the cell's space, so the columns stay under
					// their weekdays.
					cell.setVisibility(View.INVISIBLE);
					continue;
				}
				day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				int dayKey = toDayKey(day);
				boolean avaliable = mAvaliableDays.contains(dayKey);
				// A selected day that is no longer available is drawn unselected, though
				// mSelectedDay still holds it.
				boolean selected = avaliable && dayKey == mSelectedDay;

				cell.setText(String.valueOf(dayOfMonth));
				cell.setTag(dayKey);
				cell.setEnabled(avaliable);
				cell.setSelected(selected);
				cell.setOnClickListener(avaliable ? mCellClickListener : null);
				// setOnClickListener makes a view clickable even when given null, so clickability
				// is set afterwards to turn unavailable cells off.
				cell.setClickable(avaliable);
				cell.setTextColor(selected ? colorSelected : avaliable ? colorAvaliable : colorUnavaliable);
			}
		}
	}

	private class CardPagerAdapter extends PagerAdapter {

		private final SparseArray<LinearLayout> mPages = new SparseArray<LinearLayout>();

		@Override
		public int getCount() {
			return MONTH_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = createPage();
			bindPage(page, position);
			container.addView(page);
			mPages.put(position, page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			mPages.remove(position);
		}

		/**
		 * Re-reads the available days and redraws the pages already built.
		 */
		@Override
		public void notifyDataSetChanged() {
			loadAvaliableDays();
			refreshPages();
			// Days are loaded before the rebind so the redraw uses them; the default
			// getItemPosition keeps pages in place, which is why they are rebound here rather than
			// rebuilt.
			super.notifyDataSetChanged();
		}
	}
}
