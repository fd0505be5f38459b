/*
 * Shows a photographer's profile for an order and lets the user book them. onCreate reads the
 * grapher id and order from the intent and fills the header from the locally stored Grapher. It
 * also starts a network fetch whose result replaces mGrapher and refreshes the header and pager
 * through mHandler. The order button does one of three things: fetches a year of bookable dates
 * and opens PickDatePlaceActivity, sends the user to login, or submits the order and opens
 * PaymentActivity. All network replies share getResponse for unwrapping and onNetworkError for
 * failures.
 */
package com.mirotra.qzuser.modules.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.android.core.img.recycling.view.RoundedImageView;
import com.mirotra.android.core.ui.activity.LoginActivity;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.common.ui.indicator.TabPageIndicator;
import com.mirotra.qzuser.data.dao.GrapherDAO;
import com.mirotra.qzuser.data.model.Album;
import com.mirotra.qzuser.data.model.Grapher;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GrapherActivity extends FragmentActivity {

	/**
	 * Message code that mHandler handles by redrawing with fresh grapher data.
	 */
	public static final int REFRESH_VIEW = 1;
	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	public static final int REQUEST_LOGIN = 2;

	private ViewPager mPager;
	private GrapherFragmentAdapter mAdapter;
	private TabPageIndicator mIndicator;

	private int mGrapherId; // 摄影师ID
	private Activity mActivity;
	private Grapher mGrapher; // 摄影师
	private Orderr mOrder;
	private String mAvaliableDates;

	// 摄影师信息
	private RoundedImageView mIcon;
	private TextView mName;
	private TextView mIssue;
	private RatingBar mRate;

	// 确认下单按钮
	private View mOrderBtn;

	// 对应服务信息
	private int mServiceId;

	private TextView mTitleLeft;
	private TextView mTitleCenter;

	// 用于异步更新UI
	private Handler mHandler = new Handler() {
		// Network callbacks send REFRESH_VIEW here instead of touching views directly, so
		// refreshView runs on the thread that created this activity.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				refreshView();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		initMemberVariables();
		initViews();
		bindListeners();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops any queued refresh, so a reply that arrives after the activity stops no longer
		// redraws it.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initMemberVariables() {
		mActivity = this;
		// Falls back to -1 when the extra is missing.
		mGrapherId = getIntent().getIntExtra("grapher_id", -1);
		mOrder = (Orderr) getIntent().getSerializableExtra("order");
		mServiceId = mOrder.getService_id();

		// The cached grapher fills the header immediately. initViews reads it, so this call must
		// come before initViews. getGrapherInfo only starts its request here; the result arrives
		// later.
		mGrapher = GrapherDAO.getGrapher(mGrapherId);
		getGrapherInfo();
	}

	/**
	 * 获得摄影师具体信息
	 */
	private void getGrapherInfo() {
		// Requests the grapher with the current time, offset 0 and 10 items. The parsed result
		// replaces mGrapher entirely.
		ServiceProvider.get_grapher_info(mGrapherId, false, System
				.currentTimeMillis(), 0, 10, new INetResponse() {

			@Override
			public void response(INetRequest req, JsonValue obj) {
				JsonObject respones = getResponse(obj);
				if (respones != null) {
					mGrapher = Grapher.parse(respones);
					mHandler.sendEmptyMessage(REFRESH_VIEW);
				} else {
					onNetworkError();
				}
			}

		});
	}

	/**
	 * 下订单
	 */
	private void addOrder() {

		// Sends the order fields together with the logged-in user's name and phone, plus an empty
		// string in the slot between phone and place.
		ServiceProvider.add_new_order(mOrder.getGrapher_id(),
				mOrder.getService_id(), mOrder.getPrice(),
				mOrder.getOrder_tag(), mOrder.getDescription(),
				UserInfo.getInstance().getUserName(),UserInfo.getInstance().getUserPhone(),"",
				mOrder.getPlace(), mOrder.getCoordinate(),
				mOrder.getDate_num(), new INetResponse() {

					@Override
					public void response(INetRequest req, JsonValue obj) {
						JsonObject respones = getResponse(obj);
						if (respones != null && respones.containsKey("order")) {
							Log.e("Order", respones.toJsonString());
							// Merges the reply's "order" object into the existing mOrder, then
							// hands it to PaymentActivity with order_new set to true. This screen
							// stays open underneath.
							mOrder = Orderr.parse(respones.getJsonObject("order"), mOrder);
							Intent intent = new Intent(mActivity, PaymentActivity.class);
							intent.putExtra("order", mOrder);
							intent.putExtra("order_new", true);
							mActivity.startActivity(intent);
						} else {
							onNetworkError();
						}
					}
				});
	}

	/**
	 * Same envelope rule as elsewhere: only an errorCode of 0 with a "respones" object yields a
	 * non-null result.
	 */
	private JsonObject getResponse(JsonValue obj) {
		if (obj != null && obj instanceof JsonObject) {
			JsonObject jObject = (JsonObject) obj;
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
		// Posting through mPager puts the toast on the UI thread, whichever thread calls this.
		// mPager is set in initViews.
		mPager.post(new Runnable() {
			@Override
			public void run() {
				Methods.showThemeToast(mActivity, "网络有问题或者没登陆", false);
			}
		});
	}

	/**
	 * Redraws the header from the newly fetched mGrapher and has the adapter reload its data.
	 */
	private void refreshView() {
		mRate.setRating(mGrapher.getGrapher_star());
		mIcon.loadImage(mGrapher.getGrapher_head_url());
		mName = (TextView) findViewById(R.id.grapher_name);
		mName.setText(mGrapher.getGrapher_name());
		mIssue.setText(String.format(getString(R.string.grapher_issue),
				mGrapher.getGrapher_order_count()));
		mAdapter.refreshData();
	}

	private void initViews() {
		setContentView(R.layout.activity_grapher);

		mAdapter = new GrapherFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIcon = (RoundedImageView) findViewById(R.id.grapher_icon);
		mIcon.loadImage(mGrapher.getGrapher_head_url());

		mName = (TextView) findViewById(R.id.grapher_name);
		mName.setText(mGrapher.getGrapher_name());

		mIssue = (TextView) findViewById(R.id.grapher_issue);
		mIssue.setText(String.format(getString(R.string.grapher_issue),
				mGrapher.getGrapher_order_count()));

		mRate = (RatingBar) findViewById(R.id.grapher_rate);
		mRate.setRating(mGrapher.getGrapher_star());

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setMode(TabPageIndicator.Mode.TEXT);
		mIndicator.setViewPager(mPager);
		// The pager opens on the second tab, at index 1.
		mIndicator.setCurrentItem(1);

		mOrderBtn = findViewById(R.id.btn_order);

		// The title layout is installed after setContentView, and the title views are looked up
		// only after that.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_normal);
		mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
		mTitleLeft.setText(getString(R.string.grapher_btn_left));
		Drawable drawable = getResources().getDrawable(R.drawable.nav_back_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
		mTitleLeft.setCompoundDrawables(drawable, null, null, null);
		mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
		mTitleCenter.setVisibility(View.INVISIBLE);
	}

	private void bindListeners() {
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// An empty date_num means no date has been chosen yet, so the date list is fetched and the
		// picker opened. If a date is set, a logged-in user books at once. Otherwise login opens
		// for a result, and onActivityResult books the order if login succeeds.
		mOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检查是否已选日期
				if(TextUtils.isEmpty(mOrder.getDate_num())){
					getAvaliableDates();
				}else{	// 已经选择好可预约日期和时间了
					if(UserInfo.getInstance().isLogin()){
						addOrder();
					}else{
						Intent intent = new Intent(mActivity,
								LoginActivity.class);
						mActivity.startActivityForResult(intent, REQUEST_LOGIN);
					}
				}
			}
		});

	}

	/**
	 * 获取一年可预约日期(拍摄时间)
	 */
	private void getAvaliableDates() {
		
		// The date range runs from today to the last day of the month one year ahead. For example,
		// today on the 10th of a month gives an end date on the last day of that month next year.
		// Both ends are formatted as yyyyMMdd.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		String date_begin = sdf.format(calendar.getTime());
		
		calendar.add(Calendar.YEAR, 1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

		sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String date_end = sdf.format(calendar.getTime());
		
		ServiceProvider.get_service_calendar(mServiceId, mGrapherId, date_begin, date_end,
				new INetResponse() {

					@Override
					public void response(INetRequest req, JsonValue obj) {
						JsonObject respones = getResponse(obj);
						if (respones != null
								&& respones.containsKey("dateNumList")) {
							// The date list is passed on as its raw JSON string, which
							// PickDatePlaceActivity receives under "avaliable_dates".
							mAvaliableDates = respones.getJsonArray(
									"dateNumList").toJsonString();
							goToPickDateActivity();
						} else {
							onNetworkError();
						}
					}
				});

	}

	/**
	 * 跳转到选择可预约日期和时间的界面
	 */
	private void goToPickDateActivity() {

		Intent intent = new Intent(mActivity, PickDatePlaceActivity.class);
		// Marks the picker as opened from this screen and passes the service id, the available
		// dates and the order along with it.
		intent.putExtra(PickDatePlaceActivity.PICK_DATE_FROM, PickDatePlaceActivity.PICK_DATE_FROM_GRAPHER);
		intent.putExtra("service_id", mServiceId);
		intent.putExtra("avaliable_dates", mAvaliableDates);
		intent.putExtra("order", mOrder);
		startActivity(intent);
	}

	/**
	 * 登陆
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login books the order. Any other result, including one for a different
		// request code, shows the not-logged-in toast.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			addOrder();
		}else{
			Toast.makeText(mActivity, "您还未登陆哦", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the current grapher: the cached one until the network reply replaces it.
	 */
	public Grapher getGrapher() {
		return mGrapher;
	}

	public List<Album> getAlbumList() {
		// Delegates to whichever mGrapher is current at the time of the call.
		return mGrapher.getAlbumList();
	}

}
