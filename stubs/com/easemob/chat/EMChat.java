// Stand-in for the EaseMob chat SDK 2.x entry point (com.easemob.chat.EMChat).
// Keeps the "app inited" flag; the chat itself lives in EMChatManager.
package com.easemob.chat;

import android.content.Context;

/**
 * Process-wide chat entry point. init is called once per process start (Application.onCreate).
 */
public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    private boolean appInited;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the chat service for this process: forgets the previous process's in-memory state and
     * restores the last logged-in user (auto login).
     */
    public void init(Context context) {
        synchronized (this) {
            appInited = false;
        }
        EMChatManager.getInstance().onInit(context.getApplicationContext());
    }

    /**
     * Called by the app once its new-message receivers are registered. New-message broadcasts
     * held back until now are sent.
     */
    public void setAppInited() {
        synchronized (this) {
            appInited = true;
        }
        EMChatManager.getInstance().flushPendingBroadcasts();
    }

    synchronized boolean isAppInited() {
        return appInited;
    }
}
