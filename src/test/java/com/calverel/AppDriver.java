package com.calverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a user would: from SplashScreen, through the intents its screens start. */
public class AppDriver {

	/** Waits for the intent an activity starts from a background thread, as SplashScreen does. */
	public static Intent waitForStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started by " + activity);
	}

	/** Starts the activity that an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** Starts the app from its launcher activity and returns the screen the splash opens. */
	public static <T extends Activity> ActivityController<T> startApp() throws Exception {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		Intent next = waitForStarted(splash.get());
		splash.pause().stop().destroy();
		return launch(next);
	}

	/** Selects a tab of Tab_View and returns the activity the tab shows. */
	public static Activity openTab(Tab_View tabs, int index) {
		TabHost tabHost = tabs.getTabHost();
		tabHost.setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}
}
