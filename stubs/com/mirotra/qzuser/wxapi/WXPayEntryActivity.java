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
import android.text.TextUtils;
import android.util.Log;

import com.mirotra.qzuser.network.ServiceProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
		if (!sPay || TextUtils.isEmpty(charge)) {
			answer(RESULT_FAIL);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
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
	 * Posts the charge to the server's payment notice. True when the server answered 2xx and, if
	 * its reply carries an errorCode, that code is 0.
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
			byte[] body = charge.getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.w(TAG, "payment notice refused: HTTP " + code);
				return false;
			}
			String reply = readAll(connection.getInputStream());
			try {
				JSONObject json = new JSONObject(reply);
				if (json.has("errorCode") && json.optInt("errorCode", -1) != 0) {
					Log.w(TAG, "payment notice refused: " + reply);
					return false;
				}
			} catch (JSONException e) {
				// A reply that is not a JSON object: the status code decides.
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "payment notice failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
