// Stand-in for the EaseMob chat SDK 2.x entry point (com.easemob.chat.EMChat).
// Keeps the application context and the "app inited" flag; the chat itself lives in EMChatManager.
package com.easemob.chat;

import android.content.Context;

/**
 * Process-wide chat entry point. init is called once per process start (Application.onCreate).
 */
public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    private Context appContext;
    private boolean appInited;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the chat service for this process: keeps the application context, forgets the
     * previous process's in-memory state and restores the last logged-in user (auto login).
     */
    public void init(Context context) {
        Context app = context.getApplicationContext();
        synchronized (this) {
            appContext = app;
            appInited = false;
        }
        EMChatManager.getInstance().onInit(app);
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

    public synchronized boolean isAppInited() {
        return appInited;
    }

    synchronized Context getAppContext() {
        return appContext;
    }
}
