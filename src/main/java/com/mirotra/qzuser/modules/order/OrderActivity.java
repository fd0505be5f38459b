/*
 * Screen for one service: it shows the price in a title bar over a tabbed pager and lets the user
 * move on to picking a grapher. onCreate reads the service id and source from the intent, loads
 * the stored service, builds the views from it, and then asks the server for fresh details. A good
 * reply replaces mService; an error reply, or one that does not parse, reloads the service from
 * ServiceDAO instead. Both paths post REFRESH_VIEW, so refreshView rewrites the title and tells
 * the pager adapter to refresh its tabs.
 */
package com.mirotra.qzuser.modules.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.SettingManager;
import com.mirotra.qzuser.common.ui.indicator.TabPageIndicator;
import com.mirotra.qzuser.data.dao.OrderDAO;
import com.mirotra.qzuser.data.dao.ServiceDAO;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.data.model.Servicee;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OrderActivity extends FragmentActivity {
	private Context mContext;
	private OrderFragmentAdapter mAdapter;
	private TabPageIndicator mIndicator;
	private ViewPager mPager;
	private View mOrderBtn;
	private View mTips;
	private View mTipsBtn;

	private ImageView mTitleImage;
	private ImageView mTitleLeft;
	private ImageView mTitleRight;
	private TextView mTitleCenter;
	private TextView mTitlePostfix;
	/**
	 * One background per source, indexed by mFrom; initMemberVariables resets an index past the
	 * end to 0, so a source of 5 shows the first image.
	 */
	private static int[] TITLEBG = { R.drawable.home_card_bg,
			R.drawable.home_card_steam, R.drawable.home_card_lovers,
			R.drawable.home_card_ladybro };

	// 来源
	private int mFrom;

	private int mServiceId;
	/**
	 * The server's available-date list as a JSON string, kept beside mService and copied onto each
	 * service object parsed from the network.
	 */
	private String mAvaliableDates;
	private Servicee mService;
	private int mFromPosition;

	public static final int REFRESH_VIEW = 1;

	/**
	 * Created without a looper argument, so it is bound to the thread that creates the activity,
	 * and refreshView touches views on that thread whatever thread posts the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				refreshView();

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initMemberVariables();
		initViews();
		bindListeners();
		// The views are built from the stored service before the request goes out, so the title
		// shows stored data until the reply arrives.
		getDataFromNet();
	}

	public static final String FROM = "from";

	private void initMemberVariables() {
		mContext = this;

		mServiceId = getIntent().getIntExtra("service_id", 0);
		// mFromPosition and mFrom both read the FROM extra, and getFromPosition returns it.
		mFromPosition = getIntent().getIntExtra(FROM, 0);

		mFrom = getIntent().getIntExtra(OrderActivity.FROM, 0);
		if (mFrom >= TITLEBG.length) {
			mFrom = 0;
		}
		// May be null when nothing is stored for the id; initViews then leaves the title text as
		// the layout has it.
		mService = ServiceDAO.getServicee(mServiceId);
	}

	private void getDataFromNet() {
		ServiceProvider.get_service_detail(mServiceId, new INetResponse() {

			@Override
			public void response(INetRequest req, JsonValue obj) {
				JsonObject respones = getResponse(obj);
				// Any reply without a standardService object, including the null that getResponse
				// returns for errors, falls back to the database.
				if (respones != null && respones.containsKey("standardService")) {
					JsonObject standardService = respones
							.getJsonObject("standardService");
					mService = Servicee.parse(standardService);
					if (mService != null) {
						// Dates that getAvaliableDates fetched before this reply are kept on the
						// new service object.
						if (mAvaliableDates != null)
							mService.setAvaliable_dates(mAvaliableDates);

						mHandler.sendEmptyMessage(REFRESH_VIEW);
					} else {
						// A service that does not parse falls back to the local store as well.
						onNetworkError();
					}

				} else {
					onNetworkError();
				}
			}
		});
	}

	private void goToPickGrapher() {
		// Built from the current mService without saving it, and passed on together with the
		// service id.
		Orderr orderr = OrderDAO.createOrderNotSave(mService);
		Intent intent = new Intent(mContext, PickGrapherActivity.class);
		intent.putExtra("service_id", mServiceId);
		intent.putExtra("order", orderr);
		mContext.startActivity(intent);
	}

	private void getAvaliableDates() {
		// 获取服务者可用日期
		Calendar calendar = Calendar.getInstance();

		// 开始日期为今天
		String date_begin = new SimpleDateFormat("yyyyMMdd", Locale
				.getDefault()).format(calendar.getTime());

		// 结束日期为一年后当月的最后一天
		calendar.add(Calendar.YEAR, 1);
		// The end date is the last day of the same month one year ahead; from a day in February it
		// uses next year's February length, so it ends on the 28th or 29th.
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		String date_end = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
				.format(calendar.getTime());

		ServiceProvider.get_service_calendar(mServiceId, date_begin, date_end,
				new INetResponse() {

					@Override
					public void response(INetRequest req, JsonValue obj) {
						JsonObject respones = getResponse(obj);
						if (respones != null
								&& respones.containsKey("dateNumList")) {
							mAvaliableDates = respones.getJsonArray(
									"dateNumList").toJsonString();
							// The date and place screen opens only when a service is loaded;
							// otherwise the dates are kept and nothing opens.
							if (mService != null) {
								mService.setAvaliable_dates(mAvaliableDates);
								goPickDatePlace();
							}
						} else {
							onNetworkError();
						}
					}
				});
	}

	private JsonObject getResponse(JsonValue obj) {
		if (obj != null && obj instanceof JsonObject) {
			JsonObject jObject = (JsonObject) obj;
			// Returns the "respones" object only when errorCode is present and equal to 0; an
			// errorCode of 1, a missing code, or a non-object value gives null.
			if (jObject.containsKey("errorCode")) {
				int errorCode = (int) jObject.getNum("errorCode");
				if (errorCode == 0 && jObject.containsKey("respones")) {
					return jObject.getJsonObject("respones");
				}
			}
		}
		return null;
	}

	private void onNetworkError() {
		getDataFromDB();
	}

	private void getDataFromDB() {
		mService = ServiceDAO.getServicee(mServiceId);
		// If the store has nothing for the id, no refresh is posted and the view keeps what it
		// showed before.
		if (mService != null) {
			if (!TextUtils.isEmpty(mService.getAvaliable_dates())) {
				mAvaliableDates = mService.getAvaliable_dates();
			}

			mHandler.sendEmptyMessage(REFRESH_VIEW);
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_order);

		mAdapter = new OrderFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setMode(TabPageIndicator.Mode.TEXT);
		mIndicator.setViewPager(mPager);

		mOrderBtn = findViewById(R.id.btn_order);

		mTips = findViewById(R.id.tips);
		mTipsBtn = findViewById(R.id.btn_tips_ok);

		mTitleImage = (ImageView) findViewById(R.id.title_image);
		// This index is in range because initMemberVariables, which runs first, reset any mFrom
		// past the end to 0.
		mTitleImage.setImageResource(TITLEBG[mFrom]);

		mTitleLeft = (ImageView) findViewById(R.id.title_bar_left);
		mTitleRight = (ImageView) findViewById(R.id.title_bar_right);
		mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
		mTitlePostfix = (TextView) findViewById(R.id.title_bar_postfix);
		if (mService != null) {
			Pair<Integer, String> pair = Servicee
					.getSpecialPricePair(mServiceId);
			if (pair != null) {
				mTitleCenter.setText(String.valueOf(pair.first));
				mTitlePostfix.setText(pair.second);
			} else {
				mTitleCenter.setText(String.format(
						getString(R.string.order_title_center),
						mService.getPrice()));
				mTitlePostfix.setText(R.string.order_title_suffix);
			}
		}

		// The tips overlay opens by itself only on the first visit; the stored flag keeps it
		// hidden on later visits until the right title button is tapped.
		if (!SettingManager.getInstance().getFirstUsage_Order()) {
			mTips.setVisibility(View.VISIBLE);
			SettingManager.getInstance().setFirstUsage_Order(true);
		}
	}

	private void bindListeners() {
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTips.setVisibility(View.VISIBLE);
			}
		});
		// Setting even a null listener marks the overlay clickable, so while it is visible it
		// takes taps instead of letting them reach the views beneath it.
		mTips.setOnClickListener(null);
		mTipsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTips.setVisibility(View.GONE);
			}
		});

		mOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPickGrapher();

			}
		});
	}

	private void goPickDatePlace() {
		Orderr orderr = OrderDAO.createOrderNotSave(mService);
		Intent intent = new Intent(mContext, PickDatePlaceActivity.class);
		intent.putExtra("service_id", mServiceId);
		intent.putExtra("avaliable_dates", mAvaliableDates);
		intent.putExtra("order", orderr);
		mContext.startActivity(intent);
	}

	public Servicee getServicee() {
		return mService;
	}

	public int getFromPosition() {
		return mFromPosition;
	}

	private void refreshView() {
		Pair<Integer, String> pair = Servicee.getSpecialPricePair(mServiceId);
		if (pair != null) {
			mTitleCenter.setText(String.valueOf(pair.first));
			mTitlePostfix.setText(pair.second);
		} else {
			// Reached only with mService set, since both paths that post REFRESH_VIEW check it
			// first.
			mTitleCenter.setText(String.format(
					getString(R.string.order_title_center), mService.getPrice()));
			mTitlePostfix.setText(R.string.order_title_suffix);
		}

		mAdapter.refreshData();
	}
}
