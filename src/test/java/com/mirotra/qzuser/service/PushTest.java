/*
 * Feeds push messages through the app's push service and checks what it posts. PushAgent.deliver
 * turns a message body into an Intent, run() hands that Intent to IntentPushService, and
 * notifications() reads every notification from the shadow NotificationManager. tap() sends a
 * notification's content intent and starts the activity it asked for through AppHost.start, so
 * each test sees the screen a user would reach. HomepageActivity is started before any message is
 * delivered.
 */
package com.mirotra.qzuser.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.mirotra.android.core.ui.activity.NotificationWebActivity;
import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push message: IntentPushService posts a notification whose tap opens the pushed screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void linkPushNotifiesAndTapOpensThePage() throws Exception {
		// A "link" message carries a title, a text and a pushUrl for the page.
		Notification n = push("{\"msg_id\":\"m1\",\"display_type\":\"custom\",\"body\":{},\"extra\":{"
				+ "\"pushType\":\"link\",\"pushTitle\":\"春季特惠\",\"pushContent\":\"毕业照八折\","
				+ "\"pushUrl\":\"http://127.0.0.1/spring\"}}");
		assertEquals("春季特惠", shadowOf(n).getContentTitle().toString());
		assertEquals("毕业照八折", shadowOf(n).getContentText().toString());

		Activity web = tap(n);
		assertTrue(web instanceof NotificationWebActivity);
		// The web screen must have loaded exactly the pushed URL.
		assertEquals("http://127.0.0.1/spring",
				shadowOf((WebView) web.findViewById(R.id.profile_web_view)).getLastLoadedUrl());
	}

	@Test
	public void jumpPushTapOpensHomeOnItsTab() throws Exception {
		// A "user" message has no URL; tapping it opens the home screen.
		Notification n = push("{\"body\":{},\"extra\":{\"pushType\":\"user\",\"pushTitle\":\"T\",\"pushContent\":\"C\"}}");
		Activity home = tap(n);
		assertTrue(home instanceof HomepageActivity);
		// Type "user" leads to the tab at index 2.
		assertEquals(2, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
	}

	@Test
	public void malformedOrUnknownPushPostsNothing() {
		startHome();
		// A null body, text that is not JSON, a link message without pushContent and pushUrl, and
		// the unknown pushType "Home" must all post nothing. deliver must still return an intent
		// for each of them, as run() asserts.
		for (String body : new String[] { null, "not json", "{\"extra\":{\"pushType\":\"link\",\"pushTitle\":\"T\"}}",
				"{\"extra\":{\"pushType\":\"Home\",\"pushTitle\":\"T\",\"pushContent\":\"C\"}}" }) {
			run(PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(body));
		}
		assertEquals(0, notifications().size());
	}

	/** The app as started (which registers the push service), then a message from the push stand-in. */
	private static Notification push(String json) {
		startHome();
		run(PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(json));
		List<Notification> all = notifications();
		// Exactly one notification, so one message never posts twice.
		assertEquals(1, all.size());
		return all.get(0);
	}

	private static void startHome() {
		AppHost.server();
		Robolectric.buildActivity(HomepageActivity.class).setup();
	}

	private static void run(Intent delivered) {
		assertNotNull(delivered);
		// create() does not handle the intent, so onHandleIntent is called directly on the test
		// thread.
		Robolectric.buildService(IntentPushService.class, delivered).create().get().onHandleIntent(delivered);
	}

	private static Activity tap(Notification n) throws Exception {
		// The list is cleared first, so the activity read below is the one the tap started.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		n.contentIntent.send();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		return AppHost.start(next);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
