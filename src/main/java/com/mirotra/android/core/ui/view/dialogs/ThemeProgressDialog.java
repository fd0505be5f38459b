/*
 * Holds the message in a field and pushes it to the layout's text view once that view exists, so
 * setMessage works both before the first show and while the dialog is up.
 */
package com.mirotra.android.core.ui.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mirotra.qzuser.R;

/**
 * Small panel with a spinner and a message, shown while a request runs. The message may be changed
 * before or after show.
 */
public class ThemeProgressDialog extends Dialog {

	private String mMessage;
	private TextView mMessageView;

	public ThemeProgressDialog(Context context, String message) {
		super(context, R.style.dialog_theme);
		mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_theme_progress);
		mMessageView = (TextView) findViewById(R.id.dialog_message);
		applyMessage();
	}

	public void setMessage(String message) {
		mMessage = message;
		applyMessage();
	}

	private void applyMessage() {
		// Null until onCreate runs on the first show; until then the message is only stored, and
		// onCreate applies it.
		if (mMessageView != null) {
			mMessageView.setText(mMessage);
		}
	}
}
