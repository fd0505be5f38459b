/*
 * Singleton that forwards push-message intents as app-wide broadcasts from the application
 * context. DispatchPushMessage also logs the intent's action, while the notification variant sends
 * the same broadcast and leaves messageContent unused.
 */
package com.mirotra.qzuser.push;

import android.content.Intent;
import android.util.Log;

import com.mirotra.qzuser.base.AppInfo;

public class MessageDispatcher {
    private final static String TAG = "MessageDispatcher";
    private static MessageDispatcher inst = new MessageDispatcher();


    public static final String ACTION_PUSH_NEWS_RECEVIED = "action_push_news_recevied";

    public static final String INTENT_PARAMETER_NEWS_ID = "intent_parameter_news_id";

    public void DispatchPushMessage(Intent intent) {
        AppInfo.getContext().sendBroadcast(intent);
        Log.d(TAG,"DispatchPushMessage"+ intent.getAction());

    }
    public void DispatchPushMessageWithNotification(Intent intent, String messageContent) {
        AppInfo.getContext().sendBroadcast(intent);

    }

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        // Locks on the instance that the static initializer has already created, so the null
        // branch is reached only if that field is cleared.
        synchronized (inst) {
            if (inst == null) {
                inst = new MessageDispatcher();
            }
        }
        return inst;
    }

}
