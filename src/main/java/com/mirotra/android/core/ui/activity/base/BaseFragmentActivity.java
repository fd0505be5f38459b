/*
 * Adds the same ActivityStack registration as BaseActivity, plus one slot each for a back-press
 * listener and a key-down listener that run before the default handling. A listener returning true
 * consumes the event. Setting a new listener replaces the old one, and null clears it.
 * launchFragment and replaceFragment swap the fragment in android.R.id.content, optionally on the
 * back stack.
 */
package com.mirotra.android.core.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.mirotra.android.core.ui.utils.ActivityStack;

/**
 * FragmentActivity 基类: the attached fragment may take back presses and key events first, and
 * fragments are shown in the content container.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public interface OnBackPressedListener {
		boolean onBackPressed();
	}

	public interface OnKeyDownListener {
		boolean onKeyDown(int keyCode, KeyEvent event);
	}

	private OnBackPressedListener mOnBackPressedListener;
	private OnKeyDownListener mOnKeyDownListener;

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

	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListener = listener;
	}

	public OnBackPressedListener getOnBackPressedListener() {
		return mOnBackPressedListener;
	}

	public void setOnKeyDownListener(OnKeyDownListener listener) {
		mOnKeyDownListener = listener;
	}

	public OnKeyDownListener getOnKeyDownListener() {
		return mOnKeyDownListener;
	}

	@Override
	public void onBackPressed() {
		// When replaceFragment added a back stack entry, the default handling pops that
		// transaction before it would finish the activity.
		if (mOnBackPressedListener != null && mOnBackPressedListener.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mOnKeyDownListener != null && mOnKeyDownListener.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void launchFragment(Class<? extends Fragment> cls, Bundle args, boolean showBackstack) {
		// Created by class name, so the class needs the public no-argument constructor that
		// Fragment.instantiate requires.
		Fragment fragment = Fragment.instantiate(this, cls.getName(), args);
		replaceFragment(fragment, showBackstack);
	}

	public void replaceFragment(Fragment fragment, boolean showBackstack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, fragment);
		// With a back stack entry, Back restores the previous fragment. Without one, the replaced
		// fragment is gone for good.
		if (showBackstack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}
}
