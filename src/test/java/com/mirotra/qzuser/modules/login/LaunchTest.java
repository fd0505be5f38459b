/*
 * Builds WelcomeScreen against the test server and follows the activity it starts. On a first
 * launch that is a TerminalActivity hosting a fragment in android.R.id.content. Once
 * SettingManager's setFirstUsageP1 flag is true, it is HomepageActivity. The second test pages the
 * four-page guide to its end, where the start button appears and leads home while the guide
 * finishes.
 */
package com.mirotra.qzuser.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mirotra.android.core.ui.activity.TerminalActivity;
import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.SettingManager;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch and onboarding guide. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchShowsGuideLaterOnesHome() {
		AppHost.server();
		Activity welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		Activity next = AppHost.follow(welcome, 5000);
		assertTrue(next instanceof TerminalActivity);
		assertNotNull(((FragmentActivity) next).getSupportFragmentManager()
				.findFragmentById(android.R.id.content));

		// This flag is the only change between the two launches, so it alone decides between the
		// guide and the home screen.
		SettingManager.getInstance().setFirstUsageP1(true);
		welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		assertTrue(AppHost.follow(welcome, 5000) instanceof HomepageActivity);
	}

	@Test
	public void guideStartButtonOnLastPageOpensHome() {
		AppHost.server();
		Activity guide = AppHost.follow(Robolectric.buildActivity(WelcomeScreen.class).setup().get(), 5000);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPager);
		View start = guide.findViewById(R.id.guide_view_start_button);
		assertEquals(4, pager.getAdapter().getCount());
		// The start button must be hidden on the first page, so the check after paging shows that
		// paging is what makes it visible.
		assertTrue(start.getVisibility() != View.VISIBLE);

		// Index 3 is the last of the four pages, and the short pass lets the page change settle
		// before the button's visibility is read.
		pager.setCurrentItem(3);
		AppHost.pass(50);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(AppHost.follow(guide, 2000) instanceof HomepageActivity);
		assertTrue(guide.isFinishing());
	}
}
