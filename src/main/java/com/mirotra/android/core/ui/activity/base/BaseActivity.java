/*
 * Registers each activity in ActivityStack at creation and removes it at destruction. Subclasses
 * must call super in both methods to be listed.
 */
package com.mirotra.android.core.ui.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.mirotra.android.core.ui.utils.ActivityStack;

/**
 * Activity 基类: keeps every live activity in ActivityStack. It sets no content view, so subclasses
 * may still request window features after super.onCreate.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
