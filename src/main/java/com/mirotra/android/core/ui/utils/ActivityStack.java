/*
 * A lazily created singleton list, filled and emptied by the base activities' onCreate and
 * onDestroy. Every method locks the instance.
 */
package com.mirotra.android.core.ui.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前存活的 Activity 列表, so that they can all be finished at once.
 */
public class ActivityStack {

	private static ActivityStack sInstance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (sInstance == null) {
			sInstance = new ActivityStack();
		}
		return sInstance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void finishAllActivity() {
		// Loops over a copy, so changes to the list cannot break the iteration. The later
		// removeActivity calls from each onDestroy find nothing left to remove.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
