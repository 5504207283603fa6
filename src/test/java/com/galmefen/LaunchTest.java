/*
 * Follows the launch chain LeadActivity, LogoActivity, LoginActivity, each built from the intent
 * the previous one started. The isLead flag in the lead preferences decides whether the intro
 * pager is shown; one test presets it and the other starts from the empty preferences Robolectric
 * gives each test.
 */
package com.galmefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: intro pages the first time, then the splash, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherWithIntroSeenLeadsToLogin() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so LeadActivity already sees the flag during its setup.
		context.getSharedPreferences("lead", Context.MODE_PRIVATE).edit().putBoolean("isLead", true).commit();

		Activity lead = Robolectric.buildActivity(LeadActivity.class).setup().get();
		Intent toLogo = shadowOf(lead).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), toLogo.getComponent().getClassName());
		assertTrue(lead.isFinishing());

		Activity logo = Robolectric.buildActivity(LogoActivity.class, toLogo).setup().get();
		// Two simulated seconds on the main looper let the splash's delayed switch to login run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent toLogin = shadowOf(logo).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void firstStartShowsThreeIntroPagesLeavesOnTheLastAndRemembersIt() {
		ActivityController<LeadActivity> controller = Robolectric.buildActivity(LeadActivity.class).setup();
		LeadActivity lead = controller.get();
		ViewPager pager = (ViewPager) lead.findViewById(R.id.leadviewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertNull(shadowOf(lead).getNextStartedActivity());

		// Reaching the last of the three pages is what starts the splash; no button is pressed.
		pager.setCurrentItem(2);
		assertEquals(LogoActivity.class.getName(), shadowOf(lead).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		// Checked only after destroy, so the flag must be stored by then at the latest.
		assertTrue(lead.getSharedPreferences("lead", Context.MODE_PRIVATE).getBoolean("isLead", false));
	}
}
