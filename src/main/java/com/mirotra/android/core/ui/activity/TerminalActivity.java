/*
 * Either static helper builds an intent naming a Fragment class and an argument Bundle. onCreate
 * then instantiates that class by name and adds it straight into the window's content view, on a
 * first start only.
 */
package com.mirotra.android.core.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.mirotra.android.core.ui.activity.base.BaseFragmentActivity;

/**
 * 通用的 Fragment 容器: shows the one fragment named in its intent, full screen. The fragment brings its
 * own title bar.
 */
public class TerminalActivity extends BaseFragmentActivity {

	private static final String EXTRA_FRAGMENT = "fragment_class";
	private static final String EXTRA_ARGS = "fragment_args";

	/**
	 * A context that is not an Activity, such as an application or service context, needs
	 * FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void showFragment(Context context, Class<? extends Fragment> cls, Bundle args) {
		Intent intent = buildIntent(context, cls, args);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The context must be an Activity, because the cast fails for any other kind. The result comes
	 * back to that activity's onActivityResult.
	 */
	public static void showFragmentForResult(Context context, Class<? extends Fragment> cls, Bundle args,
			int requestCode) {
		((Activity) context).startActivityForResult(buildIntent(context, cls, args), requestCode);
	}

	private static Intent buildIntent(Context context, Class<? extends Fragment> cls, Bundle args) {
		Intent intent = new Intent(context, TerminalActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, cls.getName());
		intent.putExtra(EXTRA_ARGS, args);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, and adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
			Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, Fragment.instantiate(this, name, args))
					.commit();
		}
	}
}
