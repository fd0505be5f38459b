/*
 * Stores chained setter values in fields and applies them to the dialog_theme layout once, in
 * onCreate, which runs on the first show; setter calls after that do not reach the views. onStart
 * animates the success tick each time the dialog appears, and onClick routes both buttons through
 * one listener.
 */
package com.mirotra.android.core.ui.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirotra.android.core.ui.view.SweetAlert.SuccessTickView;
import com.mirotra.qzuser.R;

/**
 * Themed alert with a title, a content text and confirm/cancel buttons. The type picks the mark
 * above the title: 2 (success) a ring with an animated tick, 3 (warning) an exclamation ring,
 * 5 (plain) none. The setters are called before show and return the dialog so they can be chained.
 * <p>
 * Confirm calls the listener set with setConfirmClickListener and leaves the dialog open (the
 * listener dismisses it). Cancel dismisses.
 */
public class ThemeDialog extends Dialog implements View.OnClickListener {

	private static final int TYPE_SUCCESS = 2;
	private static final int TYPE_WARNING = 3;

	/**
	 * Fixed at construction; onCreate and onStart compare it with TYPE_SUCCESS and TYPE_WARNING,
	 * and any other value shows no mark.
	 */
	private final int mAlertType;
	private String mTitleText;
	private String mContentText;
	private String mConfirmText;
	private String mCancelText;
	private boolean mShowCancel;
	private OnSweetClickListener mConfirmClickListener;

	private SuccessTickView mSuccessTick;

	public interface OnSweetClickListener {
		void onClick(ThemeDialog dialog);
	}

	public ThemeDialog(Context context, int alertType) {
		super(context, R.style.dialog_theme);
		mAlertType = alertType;
		// A touch outside the panel does not dismiss the dialog.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_theme);

		// Looked up for every type so onStart can reference it; only the visibility of its frame
		// depends on the type.
		mSuccessTick = (SuccessTickView) findViewById(R.id.dialog_success_tick);
		findViewById(R.id.dialog_success_frame).setVisibility(mAlertType == TYPE_SUCCESS ? View.VISIBLE : View.GONE);
		findViewById(R.id.dialog_warning).setVisibility(mAlertType == TYPE_WARNING ? View.VISIBLE : View.GONE);
		showText(R.id.dialog_title, mTitleText);
		showText(R.id.dialog_content, mContentText);

		Button confirm = (Button) findViewById(R.id.dialog_confirm);
		confirm.setText(mConfirmText);
		confirm.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.dialog_cancel);
		cancel.setText(mCancelText);
		// Whichever of setCancelText and showCancelButton ran last decides, e.g.
		// setCancelText("No").showCancelButton(false) hides the button.
		cancel.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(this);
	}

	/** Shows the text in the view, or hides the view when the text is empty. */
	private void showText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		// onStart runs on every show, so the tick redraws from nothing each time a success dialog
		// appears.
		super.onStart();
		if (mAlertType == TYPE_SUCCESS) {
			mSuccessTick.startTickAnim();
		}
	}

	/**
	 * A null or empty title hides the title line.
	 */
	public ThemeDialog setTitleText(String text) {
		mTitleText = text;
		return this;
	}

	/**
	 * A null or empty text hides the content line.
	 */
	public ThemeDialog setContentText(String text) {
		mContentText = text;
		return this;
	}

	public ThemeDialog setConfirmText(String text) {
		mConfirmText = text;
		return this;
	}

	/**
	 * Setting a cancel text also shows the cancel button.
	 */
	public ThemeDialog setCancelText(String text) {
		mCancelText = text;
		mShowCancel = true;
		return this;
	}

	public ThemeDialog showCancelButton(boolean isShow) {
		mShowCancel = isShow;
		return this;
	}

	public ThemeDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons use this listener, so any other id here is the cancel button.
		if (v.getId() == R.id.dialog_confirm) {
			mConfirmClickListener.onClick(this);
		} else {
			dismiss();
		}
	}
}
