// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). Analytics are not
// collected here: every call does nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page-session analytics; does nothing.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
