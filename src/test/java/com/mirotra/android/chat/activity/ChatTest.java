/*
 * Robolectric tests of the chat entry points. Each test starts HomepageActivity on a given tab,
 * clicks through to ChatActivity and checks three things: whom the chat targets, which IM user
 * EMChatManager is logged in as, and what notifications incoming messages raise. Logging in,
 * waiting and following the activity a click starts all go through AppHost. The private helpers
 * find a fragment's view, read the title bar and reach the shadow notification manager.
 */
package com.mirotra.android.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mirotra.android.core.ui.activity.LoginActivity;
import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;
import com.mirotra.qzuser.modules.homepage.OrderFragment;
import com.mirotra.qzuser.modules.homepage.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

/** Contact photographer, customer service chat, incoming chat message. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * The IM account both customer-service tests expect as the chat target.
	 */
	private static final String SERVICE_ACCOUNT = "insight_online_camer_19";

	// Each login uses a phone of its own where any user will do: AppHost.login may read a code
	// already used by an earlier login of the same phone in this JVM.

	/** A chat screen left open by an earlier test (Robolectric never destroys it) would take its messages. */
	@Before
	public void noChatOpen() {
		// The field is static and survives between tests in the same JVM, so it is cleared before
		// each one.
		ChatActivity.activityInstance = null;
	}

	@Test
	public void orderRowContactOpensChatWithItsPhotographer() {
		AppHost.login("13800000000");
		// Start tab 1 shows OrderFragment, which the lookup below needs.
		HomepageActivity home = home(1);
		final ListView list = (ListView) fragment(home, OrderFragment.class).getView()
				.findViewById(R.id.list_grapher);
		// A one-element array lets the anonymous Callable record the row. It holds -1 until a row
		// matches, and the last matching row wins.
		final int[] row = { -1 };
		// Polls until the order list has loaded the row for order 10003. The second argument
		// bounds how long this waits.
		AppHost.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Orderr o = (Orderr) list.getAdapter().getItem(i);
					if (o != null && "10003".equals(o.getOrder_id())) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		}, 5000);
		// The row view is built from the adapter rather than taken from the ListView's children.
		View rowView = list.getAdapter().getView(row[0], null, list);
		TextView contact = (TextView) rowView.findViewById(R.id.confirm_layout);
		// The row must show the contact-photographer label before it is clicked.
		assertEquals("联系摄影师", contact.getText().toString());
		contact.performClick();

		// Takes the activity that the click started from home.
		ChatActivity chat = AppHost.follow(home, 5000);
		assertEquals("camer_1", chat.getToChatUsername());
		assertEquals("林摄影", title(chat));
		// Checks that the opened chat registers itself as the static activityInstance.
		assertTrue(ChatActivity.activityInstance == chat);
	}

	@Test
	public void serviceRowLoggedOutGetsGuestChatNameThenOpensServiceChat() {
		// There is no login here, so the click runs on the logged-out path.
		AppHost.server();
		HomepageActivity home = home(2);
		fragment(home, ProfileFragment.class).getView().findViewById(R.id.profile_feedback).performClick();

		ChatActivity chat = AppHost.follow(home, 5000);
		assertEquals(SERVICE_ACCOUNT, chat.getToChatUsername());
		assertEquals("在线客服", title(chat));
		// Opening customer service logged out must create a guest IM name and log EMChatManager in
		// with it, while the app's own login state stays false.
		String guest = UserInfo.getInstance().getImName();
		assertTrue(guest, guest.startsWith("guest_"));
		assertEquals(guest, EMChatManager.getInstance().getCurrentUser());
		assertTrue(!UserInfo.getInstance().isLogin());
	}

	@Test
	public void serviceRowLoggedInOpensServiceChatWithTheUsersAccount() {
		AppHost.login("13600000231");
		// Saved before the click, so the checks below show that the click kept the same IM
		// account.
		String me = EMChatManager.getInstance().getCurrentUser();
		HomepageActivity home = home(2);
		fragment(home, ProfileFragment.class).getView().findViewById(R.id.profile_feedback).performClick();

		ChatActivity chat = AppHost.follow(home, 1000);
		assertEquals(SERVICE_ACCOUNT, chat.getToChatUsername());
		assertEquals(me, EMChatManager.getInstance().getCurrentUser());
		assertEquals(UserInfo.getInstance().getImName(), me);
	}

	@Test
	public void incomingMessageAfterLoginInTheRunningAppRaisesNotification() {
		AppHost.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class);
		intent.putExtra(HomepageActivity.START_TAB, 2);
		// Built through a controller so that the test can pause, stop and restart the home screen
		// around the login.
		ActivityController<HomepageActivity> controller = Robolectric.buildActivity(HomepageActivity.class, intent)
				.setup();
		HomepageActivity home = controller.get();
		home.findViewById(R.id.ivPortrait).performClick();
		LoginActivity login = AppHost.follow(home, 2000);
		// Home goes to the background while LoginActivity is in front, and comes back once the
		// login has finished.
		controller.pause().stop();
		AppHost.login(login, "13600000232");
		controller.restart().resume();

		EMChatManager.getInstance().receiveMessage("camer_1", "明天几点见？");
		// Gives the message delivery time to post its notification before the manager is read.
		AppHost.pass(50);
		List<Notification> all = notifications().getAllNotifications();
		assertEquals(1, all.size());
		// The expected text counts one sender and one message.
		assertEquals("1个摄影师，发来了1条消息", shadowOf(all.get(0)).getContentText().toString());
		// The notification uses the launcher icon as its small icon.
		assertEquals(R.drawable.ic_launcher, all.get(0).getSmallIcon().getResId());

		EMChatManager.getInstance().receiveMessage("camer_2", "照片修好了");
		AppHost.pass(50);
		all = notifications().getAllNotifications();
		// A second sender updates the same single notification, so entry 0 now counts two senders
		// and two messages.
		assertEquals("2个摄影师，发来了2条消息", shadowOf(all.get(0)).getContentText().toString());
	}

	@Test
	public void openChatShowsItsMessagesAndOtherConversationsNotify() {
		AppHost.login("13600000233");
		HomepageActivity home = home(0);
		// Opens ChatActivity directly with the peer id and title extras instead of clicking
		// through.
		Intent intent = new Intent(home, ChatActivity.class);
		intent.putExtra("userId", "camer_2");
		intent.putExtra("titleName", "陈光影");
		ChatActivity chat = (ChatActivity) AppHost.start(intent);
		ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);

		EMChatManager.getInstance().receiveMessage("camer_2", "照片修好了");
		AppHost.pass(50);
		// A message for the open conversation goes into its list and leaves no notification and no
		// unread count.
		assertEquals(1, messages.getAdapter().getCount());
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals("照片修好了", ((TextView) row.findViewById(R.id.chat_item_text)).getText().toString());
		assertEquals(0, notifications().getAllNotifications().size());
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

		// A message from another peer adds no row to the open list and raises a notification.
		EMChatManager.getInstance().receiveMessage("camer_1", "在吗");
		AppHost.pass(50);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(1, notifications().getAllNotifications().size());
	}

	private static HomepageActivity home(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class);
		// The START_TAB extra picks the page the home pager opens on.
		intent.putExtra(HomepageActivity.START_TAB, tab);
		return (HomepageActivity) AppHost.start(intent);
	}

	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Returns the first attached fragment of the type. It asserts the fragment has a view
		// because callers look up children in it, and it throws AssertionError when no such
		// fragment exists.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				assertNotNull(f.getView());
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String title(Activity activity) {
		// Reads the text of the title bar's centre view.
		return ((TextView) activity.findViewById(R.id.title_bar_center)).getText().toString();
	}

	private static org.robolectric.shadows.ShadowNotificationManager notifications() {
		// Shadow of the application's NotificationManager, so tests can list what was posted.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
