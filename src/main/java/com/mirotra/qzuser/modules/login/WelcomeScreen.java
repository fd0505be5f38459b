/*
 * Shows a full-screen splash layout, then after a delay opens either the homepage or the guide.
 * onCreate sets the window features, inflates the layout and schedules taskToStart on a Timer.
 * onDestroy cancels that timer.
 */
package com.mirotra.qzuser.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.mirotra.android.core.ui.activity.TerminalActivity;
import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.utils.ActivityStack;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.SettingManager;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeScreen extends BaseActivity {

	private static final String TAG = "WelcomeScreen";
    protected Handler uiHandler = new Handler();
	private Timer timer = new Timer();
	/**
	 * Splash delay in milliseconds before taskToStart runs.
	 */
	private long showWelcomeTime = 1200;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features are set before super.onCreate and setContentView, because the platform
		// rejects a feature request made after content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d(TAG, "onCreate()");
		ActivityStack.getInstance().finishAllActivity();
		super.onCreate(savedInstanceState);

		boolean isStarted = false;
		if (!isStarted) {
	
			initView();
		}
	
		onWelcomeEnd();

	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a pending task from launching screens after this activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		setContentView(R.layout.welcome_screen_layout);
	
	}

    private void getLoginInfo() {
    	
    }
	
	private void onWelcomeEnd() {
		
		try {
			timer.schedule(taskToStart, showWelcomeTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 跳转
	TimerTask taskToStart = new TimerTask() {
		@Override
		public void run() {
			// A true flag sends the user straight to the homepage with a fade. A false flag shows
			// GuideFragmentV2 through TerminalActivity. Both branches finish this activity. This
			// code runs on the Timer's own thread, not the UI thread.
			boolean flag = SettingManager.getInstance().getFirstUsageP1();
			if (flag) {
				Intent intent = new Intent(WelcomeScreen.this,
						HomepageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			} else{
				TerminalActivity.showFragment(WelcomeScreen.this, GuideFragmentV2.class,
						null);
				finish();
			}
		}
	};

}
