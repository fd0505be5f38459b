package com.mirotra.qzuser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mirotra.android.core.ui.activity.LoginActivity;

import com.mirotra.qzuser.network.ServiceProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * The host's part for tests and the start example: the API server stand-in, the server address
 * setting, following the activities the app starts, and screen pictures.
 */
public final class AppHost {

	/** System property naming the API server's address; unset, a stand-in is started on loopback. */
	public static final String SERVER_PROPERTY = "apiserver.url";

	private static ApiServer server;

	private AppHost() {
	}

	/** Starts the API server stand-in once per JVM and points the app at it. */
	public static synchronized ApiServer server() {
		if (server == null) {
			server = ApiServer.start(0);
		}
		ServiceProvider.DEPLOYMENT = System.getProperty(SERVER_PROPERTY, server.baseUrl());
		return server;
	}

	/** Runs the main looper until the condition holds (network replies arrive from worker threads). */
	public static void idleUntil(Callable<Boolean> condition, long timeoutMs) {
		// The condition is always tested after an idle pass and before the deadline check, so even
		// a zero timeout gets one try. With 5000 ms that is roughly 250 rounds of idle, check and
		// a 20 ms sleep.
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not reached in " + timeoutMs + " ms");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// A timeout, or a failed assert inside the condition, passes through unchanged so
			// JUnit reports it as a failure; anything else is wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets real time pass, the main looper's clock moving with it. */
	public static void pass(long ms) {
		// Each 20 ms sleep advances the looper's clock by 20 ms, so delayed posts fire in step.
		// For example, pass(50) runs about three rounds, which is 60 ms of looper time.
		long end = System.currentTimeMillis() + ms;
		try {
			while (System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the activity to start another one, and starts it as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(final Activity from, long timeoutMs) {
		// getNextStartedActivity removes the intent it returns, so the intent is kept here. It is
		// held in an array because the anonymous class can only capture final locals.
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		}, timeoutMs);
		// The cast is unchecked, so asking for the wrong type fails with a ClassCastException at
		// the caller.
		return (T) start(next[0]);
	}

	public static Activity start(Intent intent) {
		try {
			// Only explicit intents work here: an intent with no component gives null from
			// getComponent, and this line throws.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Idles once after setup so that work the new activity posted runs before it is
			// returned.
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The last dialog shown, whose button with the given id is clicked. */
	public static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling lets the click's posted work run before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Logs in by phone code through LoginActivity, as a user does: asks for the code, reads it
	 * from the SMS stand-in and enters it. Returns the finished LoginActivity.
	 */
	public static LoginActivity login(String phone) {
		// The server address must be set before LoginActivity is created.
		server();
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
	}

	/** The same, on a LoginActivity the app opened. */
	public static LoginActivity login(final LoginActivity login, final String phone) {
		((EditText) login.findViewById(R.id.username)).setText(phone);
		// The check view raises a confirmation dialog, and confirming it is what asks for the
		// code.
		login.findViewById(R.id.check_view).performClick();
		clickDialogButton(R.id.dialog_confirm);
		final String[] code = new String[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				code[0] = server().smsCode(phone);
				return code[0] != null;
			}
		}, 5000);
		((EditText) login.findViewById(R.id.password)).setText(code[0]);
		login.findViewById(R.id.login_button).performClick();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Finishing marks that the login went through; a refused code makes this wait fail
				// after 5 s.
				return login.isFinishing();
			}
		}, 5000);
		return login;
	}

	/** Draws the activity's window into a PNG under target/screens. */
	public static File snapshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A view that has not been laid out has zero size, so 480 by 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory, and an existing file of the same name is
		// overwritten.
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
