/*
 * Receives each push delivery, logs its body and passes it to MessageManager. Any exception from
 * processing is logged and caught, so one bad message does not escape onMessage.
 */
package com.mirotra.qzuser.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirotra.qzuser.push.MessageManager;
import com.umeng.message.UmengBaseIntentService;

/**
 * 推送消息服务: the push SDK starts it with each pushed message (JSON in the "body" extra), and
 * MessageManager turns the message into a notification.
 */
public class IntentPushService extends UmengBaseIntentService {
	private static final String TAG = IntentPushService.class.getSimpleName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Null when the intent has no body extra. It is passed on as it is.
		String message = intent.getStringExtra(MESSAGE_BODY);
		Log.d(TAG, "message=" + message);
		// A malformed message, or one missing a key its type needs, posts nothing.
		try {
			MessageManager.getInstance().ProcessPushMessage(message);
		} catch (Exception e) {
			// The message text is logged with the exception, so the failing payload shows up in
			// the log.
			Log.e(TAG, "bad push message: " + message, e);
		}
	}
}
