package com.mirotra.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.SettingManager;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Coupons, my QZP, invite, about, settings, feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

	private static Activity open(Class<? extends Activity> screen) {
		// The intent names the screen explicitly, as AppHost.start requires.
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void couponsRowListsTheUsersCoupons() {
		AppHost.login("13800000000");
		Activity coupons = AppHost.start(new Intent(RuntimeEnvironment.getApplication(),
				ProfileCouponActivity.class).putExtra("access_from", 1));
		final ListView list = (ListView) coupons.findViewById(R.id.profile_coupon_list);
		// The list starts empty, so the test waits for the first rows before checking the exact
		// count.
		AppHost.idleUntil(() -> list.getAdapter().getCount() > 0, 5000);

		assertEquals(3, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.profile_coupon_item_name);
		assertEquals("注册礼券", name.getText().toString());
	}

	@Test
	public void myQzpShowsTheServersPageForTheUser() {
		AppHost.login("13800000000");
		Activity qzp = open(ProfileQZPActivity.class);
		final WebView web = (WebView) qzp.findViewById(R.id.profile_web_view);
		AppHost.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);

		// The page is the server's H5 page, with the user's id as a query parameter; the id is 7
		// for this account.
		assertEquals(AppHost.server().baseUrl() + "/h5/qzp?user=7", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void inviteShowsTheServersContent() {
		AppHost.login("13800000000");
		final Activity invite = open(ProfileInviteActivity.class);
		AppHost.idleUntil(() -> text(invite, R.id.profile_invite_title_text).length() > 0, 5000);

		assertEquals("邀请有奖", text(invite, R.id.profile_invite_title_text));
		assertTrue(text(invite, R.id.profile_invite_content_text).startsWith("邀请好友注册"));
		assertEquals(AppHost.server().baseUrl() + "/h5/invite?user=7", text(invite, R.id.profile_invite_url_text));
	}

	@Test
	public void aboutShowsAppNameAndVersion() {
		// No login is needed here, only the server address.
		AppHost.server();
		Activity about = open(AboutActivity.class);

		assertEquals(about.getString(R.string.app_name), text(about, R.id.profile_about_name));
		// The check only needs 1.0 somewhere in the version text, not an exact match.
		assertTrue(text(about, R.id.profile_about_version).contains("1.0"));
	}

	@Test
	public void settingsFromMeTabOpensEditProfileAndFeedback() {
		AppHost.login("13800000000");
		SettingManager.getInstance().setFirstUsageP1(true);
		// START_TAB 2 opens the home screen on its third tab, whose right title button opens
		// settings.
		Activity home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class)
				.putExtra(HomepageActivity.START_TAB, 2));
		home.findViewById(R.id.title_bar_right).performClick();
		Activity settings = AppHost.follow(home, 2000);
		assertTrue(settings instanceof SettingActivity);

		// The rows' intents are only inspected, not started.
		settings.findViewById(R.id.profile_setting_edit_row).performClick();
		assertEquals(EditProfileActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.profile_setting_feedback_row).performClick();
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentAndClosesWithSuccess() {
		AppHost.login("13800000000");
		final Activity feedback = open(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.setting_feedback_editText)).setText("拍得很好");
		((EditText) feedback.findViewById(R.id.set_qq_mail)).setText("12345");
		feedback.findViewById(R.id.title_bar_right).performClick();
		// Finishing is the sign that the submission's reply has arrived; the toast is checked
		// after it.
		AppHost.idleUntil(() -> feedback.isFinishing(), 5000);

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		AppHost.server();
		Activity feedback = open(FeedbackActivity.class);
		feedback.findViewById(R.id.title_bar_right).performClick();
		// Lets real time pass so that a posted toast is shown before it is read.
		AppHost.pass(300);

		// This toast has a custom view, so its text is read through the view's message field.
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertEquals("请填写反馈信息", message.getText().toString());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void faqRowOpensTheWebPage() {
		AppHost.server();
		Activity feedback = open(FeedbackActivity.class);
		feedback.findViewById(R.id.freq_question_layout).performClick();
		// The FAQ row starts a web screen, and following it builds that screen so its WebView can
		// be inspected.
		Activity web = AppHost.follow(feedback, 2000);

		assertTrue(web instanceof WebBrowerActivity);
		WebView page = (WebView) web.findViewById(R.id.profile_web_view);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/faq.html"));
	}
}
