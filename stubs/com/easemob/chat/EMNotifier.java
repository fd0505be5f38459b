// Stand-in for the EaseMob chat SDK 2.x notifier (com.easemob.chat.EMNotifier): posts the
// "new chat message" notification with the texts and icon from the app's OnMessageNotifyListener.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts one notification (always the same id, so a newer message replaces it) for the last
 * received message. Tapping it opens the app's launcher screen.
 */
public class EMNotifier {

    /** Id of the new-message notification. */
    private static final int NOTIFICATION_ID = 0x3e5;
    private static final String CHANNEL_ID = "easemob_chat";

    private final Context appContext;

    private EMNotifier(Context appContext) {
        this.appContext = appContext;
    }

    public static EMNotifier getInstance(Context context) {
        return new EMNotifier(context.getApplicationContext());
    }

    /**
     * Ticker: onNewMessageNotify; text: onLatestMessageNotify with the number of senders and of
     * unread messages; title: onSetNotificationTitle or the app's label; icon: onSetSmallIcon. With
     * no listener set: "sender: text", the app's label and the app's icon.
     */
    public void notifyOnNewMsg() {
        EMChatManager manager = EMChatManager.getInstance();
        EMMessage message = manager.getLastReceivedMessage();
        OnMessageNotifyListener listener = manager.getChatOptions().getNotifyListener();

        String ticker = message.getFrom() + ": " + message.getBody().getMessage();
        String text = ticker;
        String title = null;
        int icon = appContext.getApplicationInfo().icon;
        if (listener != null) {
            ticker = listener.onNewMessageNotify(message);
            text = listener.onLatestMessageNotify(message, manager.getUnreadSendersCount(),
                    manager.getUnreadMsgsCount());
            title = listener.onSetNotificationTitle(message);
            icon = listener.onSetSmallIcon(message);
        }
        if (title == null) {
            title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
        }

        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(appContext, CHANNEL_ID);
        builder.setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFICATION_ID, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
