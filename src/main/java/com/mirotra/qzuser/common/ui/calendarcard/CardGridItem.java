/*
 * Immutable holder of one Calendar day; it stores the given instance itself.
 */
package com.mirotra.qzuser.common.ui.calendarcard;

import java.util.Calendar;

/**
 * The day shown by one cell of the calendar card.
 */
public class CardGridItem {

	private final Calendar mDate;

	public CardGridItem(Calendar date) {
		mDate = date;
	}

	public Calendar getDate() {
		return mDate;
	}
}
