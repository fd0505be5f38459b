/*
 * Reads and writes a few flags and the chosen city in the "settings" preferences file, fetching
 * the preferences through AppInfo's context on every call, so it works only after AppInfo.init.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.mirotra.qzuser.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.qzuser.R;

/**
 * 本地设置, kept in SharedPreferences.
 */
public class SettingManager {

	private static final String PREFS_NAME = "settings";
	private static final String KEY_FIRST_USAGE_P1 = "first_usage_p1";
	private static final String KEY_FIRST_USAGE_ORDER = "first_usage_order";
	private static final String KEY_CITY_NAME = "city_name";
	private static final String KEY_CITY_ID = "city_id";
	/** 默认城市: 北京, the first entry of the city list. */
	private static final int DEFAULT_CITY_ID = 4;

	private static SettingManager sInstance;

	/**
	 * Lazily created singleton, synchronized so two threads cannot both create it; the instance
	 * holds no state of its own.
	 */
	public static synchronized SettingManager getInstance() {
		if (sInstance == null) {
			sInstance = new SettingManager();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return AppInfo.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getFirstUsageP1() {
		return prefs().getBoolean(KEY_FIRST_USAGE_P1, false);
	}

	public void setFirstUsageP1(boolean used) {
		prefs().edit().putBoolean(KEY_FIRST_USAGE_P1, used).apply();
	}

	public boolean getFirstUsage_Order() {
		return prefs().getBoolean(KEY_FIRST_USAGE_ORDER, false);
	}

	public void setFirstUsage_Order(boolean used) {
		prefs().edit().putBoolean(KEY_FIRST_USAGE_ORDER, used).apply();
	}

	public String getSetCityName() {
		// With no stored name the default comes from the beijing_city string resource, while
		// getSetCityId falls back to DEFAULT_CITY_ID; name and id are stored separately, so
		// setting one does not change the other.
		return prefs().getString(KEY_CITY_NAME, AppInfo.getContext().getString(R.string.beijing_city));
	}

	public void setCityName(String name) {
		prefs().edit().putString(KEY_CITY_NAME, name).apply();
	}

	public int getSetCityId() {
		return prefs().getInt(KEY_CITY_ID, DEFAULT_CITY_ID);
	}

	public void setCityId(int id) {
		prefs().edit().putInt(KEY_CITY_ID, id).apply();
	}
}
