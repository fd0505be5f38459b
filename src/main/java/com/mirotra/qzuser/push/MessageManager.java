/*
 * Parses a push payload JSON string and turns its extra object into a system notification.
 * ProcessPushMessage reads extra.pushType: "link" posts a notification that opens pushUrl in a web
 * activity, while "home", "order" and "user" post one that opens the homepage on the matching tab,
 * and other types are only logged. Both senders use the shared NotificationController to build a
 * default notification whose ticker is pushContent, build the click PendingIntent, and post it
 * under pushTitle.
 */
package com.mirotra.qzuser.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.AppInfo;
import com.mirotra.qzuser.notification.NotificationController;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {
    private static MessageManager inst = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        synchronized (inst) {
            if (inst == null) {
                inst = new MessageManager();
            }
            return inst;
        }
    }

    /**
     * Throws JSONException when the string is not a JSON object, or when a matched branch lacks
     * pushUrl, pushTitle or pushContent; a payload without extra or pushType posts nothing.
     */
    public void ProcessPushMessage(String customContentString) throws JSONException {

        Log.d("PushReceiver","ProcessPushMessage");
        JSONObject customJson = new JSONObject(customContentString);
        // A non-null body that is not an object throws JSONException here; otherwise its content
        // is not used.
        if (!customJson.isNull("body")) {
            customJson.getJSONObject("body");
        }
        if (!customJson.isNull("extra")) {
            JSONObject extra = customJson.getJSONObject("extra");
            if (!extra.isNull("pushType")) {
                String pushType = extra.getString("pushType");
                if(pushType.equals("link")){
                    sendLinkNotification(extra.getString("pushUrl"),extra.getString("pushTitle"),extra.getString("pushContent"));
                }else if(pushType.equals("home")){
                    Log.d("PushReceiver","pushType.equals(\"home\"");
                    // "home" falls into the builder's default case and opens tab 0.
                    sendJUMPNotification("home",extra.getString("pushTitle"),extra.getString("pushContent"));
                }else if(pushType.equals("order")){
                    Log.d("PushReceiver","pushType.equals(\"order\"");
                    sendJUMPNotification("order",extra.getString("pushTitle"),extra.getString("pushContent"));
                }else if(pushType.equals("user")){
                    Log.d("PushReceiver","pushType.equals(\"user\"");
                    sendJUMPNotification("user", extra.getString("pushTitle"), extra.getString("pushContent"));
                }else {
                    Log.d("PushReceiver","No Mactch Type: ");
                }
            } else {
                Log.d("PushReceiver","!extra.isNull(\"custom\")");
            }
        }

    }

    private void sendJUMPNotification(String type,String newsTitle,String newsContent) {
        Context context = AppInfo.getContext();
        context.getResources().getString(R.string.app_name);
        // newsContent becomes the ticker text, which postNotification then also shows as the body
        // text.
        Notification notification = NotificationController.getInstance().getNotifyBuilder().getDefaultNotification(newsContent);
        PendingIntent pendingIntent =NotificationController.getInstance().getNotifyBuilder().getEventIntent_JUMP(type);
        NotificationController.getInstance().postNotification(newsTitle, notification, pendingIntent);
    }

    private void sendLinkNotification(String newsUrl,String newsTitle,String newsContent) {
        Log.d("PushReceiver","sendLinkNotification");
        Context context = AppInfo.getContext();
        context.getResources().getString(R.string.app_name);
        Notification notification = NotificationController.getInstance().getNotifyBuilder().getDefaultNotification(newsContent);
        PendingIntent pendingIntent =NotificationController.getInstance().getNotifyBuilder().getEventIntent_LINK(newsUrl);
        NotificationController.getInstance().postNotification(newsTitle, notification, pendingIntent);
    }
}
