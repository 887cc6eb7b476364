package com.calverel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android does, from its launcher activity SplashScreen, under Robolectric,
 * and prints the screen it reaches: the activity, its title and the texts it shows.
 * Run with: mvn -q test-compile exec:java
 */
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Screen.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void start() throws Exception {
			Activity screen = AppDriver.startApp().get();
			System.out.println("Activity: " + screen.getClass().getName());
			System.out.println("Title: " + screen.getTitle());
			print(screen.getWindow().getDecorView(), true);
		}

		private static void print(View view, boolean enabled) {
			if (view.getVisibility() != View.VISIBLE)
				return;
			enabled &= view.isEnabled();
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
						+ (enabled ? "" : " (disabled)"));
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					print(((ViewGroup) view).getChildAt(i), enabled);
		}
	}
}
