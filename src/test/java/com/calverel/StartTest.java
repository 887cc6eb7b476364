/*
 * Starts the app through AppDriver under Robolectric and checks which tab and screen it opens, and
 * that leaving the splash screen starts nothing. A fresh install seeds the account groups and
 * opens only the company tab. When a company already exists, the app opens on the masters tab
 * instead. Each test pauses, stops and destroys the controllers it starts.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallSeedsGroupsOnceAndOpensCompanyTabOnly() throws Exception {
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		Tab_View tabView = tabs.get();
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());
		assertEquals(26, dh.getGroupCount());

		assertEquals(5, tabView.getTabHost().getTabWidget().getTabCount());
		assertEquals(0, tabView.getTabHost().getCurrentTab());
		assertTrue(tabView.getLocalActivityManager().getCurrentActivity() instanceof CompanyDetails);
		for (int i = 1; i <= 3; i++)
			assertFalse(tabView.getTabHost().getTabWidget().getChildTabViewAt(i).isEnabled());
		assertTrue(tabView.getTabHost().getTabWidget().getChildTabViewAt(4).isEnabled());
		tabs.pause().stop().destroy();

		// A second start on the same database must leave the group count at 26, so the seeding
		// happens only on the first start.
		AppDriver.startApp().pause().stop().destroy();
		assertEquals(26, dh.getGroupCount());
		dh.close();
	}

	@Test
	public void withACompanyTabsOpenOnMasters() throws Exception {
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());
		// Storing a company before the start is all that moves the opening tab from 0 to 1.
		dh.insert_company("Acme", "2026-04-01");
		dh.close();
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		assertEquals(1, tabs.get().getTabHost().getCurrentTab());
		assertTrue(tabs.get().getLocalActivityManager().getCurrentActivity() instanceof Tab_Masters);
		tabs.pause().stop().destroy();
	}

	@Test
	public void backingOutOfTheSplashOpensNothing() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// The wait and the looper idle let anything the splash had queued run before the check, so
		// a start queued before the back press would show up here.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
