package com.mirotra.qzuser.common.ui.calendarcard;

import android.view.View;

/**
 * What CalendarCardPager asks of its host.
 */
public interface CalendarCallback {

	/**
	 * A day that can be booked was tapped; it is now the selected day.
	 */
	void onCellClick(View view, CardGridItem item);

	/**
	 * The days that can be booked, as a JSON array of yyyyMMdd numbers, e.g. [20150301,20150302].
	 * Null means none. Read again each time the pager's adapter is notified of a change.
	 */
	String onGetAvaliableDates();
}
