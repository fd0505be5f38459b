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
 * 5 (plain) none. The setters may be called before or after show and return the dialog so they
 * can be chained.
 * <p>
 * Confirm calls the listener set with setConfirmClickListener and leaves the dialog open (the
 * listener dismisses it); without a listener confirm just dismisses. Cancel always dismisses.
 */
public class ThemeDialog extends Dialog implements View.OnClickListener {

	private static final int TYPE_SUCCESS = 2;
	private static final int TYPE_WARNING = 3;

	private final int mAlertType;
	private String mTitleText;
	private String mContentText;
	private String mConfirmText;
	private String mCancelText;
	private boolean mShowCancel;
	private OnSweetClickListener mConfirmClickListener;

	private TextView mTitleTextView;
	private TextView mContentTextView;
	private Button mConfirmButton;
	private Button mCancelButton;
	private View mSuccessFrame;
	private SuccessTickView mSuccessTick;
	private View mWarningMark;

	public interface OnSweetClickListener {
		void onClick(ThemeDialog dialog);
	}

	public ThemeDialog(Context context, int alertType) {
		super(context, R.style.dialog_theme);
		mAlertType = alertType;
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_theme);

		mTitleTextView = (TextView) findViewById(R.id.dialog_title);
		mContentTextView = (TextView) findViewById(R.id.dialog_content);
		mConfirmButton = (Button) findViewById(R.id.dialog_confirm);
		mCancelButton = (Button) findViewById(R.id.dialog_cancel);
		mSuccessFrame = findViewById(R.id.dialog_success_frame);
		mSuccessTick = (SuccessTickView) findViewById(R.id.dialog_success_tick);
		mWarningMark = findViewById(R.id.dialog_warning);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		mSuccessFrame.setVisibility(mAlertType == TYPE_SUCCESS ? View.VISIBLE : View.GONE);
		mWarningMark.setVisibility(mAlertType == TYPE_WARNING ? View.VISIBLE : View.GONE);

		applyTitle();
		applyContent();
		applyConfirm();
		applyCancel();
	}

	@Override
	protected void onStart() {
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
		applyTitle();
		return this;
	}

	/**
	 * A null or empty text hides the content line.
	 */
	public ThemeDialog setContentText(String text) {
		mContentText = text;
		applyContent();
		return this;
	}

	public ThemeDialog setConfirmText(String text) {
		mConfirmText = text;
		applyConfirm();
		return this;
	}

	/**
	 * Setting a non-empty cancel text also shows the cancel button.
	 */
	public ThemeDialog setCancelText(String text) {
		mCancelText = text;
		if (!TextUtils.isEmpty(text)) {
			mShowCancel = true;
		}
		applyCancel();
		return this;
	}

	public ThemeDialog showCancelButton(boolean isShow) {
		mShowCancel = isShow;
		applyCancel();
		return this;
	}

	public ThemeDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirmButton) {
			if (mConfirmClickListener != null) {
				mConfirmClickListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (v == mCancelButton) {
			dismiss();
		}
	}

	private void applyTitle() {
		if (mTitleTextView == null) {
			return;
		}
		if (TextUtils.isEmpty(mTitleText)) {
			mTitleTextView.setVisibility(View.GONE);
		} else {
			mTitleTextView.setText(mTitleText);
			mTitleTextView.setVisibility(View.VISIBLE);
		}
	}

	private void applyContent() {
		if (mContentTextView == null) {
			return;
		}
		if (TextUtils.isEmpty(mContentText)) {
			mContentTextView.setVisibility(View.GONE);
		} else {
			mContentTextView.setText(mContentText);
			mContentTextView.setVisibility(View.VISIBLE);
		}
	}

	private void applyConfirm() {
		if (mConfirmButton != null && !TextUtils.isEmpty(mConfirmText)) {
			mConfirmButton.setText(mConfirmText);
		}
	}

	private void applyCancel() {
		if (mCancelButton == null) {
			return;
		}
		if (!TextUtils.isEmpty(mCancelText)) {
			mCancelButton.setText(mCancelText);
		}
		mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
	}
}
