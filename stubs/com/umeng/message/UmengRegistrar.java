// Stand-in for the Umeng push SDK token lookup (com.umeng.message.UmengRegistrar).
package com.umeng.message;

import android.content.Context;

/**
 * The device token given by the stand-in PushAgent.
 */
public class UmengRegistrar {

    private UmengRegistrar() {
    }

    /** The token, or "" before PushAgent.enable. */
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
