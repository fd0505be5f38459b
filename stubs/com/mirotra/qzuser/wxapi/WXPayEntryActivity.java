/*
 * Stand-in for the Ping++ payment SDK (com.pingplusplus.android.PaymentActivity, which the real
 * app reaches through this ".wxapi.WXPayEntryActivity" name). No money moves here: the payment is
 * "fail" (unpaid) unless a test has called setPayForTest(true). Only then does it tell the API
 * server stand-in that the charge was paid, by posting the charge to its payment notice, and answer
 * "success" once the server accepted it.
 */
package com.mirotra.qzuser.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mirotra.qzuser.network.ServiceProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the charge from the extra EXTRA_CHARGE and finishes with RESULT_OK and the String extra
 * "pay_result": "success" or "fail".
 */
public class WXPayEntryActivity extends Activity {

	private static final String TAG = "WXPayEntryActivity";
	private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	private static final String EXTRA_PAY_RESULT = "pay_result";
	private static final String RESULT_SUCCESS = "success";
	private static final String RESULT_FAIL = "fail";
	private static final String NOTIFY_PATH = "/api/pay/pingpp/notify";
	private static final int TIMEOUT_MS = 10000;

	private static volatile boolean sPay = false;

	/**
	 * Test hook: true makes the following payments go through (until set back to false).
	 */
	public static void setPayForTest(boolean pay) {
		sPay = pay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		if (!sPay) {
			// Unpaid here always gives "fail", while Ping++ can also give "cancel" or "invalid",
			// which this stub never does.
			answer(RESULT_FAIL);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Ping++ itself does not post to the app's server from the phone; its own servers
				// send the payment notice.
				final String result = postNotify(charge) ? RESULT_SUCCESS : RESULT_FAIL;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						answer(result);
					}
				});
			}
		}, TAG).start();
	}

	private void answer(String result) {
		Intent data = new Intent();
		data.putExtra(EXTRA_PAY_RESULT, result);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Posts the charge to the server's payment notice. True when the server's reply has errorCode 0.
	 */
	private static boolean postNotify(String charge) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(ServiceProvider.DEPLOYMENT + NOTIFY_PATH).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(charge.getBytes("UTF-8"));
			}
			String reply = new String(connection.getInputStream().readAllBytes(), "UTF-8");
			if (new JSONObject(reply).getInt("errorCode") != 0) {
				Log.w(TAG, "payment notice refused: " + reply);
				return false;
			}
			return true;
		} catch (IOException | JSONException e) {
			Log.w(TAG, "payment notice failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
