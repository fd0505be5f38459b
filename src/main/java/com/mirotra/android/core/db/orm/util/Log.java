/*
 * Debug logging helper for the ORM.
 */
package com.mirotra.android.core.db.orm.util;

/**
 * Debug logging, passed on to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static int d(String tag, String msg) {
        // Returns android.util.Log's result, the number of bytes written.
        return android.util.Log.d(tag, msg);
    }
}
