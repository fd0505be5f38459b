/*
 * Drives HomepageActivity through its first-run overlay, tabs, back-to-quit, city picker, hotline
 * dialog, recommendation cards and profile tab. homeController builds a fresh activity for each
 * check, after AppHost.server() sets the server address. Screens that home starts are either
 * inspected through the next started intent or built with AppHost.follow, and their results come
 * back through returnResult. Card checks first wait in cards until the server's list has arrived,
 * then use card to find a card among the pager's attached pages.
 */
package com.mirotra.qzuser.modules.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirotra.android.chat.activity.ChatActivity;
import com.mirotra.android.core.ui.activity.AboutActivity;
import com.mirotra.android.core.ui.activity.LoginActivity;
import com.mirotra.android.core.ui.activity.ProfileCouponActivity;
import com.mirotra.android.core.ui.activity.ProfileInviteActivity;
import com.mirotra.android.core.ui.activity.ProfileQZPActivity;
import com.mirotra.android.core.ui.activity.SettingActivity;
import com.mirotra.android.core.ui.activity.TerminalActivity;
import com.mirotra.android.core.ui.view.TitleBar;
import com.mirotra.android.core.ui.view.dialogs.ThemeDialog;
import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.modules.order.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** First-run overlay, home tabs, pick city, hotline, recommendations, profile tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void firstFocusShowsTwoPageOverlayOnce() {
		// Window focus, not setup, is what shows the guide.
		ActivityController<HomepageActivity> home = homeController().windowFocusChanged(true);
		PopupWindow overlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = overlay.getContentView();
		assertTrue(overlay.isShowing());
		assertEquals(View.VISIBLE, content.findViewById(R.id.guide_layout_1).getVisibility());

		// The first tap moves from guide page 1 to page 2, and the second closes the overlay.
		content.performClick();
		assertEquals(View.GONE, content.findViewById(R.id.guide_layout_1).getVisibility());
		assertEquals(View.VISIBLE, content.findViewById(R.id.guide_layout_2).getVisibility());
		content.performClick();
		assertFalse(overlay.isShowing());

		// Refocusing the same activity and focusing a new one show no new popup: the latest popup
		// is still the first overlay, so the once-only state outlives the activity.
		home.windowFocusChanged(false).windowFocusChanged(true);
		homeController().windowFocusChanged(true);
		assertSame(overlay, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void tabsSetTitleOrdersAskLoginBackTwiceQuits() {
		HomepageActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_pager);
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.home_indicator);
		assertEquals(3, tabs.getChildCount());
		assertEquals("北京", text(home, R.id.title_bar_left));

		// Tab 2 is the profile tab, and the pager moves once the click's posted work has run.
		tabs.getChildAt(2).performClick();
		AppHost.pass(50);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("我", text(home, R.id.title_bar_center));
		assertEquals("设置", text(home, R.id.title_bar_right));
		assertEquals(View.GONE, home.findViewById(R.id.title_bar_left).getVisibility());

		// The orders tab needs a login, so a logged-out user is sent to LoginActivity.
		tabs.getChildAt(1).performClick();
		AppHost.pass(50);
		assertEquals("我的订单", text(home, R.id.title_bar_center));
		LoginActivity login = AppHost.follow(home, 2000);
		login.findViewById(R.id.cancel_login).performClick();
		returnResult(login, home);
		// Cancelling the login puts the pager back on the first tab.
		assertEquals(0, pager.getCurrentItem());

		home.onBackPressed();
		// Idling lets the first press's toast show.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		assertEquals(home.getString(R.string.double_click_to_quit), ShadowToast.getTextOfLatestToast());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void backPressesMoreThanThreeSecondsApartDoNotQuit() {
		HomepageActivity home = home();
		home.onBackPressed();
		// A gap of three seconds on the looper clock between presses is already too long for the
		// second press to quit.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		home.onBackPressed();
		assertFalse(home.isFinishing());
	}

	@Test
	public void pickedCityTitlesHomeAndReloadsItsCards() {
		HomepageActivity home = home();
		ViewPager cards = cards(home, 4);
		// Kept to detect the reload, since a new city gives the pager a new adapter.
		PagerAdapter shown = cards.getAdapter();
		home.findViewById(R.id.title_bar_left).performClick();
		Activity picker = AppHost.follow(home, 2000);
		assertTrue(picker instanceof TerminalActivity);

		ListView list = (ListView) picker.findViewById(R.id.listview_location);
		// Header views come first in the list, so this position is the second city row.
		int wuhan = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getChildAt(wuhan), wuhan, wuhan);
		assertTrue(picker.isFinishing());
		returnResult(picker, home);
		assertEquals("武汉", text(home, R.id.title_bar_left));
		AppHost.idleUntil(() -> cards.getAdapter() != shown, 5000);
		// Page 2 is brought on screen because card only searches the pager's attached pages.
		cards.setCurrentItem(2);
		AppHost.pass(50);
		View family = card(cards, "亲子全家福");
		assertEquals("东湖影像", ((TextView) family.findViewById(R.id.zhubanfang)).getText().toString());
	}

	@Test
	public void cityPickerTitleBarEmptiesWithoutHelper() {
		HomepageActivity home = home();
		home.findViewById(R.id.title_bar_left).performClick();
		TitleBar bar = (TitleBar) AppHost.follow(home, 2000).findViewById(R.id.title_bar);
		// The picker's bar has one left view while its listener is set, and clearing the listener
		// empties all three containers.
		assertEquals(1, bar.getLeftContainer().getChildCount());
		bar.setTitleBarListener(null);
		assertEquals(0, bar.getLeftContainer().getChildCount() + bar.getMiddleContainer().getChildCount()
				+ bar.getRightContainer().getChildCount());
	}

	@Test
	public void hotlineDialogDialsTheNumber() {
		HomepageActivity home = home();
		home.findViewById(R.id.title_bar_right).performClick();
		ThemeDialog dialog = (ThemeDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString()
				.contains("400-555-0100"));
		AppHost.clickDialogButton(R.id.dialog_confirm);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI holds the displayed number without its dashes.
		assertEquals("tel:4005550100", dial.getDataString());
		// Confirming also closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cardsOpenTheirServiceOrSayComingSoon() {
		HomepageActivity home = home();
		ViewPager cards = cards(home, 4);
		View first = card(cards, "毕业季小团体写真");
		assertEquals("校园摄影社", ((TextView) first.findViewById(R.id.zhubanfang)).getText().toString());
		assertEquals("320元/人起", ((TextView) first.findViewById(R.id.txt_price)).getText().toString());
		first.performClick();
		Intent order = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		// The card passes its service id to the order screen.
		assertEquals(100, order.getIntExtra("service_id", 0));

		// The fourth card only shows a toast and starts nothing.
		cards.setCurrentItem(3);
		AppHost.pass(50);
		card(cards, "婚纱旅拍").performClick();
		AppHost.pass(50);
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		// Null means no activity was started after the one taken off the list above.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void cardsLoadingDialogClosesWhenOffline() {
		// Set before home() so that the cards request fails from the start.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home();
		// The loading dialog shown for the cards must be closed once the request fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void profileTabShowsLoginPromptOrUserAndOpensEachRow() {
		HomepageActivity home = home();
		((ViewGroup) home.findViewById(R.id.home_indicator)).getChildAt(2).performClick();
		AppHost.pass(50);
		// Logged out, the profile tab shows a login prompt, and the portrait opens LoginActivity.
		assertEquals("立即登录发现更多精彩", text(home, R.id.name_textview));
		home.findViewById(R.id.ivPortrait).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(home));

		AppHost.login("13800000000");
		// A new home screen is built after the login so that the tab reads the signed-in user.
		home = home();
		((ViewGroup) home.findViewById(R.id.home_indicator)).getChildAt(2).performClick();
		AppHost.pass(50);
		assertEquals("小雨", text(home, R.id.name_textview));
		int[] rows = { R.id.profile_settings, R.id.profile_coupon, R.id.profile_my_qzp, R.id.profile_invite_view,
				R.id.profile_feedback, R.id.profile_update };
		Class<?>[] screens = { SettingActivity.class, ProfileCouponActivity.class, ProfileQZPActivity.class,
				ProfileInviteActivity.class, ChatActivity.class, AboutActivity.class };
		// Rows and screens pair by index: the feedback row opens the chat screen and the update
		// row opens About.
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			AppHost.pass(20);
			assertEquals(screens[i].getName(), nextStarted(home));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** HomepageActivity as WelcomeScreen and the guide start it. */
	private static ActivityController<HomepageActivity> homeController() {
		// Sets the server address before the activity is built.
		AppHost.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class);
		ActivityController<HomepageActivity> c = Robolectric.buildActivity(HomepageActivity.class, intent).setup();
		// Lets the startup's posted and delayed work run.
		AppHost.pass(50);
		return c;
	}

	private static HomepageActivity home() {
		return homeController().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String nextStarted(Activity activity) {
		// Takes the intent off the started list, and throws if nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Hands the finished activity's result back to the one that started it, as Android would. */
	private static void returnResult(Activity from, Activity to) {
		// The finished activity's own intent is passed as the request intent.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		AppHost.pass(50);
	}

	/** The recommendation pager, once the server's cards are in. */
	private static ViewPager cards(Activity home, int count) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Waits until the adapter holds exactly count cards, not just any.
		AppHost.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count, 5000);
		return pager;
	}

	/** The card on screen (current page or a neighbour) with that service name, or null. */
	private static View card(ViewPager pager, String name) {
		// Only pages the pager has attached are searched, so a far page must be made current
		// first.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (name.equals(((TextView) child.findViewById(R.id.huodong_name)).getText().toString())) {
				return child;
			}
		}
		return null;
	}
}
