/*
 * A plain ListView subclass with only the layout constructor; setHideHeader does nothing, so
 * calling it leaves the list unchanged.
 */
package com.mirotra.qzuser.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the lists that may carry a pull header. No screen uses the pull header: the one list
 * of this kind hides it, so it has none.
 */
public class ScrollOverListView extends ListView {

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Removes the pull header; the list then starts with its first item. There is none to remove.
	 */
	public void setHideHeader() {
	}
}
