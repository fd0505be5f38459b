/*
 * Checks the server's login, order and coupon rules as the app reaches them. Each request is a
 * lambda that call() hands a ServiceProviderTest.Reply and then waits on; ok() or refused() reads
 * the reply's envelope. ok() demands errorCode 0 and returns respones, and refused() demands one
 * given non-zero code and no respones. lastFreeDate, newOrder, getOrder and cancel build on these
 * to book photographer 4 for service 101 on a free day, read the order back and undo it. Every
 * order a test books is cancelled before the test ends, because the server counts any order at
 * status 40 or above as booking its photographer's day.
 */
package com.mirotra.qzuser.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import apiserver.ApiServer;

/**
 * The API server's rules as the app meets them through its own ServiceProvider calls: refusals
 * come as a non-zero errorCode without respones. Orders made here are cancelled at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	/**
	 * One ServiceProvider request written as a lambda that takes the listener, so call() can
	 * supply its own listener and wait for the reply.
	 */
	interface Call {
		void send(INetResponse response);
	}

	@Test
	public void smsCodeIsCheckedAndSingleUseAndOrdersNeedASession() {
		ApiServer server = AppHost.server();
		final String phone = "13700000031";
		// The code must be sent first: the server keeps one code per phone and answers 4 to a
		// verification when there is none.
		ok(call(r -> ServiceProvider.send_phone_code(phone, r)));
		// smsCode gives the code only while it is unused; after the successful verification below
		// it would give null.
		final String code = server.smsCode(phone);
		// The wrong code is built to differ from the real one: "0001" when the real one is "0000",
		// else "0000". A wrong guess leaves the code unused, so the right one still works next.
		refused(4, call(r -> ServiceProvider.verify_phone(phone, code.equals("0000") ? "0001" : "0000", r)));

		// Success marks the code used and opens a new session, whose key comes back in this reply.
		final JsonObject user = ok(call(r -> ServiceProvider.verify_phone(phone, code, r)));
		assertFalse(TextUtils.isEmpty(user.getString("session_key")));
		// A code used once is refused with 4, just as a wrong one is.
		refused(4, call(r -> ServiceProvider.verify_phone(phone, code, r)));
		// The session was not stored in UserInfo, so the call goes without one.
		refused(1024, call(r -> ServiceProvider.get_order_list((int) user.getNum("user_id"), 0, 20140101, 20160101, r)));
	}

	@Test
	public void orderStatusGuardsPaymentAndBooking() {
		final String phone = "13700000032";
		AppHost.login(phone);
		final int date = lastFreeDate(101, 4);
		JsonObject order = newOrder(phone, date);
		final String id = String.valueOf(order.getNum("orderId"));
		// 40 is a new, unpaid order.
		assertEquals(40, order.getNum("status"));
		// The same photographer and date again: the first order at status 40 already books that
		// day, so the server refuses with 3.
		refused(3, call(r -> ServiceProvider.add_new_order(4, 101, 299f, null, null, "林", phone, "", "东湖", null,
				String.valueOf(date), r)));
		// Confirming receipt (190) needs a fully paid order, so an unpaid one is refused with 3.
		refused(3, call(r -> ServiceProvider.update_order_status(id, 190, r)));
		// A comment is accepted only at status 190.
		refused(3, call(r -> ServiceProvider.add_order_comment(id, 5f, "好", r)));
		// Relies on order 10001 existing for another user: someone else's order gives 4096, while
		// a missing one would give 2.
		refused(4096, call(r -> ServiceProvider.get_one_order("10001", r)));

		// pay_order only makes the charge; the order moves when the payment is notified.
		JsonObject charge = call(r -> ServiceProvider.pay_order(id, "alipay", r));
		// Charge amounts are in fen, a hundred per yuan, so a 60 yuan deposit is charged as 6000.
		assertEquals(order.getNum("prePayMoney") * 100, charge.getNum("amount"));
		assertEquals(40, getOrder(id).getNum("status"));
		// pay() runs the payment screen on this charge; "success" is the result it reports back.
		assertEquals("success", pay(charge));
		order = getOrder(id);
		// 70 means the deposit is paid and money is still due; a deposit covering the whole price
		// would have given 100.
		assertEquals(70, order.getNum("status"));
		// Still refused with 3, since status 70 is not fully paid.
		refused(3, call(r -> ServiceProvider.update_order_status(id, 190, r)));
		charge = call(r -> ServiceProvider.pay_order(id, "alipay", r));
		// The second charge is for the rest: its body says "tail" and its amount is remainMoney in
		// fen.
		assertEquals("tail", charge.getString("body"));
		assertEquals(order.getNum("remainMoney") * 100, charge.getNum("amount"));

		// Cancelling frees the date for a new order.
		assertEquals(1, cancel(id).getNum("status"));
		// Booking the same day again works only because the cancelled order, now at status 1, no
		// longer books it; this order is cancelled straight away too.
		cancel(String.valueOf(newOrder(phone, date).getNum("orderId")));
	}

	@Test
	public void onlyAnUnusedValidCouponOfTheUserForTheServiceApplies() {
		AppHost.login("13800000000");
		final String id = String.valueOf(newOrder("13800000000", lastFreeDate(101, 4)).getNum("orderId"));
		refused(3, call(r -> ServiceProvider.updateOrderCoupon(id, 1, r))); // for service 100 only
		refused(3, call(r -> ServiceProvider.updateOrderCoupon(id, 2, r))); // used
		refused(3, call(r -> ServiceProvider.updateOrderCoupon(id, 3, r))); // expired
		refused(4096, call(r -> ServiceProvider.updateOrderCoupon(id, 4, r))); // user 8's
		JsonObject order = getOrder(id);
		// A refused coupon leaves couponId at 0 and realPrice at the full 299 yuan, so none of the
		// four refusals changed the order.
		assertEquals(0, order.getNum("couponId"));
		assertEquals(299, order.getNum("realPrice"));
		cancel(id);
	}

	/**
	 * The reply arrives only when the listener is called, so await() waits for it through
	 * AppHost.idleUntil, for up to 10000 ms.
	 */
	static JsonObject call(Call c) {
		ServiceProviderTest.Reply reply = new ServiceProviderTest.Reply();
		c.send(reply);
		return reply.await();
	}

	static JsonObject ok(JsonObject reply) {
		// The whole reply is the failure message, so an unexpected code also shows the server's
		// errorDesc.
		assertEquals(reply.toString(), 0, reply.getNum("errorCode"));
		return reply.getJsonObject("respones");
	}

	static void refused(long code, JsonObject reply) {
		assertEquals(reply.toString(), code, reply.getNum("errorCode"));
		// A refusal carries only errorCode and errorDesc, never a respones object.
		assertFalse(reply.toString(), reply.containsKey("respones"));
	}

	/** The last day in the next 90 on which the photographer is free for the service. */
	private static int lastFreeDate(int service, int grapher) {
		DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
		// Dates are yyyyMMdd numbers (BASIC_ISO_DATE), the form the calendar call takes. The range
		// covers today and the next 90 days, both ends included.
		final String begin = LocalDate.now().format(f), end = LocalDate.now().plusDays(90).format(f);
		JsonArray dates = ok(call(r -> ServiceProvider.get_service_calendar(service, grapher, begin, end, r)))
				.getJsonArray("dateNumList");
		assertTrue(dates.size() > 0);
		// Takes the last date, not the first: the list may start with today, and the server
		// refuses with 3 an order for today or earlier.
		return Integer.parseInt(dates.get(dates.size() - 1).toString());
	}

	/** An order with photographer 4 for service 101 (299 yuan), as GrapherActivity makes it. */
	private static JsonObject newOrder(final String phone, final int date) {
		// 299f is only the price argument; the server prices the order from the service's own
		// price.
		return ok(call(r -> ServiceProvider.add_new_order(4, 101, 299f, null, null, "林", phone, "", "东湖", null,
				String.valueOf(date), r))).getJsonObject("order");
	}

	private static JsonObject getOrder(final String id) {
		return ok(call(r -> ServiceProvider.get_one_order(id, r))).getJsonObject("order");
	}

	private static JsonObject cancel(final String id) {
		// The cancel call takes the order id as an int, while the other calls take it as text.
		return ok(call(r -> ServiceProvider.orderCancelConfirm(Integer.parseInt(id), r))).getJsonObject("order");
	}

	/** Hands the charge to the billing stand-in set to pay, as PaymentActivity does; its pay_result. */
	private static String pay(JsonObject charge) {
		// The flag is set before the activity is built and cleared in finally, so it never carries
		// over into other tests.
		WXPayEntryActivity.setPayForTest(true);
		try {
			// getOriginString passes on the charge as the exact text the server sent.
			Intent intent = new Intent().putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
					charge.getOriginString());
			final Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
			// Waits, for up to 10000 ms, until the payment screen finishes itself, then reads the
			// result it set.
			AppHost.idleUntil(() -> pay.isFinishing(), 10000);
			return shadowOf(pay).getResultIntent().getStringExtra("pay_result");
		} finally {
			WXPayEntryActivity.setPayForTest(false);
		}
	}
}
