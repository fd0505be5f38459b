// Stand-in for the Umeng self-update SDK (com.umeng.update.UmengUpdateAgent). There is no update
// server here: a check always finds no newer version and shows nothing.
package com.umeng.update;

import android.content.Context;

/**
 * App update check; never finds an update.
 */
public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
    }
}
