/*
 * Exercises PaymentActivity on orders created directly through ServiceProvider for service 100 and
 * photographer 1: receiver details, coupons, deposit and tail payments, delivery, comments,
 * cancellation and leaving a new order. Each test logs in before it runs, and WXPayEntryActivity's
 * pay flag is turned off after it, so a test that allows payment does not pass that on. Some tests
 * move an order forward on the server with setOrderStatus or update_order_status before opening
 * it, so the screen opens at that stage. handBack passes results between screens, and fetch reads
 * the server's copy of the order through call.
 */
package com.mirotra.qzuser.modules.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.ProfileCouponActivity;
import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.data.model.Coupon;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;
import com.mirotra.qzuser.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * PaymentActivity and the screens it opens, on fresh orders of user 13800000000 that the
 * server made as GrapherActivity asks for them (service 100, photographer 1).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private static final int SERVICE = 100;
	private static final int GRAPHER = 1;

	@Before
	public void setUp() {
		AppHost.login("13800000000");
	}

	@After
	public void resetPayment() {
		WXPayEntryActivity.setPayForTest(false);
	}

	@Test
	public void receiverInfoIsSavedOnTheOrderAndShown() {
		Orderr order = newOrder();
		Activity payment = open(order, true);
		// date_num is in yyyyMMdd form. The content shows the month with %d and the day with %02d,
		// so month 5, day 7 appears as 5 and 07.
		LocalDate day = LocalDate.parse(order.getDate_num(), DateTimeFormatter.BASIC_ISO_DATE);
		assertTrue(text(payment, R.id.content).contains(String.format("拍摄日期：%d年%d月%02d日",
				day.getYear(), day.getMonthValue(), day.getDayOfMonth())));
		payment.findViewById(R.id.name_text).performClick();
		Activity receive = AppHost.follow(payment, 2000);
		((EditText) receive.findViewById(R.id.receive_name)).setText("王五");
		((EditText) receive.findViewById(R.id.receive_phone)).setText("13700000001");
		((EditText) receive.findViewById(R.id.receive_address)).setText("海淀区学院路1号");
		receive.findViewById(R.id.title_bar_right).performClick();
		// handBack waits for the receiver screen to finish and delivers its result, so the labels
		// below already show the new values.
		handBack(payment, receive);

		assertEquals("收件人：王五", text(payment, R.id.name_text));
		assertEquals("联系电话：13700000001", text(payment, R.id.phone_text));
		assertEquals("收件地址：海淀区学院路1号", text(payment, R.id.address_text));
		// Reading the order from the server shows the details were saved there and not only
		// displayed.
		Orderr saved = fetch(order);
		assertEquals("王五", saved.getOwner_name());
		assertEquals("海淀区学院路1号", saved.getOwner_address());
	}

	@Test
	public void receiverInfoNeedsAllThreeFields() {
		Activity payment = open(newOrder(), true);
		payment.findViewById(R.id.name_text).performClick();
		Activity receive = AppHost.follow(payment, 2000);
		((EditText) receive.findViewById(R.id.receive_address)).setText("");
		receive.findViewById(R.id.title_bar_right).performClick();
		// The pass gives any finish time to happen before isFinishing is checked.
		AppHost.pass(300);
		assertFalse(receive.isFinishing());
	}

	@Test
	public void chosenCouponIsPutOnTheOrderAndLowersThePrice() {
		Orderr order = newOrder();
		Activity payment = open(order, true);
		// 320 is the price newOrder passes to add_new_order. Coupon 1 brings it to 270, a drop of
		// 50.
		assertTrue(text(payment, R.id.cost).contains("320元"));
		payment.findViewById(R.id.coupon_container).performClick();
		ProfileCouponActivity coupons = AppHost.follow(payment, 2000);
		final ListView list = (ListView) coupons.findViewById(R.id.profile_coupon_list);
		AppHost.idleUntil(() -> list.getAdapter().getCount() > 0, 5000);

		tapCoupon(list, 2); // used already: refused, the picker stays
		assertFalse(coupons.isFinishing());
		tapCoupon(list, 1);
		handBack(payment, coupons);
		AppHost.idleUntil(() -> text(payment, R.id.cost).contains("270元"), 5000);

		assertEquals("50元优惠券", text(payment, R.id.coupon));
		// The server's copy of the order must now carry coupon id 1.
		assertEquals(1, fetch(order).getCoupon_id());
	}

	@Test
	public void depositIsUnpaidByDefaultAndPaidWhenThePaymentGoesThrough() {
		Orderr order = newOrder();
		Activity payment = open(order, true);
		View pay = payment.findViewById(R.id.btn_pay);
		// The deposit is 30% of 320, which gives 96.
		assertEquals("需付定金：96元（30%）", text(payment, R.id.tip_pay_top));

		// With the pay flag off, the started payment screen finishes without paying. The button
		// stays clickable and the server status stays 40.
		pay.performClick();
		handBack(payment, AppHost.follow(payment, 5000));
		assertTrue(pay.isClickable());
		assertEquals(40, fetch(order).getOrder_status());

		WXPayEntryActivity.setPayForTest(true);
		pay.performClick();
		handBack(payment, AppHost.follow(payment, 5000));
		// btn_tail being shown marks the deposit as paid on screen. The server status is then 70,
		// and a dialog with the greeting text is showing.
		AppHost.idleUntil(() -> payment.findViewById(R.id.btn_tail).isShown(), 5000);
		assertEquals(70, fetch(order).getOrder_status());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString()
				.contains("快向你的摄影师打个招呼"));
	}

	@Test
	public void tailPaymentPaysTheRest() {
		Orderr order = newOrder();
		payDeposit(order);
		Activity payment = open(order, false);
		AppHost.idleUntil(() -> payment.findViewById(R.id.btn_tail).isShown(), 5000);
		payment.findViewById(R.id.btn_tail).performClick();
		// The tail button asks for confirmation first, and only after the confirm button does the
		// top tip show the remaining amount.
		AppHost.clickDialogButton(R.id.dialog_confirm);
		// The rest is 320 − 96 = 224.
		assertEquals("尾款：224元", text(payment, R.id.tip_pay_top));

		WXPayEntryActivity.setPayForTest(true);
		payment.findViewById(R.id.btn_pay).performClick();
		handBack(payment, AppHost.follow(payment, 5000));
		AppHost.idleUntil(() -> payment.findViewById(R.id.btn_delivery).isShown(), 5000);
		// After the tail payment the delivery button is shown and the server holds status 140.
		assertEquals(140, fetch(order).getOrder_status());
	}

	@Test
	public void confirmingDeliveryMovesTheOrderTo190() {
		Orderr order = newOrder();
		// Setting status 100 on the server opens the screen with its delivery button shown.
		AppHost.server().setOrderStatus(Long.parseLong(order.getOrder_id()), 100);
		Activity payment = open(order, false);
		AppHost.idleUntil(() -> payment.findViewById(R.id.btn_delivery).isShown(), 5000);
		payment.findViewById(R.id.btn_delivery).performClick();
		AppHost.idleUntil(() -> payment.findViewById(R.id.btn_appraise).isShown(), 5000);
		assertEquals(190, fetch(order).getOrder_status());
	}

	@Test
	public void commentIsStoredAndEndsTheOrder() {
		Orderr order = newOrder();
		AppHost.server().setOrderStatus(Long.parseLong(order.getOrder_id()), 100);
		// The order goes to 100 and then 190, which opens the screen with the appraise button.
		call(r -> ServiceProvider.update_order_status(order.getOrder_id(), 190, r));
		Activity payment = open(order, false);
		AppHost.idleUntil(() -> payment.findViewById(R.id.btn_appraise).isShown(), 5000);
		payment.findViewById(R.id.btn_appraise).performClick();
		Activity comment = AppHost.follow(payment, 2000);

		comment.findViewById(R.id.btn_commit).performClick(); // no text: refused
		AppHost.pass(300);
		assertFalse(comment.isFinishing());
		((RatingBar) comment.findViewById(R.id.grapher_rate)).setRating(4);
		((EditText) comment.findViewById(R.id.comment)).setText("很专业，照片很好看");
		comment.findViewById(R.id.btn_commit).performClick();
		handBack(payment, comment);
		AppHost.idleUntil(() -> payment.getString(R.string.payment_tips_commented)
				.equals(text(payment, R.id.tips)), 5000);

		// A stored comment ends the order at 220 and shows up in the photographer's info reply.
		assertEquals(220, fetch(order).getOrder_status());
		JsonObject grapher = call(r -> ServiceProvider.get_grapher_info(GRAPHER, false,
				System.currentTimeMillis(), 0, 10, r));
		assertTrue(grapher.toJsonString().contains("很专业，照片很好看"));
	}

	@Test
	public void cancelShowsTheServerTextAndCancelsOnConfirm() {
		Orderr order = newOrder();
		payDeposit(order);
		Activity payment = open(order, false);
		TextView right = (TextView) payment.findViewById(R.id.title_bar_right);
		AppHost.idleUntil(() -> right.isShown(), 5000);
		assertEquals("申请退单", right.getText().toString());
		right.performClick();
		// getLatestDialog is null until a dialog has been shown, so it is null-checked inside the
		// wait.
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 5000);
		// The confirmation text names the 96 deposit that cancelling will keep.
		assertEquals("退单将扣除定金96元，确定退单吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

		AppHost.clickDialogButton(R.id.dialog_confirm);
		AppHost.idleUntil(() -> payment.getString(R.string.payment_tips_canceled)
				.equals(text(payment, R.id.tips)), 5000);
		assertFalse(right.isShown());
		assertFalse(payment.findViewById(R.id.bottom_othr).isShown());
		// After the confirmed cancel the server status is 1, and the cancel button and bottom bar
		// are hidden.
		assertEquals(1, fetch(order).getOrder_status());
	}

	@Test
	public void leavingANewOrderGoesToTheOrdersTab() {
		// The home activity is built first so it already exists when payment's intent is handed to
		// it through newIntent.
		ActivityController<HomepageActivity> home = Robolectric.buildActivity(HomepageActivity.class).setup();
		Activity payment = open(newOrder(), true);
		payment.findViewById(R.id.title_bar_left).performClick();
		AppHost.clickDialogButton(R.id.dialog_confirm); // "已保存至我的订单" reminder
		Intent next = shadowOf(payment).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(payment.isFinishing());

		home.newIntent(next); // singleTask: the home screen below gets the intent
		shadowOf(Looper.getMainLooper()).idle();
		// Pager index 1 is the tab the leave-order intent must select.
		assertEquals(1, ((ViewPager) home.get().findViewById(R.id.home_pager)).getCurrentItem());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens PaymentActivity as the app does and waits for its first fetch of the order. */
	private static Activity open(Orderr order, boolean isNew) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("order_new", isNew);
		Activity payment = AppHost.start(intent);
		// A fixed pass, not a condition wait, gives the order fetch time to answer before callers
		// read the screen.
		AppHost.pass(300);
		return payment;
	}

	/** Hands the finished screen's result to the one that started it for a result, as Android does. */
	static void handBack(Activity caller, Activity started) {
		// The result is delivered only once the started screen is finishing. Idling the main
		// looper afterwards runs the caller's reaction before the test goes on.
		AppHost.idleUntil(started::isFinishing, 5000);
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapCoupon(ListView list, int couponId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Coupon) list.getAdapter().getItem(i)).getCouponId() == couponId) {
				// The loop doesn't stop at a match, so every row with that coupon id gets clicked.
				// The coupon id is also passed as the item id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, couponId);
			}
		}
		// Idling lets the picker's reaction to the click run before callers check whether it is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A new order (status 40) on the photographer's first free day, made as GrapherActivity makes it. */
	static Orderr newOrder() {
		// The calendar is queried from today in yyyyMMdd up to a fixed far end date, and the first
		// entry of dateNumList becomes the order's date.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		JsonObject days = call(r -> ServiceProvider.get_service_calendar(SERVICE, GRAPHER, today, "20991231", r));
		String date = days.getJsonArray("dateNumList").get(0).toJsonString();
		// The order is made logged in as the current UserInfo user, with price 320 and place text,
		// as the booking screens would send them.
		JsonObject reply = call(r -> ServiceProvider.add_new_order(GRAPHER, SERVICE, 320f, null, null,
				UserInfo.getInstance().getUserName(), UserInfo.getInstance().getUserPhone(), "",
				"北京大学", null, date, r));
		return Orderr.parse(reply.getJsonObject("order"), null);
	}

	/** The order as the server holds it now. */
	static Orderr fetch(Orderr order) {
		return Orderr.parse(call(r -> ServiceProvider.get_one_order(order.getOrder_id(), r))
				.getJsonObject("order"), null);
	}

	/** Pays the deposit through the payment stand-in, as the pay button does (status 40 to 70). */
	private static void payDeposit(Orderr order) {
		AtomicReference<JsonValue> charge = new AtomicReference<JsonValue>();
		// pay_order's reply is passed on as the CHARGE extra of WXPayEntryActivity. The pay flag
		// is on only while that screen runs.
		ServiceProvider.pay_order(order.getOrder_id(), "alipay", (req, obj) -> charge.set(obj));
		AppHost.idleUntil(() -> charge.get() != null, 5000);
		Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
				WXPayEntryActivity.class));
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge.get().getOriginString());
		WXPayEntryActivity.setPayForTest(true);
		Activity pay = AppHost.start(intent);
		AppHost.idleUntil(pay::isFinishing, 5000);
		WXPayEntryActivity.setPayForTest(false);
		// Paying the deposit moves the server status from 40 to 70.
		assertEquals(70, fetch(order).getOrder_status());
	}

	/** Runs one ServiceProvider request and returns its "respones" (failing on an error reply). */
	static JsonObject call(Consumer<INetResponse> request) {
		AtomicReference<JsonValue> reply = new AtomicReference<JsonValue>();
		// The callback stores whatever reply arrives, and the wait ends as soon as it is non-null.
		request.accept((req, obj) -> reply.set(obj));
		AppHost.idleUntil(() -> reply.get() != null, 5000);
		JsonObject envelope = (JsonObject) reply.get();
		// Any errorCode other than 0 fails the test, and the whole envelope becomes the failure
		// message.
		assertEquals(envelope.toJsonString(), 0, envelope.getNum("errorCode"));
		return envelope.getJsonObject("respones");
	}
}
