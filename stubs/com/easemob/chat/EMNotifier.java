// Stand-in for the EaseMob chat SDK 2.x notifier (com.easemob.chat.EMNotifier): posts the
// "new chat message" notification with the texts and icon from the app's OnMessageNotifyListener.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts one notification (always the same id, so a newer message replaces it) for the last
 * received message. Tapping it opens the app's launcher screen.
 */
public class EMNotifier {

    /** Id of the new-message notification. */
    public static final int NOTIFICATION_ID = 0x3e5;
    private static final String CHANNEL_ID = "easemob_chat";

    private static EMNotifier instance;

    private final Context appContext;

    private EMNotifier(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized EMNotifier getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new EMNotifier(app);
        }
        return instance;
    }

    /**
     * Ticker: onNewMessageNotify; text: onLatestMessageNotify with the number of senders and of
     * unread messages; title: onSetNotificationTitle or the app's label; icon: onSetSmallIcon or
     * the app's icon. Does nothing when no message has been received.
     */
    public void notifyOnNewMsg() {
        EMChatManager manager = EMChatManager.getInstance();
        EMMessage message = manager.getLastReceivedMessage();
        if (message == null) {
            return;
        }
        int messageNum = manager.getUnreadMsgsCount();
        int fromUsersNum = manager.getUnreadSendersCount();
        OnMessageNotifyListener listener = manager.getChatOptions().getNotifyListener();

        String ticker = null;
        String text = null;
        String title = null;
        int icon = 0;
        if (listener != null) {
            ticker = listener.onNewMessageNotify(message);
            text = listener.onLatestMessageNotify(message, fromUsersNum, messageNum);
            title = listener.onSetNotificationTitle(message);
            icon = listener.onSetSmallIcon(message);
        }
        if (ticker == null) {
            ticker = message.getFrom() + ": " + message.getBody().getMessage();
        }
        if (text == null) {
            text = ticker;
        }
        if (title == null) {
            title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
        }
        if (icon == 0) {
            icon = appContext.getApplicationInfo().icon;
        }
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_chat;
        }

        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
        }
        builder.setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(message.getMsgTime())
                .setAutoCancel(true);
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFICATION_ID, launch, flags));
        }
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
