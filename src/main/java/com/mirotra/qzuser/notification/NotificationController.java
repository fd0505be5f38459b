/*
 * Singleton that posts notifications through the system NotificationManager using the application
 * context. Callers fetch the shared NotificationBuilder via getNotifyBuilder, build a Notification
 * and a PendingIntent, then pass both to postNotification, which attaches the title, the ticker
 * text and the click intent before posting.
 */
package com.mirotra.qzuser.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.mirotra.qzuser.base.AppInfo;

public class NotificationController {
    /**
     * Created eagerly when the class loads, so AppInfo.getContext() must already return a context
     * by then.
     */
    private static NotificationController inst = new NotificationController();
    private NotificationManager mNotificationManager;
    NotificationBuilder mNotificationBuilder;
    private Context mContext;
    private NotificationController() {

        // 1.初始化mContext
        mContext = AppInfo.getContext().getApplicationContext();
        mNotificationBuilder = new NotificationBuilder(mContext);
        // 2.通过上下文拿到系统的管理通知的管理器对象
        mNotificationManager = (NotificationManager) AppInfo.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationController getInstance() {
        if (inst == null) {
            inst = new NotificationController();
        }
        return inst;
    }

    public NotificationBuilder getNotifyBuilder(){
        if(mNotificationBuilder == null){
            mNotificationBuilder = new NotificationBuilder(mContext);
        }
        return mNotificationBuilder;
    }

    public void postNotification(String newsTitle, Notification notification, PendingIntent intent){
        // The ticker text set by the builder is reused as the expanded body text under newsTitle.
        notification.setLatestEventInfo(mContext,newsTitle, notification.tickerText, intent);


        // Post it to the status bar
        int id = (int) System.currentTimeMillis(); // Use the current time as Notification ID
        mNotificationManager.notify(id, notification);
    }
}
