/*
 * Walks the booking flow against the test server: OrderActivity's service detail and its three
 * tabs, the photo pager reached from a product strip or album cover, PickGrapherActivity's
 * photographer list filtered by a picked date, GrapherActivity's header and tabs,
 * PickDatePlaceActivity's calendar and place input, and order creation through login. The step
 * helpers chain: openService leads to pickGrapher, then openGrapher, then openDatePlace. Each
 * returns the activity the previous screen started, so a test can begin at any depth. Calendar
 * helpers page the CalendarCardPager to the month that holds a day and find its cell by an Integer
 * tag in yyyyMMdd form.
 */
package com.mirotra.qzuser.modules.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.LoginActivity;
import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.common.ui.calendarcard.CalendarCardPager;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Service detail, photos, pick photographer, photographer, date and place, create order. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Test
	public void serviceDetailShowsPriceTabsAndTipsOnce() {
		// Service 100 shows the tips panel, which is dismissed here. Service 101 is opened at the
		// end of the test and its panel is expected GONE.
		OrderActivity order = openService(100);
		assertEquals("320", text(order, R.id.title_bar_center));
		assertEquals("元/人起", text(order, R.id.title_bar_postfix));
		View tips = order.findViewById(R.id.tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		order.findViewById(R.id.btn_tips_ok).performClick();
		assertEquals(View.GONE, tips.getVisibility());

		ViewPager pager = (ViewPager) order.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		ListView details = (ListView) order.findViewById(R.id.order_tab1_list);
		assertEquals(6, details.getAdapter().getCount());
		assertTrue(rowText(details, 0).contains("3-8人小团体"));
		ListView styles = (ListView) order.findViewById(R.id.order_tab2_list);
		assertTrue(rowText(styles, 0).contains("[草坪合影]"));
		// The comments tab lies two pages from the first. Its list is looked up only after paging
		// there, because a ViewPager by default builds just the current page and its neighbours.
		pager.setCurrentItem(2);
		AppHost.pass(50);
		ListView comments = (ListView) order.findViewById(R.id.order_tab3_list);
		// Row 0 of the comment list is its count header, so its text holds 1 followed by the
		// order_comment_count string.
		assertTrue(rowText(comments, 0).contains("1" + order.getString(R.string.order_comment_count)));
		assertTrue(rowText(comments, 1).contains("拍得很好"));

		assertEquals(View.GONE, openService(101).findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void serviceTabPastTheThirdIsAPageOfItsOwn() {
		ViewPager pager = (ViewPager) openService(101).findViewById(R.id.pager);
		((OrderFragmentAdapter) pager.getAdapter()).setCount(4);
		pager.setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
	}

	/** The first load fails, the screen turns, and the detail reply fills the tabs the pager restored. */
	@Test
	public void serviceDetailFillsTheTabsRestoredAfterRotation() {
		AppHost.server();
		// The first detail request fails because it goes to a closed local port, so the activity
		// has no detail data when it is recreated.
		ServiceProvider.DEPLOYMENT = "http://127.0.0.1:1"; // nothing listens there
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class,
				intent.putExtra("service_id", 103)).setup();
		AppHost.pass(300);
		// The server is set up again before recreate, so the load made after the rotation is the
		// one expected to fill the tabs.
		AppHost.server();
		controller.recreate();
		// controller.get() is called inside the lambda because recreate swaps in a new activity
		// instance, and the old reference would be stale.
		AppHost.idleUntil(() -> text(controller.get(), R.id.title_bar_center).length() > 0, 5000);
		assertEquals(6, ((ListView) controller.get().findViewById(R.id.order_tab1_list)).getAdapter().getCount());
	}

	@Test
	public void productStripAndAlbumCoverOpenPhotoPager() {
		OrderActivity order = openService(101);
		ListView details = (ListView) order.findViewById(R.id.order_tab1_list);
		// Row 5 of the detail list carries the product pictures. Clicking its pics view opens the
		// photo pager, which the next lines expect to hold 3 photos.
		details.getAdapter().getView(5, null, details).findViewById(R.id.pics).performClick();
		Activity photos = AppHost.follow(order, 2000);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
		TextView info = (TextView) photos.findViewById(R.id.info);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("[精修照片]\n精修12张", info.getText().toString());
		pager.setCurrentItem(2);
		AppHost.pass(50);
		assertEquals("[化妆]\n简单淡妆", info.getText().toString());
		// Clicking the bottom bar hides the caption and changes the bar's text to the
		// photo_btn_info_show string.
		photos.findViewById(R.id.bottom_bar).performClick();
		assertEquals(View.GONE, info.getVisibility());
		assertEquals(photos.getString(R.string.photo_btn_info_show), text(photos, R.id.bottom_bar));

		ListView styles = (ListView) order.findViewById(R.id.order_tab2_list);
		styles.getAdapter().getView(0, null, styles).findViewById(R.id.album_cover).performClick();
		Activity album = AppHost.follow(order, 2000);
		assertEquals(3, ((ViewPager) album.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("[樱花与学士服]\n个人毕业照", text(album, R.id.info));
	}

	@Test
	public void orderButtonListsPhotographersForServiceThenForPickedDate() {
		PickGrapherActivity pick = pickGrapher(101);
		assertEquals(names("林摄影", "王小北", "赵青青"), grapherNames(pick));

		pick.findViewById(R.id.btn_pick_date).performClick();
		PickDatePlaceActivity date = AppHost.follow(pick, 5000);
		LocalDate day = LocalDate.now().plusDays(5); // 林摄影 is away that day
		tapDay(date, day);
		date.findViewById(R.id.btn_order).performClick();
		assertTrue(date.isFinishing());
		// The date screen's result is handed to the picker by hand through shadowOf. The list is
		// then awaited until it shrinks from 3 rows to 2.
		shadowOf(pick).receiveResult(date.getIntent(), Activity.RESULT_OK, shadowOf(date).getResultIntent());
		AppHost.idleUntil(() -> grapherNames(pick).size() == 2, 5000);
		// tip_date must show the day in the yyyy-MM-dd form that LocalDate.toString gives.
		assertEquals(day.toString(), text(pick, R.id.tip_date));
		assertEquals(names("王小北", "赵青青"), grapherNames(pick));
	}

	@Test
	public void photographerRowOpensHeaderAndTabs() {
		PickGrapherActivity pick = pickGrapher(101);
		// The issue text is read from the list row before opening, so the detail header can be
		// compared with what the list showed.
		String issue = ((TextView) ((ListView) pick.findViewById(R.id.list_grapher)).getChildAt(0)
				.findViewById(R.id.grapher_issue)).getText().toString();
		GrapherActivity grapher = openGrapher(pick, 0);
		// A non-null album list is taken as the sign that the photographer detail has loaded. The
		// extra pass lets the views bind to it.
		AppHost.idleUntil(() -> grapher.getGrapher().getAlbumList() != null, 5000);
		AppHost.pass(50);
		assertEquals("林摄影", text(grapher, R.id.grapher_name));
		assertEquals(issue, text(grapher, R.id.grapher_issue));
		assertEquals(5f, ((RatingBar) grapher.findViewById(R.id.grapher_rate)).getRating(), 0.01f);
		// The photographer pager is expected to open on index 1, not on its first page.
		assertEquals(1, ((ViewPager) grapher.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("专注校园人像五年。", text(grapher, R.id.introduction));
		assertEquals("天秤座", text(grapher, R.id.constellation));
		assertEquals("北京电影学院", text(grapher, R.id.school));
		// tabList tells the lists apart by header views: the album list has none, and the comment
		// list has its count header.
		assertEquals(2, tabList(grapher, false).getAdapter().getCount());
		ListView comments = tabList(grapher, true);
		assertTrue(rowText(comments, 0).contains("1" + grapher.getString(R.string.order_comment_count)));
		assertTrue(rowText(comments, 1).contains("拍得很好"));
	}

	@Test
	public void photographerTabPastTheThirdIsAPageOfItsOwn() {
		ViewPager pager = (ViewPager) openGrapher(pickGrapher(101), 0).findViewById(R.id.pager);
		((GrapherFragmentAdapter) pager.getAdapter()).setCount(4);
		pager.setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void datePlaceShowsAvailableDaysChipsAndSuggestions() {
		PickDatePlaceActivity date = openDatePlace(openGrapher(pickGrapher(101), 0));
		CalendarCardPager calendar = (CalendarCardPager) date.findViewById(R.id.calendar_card);
		// cell() pages the calendar forward as needed, so this day may lie in the next month.
		assertFalse(cell(date, LocalDate.now().plusDays(5)).isEnabled()); // 林摄影 is away
		assertFalse(date.findViewById(R.id.btn_order).isEnabled());
		// Before any day is chosen the order button is disabled. firstFreeDay taps the first
		// enabled cell counted from today, which must be at least 3 days ahead, and that tap
		// enables the button.
		assertFalse(firstFreeDay(date).isBefore(LocalDate.now().plusDays(3)));
		assertTrue(date.findViewById(R.id.btn_order).isEnabled());

		EditText place = (EditText) date.findViewById(R.id.edit_place);
		// Tapping the place field hides the calendar and shows six recommendation chips. Chip 4
		// then fills the field with its own text.
		place.performClick();
		assertEquals(View.GONE, calendar.getVisibility());
		ViewGroup chips = (ViewGroup) date.findViewById(R.id.place_recommand);
		assertEquals(View.VISIBLE, chips.getVisibility());
		assertEquals(6, chips.getChildCount());
		chips.getChildAt(4).performClick();
		assertEquals("东湖", place.getText().toString());

		place.setText("武汉");
		ListView suggest = (ListView) date.findViewById(R.id.place_suggest);
		AppHost.idleUntil(() -> suggest.getVisibility() == View.VISIBLE, 5000);
		place.setText("上海"); // no place matches: the rows for 武汉 go
		AppHost.idleUntil(() -> suggest.getCount() == 0, 5000);
		place.setText("清华");
		// The wait requires the first suggestion to begin with the new query, so rows left from an
		// earlier query cannot satisfy it.
		AppHost.idleUntil(() -> suggest.getAdapter().getCount() > 0
				&& suggest.getAdapter().getItem(0).toString().startsWith("清华"), 5000);
		AppHost.pass(50);
		assertEquals(3, suggest.getAdapter().getCount());
		suggest.getChildAt(1).performClick();
		assertEquals(suggest.getAdapter().getItem(1), place.getText().toString());
		// Back while editing the place restores the calendar and does not close the screen.
		date.onBackPressed();
		assertEquals(View.VISIBLE, calendar.getVisibility());
	}

	@Test
	public void loggedOutOrderLogsInThenCreatesOrderAndOpensPayment() {
		PickDatePlaceActivity date = openDatePlace(openGrapher(pickGrapher(101), 0));
		// firstFreeDay also taps the day, so the order is made for it. The created order's
		// date_num is then compared in BASIC_ISO_DATE form (yyyyMMdd).
		LocalDate day = firstFreeDay(date);
		((EditText) date.findViewById(R.id.edit_place)).setText("清华大学");
		// Back leaves place editing first, so the order button pressed in orderAfterLogin is the
		// calendar screen's own.
		date.onBackPressed();
		Orderr created = orderAfterLogin(date);
		assertEquals(day.format(DateTimeFormatter.BASIC_ISO_DATE), created.getDate_num());
		assertEquals(1, created.getGrapher_id());
		assertEquals("清华大学", created.getPlace());
		final JsonValue[] reply = new JsonValue[1];
		// The order is read back from the server to check the stored status and user id, not only
		// what PaymentActivity was handed.
		ServiceProvider.get_one_order(created.getOrder_id(), (req, obj) -> reply[0] = obj);
		AppHost.idleUntil(() -> reply[0] != null, 5000);
		JsonObject stored = ((JsonObject) reply[0]).getJsonObject("respones").getJsonObject("order");
		assertEquals(40, stored.getNum("status"));
		assertEquals(8, stored.getNum("userId"));
	}

	/** Creating an order's other start: the date was picked on the photographer list, so GrapherActivity orders itself. */
	@Test
	public void grapherOrderButtonWithPickedDateLogsInThenCreatesOrder() {
		PickGrapherActivity pick = pickGrapher(101);
		pick.findViewById(R.id.btn_pick_date).performClick();
		PickDatePlaceActivity date = AppHost.follow(pick, 5000);
		LocalDate day = LocalDate.now().plusDays(7); // 王小北 is away
		tapDay(date, day);
		date.findViewById(R.id.btn_order).performClick();
		shadowOf(pick).receiveResult(date.getIntent(), Activity.RESULT_OK, shadowOf(date).getResultIntent());
		// Waiting for this exact pair shows the date filter was applied. Row 0 is then the first
		// remaining photographer, whose id 1 the created order must carry.
		AppHost.idleUntil(() -> grapherNames(pick).equals(names("林摄影", "赵青青")), 5000);

		GrapherActivity grapher = openGrapher(pick, 0);
		Orderr created = orderAfterLogin(grapher);
		assertEquals(1, created.getGrapher_id());
		assertEquals(day.format(DateTimeFormatter.BASIC_ISO_DATE), created.getDate_num());
	}

	// ---------------------------------------------------------------- steps

	/** Taps the order button logged out, logs in when asked, and returns the order PaymentActivity opens on. */
	private static Orderr orderAfterLogin(Activity from) {
		// Logged out, the click starts LoginActivity. The test logs in through AppHost and
		// delivers RESULT_OK itself. The caller then goes on to create the order and open
		// PaymentActivity.
		from.findViewById(R.id.btn_order).performClick();
		Intent login = shadowOf(from).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		AppHost.login("13900000000");
		shadowOf(from).receiveResult(login, Activity.RESULT_OK, null);

		Activity payment = AppHost.follow(from, 5000);
		assertTrue(payment instanceof PaymentActivity);
		// The default here is false, so the extra must be explicitly true for a just-created
		// order.
		assertTrue(payment.getIntent().getBooleanExtra("order_new", false));
		Orderr created = (Orderr) payment.getIntent().getSerializableExtra("order");
		assertEquals(40, created.getOrder_status());
		return created;
	}

	private static OrderActivity openService(int serviceId) {
		AppHost.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		intent.putExtra("service_id", serviceId);
		intent.putExtra("from", 1);
		OrderActivity order = (OrderActivity) AppHost.start(intent);
		// The helper waits for both the title price and a non-empty first tab, so callers can read
		// the detail lists at once.
		AppHost.idleUntil(() -> text(order, R.id.title_bar_center).length() > 0
				&& ((ListView) order.findViewById(R.id.order_tab1_list)).getAdapter().getCount() > 0, 5000);
		return order;
	}

	private static PickGrapherActivity pickGrapher(int serviceId) {
		OrderActivity order = openService(serviceId);
		order.findViewById(R.id.btn_order).performClick();
		PickGrapherActivity pick = AppHost.follow(order, 2000);
		AppHost.idleUntil(() -> !grapherNames(pick).isEmpty(), 5000);
		return pick;
	}

	private static GrapherActivity openGrapher(PickGrapherActivity pick, int row) {
		ListView list = (ListView) pick.findViewById(R.id.list_grapher);
		// performItemClick goes through the list's item-click handling, which a plain performClick
		// on the row view does not. The row index is also passed as the item id.
		list.performItemClick(list.getChildAt(row), row, row);
		return AppHost.follow(pick, 2000);
	}

	private static PickDatePlaceActivity openDatePlace(GrapherActivity grapher) {
		grapher.findViewById(R.id.btn_order).performClick();
		PickDatePlaceActivity date = AppHost.follow(grapher, 5000);
		// Waiting until the recommendation chips exist hands callers a screen whose place
		// recommendations are already filled.
		AppHost.idleUntil(() -> ((ViewGroup) date.findViewById(R.id.place_recommand)).getChildCount() > 0, 5000);
		return date;
	}

	/** The calendar cell of the day, paging forward to its month. */
	private static View cell(Activity date, LocalDate day) {
		CalendarCardPager calendar = (CalendarCardPager) date.findViewById(R.id.calendar_card);
		// Cells are tagged with the day as an Integer in yyyyMMdd form, so the key must be built
		// the same way for findViewWithTag to match.
		Integer key = Integer.valueOf(day.format(DateTimeFormatter.BASIC_ISO_DATE));
		View cell = calendar.findViewWithTag(key);
		// The calendar pages forward one month at a time until the cell appears or the last page
		// is reached. If the cell is still missing, assertNotNull fails and names the day.
		while (cell == null && calendar.getCurrentItem() < calendar.getCount() - 1) {
			date.findViewById(R.id.cardNext).performClick();
			AppHost.pass(50);
			cell = calendar.findViewWithTag(key);
		}
		assertNotNull("no cell for " + day, cell);
		return cell;
	}

	/** Taps the first day the calendar offers and returns it. */
	private static LocalDate firstFreeDay(Activity date) {
		// The loop has no end condition. It returns at the first enabled day, and if no enabled
		// day is found cell() fails once the calendar runs out of pages.
		for (LocalDate day = LocalDate.now(); ; day = day.plusDays(1)) {
			if (cell(date, day).isEnabled()) {
				tapDay(date, day);
				return day;
			}
		}
	}

	private static void tapDay(Activity date, LocalDate day) {
		cell(date, day).performClick();
		AppHost.pass(20);
	}

	/** The album list (tab 1) or the comment list with its count header (tab 3) of GrapherActivity. */
	private static ListView tabList(Activity grapher, boolean comments) {
		ViewGroup pager = (ViewGroup) grapher.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.grapher_tab_list);
			// A page without grapher_tab_list gives null and is skipped. Otherwise a list matches
			// when having a header equals the comments flag.
			if (list != null && (list.getHeaderViewsCount() > 0) == comments) {
				return list;
			}
		}
		// Reached only when no page of the pager holds a matching list.
		throw new AssertionError("no tab list");
	}

	private static List<String> grapherNames(Activity pick) {
		ListView list = (ListView) pick.findViewById(R.id.list_grapher);
		List<String> names = new ArrayList<String>();
		// Only the rows the ListView has laid out are read, not the adapter's items, so the names
		// are those shown on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.grapher_name)).getText().toString());
		}
		return names;
	}

	private static List<String> names(String... names) {
		return Arrays.asList(names);
	}

	/** All the text of a list's row (the header counts as row 0). */
	private static String rowText(ListView list, int position) {
		StringBuilder sb = new StringBuilder();
		collect(list.getAdapter().getView(position, null, list), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// Each TextView's text is followed by a bar, so adjacent fields stay apart: a name
			// field and a count field give "name|1|".
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			// Child views are walked depth-first in child order, so the text keeps the row's
			// layout order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
