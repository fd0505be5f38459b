/*
 * Runs the app's three-tab home screen: a pager that cannot be swiped, driven by a tab indicator,
 * with a custom title bar whose left, centre and right items are rebuilt by a Handler message each
 * time the tab changes. onCreate clears the activity stack, reads the start tab from the launch
 * intent, builds the views, binds the listeners and starts Umeng update and push registration.
 * onResume registers an ordered-broadcast receiver for Easemob new messages and sets the chat
 * notification texts, on the first resume that finds a logged-in user. The title buttons act per
 * tab: the location picker and a hotline dialog on tab 0, and settings or login on tab 2. Activity
 * results send the pager home after a coupon result or a cancelled login, or refresh the city
 * after a location pick, and a one-time guide overlay is shown from window focus changes.
 */
package com.mirotra.qzuser.modules.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.OnMessageNotifyListener;
import com.mirotra.android.chat.activity.ChatActivity;
import com.mirotra.android.core.ui.activity.LoginActivity;
import com.mirotra.android.core.ui.activity.SettingActivity;
import com.mirotra.android.core.ui.utils.ActivityStack;
import com.mirotra.android.core.ui.view.CustomViewPager;
import com.mirotra.android.core.ui.view.dialogs.ThemeDialog;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.SettingManager;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.common.ui.indicator.TabPageIndicator;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.data.model.Recommend;
import com.mirotra.qzuser.service.IntentPushService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomepageActivity extends FragmentActivity {

	/**
	 * Intent extra key for the index of the tab to open first; onCreate reads it with a default of
	 * 0.
	 */
	public static final String START_TAB = "start_tab";

	public static final int HANDLER_MSG_FLAG_LOGOUT = 0;
	public static final int HANDLER_MSG_FLAG_LOGIN = 1;

	/**
	 * Request code whose RESULT_OK in onActivityResult returns the pager to the home tab.
	 */
	public final static int REQUEST_COUPON = 903;

	/**
	 * Title-bar message codes for tabs 0, 1 and 2, sent by initViews and by the page-change
	 * listener to mHandler.
	 */
	public static final int HANDLER_MSG_FLAG_TITLE0 = 2;
	public static final int HANDLER_MSG_FLAG_TITLE1 = 3;
	public static final int HANDLER_MSG_FLAG_TITLE2 = 4;

	/**
	 * Request code for the location picker; on RESULT_OK, resetCity updates the title and
	 * broadcasts a reload.
	 */
	public static final int ACTIVITY_REQUEST_CODE_LOCATION = 101;

	// ============= 获取版本更新==================
	private Dialog mUpdateDialog;
	private static String updateVersion = "";
	private static String updateComment = "";
	private static String updateApkDir = "";

	// ============= views ==================
	private TabPageIndicator mIndicator;
	/**
	 * Paging is disabled in initViews, so pages change only through the indicator or
	 * setCurrentItem calls.
	 */
	private CustomViewPager mPager;
	private TextView mTitleLeft;
	private TextView mTitleCenter;
	private TextView mTitleRight;

	/**
	 * Kept so that a dialog still showing is dismissed before a new one replaces it; it is set to
	 * null after each dismissal.
	 */
	private ThemeDialog mCallDialog;

	// ============= views ==================

	private HomeFragmentAdapter mAdapter;
	private List<Recommend> mRecommendList;// 推荐列表
	private Activity mActivity;
	private PopupWindow guideWindow;
	private boolean flipped;

	private View mSidebarView;
	private float offset;
	private AtomicBoolean isExitDialogShowed = new AtomicBoolean(false);
	private static final String TAG = HomepageActivity.class.getSimpleName();

	/**
	 * Handles an intent delivered to the running instance; when it carries an order extra, the
	 * pager jumps to the order list tab (index 1) without animation.
	 */
	protected void onNewIntent(Intent intent) {
		// 从后台和通知栏跳入
		Orderr order = (Orderr) intent
				.getSerializableExtra("order");
		if (order != null) {
			mPager.setCurrentItem(1, false);
		}
	}

	/**
	 * Resumes Umeng session analytics, paired with the call in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs here, not in onCreate, so a login after this singleTask activity was created still
		// sets up chat; once, as the receiver is kept.
		// 注册一个接收消息的BroadcastReceiver
		if (msgReceiver == null && UserInfo.getInstance().isLogin()) {
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// Priority 3 lets this receiver run ahead of lower-priority receivers of the same ordered
		// broadcast, which it can then stop with abortBroadcast.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		EMChatOptions chatOptions = EMChatManager.getInstance()
				.getChatOptions();
		chatOptions.setNotifyText(new OnMessageNotifyListener() {
			@Override
			public String onNewMessageNotify(EMMessage message) {
				// 可以根据message的类型提示不同文字（比如普通消息、图片消息）
				return "蓝鲸映画摄影师发来了一条消息哦";
			}

			@Override
			public String onLatestMessageNotify(EMMessage message,
					int fromUsersNum, int messageNum) {
				// Summary text for several messages; for example 2 senders and 5 messages gives
				// "2个摄影师，发来了5条消息".
				return fromUsersNum + "个摄影师，发来了" + messageNum + "条消息";
			}

			@Override
			public String onSetNotificationTitle(EMMessage emMessage) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage emMessage) {
				return R.drawable.ic_launcher;
			}
		});
		// Marks the chat SDK as initialised only after the receiver and notification texts are in
		// place.
		EMChat.getInstance().setAppInited();
		Log.d("chatdebug", getUnreadMsgCountTotal() + "         AAAAAAAAAA");
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asks the shared activity stack to finish every activity it tracks before this screen is
		// set up.
		ActivityStack.getInstance().finishAllActivity();
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView runs in initViews;
		// setFeatureInt there then installs the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Read before initViews, which uses startTab both to select the page and to pick the title
		// message.
		startTab = getIntent().getIntExtra(START_TAB, 0);
		Log.d("PushReceiver HOME", "" + startTab);
		initMemberVariables();
		initViews();
		bindListeners();

		// 启动消息推送服务
		initUMengService();

	}

	// ============= 消息推送服务 ===================

	private IUmengRegisterCallback umengRegisterCallback = new IUmengRegisterCallback() {
		@Override
		public void onRegistered(String registrationId) {
			Log.i("UM", "registerUMService IUmengRegisterCallbackd"
					+ registrationId);
		}

	};

	/**
	 * Runs on every create, logged in or not. The chat setup in onResume runs only for a logged-in user.
	 */
	private void initUMengService() {
		// Checks for an app update, then enables push with the logging callback and sends push
		// payloads to IntentPushService.
		UmengUpdateAgent.update(this);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(umengRegisterCallback);
		mPushAgent.onAppStart();
		mPushAgent.setDebugMode(true);
		mPushAgent.setPushIntentServiceClass(IntentPushService.class);
		// Registers the push alias for the current user once the agent is enabled.
		UserInfo.getInstance().registerPushAlias();
	}

	// ============= 消息推送服务 ===================

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered only once a user is logged in, so it may be null here.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within 3 seconds close the screen: the first sets mIsExit and shows a toast,
		// a delayed task clears the flag after 3000 ms, and a press while it is still set calls
		// finish.
		if (mIsExit) {
			finish();
		} else {

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsExit = false;
				}
			}, 3000);

			Methods.showToast(this.getString(R.string.double_click_to_quit),
					false);
			mIsExit = true;
		}
	}

	private void initMemberVariables() {
		mActivity = this;
	}

	private void initViews() {
		setContentView(R.layout.activity_home);
		mAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
		mPager = (CustomViewPager) findViewById(R.id.home_pager);
		mPager.setAdapter(mAdapter);
		mPager.setPagingEnabled(false);

		mIndicator = (TabPageIndicator) findViewById(R.id.home_indicator);
		mIndicator.setMode(TabPageIndicator.Mode.TEXT_IAMGE);
		// Binding the indicator to the pager lets tab taps change pages, since swiping is off.
		mIndicator.setViewPager(mPager);

		// Selected before bindListeners sets the page-change listener, so the title for the start
		// tab comes from the switch below.
		mPager.setCurrentItem(startTab);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_normal);

		mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
		mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
		mTitleRight = (TextView) findViewById(R.id.title_bar_right);
		// A startTab outside 0 to 2 sends no title message, leaving the title bar as the layout
		// defines it.
		switch (startTab) {
		case 0:
			mHandler.sendEmptyMessage(HANDLER_MSG_FLAG_TITLE0);
			break;
		case 1:
			mHandler.sendEmptyMessage(HANDLER_MSG_FLAG_TITLE1);
			break;
		case 2:
			mHandler.sendEmptyMessage(HANDLER_MSG_FLAG_TITLE2);
			break;
		}

	}

	private void reloadAllView() {
		initMemberVariables();
		initViews();
		bindListeners();
	}

	public void goToHome() {
		mPager.setCurrentItem(0, false);
	}

	public void goToOrderList() {
		mPager.setCurrentItem(1, false);
	}

	private void bindListeners() {
		// Each page change posts the title message for the new page, so the title bar follows the
		// visible tab.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pageIndex) {
				switch (pageIndex) {
				case 0:
					mHandler.sendEmptyMessage(HANDLER_MSG_FLAG_TITLE0);
					break;
				case 1:
					mHandler.sendEmptyMessage(HANDLER_MSG_FLAG_TITLE1);
					break;
				case 2:
					mHandler.sendEmptyMessage(HANDLER_MSG_FLAG_TITLE2);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The left button acts only on tab 0, where it opens the location picker for a
				// result; the tab 1 and tab 2 title messages hide it.
				switch (mPager.getCurrentItem()) {
				case 0:
					// 摄影首页
					SettingLocationFragment.showForResult(mActivity,
							ACTIVITY_REQUEST_CODE_LOCATION);
					break;
				case 1:
					// 订单列表

					break;
				case 2:
					// 我的页面
					break;
				default:
					break;
				}

			}
		});

		mTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (mPager.getCurrentItem()) {
				case 0:
					// 摄影首页

					if (mCallDialog != null && mCallDialog.isShowing()) {
						mCallDialog.dismiss();
						mCallDialog = null;
					}

					// The registration id and push status are only logged here, as a check of the
					// push setup.
					String device_token = UmengRegistrar
							.getRegistrationId(HomepageActivity.this);
					Log.i("UM", "registerUMService End: device_token" + device_token);
					boolean umstatus = mPushAgent.isEnabled();

					Log.i("UM", "registerUMService End: umstatus" + umstatus);

					// 5: 对话框类型
					mCallDialog = new ThemeDialog(mActivity, 5)
							.setContentText(
									"拨打蓝鲸映画客服热线\n400-555-0100\n(工作时间：9:00-22:00)")
							.setConfirmText("拨号").showCancelButton(true)
							.setCancelText("取消")
							.setConfirmClickListener(new ThemeDialog.OnSweetClickListener() {
								@Override
								public void onClick(ThemeDialog sweetAlertDialog) {
									// Dismisses and clears the dialog before opening the dialer;
									// ACTION_DIAL fills in the number but does not place the call.
									mCallDialog.dismiss();
									mCallDialog = null;
									Intent intent = new Intent(
											Intent.ACTION_DIAL,
											Uri.parse("tel:4005550100"));
									// NEW_TASK starts the dialer in its own task.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							});
					mCallDialog.show();

					break;
				case 1:
					// 订单列表

					break;
				case 2:
					// A logged-in user opens settings; anyone else gets a toast and the login
					// screen for a result, and a cancelled login returns the pager home in
					// onActivityResult.
					if (UserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(HomepageActivity.this,
								SettingActivity.class);
						startActivity(intent);
					} else {
						Methods.showThemeToast(HomepageActivity.this, "请先登录", false);
						Intent intent = new Intent(HomepageActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, LoginActivity.REQUEST_START_LOGIN);
					}

					
					break;
				default:
					break;
				}
			}
		});
	}

	private boolean mIsExit = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("rescode", "resultCode" + resultCode);
		// Coupon and location results are handled only on RESULT_OK; any other result for the
		// login request, such as a cancel, reaches the else branch and goes home.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_COUPON) {
				goToHome();
			} else if (requestCode == ACTIVITY_REQUEST_CODE_LOCATION) {
				resetCity();
			}
		} else if (requestCode == LoginActivity.REQUEST_START_LOGIN){//如果登录取消则跳到首页
			goToHome();
		}
	}

	/**
	 * Shows the chosen city in the left title when one is stored, keeping the old text when it is
	 * empty, then broadcasts a reload so the recommend page refreshes for that city.
	 */
	private void resetCity() {
		String newCity = SettingManager.getInstance().getSetCityName();

		if (!TextUtils.isEmpty(newCity)) {
			mTitleLeft.setText(newCity);
		}

		Intent intent = new Intent();
		intent.setAction(RecommendFragment.ACTION_RECOMMEND_RELOAD);
		sendBroadcast(intent);
	}

	/**
	 * Created with the activity on the UI thread, so its messages run on the main looper and may
	 * change the title views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_FLAG_TITLE0:
				// Tab 0 shows the stored city with a location icon on the left, hides the centre
				// title, and puts a call icon with no text on the right.
				mTitleLeft.setText(SettingManager.getInstance().getSetCityName());
				Drawable location_icon = getResources().getDrawable(
						R.drawable.home_location_icon);
				// Bounds must be set because setCompoundDrawables draws with the drawable's
				// current bounds, unlike the intrinsic-bounds variant.
				location_icon.setBounds(0, 0,
						location_icon.getMinimumWidth(),
						location_icon.getMinimumHeight());
				mTitleLeft.setCompoundDrawables(location_icon, null, null, null);
				mTitleLeft.setVisibility(View.VISIBLE);

				mTitleCenter.setVisibility(View.GONE);

				mTitleRight.setText("");
				Drawable call_icon = getResources().getDrawable(
						R.drawable.home_call_icon);
				call_icon.setBounds(0, 0, call_icon.getMinimumWidth(),
						call_icon.getMinimumHeight());
				mTitleRight.setCompoundDrawables(null, null, call_icon, null);
				mTitleRight.setVisibility(View.VISIBLE);
				break;
			case HANDLER_MSG_FLAG_TITLE1:
				mTitleLeft.setVisibility(View.GONE);

				mTitleCenter.setVisibility(View.VISIBLE);
				mTitleCenter.setText("我的订单");

				mTitleRight.setVisibility(View.GONE);

				// The order tab needs a login: with none, the login screen opens for a result, and
				// cancelling it sends the pager back to tab 0.
				if (!UserInfo.getInstance().isLogin()) {
					Intent intent = new Intent(HomepageActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, LoginActivity.REQUEST_START_LOGIN);
				}
				break;
			// Tab 2 shows a centred title and a text-only settings button, with the left item
			// hidden.
			case HANDLER_MSG_FLAG_TITLE2:
				mTitleLeft.setVisibility(View.GONE);

				mTitleCenter.setVisibility(View.VISIBLE);
				mTitleCenter.setText("我");

				mTitleRight.setVisibility(View.VISIBLE);
				// Clears the call icon set for tab 0, so only the text shows.
				mTitleRight.setCompoundDrawables(null, null, null, null);
				mTitleRight.setText("设置");
				mTitleRight.setVisibility(View.VISIBLE);

				Drawable location_icons = getResources().getDrawable(
						R.drawable.home_location_icon);
				location_icons.setBounds(0, 0, location_icons.getMinimumWidth(),
						location_icons.getMinimumHeight());
				mTitleLeft.setCompoundDrawables(location_icons, null, null,
						null);
				break;
			}
		};
	};

	public void updateUnreadLabel() {
		getUnreadMsgCountTotal();
	}

	/**
	 * 获取未读消息数
	 */
	public int getUnreadMsgCountTotal() {
		// Asks the chat manager for the count on each call; nothing is cached here.
		return EMChatManager.getInstance()
				.getUnreadMsgsCount();
	}

	/**
	 * Null until the first resume with a logged-in user; onResume and onDestroy both test it for
	 * null.
	 */
	private NewMessageBroadcastReceiver msgReceiver;

	/**
	 * Start tab index from the launch intent; 0 to 2 match the three pages.
	 */
	int startTab = 0;
	/**
	 * Set by the first tap on the guide overlay; the next tap closes the popup.
	 */
	private boolean firstGuideShown = false;

	/** 新消息广播接收者 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id（每条消息都会生成唯一的一个id，目前是SDK生成）
			String msgId = intent.getStringExtra("msgid");
			// 发消息的人的username(userid)
			String from = intent.getStringExtra("from");
			// 更方便的方法是通过msgId直接获取整个message
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// Messages for the conversation open in ChatActivity return before abortBroadcast, so
			// the ordered broadcast goes on to that screen; a group message matches on its target
			// group, a single chat on its sender.
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message
							.getTo()
							.equals(ChatActivity.activityInstance
									.getToChatUsername())) {
						// 消息属于当前打开的群聊，交给聊天页面处理
						return;
					}
				} else {
					// 对方单聊一条聊天消息
					if (from.equals(ChatActivity.activityInstance
							.getToChatUsername())) {
						// 消息属于当前打开的会话，交给聊天页面处理
						return;
					}
				}
			}
			// 终止广播，否则在ChatActivity中会收到这个广播
			abortBroadcast();
			// 更新未读消息数
			updateUnreadLabel();
			// 触发onNewMessage不一定会触发通知，所以此处要加上判断，防止消息到来后没有通知的问题
			EMNotifier.getInstance(
					HomepageActivity.this
							.getApplicationContext()).notifyOnNewMsg();
		}
	}

	/**
	 * Every focus change, gained or lost, calls showGuideView; the stored first-usage flag keeps
	 * the overlay to a single showing.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		showGuideView();
	}

	public boolean showGuideView() {
		boolean result = false;
		// The overlay shows only while the stored flag is false, and the flag is set as soon as it
		// is shown, so later calls return false.
		if (!SettingManager.getInstance().getFirstUsageP1()) {
			View view = getWindow().getDecorView().getRootView();
			if (view != null) {
				View contentView = View.inflate(this,
						R.layout.home_guide_layout, null);
				final View guideLayout1 = contentView
						.findViewById(R.id.guide_layout_1);
				final View guideLayout2 = contentView
						.findViewById(R.id.guide_layout_2);

				// The first tap swaps guide page 1 for page 2 and sets firstGuideShown; the second
				// tap finds the flag set and dismisses the popup.
				contentView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (HomepageActivity.this instanceof HomepageActivity) {

							if (firstGuideShown) {
								guideWindow.dismiss();
							}
							guideLayout1.setVisibility(View.GONE);
							guideLayout2.setVisibility(View.VISIBLE);
							firstGuideShown = true;
						}
					}
				});

				// Full-window, focusable popup that does not close on outside touches, so the user
				// has to tap through the guide.
				guideWindow = new PopupWindow(contentView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				guideWindow.setBackgroundDrawable(new BitmapDrawable());
				guideWindow.setFocusable(true);
				guideWindow.setOutsideTouchable(false);
				guideWindow.setAnimationStyle(R.style.pop_animation_alpha);
				guideWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				// Stored right after showing, so leaving the app during the guide still keeps it
				// from appearing again.
				SettingManager.getInstance().setFirstUsageP1(true);
				result = true;
			} else {
				Log.e(TAG, "rootView获取失败, 暂时不能加载蒙图引导");
			}
		}
		return result;
	}

	/**
	 * Set in initUMengService during onCreate and read when the tab 0 right button is tapped.
	 */
	private PushAgent mPushAgent;
}
