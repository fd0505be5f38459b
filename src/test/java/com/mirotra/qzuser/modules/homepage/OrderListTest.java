/*
 * Drives the home screen's orders tab for a logged-in user and checks each order row's status
 * text, then checks that tapping a row starts PaymentActivity on an existing order. Rows are first
 * collected into a map keyed by order id, so the checks below don't depend on list order. A second
 * test checks that Order.parse keeps a numeric price as the text the JSON held.
 */
package com.mirotra.qzuser.modules.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.data.model.Order;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.modules.order.PaymentActivity;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The orders tab lists the user's orders with their status; a row opens the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	@Test
	public void ordersTabListsTheOrdersAndOpensOne() {
		AppHost.login("13800000000");
		Activity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
		((ViewGroup) home.findViewById(R.id.home_indicator)).getChildAt(1).performClick();
		final ListView list = (ListView) home.findViewById(R.id.list_grapher);
		// The adapter is read only once its first item is non-null, so the map below is built from
		// loaded orders and not from an empty list.
		AppHost.idleUntil(() -> list.getAdapter().getItem(0) != null, 5000);

		Map<String, View> rows = new HashMap<String, View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is called with a null convertView, so each stored row is a fresh view and is
			// unaffected by what the ListView itself has laid out.
			rows.put(((Orderr) list.getAdapter().getItem(i)).getOrder_id(), list.getAdapter().getView(i, null, list));
		}
		assertEquals("已完成服务", status(rows.get("10001")));
		assertEquals("已确认收片", status(rows.get("10002")));
		assertEquals("已支付定金", status(rows.get("10003")));
		assertEquals("林摄影", ((TextView) rows.get("10003").findViewById(R.id.name_text)).getText().toString());
		assertFalse(rows.containsKey("10005")); // another user's order

		rows.get("10003").performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		// The default passed here is true, so this passes only if the row click puts order_new as
		// false.
		assertFalse(next.getBooleanExtra("order_new", true));
		Activity payment = AppHost.start(next);
		// The content text is read only after btn_tail is shown, which this test takes as the sign
		// that the payment screen has loaded the order.
		AppHost.idleUntil(() -> payment.findViewById(R.id.btn_tail).isShown(), 5000);
		assertTrue(((TextView) payment.findViewById(R.id.content)).getText().toString().contains("林摄影"));
	}

	@Test
	public void olderOrderListKeepsThePriceAsSent() {
		// The JSON number 299.9 must come back from getmPrice as "299.9", so a parse that
		// reformats the number fails this test.
		assertEquals("299.9", Order.parse((JsonObject) JsonParser.parse("{\"price\":299.9}"), null).getmPrice());
	}

	private static String status(View row) {
		return ((TextView) row.findViewById(R.id.status)).getText().toString();
	}
}
