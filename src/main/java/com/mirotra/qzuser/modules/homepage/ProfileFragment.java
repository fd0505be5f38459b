/*
 * Shows the profile page and routes each tap on its entries to another screen according to whether
 * the user is logged in. initViews inflates the layout and registers the fragment as click
 * listener on each entry, and onResume redraws the header (name, avatar, background) for the
 * current login state. For most entries, logged-out users are sent to LoginActivity through the
 * host activity's startActivityForResult, so the result is delivered to the activity. The
 * customer-service entry works in both states: a logged-in user goes straight to chat, while a
 * logged-out user first gets a chat identity keyed by device id, logs into the chat SDK with it,
 * and only then opens the chat.
 */
package com.mirotra.qzuser.modules.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mirotra.android.chat.activity.ChatActivity;
import com.mirotra.android.core.img.recycling.view.RoundedImageView;
import com.mirotra.android.core.ui.activity.AboutActivity;
import com.mirotra.android.core.ui.activity.LoginActivity;
import com.mirotra.android.core.ui.activity.ProfileCouponActivity;
import com.mirotra.android.core.ui.activity.ProfileInviteActivity;
import com.mirotra.android.core.ui.activity.ProfileQZPActivity;
import com.mirotra.android.core.ui.activity.SettingActivity;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.MirotraApplication;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;
import com.mirotra.qzuser.network.utils.ServiceError;

public class ProfileFragment extends Fragment implements View.OnClickListener {

