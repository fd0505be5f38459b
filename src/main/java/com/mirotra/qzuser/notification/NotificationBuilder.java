/*
 * Builds the parts of a status-bar notification for a given Context: a default Notification
 * carrying ticker text, and PendingIntents that open either a web activity for a URL or the
 * homepage activity on a chosen tab. Both intent builders use request code 0 and an immutable
 * PendingIntent. Each intent gets a data Uri made from the current time, so intents created at
 * different milliseconds do not match and return an earlier PendingIntent.
 */
package com.mirotra.qzuser.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mirotra.android.core.ui.activity.NotificationWebActivity;
import com.mirotra.android.core.ui.activity.WebBrowerActivity;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;

public class NotificationBuilder {
    Context mContext;

    public NotificationBuilder(Context context){
        mContext = context;
    }

    public Notification getDefaultNotification(String notifytext){
        Notification notification = new Notification(R.drawable.ic_launcher, notifytext, System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        // Vibration waits 100 ms, vibrates 100 ms, pauses 100 ms, then vibrates 100 ms.
        notification.vibrate = new long[]{100, 100, 100, 100};

        return notification;
    }

    public PendingIntent getEventIntent_LINK(String url){
        Intent intent = new Intent(mContext, NotificationWebActivity.class);
        intent.putExtra(WebBrowerActivity.EXTRA_URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.mirotra.qzuser.action.SHOW_TERMINALIACTIVITY");
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Time-stamped data makes this intent differ from earlier ones, so the system does not
        // hand back a previous PendingIntent carrying an older URL extra.
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return contentIntent;
    }
    public PendingIntent getEventIntent_JUMP(String place){

        int tab;
        // Maps place to a tab index: "user" gives 2, "order" gives 1, and anything else, including
        // "home", gives 0; a null place throws NullPointerException.
        if(place.equals("user")){
            tab=2;
        }else if(place.equals("order")){
            tab=1;
        }else {
            tab=0;
        }
        Intent intent = new Intent(mContext, HomepageActivity.class);
        Log.d("PushReceiver BUILDER",""+tab);
        intent.putExtra(HomepageActivity.START_TAB, tab);
        intent.setAction("com.mirotra.qzuser.action.SHOW_TERMINALIACTIVITY");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return contentIntent;
    }

}
