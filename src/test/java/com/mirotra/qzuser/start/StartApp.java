/*
 * Walks the app's launch on Robolectric, saving a picture of each screen through AppHost.snapshot
 * under a numbered name. AppHost.follow gives the activity reached from the current one, waiting
 * up to 5000 ms. The guide steps run only when the guide's start button is found.
 */
package com.mirotra.qzuser.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.modules.login.WelcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

/**
 * Starts the app as its host would: the API server stand-in (or the one named by -Dapiserver.url),
 * then WelcomeScreen, then every activity the app starts, with a picture of each screen under
 * target/screens. On a first run the guide is shown; its start button is pressed as a user would.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.server();
		// Native graphics set up their JNI class references on first use; do that on the main
		// thread, since a worker thread (image decoding) cannot find them.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		Activity activity = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		AppHost.snapshot(activity, "1-welcome");
		activity = AppHost.follow(activity, 5000);
		AppHost.snapshot(activity, "2-" + activity.getClass().getSimpleName());

		View start = activity.findViewById(R.id.guide_view_start_button);
		// The start button exists only when the guide is shown, which is on a first run.
		if (start != null) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.guideViewPager);
			// The last page is shown first, as a user would swipe there before pressing start.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			// Lets the page change settle before the picture is taken.
			AppHost.pass(100);
			AppHost.snapshot(activity, "3-guide-last");
			start.performClick();
			activity = AppHost.follow(activity, 5000);
			// Gives the next screen 2000 ms to load before its picture is taken.
			AppHost.pass(2000);
			AppHost.snapshot(activity, "4-" + activity.getClass().getSimpleName());
		}
		System.out.println("Reached " + activity.getClass().getName() + "; screens in target/screens");
	}
}
