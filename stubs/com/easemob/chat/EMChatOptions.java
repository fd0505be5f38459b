// Stand-in for the EaseMob chat SDK 2.x options (com.easemob.chat.EMChatOptions): keeps the
// notification text listener used by the stand-in EMNotifier.
package com.easemob.chat;

/**
 * Chat options of the current process.
 */
public class EMChatOptions {

    private OnMessageNotifyListener notifyListener;

    EMChatOptions() {
    }

    public synchronized void setNotifyText(OnMessageNotifyListener listener) {
        notifyListener = listener;
    }

    synchronized OnMessageNotifyListener getNotifyListener() {
        return notifyListener;
    }
}
