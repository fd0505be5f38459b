/*
 * Static helpers shared across the app: API-level checks, dp/sp and pixel conversion, fragment
 * navigation, file and directory handling, network checks, toasts, debug file logging, stream
 * reading, '#'-marked text coloring and soft-keyboard control. There is no instance state; shared
 * state comes from AppInfo, which supplies the application context, display densities, the UI
 * thread and handler, and one global Toast. Toast and themed-toast methods wrap their work in a
 * Runnable posted to AppInfo's UI handler, so they can be called from any thread. Directory
 * helpers prefer external app storage and fall back to internal storage, and the logging methods
 * build on them.
 */
package com.mirotra.android.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.android.core.ui.activity.TerminalActivity;
import com.mirotra.android.core.ui.activity.base.BaseFragmentActivity;
import com.mirotra.android.core.ui.view.SweetAlert.OptAnimationLoader;
import com.mirotra.android.core.ui.view.SweetAlert.SuccessTickView;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Methods {
    public Methods() {
    }

    /**
     * Parses the string Build.VERSION.SDK and returns true when the device level is at least
     * apiLevel, for example 23 against 11 gives true. If parsing fails, the exception is printed
     * and the result is false.
     */
    public static boolean fitApiLevel(int apiLevel) {
        try {
            int sysApi = Integer.parseInt(Build.VERSION.SDK);
            if (sysApi >= apiLevel) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Multiplies by AppInfo.density and adds 0.5 so the truncating int cast rounds to nearest, for
     * example 3 dp at density 1.5 gives 4.5 + 0.5 = 5. The result is only correct after
     * AppInfo.density has been set.
     */
    public static int dp2px(int dp) {
        return (int) (dp * AppInfo.density + 0.5);
    }

    /**
     * Same rounding as dp2px but uses AppInfo.scaledDensity, so the result follows the user's font
     * scale.
     */
    public static int sp2px(int sp) {
        return (int) (sp * AppInfo.scaledDensity + 0.5);
    }

    /**
     * Divides instead of multiplying, then rounds by adding 0.5, for example 5 px at density 1.5
     * gives 3.33 + 0.5, truncated to 3.
     */
    public static int px2dp(int px) {
        return (int) (px / AppInfo.density + 0.5);
    }

    public static int px2sp(int px) {
        return (int) (px / AppInfo.scaledDensity + 0.5);
    }

    /**
     * Routes by the type of the context. A BaseFragmentActivity hosts the fragment itself through
     * launchFragment. Any other context opens the fragment through TerminalActivity.showFragment.
     */
    public static void openFragment(Context ct, Class<? extends Fragment> cls, Bundle args, boolean showBackstack) {
        if (ct instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) ct).launchFragment(cls, args, showBackstack);
            Log.d("MYFRAG", "BaseFragmentActivity");
        } else {
            Log.d("MYFRAG", "TerminalActivity");
            TerminalActivity.showFragment(ct, cls, args);
            // When showBackstack is false and the caller is an Activity, it is finished, so
            // pressing back from the new screen does not return to it.
            if (!showBackstack && ct instanceof Activity) {
                ((Activity) ct).finish();
            }
        }
    }

    /**
     * Like openFragment, except that inside a BaseFragmentActivity the fragment is created here
     * and swapped in with replaceFragment rather than launchFragment.
     */
    public static void pushFragment(Context ct, Class<? extends Fragment> cls, Bundle args, boolean showBackstack) {
        if (ct instanceof BaseFragmentActivity) {
            Fragment fragment = null;
            // Reflection needs a public no-argument constructor. If instantiation fails, the host
            // activity is finished and nothing is shown.
            try {
                fragment = cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                ((BaseFragmentActivity) ct).finish();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                ((BaseFragmentActivity) ct).finish();
                return;
            }
            // Arguments must be attached before replaceFragment hands the fragment over. A null
            // args simply leaves the fragment without arguments.
            fragment.setArguments(args);
            ((BaseFragmentActivity) ct).replaceFragment(fragment, showBackstack);
            Log.d("MYFRAG", "BaseFragmentActivity");
        } else {
            Log.d("MYFRAG", "TerminalActivity");
            TerminalActivity.showFragment(ct, cls, args);
            if (!showBackstack && ct instanceof Activity) {
                ((Activity) ct).finish();
            }
        }
    }

    /**
     * check if application is installed
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppAvailable(Context context, String packageName) {
        // Scans every installed package, with flags 0, and compares names ignoring case, so
        // "Com.Example" matches "com.example". A null packageName never matches and gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }


        return false;
    }

    /**
     * Is current Application running on foreground or not
     *
     * @param context
     * @return
     */
    public static boolean isAppOnForceground(Context context) {
        // Returns true only if a running process has exactly the package name and FOREGROUND
        // importance. Processes named with a suffix such as ":remote" do not match, and a null
        // process list gives false.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        if (tasks != null) {
            for (RunningAppProcessInfo app : tasks) {
                if (app.processName.equals(context.getPackageName())
                        && app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Method for make one copy of local file
     *
     * @param fromPath       Origin path of local file
     * @param toPath         Target path of local file
     * @param needReplaceIfExist Dose the target File is replaced if it is existed
     * @return Successful or not
     */
    public static boolean copyFile(String fromPath, String toPath, boolean needReplaceIfExist) {
        // The result starts as success and is set to false for a missing or unreadable source, or
        // for any exception while copying.
        boolean copy = true;

        File toFile = new File(toPath);

        // An existing target counts as success without copying when needReplaceIfExist is false.
        // When it is true, the target is deleted first.
        if (toFile.exists()) {
            if (needReplaceIfExist) {
                toFile.delete();
            } else {
                return true;
            }

        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File file = new File(fromPath);

            if (!file.exists()) {
                copy = false;
            } else if (file.canRead()) {

                inputStream = new FileInputStream(fromPath);
                outputStream = new FileOutputStream(toPath);

                int reads;

                // Copies in 1 KB chunks. read returns -1 at end of stream and never 0 for a
                // non-empty buffer, so the > 0 test ends the loop exactly at end of file.
                byte[] buff = new byte[1024];
                while ((reads = inputStream.read(buff)) > 0) {
                    outputStream.write(buff, 0, reads);
                }
                // Closing here flushes the output before the method returns. The closeQuietly
                // calls in finally repeat the close harmlessly and also cover the exception path.
                inputStream.close();
                outputStream.close();

            } else {
                copy = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            copy = false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }

        return copy;
    }

    /**
     * Tries "<external cache>/cacheFolder" first, creating it if needed, and accepts it only if it
     * is both readable and writable. Otherwise it repeats this under the internal cache dir. It
     * returns null if neither works, and callers must handle that.
     */
    public static String getCacheDirs(String cacheFolder) {
        String dirPath = null;
        // getExternalCacheDir returns null when external storage is unavailable, which sends
        // control straight to the internal fallback.
        File root = AppInfo.getAppContext().getExternalCacheDir();
        if (root != null) {
            File base = new File(root, cacheFolder);
            if (!base.exists()) {
                base.mkdirs();
            }
            if (base.canRead() && base.canWrite()) {
                dirPath = base.getAbsolutePath();
            }
        }

        if (dirPath == null) {
            root = AppInfo.getAppContext().getCacheDir();

            if (root != null) {
                File base = new File(root, cacheFolder);
                if (!base.exists()) {
                    base.mkdirs();
                }
                if (base.canRead() && base.canWrite()) {
                    dirPath = base.getAbsolutePath();
                }
            }
        }
        return dirPath;
    }

    /**
     * Same two-step lookup as getCacheDirs, but under the app's external files dir, then
     * getFilesDir. Unlike cache dirs, these directories are not meant to be cleared by the system
     * under storage pressure.
     */
    public static String getFileDirs(String fileFolder) {
        String dirPath = null;
        File root = AppInfo.getAppContext().getExternalFilesDir(null);
        if (root != null) {
            File base = new File(root, fileFolder);
            if (!base.exists()) {
                base.mkdirs();
            }
            if (base.canRead() && base.canWrite()) {
                dirPath = base.getAbsolutePath();
            }
        }

        if (dirPath == null) {
            root = AppInfo.getAppContext().getFilesDir();

            if (root != null) {
                File base = new File(root, fileFolder);
                if (!base.exists()) {
                    base.mkdirs();
                }
                if (base.canRead() && base.canWrite()) {
                    dirPath = base.getAbsolutePath();
                }
            }
        }
        return dirPath;
    }

    /**
     * Reads the active network from the application context held by AppInfo.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) AppInfo.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // True when an active network reports isAvailable. Below Honeycomb it is always true,
        // whatever the network state.
        if ((networkInfo != null && networkInfo.isAvailable()) || !Methods.fitApiLevel(Build.VERSION_CODES.HONEYCOMB)) {
            return true;
        }
        return false;
    }

    /**
     * True only when an active network exists and its type is TYPE_WIFI. A mobile connection or no
     * network gives false.
     */
    public static boolean checkIsWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * The initial string is returned unchanged when there is no WifiManager or no connection info.
     * Otherwise the result is whatever getMacAddress reports.
     */
    public static String getLocalMacAddress() {
        String address = "000000";
        WifiManager wifi = (WifiManager) AppInfo.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                address = info.getMacAddress();
            }
        }
        return address;
    }

    /**
     * Compares thread identity against the UI thread recorded in AppInfo, so it depends on AppInfo
     * having stored that thread.
     */
    public static boolean isUIThread() {
        return AppInfo.getUIThread() == Thread.currentThread();
    }

    /**
     * Resolves the string on the calling thread and does nothing if the application context is not
     * yet set. The text then goes through showToast(CharSequence, boolean), which ignores null.
     */
    public static void showToastWithResStr(final int resID, final boolean showLong) {
        if(AppInfo.getAppContext() != null) {
            final String str = AppInfo.getAppContext().getResources().getString(resID);
            showToast(str, showLong);
        }
    }

    /**
     * Short-duration toast on the shared global toast instance.
     */
    public static void showToast(final CharSequence text) {
        showToast(text, false, true);
    }

    /**
     * 显示主题安卓版本
     */
    public static void showThemeToast11(CharSequence msg, boolean isLong, boolean holoThemeFlag) {

        // With the flag false nothing is shown.
        if (holoThemeFlag) {
            // Uses AppInfo's single global Toast: setText replaces any message already showing
            // instead of stacking a new toast.
            Runnable update = new Runnable() {
                @Override
                public void run() {
                    AppInfo.getGlobalToast().setText(msg);
                    AppInfo.getGlobalToast().setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    AppInfo.getGlobalToast().show();
                }
            };
            // Posting to the UI handler keeps every touch of the shared Toast on the UI thread,
            // whatever thread the caller is on.
            AppInfo.getUIHandler().post(update);
        }
    }

    /**
     * 显示主题
     *
     * @param mContext
     * @param msg
     * @param isLong
     */
    public static void showThemeToast(Context mContext, CharSequence msg, boolean isLong) {
        // Type 0 selects the warning layout.
        showThemeToast(mContext, msg, isLong, 0);
    }

    /**
     * Builds a centered custom-view Toast on the UI thread. toastType 1 shows the success layout
     * with tick and mask animations, 2 shows the error layout with frame and X animations, and 0
     * or any other value shows the static warning layout.
     */
    public static void showThemeToast(final Context mContext, final CharSequence msg, final boolean isLong, final int toastType) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

                LayoutInflater inflate = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout;
                // 创建对话框视图实例
                Animation mSuccessBowAnim = null;
                AnimationSet mSuccessLayoutAnimSet = null;
                SuccessTickView mSuccessTick = null;
                View mSuccessLeftMask = null;
                View mSuccessRightMask = null;
                ImageView mErrorX = null;
                FrameLayout mErrorFrame = null;
                Animation mErrorInAnim = null;
                AnimationSet mErrorXInAnim = null;

                // Animation handles are loaded only for the type that uses them. The second switch
                // below reads only the handles set by the same case, so the nulls left for other
                // types are never used.
                switch (toastType) {
                    case 0:
                        layout = inflate.inflate(R.layout.common_theme_toast_warning,
                                null);
                        break;
                    case 1:
                        layout = inflate.inflate(R.layout.common_theme_toast_success,
                                null);

                        mSuccessBowAnim = OptAnimationLoader.loadAnimation(mContext, R.anim.success_bow_roate);
                        mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(mContext, R.anim.success_mask_layout);
                        mSuccessTick = (SuccessTickView) layout.findViewById(R.id.success_tick);
                        mSuccessLeftMask = layout.findViewById(R.id.mask_left);
                        mSuccessRightMask = layout.findViewById(R.id.mask_right);
                        break;
                    case 2:
                        layout = inflate.inflate(R.layout.common_theme_toast_error,
                                null);
                        mErrorFrame = (FrameLayout) layout.findViewById(R.id.error_frame);
                        mErrorX = (ImageView) layout.findViewById(R.id.error_x);
                        mErrorInAnim = OptAnimationLoader.loadAnimation(mContext, R.anim.error_frame_in);
                        mErrorXInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(mContext, R.anim.error_x_in);
                        break;
                    default:
                        layout = inflate.inflate(R.layout.common_theme_toast_warning,
                                null);
                        break;
                }

                // Every layout chosen above is expected to contain a TextView with id message,
                // which receives the text.
                TextView message = (TextView) layout.findViewById(R.id.message);
                message.setText(msg);

                if (layout != null)
                    Log.d("TOAST", "TOAST !=null");
                // A fresh Toast is created per call, unlike the showToast methods, so the custom
                // view and centered gravity do not carry over to the shared global toast.
                final Toast toast = new Toast(mContext);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();

                // Animations are started after the view has been given to the toast and shown.
                // Type 0 and unknown types start none.
                switch (toastType) {
                    case 0:
                        break;
                    case 1:
                        mSuccessTick.startTickAnim();
                        mSuccessRightMask.startAnimation(mSuccessBowAnim);
                        // Only the first animation in the mask set is applied, and only to the
                        // left mask.
                        mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
                        break;
                    case 2:
                        mErrorFrame.startAnimation(mErrorInAnim);
                        mErrorX.startAnimation(mErrorXInAnim);
                        break;
                }

            }
        };
        AppInfo.getUIHandler().post(update);
    }

    /**
     * A null text is dropped here, before anything is posted.
     */
    public static void showToast(CharSequence text, boolean isLong) {
        if (null != text) {
            showToast(text, isLong, true);
        }
    }

    /**
     * With holoThemeFlag false nothing is posted or shown. Otherwise the shared toast's text and
     * duration are replaced, so rapid calls update one toast rather than queueing several.
     */
    public static void showToast(final CharSequence text, final boolean showLong, boolean holoThemeFlag) {

        if (holoThemeFlag) {
            Runnable update = new Runnable() {
                @Override
                public void run() {

                    AppInfo.getGlobalToast().setText(text);
                    AppInfo.getGlobalToast().setDuration(showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    AppInfo.getGlobalToast().show();
                }

            };
            AppInfo.getUIHandler().post(update);
        }

    }

    /**
     * Passes the resource id through, so the toast resolves the string on the UI thread.
     */
    public static void showToast(final int resId) {

        showToast(resId, false, true);

    }

    public static void showToast(final int resId, final boolean isLong) {
        // Resolves the string now through AppInfo.getContext(). TextUtils.isEmpty also treats null
        // as empty, so a missing or blank string shows nothing.
        final String text = AppInfo.getContext().getString(resId);

        if (!TextUtils.isEmpty(text)) {

            Methods.showToast(text, isLong);

        }
    }


    public static void showToast(final int resId, final boolean showLong,
                                 boolean holoThemeFlag) {
        if (holoThemeFlag) {
            Runnable update = new Runnable() {
                @Override
                public void run() {
                    // setText(int) looks up the resource when the runnable runs, not when
                    // showToast is called.
                    AppInfo.getGlobalToast().setText(resId);
                    AppInfo.getGlobalToast().setDuration(showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    AppInfo.getGlobalToast().show();
                }
            };
            AppInfo.getUIHandler().post(update);

        }
    }

    /**
     * Appends to log.txt in the "log" cache folder. If getCacheDirs returns null, new File(null)
     * throws inside logOnFile's try and the error is only printed.
     */
    public static void logOnFile(String log) {
        String logPath = Methods.getCacheDirs("log");
        logOnFile(log, logPath, "log.txt");
    }

    /**
     * Same as logOnFile(String) but writes to photo_log.txt in the same folder.
     */
    public static void logOnPhotoFile(String log) {
        String logPath = Methods.getCacheDirs("log");
        logOnFile(log, logPath, "photo_log.txt");
    }


    /**
     * Every message goes to logcat at error level. File writing happens only while
     * AppInfo.isDebuging() is true.
     */
    public static void logOnFile(String log, String path, String filename) {
        Log.e("logOnFile", log);
        if (AppInfo.isDebuging()) {
            FileOutputStream fos = null;
            try {
                File filePath = new File(path);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                File file = new File(filePath, filename);

                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // start a fresh log once the file grows too large
                    if (file.length() > 500000) {
                        // Past 500000 bytes the file is deleted and recreated empty, so earlier
                        // entries are lost and the file size stays bounded.
                        try {
                            file.delete();
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Each entry is prefixed with CRLF rather than suffixed, so entries sit on
                // separate lines and the file starts with an empty line.
                log = "\r\n" + log;
                // Append mode adds to existing content. getBytes uses the platform default
                // charset.
                fos = new FileOutputStream(file, true);
                fos.write(log.getBytes());
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores null and swallows close failures, so cleanup in finally blocks never replaces the
     * caller's result or exception.
     */
    public static void closeQuietly(InputStream is) {
        if (null != is) {
            try {
                is.close();
            } catch (Exception e) {

            }
        }
    }

    public static void closeQuietly(OutputStream os) {
        if (null != os) {
            try {
                os.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same test as isAppOnForceground: an exact process-name match with FOREGROUND importance, and
     * false for a null list.
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses != null) {
            for (RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads to end of stream through a 100 KB buffer and returns the bytes. It returns null for
     * null input, an exception or OutOfMemoryError.
     */
    public static byte[] toByteArray(InputStream inputStream) {
        if (null == inputStream) {
            return null;
        }
        ByteArrayOutputStream bao = null;
        try {
            bao = new ByteArrayOutputStream();
            byte[] temp = new byte[1024 * 100];
            int size = 0;
            while (-1 != (size = inputStream.read(temp))) {
                bao.write(temp, 0, size);
            }
            // The return value is computed before finally runs. The input stream is therefore
            // closed even on success, and callers must not reuse it.
            return bao.toByteArray();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(bao);
        }

        return null;
    }


    /**
     * make the string to be colored, the parts enclosed in "#" marks are colored
     *
     * @param string
     * @param color  The default color is #63d1c3
     * @return
     */
    public static SpannableString getColoredString(String string, Integer color) {
        // Text between '#' pairs is colored and the '#' marks are removed. Example: "a#b#c" splits
        // into [a, b, c], giving text "abc" with span [1, 2) on "b". Null or empty input returns
        // null.
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        String[] array = string.split("#");
        // split drops trailing empty strings, so "a#" yields [a], length 1, and is returned
        // unchanged with its '#' kept.
        if (array.length <= 1) {
            return new SpannableString(string);
        }

        if (null == color) {
            // A null color falls back to the fixed default parsed here.
            color = Color.parseColor("#63d1c3");
        }

        // format the string
        StringBuffer buffer = new StringBuffer();
        List<Pair<Integer, Integer>> indexs = new ArrayList<Pair<Integer, Integer>>();
        // not need to set the color when index == size -1
        for (int index = 0; index < array.length; index += 2) {
            buffer.append(array[index]);
            if (index < array.length - 1) {
                int start = buffer.length();
                buffer.append(array[index + 1]);
                int end = buffer.length();
                Pair<Integer, Integer> pair = new Pair<Integer, Integer>(start,
                        end);
                indexs.add(pair);
            }
        }

        SpannableString ss = new SpannableString(buffer);
        for (int index = 0; index < indexs.size(); index++) {
            Pair<Integer, Integer> pair = indexs.get(index);
            // Each range gets its own ForegroundColorSpan, because setting the same span object
            // again would move it, not copy it. EXCLUSIVE_EXCLUSIVE keeps text typed at a span
            // edge uncolored.
            ss.setSpan(new ForegroundColorSpan(color), pair.first, pair.second,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;

    }

    public static void showSoftKeyboard(Context ct, View v) {
        InputMethodManager imm = (InputMethodManager) ct
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even when the request was not user-initiated.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftKeyboard(Context ct, View v) {
        InputMethodManager imm = (InputMethodManager) ct
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides using the window token of v, so any view attached to the same window works. Flags
        // 0 apply no hiding conditions.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean isSoftKeyboardShown(Context ct) {
        boolean shown = false;
        InputMethodManager imm = (InputMethodManager) ct
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The result is exactly InputMethodManager.isActive(). No keyboard height or window size
        // is measured.
        if (imm.isActive()) {
            shown = true;
        }
        return shown;
    }

}
