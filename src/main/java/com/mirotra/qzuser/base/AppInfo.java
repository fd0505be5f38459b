/*
 * Keeps process-wide values in static fields that init fills once from the application's context,
 * resources, package manager and telephony service; the getters then serve them to code that has
 * no Context. Fields keep their defaults (density 1, empty strings) until init runs, and
 * getContext returns null before it.
 */
package com.mirotra.qzuser.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.mirotra.android.core.utils.Methods;

/**
 * 应用的全局信息: Application context, main-thread handler, screen metrics, version and device ids.
 * Filled by MirotraApplication.onCreate.
 */
public class AppInfo {

	public static float density = 1;
	public static float scaledDensity = 1;
	public static int screenResolution;
	public static String screen = "";
	public static String versionName = "";
	public static int versionCode;
	public static String IMEI = "";
	public static String mac = "";

	private static Context sContext;
	private static Handler sUIHandler;
	private static Toast sGlobalToast;
	private static boolean sDebuging;

	static void init(Context context) {
		// Storing the application context rather than the one passed in keeps an Activity from
		// being held by this static field.
		sContext = context.getApplicationContext();
		sUIHandler = new Handler(Looper.getMainLooper());
		sGlobalToast = null;
		sDebuging = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		scaledDensity = dm.scaledDensity;
		// Pixel count and a width*height label, e.g. 1080 by 1920 gives 2073600 and "1080*1920".
		screenResolution = dm.widthPixels * dm.heightPixels;
		screen = dm.widthPixels + "*" + dm.heightPixels;

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reset first so IMEI stays empty when the service throws or reports no device id.
		IMEI = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			if (id != null) {
				IMEI = id;
			}
		} catch (Exception e) {
			// 没有 READ_PHONE_STATE 权限时拿不到设备号
		}
		mac = Methods.getLocalMacAddress();
	}

	public static Context getContext() {
		return sContext;
	}

	public static Context getAppContext() {
		return sContext;
	}

	public static Handler getUIHandler() {
		return sUIHandler;
	}

	public static Handler getApplicationHandler() {
		return sUIHandler;
	}

	public static Thread getUIThread() {
		return Looper.getMainLooper().getThread();
	}

	/**
	 * One Toast is created lazily from the application context and reused; init clears it so the
	 * next call builds a new one.
	 */
	public static Toast getGlobalToast() {
		if (sGlobalToast == null) {
			sGlobalToast = Toast.makeText(sContext, "", Toast.LENGTH_SHORT);
		}
		return sGlobalToast;
	}

	public static boolean isDebuging() {
		return sDebuging;
	}

	public static boolean isAppInBackground() {
		return !Methods.isAppOnForeground(sContext);
	}
}
