// Stand-in for the EaseMob chat SDK 2.x notification text provider
// (com.easemob.chat.OnMessageNotifyListener), read by the stand-in EMNotifier.
package com.easemob.chat;

/**
 * Lets the app choose the texts and icon of the new-message notification.
 */
public interface OnMessageNotifyListener {

    /** Ticker text for a newly arrived message. */
    String onNewMessageNotify(EMMessage message);

    /** Content text summing up the unread messages. */
    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

    /** Notification title; null means the app's label. */
    String onSetNotificationTitle(EMMessage message);

    /** Small icon resource. */
    int onSetSmallIcon(EMMessage message);
}
