// Stand-in for the Umeng push SDK base of the app's push message service
// (com.umeng.message.UmengBaseIntentService). The stand-in PushAgent starts the registered
// subclass with the message JSON in the extra MESSAGE_BODY ("body"); each start calls onMessage.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Receives pushed messages on a worker thread, one start per message.
 */
public abstract class UmengBaseIntentService extends IntentService {

    /** Intent extra holding the pushed message as a JSON string. */
    public static final String MESSAGE_BODY = "body";

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    /**
     * Runs on the service's worker thread for each start. Public so that a test can run a
     * delivered intent on its own thread: service.onHandleIntent(intent).
     */
    @Override
    public void onHandleIntent(Intent intent) {
        onMessage(getApplicationContext(), intent);
    }

    /** One pushed message; intent.getStringExtra(MESSAGE_BODY) is its JSON. */
    protected abstract void onMessage(Context context, Intent intent);
}