	private View mParentView;
	private View mSettings;
	private View mCouponView;
	private View mQZPView;
	private View mInviteView;
	private View mCheckView;
	private View mFeedBackView;
	private RoundedImageView mHeaderView;
	private TextView mNameTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before onResume, which uses mSettings, mHeaderView and mNameTextView
		// without null checks.
		initViews(inflater);
		return mParentView;
	}

	@SuppressLint("InflateParams")
	private void initViews(LayoutInflater inflater) {
		mParentView = inflater.inflate(R.layout.fragment_profile, null);
		mCouponView = mParentView.findViewById(R.id.profile_coupon);
		mCouponView.setOnClickListener(this);
		mQZPView = mParentView.findViewById(R.id.profile_my_qzp);
		mQZPView.setOnClickListener(this);
		mInviteView = mParentView.findViewById(R.id.profile_invite_view);
		mInviteView.setOnClickListener(this);
		mCheckView = mParentView.findViewById(R.id.profile_update);
		mCheckView.setOnClickListener(this);
		mFeedBackView = mParentView.findViewById(R.id.profile_feedback);
		mFeedBackView.setOnClickListener(this);
		mSettings = mParentView.findViewById(R.id.profile_settings);
		mSettings.setOnClickListener(this);
		mNameTextView = (TextView) mParentView.findViewById(R.id.name_textview);
		mHeaderView = (RoundedImageView) mParentView
				.findViewById(R.id.ivPortrait);
		mHeaderView.setOnClickListener(this);

	}

	public void login() {
	}

	@Override
	public void onResume() {
		super.onResume();
		login();
		// Runs on every resume, so returning from login or logout refreshes the header without any
		// extra callback.
		if (!UserInfo.getInstance().isLogin()) {
			mSettings.setBackgroundColor(getResources().getColor(
					R.color.profile_head_color));
			mHeaderView.setImageResource(R.drawable.morentouxiang_zhengchang);
			mNameTextView.setText("立即登录发现更多精彩");
		} else {
			mNameTextView.setText(UserInfo.getInstance().getUserName());
			mSettings.setBackgroundResource(R.drawable.cover_bg);
			Log.d("HeadTag", UserInfo.getInstance().getHeadURL()
					+ "                 %");
			mHeaderView.loadImage(UserInfo.getInstance().getHeadURL());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ivPortrait:
			// 登录
			if (!UserInfo.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// Returns right away, while a logged-in tap simply falls through to break and does
				// nothing.
				getActivity().startActivityForResult(intent, LoginActivity.REQUEST_START_LOGIN);
				return;
			}
			break;
		case R.id.profile_settings:
			// 设置界面
			if (UserInfo.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.profile_coupon:
			// 优惠券
			if (!UserInfo.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent, LoginActivity.REQUEST_START_LOGIN);
			} else {
				Intent intent = new Intent(getActivity(),
						ProfileCouponActivity.class);
				// The coupon screen is opened with access_from 1 and its result goes to the host
				// activity under HomepageActivity.REQUEST_COUPON.
				intent.putExtra("access_from", 1);
				getActivity().startActivityForResult(intent, HomepageActivity.REQUEST_COUPON);
			}
			break;
		case R.id.profile_my_qzp:
			// 我的QZP
			if (!UserInfo.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent, LoginActivity.REQUEST_START_LOGIN);
			} else {
				Intent intent = new Intent(getActivity(),
						ProfileQZPActivity.class);
				// Uses the same request code as the coupon screen, so the host activity cannot
				// tell these two results apart by code.
				getActivity().startActivityForResult(intent, HomepageActivity.REQUEST_COUPON);
			}
			break;
		case R.id.profile_invite_view:
			// 邀请有奖
			if (!UserInfo.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivityForResult(intent, LoginActivity.REQUEST_START_LOGIN);
			} else {
				Intent intent = new Intent(getActivity(),
						ProfileInviteActivity.class);
				// Started from the fragment without a request code, so no result comes back.
				startActivity(intent);
			}
			break;
		case R.id.profile_feedback:
			// 客服
			if (UserInfo.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", "insight_online_camer_19");
				intent.putExtra("headimg",
						"http://static.photoapp.example/default/img/service.jpg");
				intent.putExtra("titleName", "在线客服");
				startActivity(intent);
			} else {
				TelephonyManager tm = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId needs the phone-state permission. The device id is what the server
				// uses to issue a chat identity to a user who is not logged in.
				String deviceId = tm.getDeviceId();
				ServiceProvider.getUnloginChatName(deviceId,
						new INetResponse() {

							@Override
							public void response(INetRequest req, JsonValue obj) {
								Log.d("ChatTag",
										"未登陆聊天Id ＝ "
												+ obj.toJsonString());
								// The response is cast to JsonObject before the check, so a
								// response that is not an object would throw here.
								if (ServiceError.noError((JsonObject) obj)) {
									final JsonObject map = (JsonObject) obj;
									// Keys are read and the SDK login is started on the UI thread.
									// If the activity has already detached, getActivity() returns
									// null at this point.
									getActivity().runOnUiThread(
											new Runnable() {
												public void run() {
													if (map.containsKey("respones")) {
														JsonObject contentObj = map
																.getJsonObject("respones");
														// Each credential is overwritten only if the
														// response carries it. Otherwise the login uses
														// whatever UserInfo already held.
														if (contentObj
																.containsKey("im_name")) {
															UserInfo.getInstance()
																	.setIMName(
																			contentObj
																					.getString("im_name"));
														}
														if (contentObj
																.containsKey("im_secret")) {
															UserInfo.getInstance()
																	.setIMSecret(
																			contentObj
																					.getString("im_secret"));
														}
														EMChatManager
																.getInstance()
																.login(UserInfo
																		.getInstance()
																		.getImName(),
																		UserInfo.getInstance()
																				.getImSecret(),
																		new EMCallBack() {// 回调
																			@Override
																			public void onSuccess() {
																				// The credentials that succeeded are copied into the
																				// application object for later use.
																				MirotraApplication
																						.getInstance()
																						.setUserName(
																								UserInfo.getInstance()
																										.getImName());
																				MirotraApplication
																						.getInstance()
																						.setPassword(
																								UserInfo.getInstance()
																										.getImSecret());
																				// The fragment may have detached while the login was
																				// in progress, and opening the chat then would fail.
																				if (getActivity() == null) {
																					return;
																				}
																				Intent intent = new Intent(
																						getActivity(),
																						ChatActivity.class);
																				intent.putExtra(
																						"userId",
																						"insight_online_camer_19");
																				intent.putExtra(
																						"headimg",
																						"http://static.photoapp.example/default/img/service.jpg");
																				intent.putExtra(
																						"titleName",
																						"在线客服");
																				getActivity()
																						.startActivity(
																								intent);
																			}

																			@Override
																			public void onProgress(
																					int progress,
																					String status) {

																			}

																			// On error the SDK's message is shown and no chat opens.
																			@Override
																			public void onError(
																					int code,
																					String message) {
																				Methods.showToast(message, false);
																			}
																		});
													}
												}
											});
								}
							}
						});
			}

			break;
		case R.id.profile_update:
			// 关于页面
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		}
	}
}
