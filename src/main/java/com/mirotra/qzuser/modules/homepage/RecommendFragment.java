/*
 * Shows recommended service packages for the current city as swipeable cards in a ViewPager with a
 * line indicator, and opens an order screen when a card with a positive service id is tapped.
 * onCreate registers a reload receiver and starts the request, and each reply whose errorCode is 0
 * replaces mRecommendList, after which setData rebuilds the adapter on the UI thread. onCreateView
 * also calls setData, so the pager is given an adapter whether or not the list has arrived, and a
 * list that has not loaded yields zero pages. A broadcast with ACTION_RECOMMEND_RELOAD repeats the
 * whole load.
 */
package com.mirotra.qzuser.modules.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotra.android.core.img.recycling.view.AutoAttachRecyclingImageView;
import com.mirotra.android.core.ui.view.dialogs.ThemeProgressDialog;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.SettingManager;
import com.mirotra.qzuser.common.ui.indicator.LinePageIndicator;
import com.mirotra.qzuser.data.model.Recommend;
import com.mirotra.qzuser.modules.order.OrderActivity;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonArray;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends Fragment {
	private Activity mActivity;
	private MyPageAdapter mAdapter;
	private ViewPager mPager;
	/**
	 * Replaced as a whole on each successful reply and null until the first one, which
	 * MyPageAdapter and getServiceId both treat as an empty list.
	 */
	private List<Recommend> mRecommendList;
	private View mViewContent;
	private LinePageIndicator mIndicator;
	private ThemeProgressDialog mReloadingDialog;

	/**
	 * Any broadcast with this action makes the fragment fetch the list again for whatever city id
	 * is set at that moment.
	 */
	public static final String ACTION_RECOMMEND_RELOAD = "com.mirotra.qzuser.modules.homepage.action.reload";

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before loadRecommendList, which shows mReloadingDialog, and before any broadcast can
		// arrive. Both are created here.
		initMemberVariables();
		loadRecommendList();
	};

	public void onDestroy() {
		// Pairs with the registration in initMemberVariables, so the activity does not keep
		// delivering to this receiver after the fragment is gone.
		mActivity.unregisterReceiver(reloadBroadcastReceiver);
		super.onDestroy();
	};

	/**
	 * The dialog shown here is dismissed when the reply arrives, with or without "recomList".
	 */
	private void loadRecommendList() {
		mReloadingDialog.show();
		// Read on every call, so a reload picks up a city id changed since the last load.
		int nowCityId = SettingManager.getInstance().getSetCityId();
		ServiceProvider.get_recommend_list(nowCityId, new INetResponse() {
			@Override
			public void response(INetRequest req, JsonValue obj) {

				JsonObject respones = getResponse(obj);
				// A missing or non-zero errorCode and a reply without recomList both end in
				// onNetworkError, which only dismisses the dialog and leaves the previous list and
				// pages in place.
				if (respones != null && respones.containsKey("recomList")) {
					JsonArray recomList = respones.getJsonArray("recomList");
					mRecommendList = Recommend.parseList(recomList);
					Log.i("wlf", "mRecommendList size" + mRecommendList.size());
					setData();

					mReloadingDialog.dismiss();
				} else {

					onNetworkError();
				}
			}

		});

	}

	/**
	 * Unwraps the payload only when the reply is a JSON object with errorCode 0 and a key spelled
	 * exactly "respones". For example, a reply with errorCode 3, or one with errorCode 0 but
	 * without that key, returns null.
	 */
	private JsonObject getResponse(JsonValue obj) {
		if (obj != null && obj instanceof JsonObject) {
			JsonObject jObject = (JsonObject) obj;
			if (jObject.containsKey("errorCode")) {
				int errorCode = (int) jObject.getNum("errorCode");
				if (errorCode == 0 && jObject.containsKey("respones"))
					return jObject.getJsonObject("respones");
			}
		}
		return null;
	}

	private void onNetworkError() {
		// The dismissal is posted to the UI thread because a dialog has to be touched from the
		// main thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mReloadingDialog.dismiss();
			}
		});

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initViews(inflater);
		Log.i("wlf", "RecommendFragment onCreateView");
		return mViewContent;
	};

	private void initMemberVariables() {
		mActivity = getActivity();
		mReloadingDialog = new ThemeProgressDialog(mActivity, "加载套餐中~");
		reloadBroadcastReceiver = new ReloadRecommendBroadcastReceiver();
		// Registered on the host activity, so it gets every broadcast with this action until
		// onDestroy unregisters it.
		mActivity.registerReceiver(reloadBroadcastReceiver, new IntentFilter(
				ACTION_RECOMMEND_RELOAD));
	}

	@SuppressLint("InflateParams")
	private void initViews(LayoutInflater inflater) {

		// The view is inflated without a parent, and the SuppressLint above silences the warning
		// for that.
		mViewContent = inflater.inflate(R.layout.fragment_home_tab_first, null);
		mPager = (ViewPager) mViewContent.findViewById(R.id.pager);

		// Called here so the pager always has an adapter. If the request has not returned yet,
		// this adapter has no pages, and setData from the reply replaces it.
		setData();
	}

	private void setData() {
		Log.i("wlf", "setData");
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A new adapter is built each time because MyPageAdapter turns the list into views
				// only in its constructor and never signals data changes.
				mAdapter = new MyPageAdapter();
				mPager.setAdapter(mAdapter);
				mIndicator = (LinePageIndicator) mViewContent
						.findViewById(R.id.indicator);
				// The indicator is rebound to the pager after each new adapter and then moved back
				// to the first card.
				mIndicator.setViewPager(mPager);
				mIndicator.notifyDataSetChanged();
				mIndicator.setCurrentItem(0);
			}
		});

	}

	/**
	 * Builds one card view per recommendation up front and keeps them all, so the pager only
	 * attaches and detaches existing views and never inflates on demand.
	 */
	private class MyPageAdapter extends PagerAdapter {

		private List<View> mViewList = new ArrayList<View>();

		@SuppressLint("InflateParams")
		public MyPageAdapter() {
			if (mRecommendList != null) {
				for (int i = 0; i < mRecommendList.size(); i++) {
					View cardItem = LayoutInflater.from(mActivity).inflate(
							R.layout.recommend_viewpager_item, null);
					Recommend recommend = mRecommendList.get(i);
					// Copied into a final local so that each click listener keeps its own
					// position.
					final int index = i;
					cardItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							onMaskClick(index);
						}
					});
					setContentView(cardItem, recommend);
					mViewList.add(cardItem);
				}
			}
		}

		/**
		 * For example, a tapped card whose service id is 12 opens OrderActivity with service_id 12
		 * and FROM set to the card's position. An id of 0 or less shows a toast instead.
		 */
		private void onMaskClick(int position) {
			Integer serviceId = getServiceId(position);
			if (serviceId != null) {
				Intent intent = new Intent(mActivity, OrderActivity.class);
				intent.putExtra("service_id", serviceId);
				intent.putExtra(OrderActivity.FROM, position);
				mActivity.startActivity(intent);
			} else {
				Methods.showToast("敬请期待");
			}

		}

		private void setContentView(final View view, final Recommend recommend) {

			if (view != null && recommend != null) {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TextView txtPrice = (TextView) view
								.findViewById(R.id.txt_price);
						TextView txtYuan = (TextView) view
								.findViewById(R.id.txt_yuan);
						TextView txtHuodongName = (TextView) view
								.findViewById(R.id.huodong_name);
						TextView txtZhubanfang = (TextView) view
								.findViewById(R.id.zhubanfang);
						TextView txtHuodongDes = (TextView) view
								.findViewById(R.id.huodong_des);

						// Description format: "<organizer>#<description>"
						String serviceDesc = recommend.getService_desc();
						String[] serviceDes = null;
						String zhubanfang = "";
						String des = "";
						// For example, "ClubA#Weekly run" gives organizer "ClubA" and description
						// "Weekly run", and "A#B#C" drops "C". "A#" splits to one element because
						// split discards trailing empty strings, so both fields stay empty, as
						// they do for text with no '#'.
						if (!TextUtils.isEmpty(serviceDesc)) {
							if (serviceDesc.contains("#")) {
								serviceDes = serviceDesc.split("#");
								if (serviceDes != null && serviceDes.length > 1) {
									zhubanfang = serviceDes[0];
									des = serviceDes[1];
								}
							}
						}

						txtPrice.setText(recommend.getService_price());
						txtHuodongName.setText(recommend.getService_name());
						txtZhubanfang.setText(zhubanfang);
						txtHuodongDes.setText(des);

						AutoAttachRecyclingImageView imgCard = (AutoAttachRecyclingImageView) view
								.findViewById(R.id.img_recommend_card);
						imgCard.loadImage(recommend.getRecommend_img_url());
					}
				});

			}
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the cached view but keeps it in mViewList, so the same instance is added
			// back when the page returns.
			container.removeView(mViewList.get(position));

		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			return paramView == paramObject;
		}

	}

	/**
	 * Returns null when the list has not loaded, when the index is past its end, or when the id is
	 * not positive. Callers treat null as having no orderable service.
	 */
	private Integer getServiceId(int index) {
		Integer integer = null;
		if (mRecommendList != null && index < mRecommendList.size()) {
			int serviceId = mRecommendList.get(index).getService_id();
			if (serviceId > 0) {
				integer = serviceId;
			}
		}
		return integer;
	}

	ReloadRecommendBroadcastReceiver reloadBroadcastReceiver;

	private class ReloadRecommendBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Delivered on the main thread, like any receiver registered without a handler. It
			// shows the dialog and requests the list again.
			loadRecommendList();
		}
	}
}
