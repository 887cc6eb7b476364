/*
 * Keeps a launch counter and an answered flag in the default shared preferences. Once the counter
 * reaches LAUNCHES_UNTIL_PROMPT, each launch shows a yes/no dialog until either button is pressed.
 */
package com.calverel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Counts the app's launches and, from LAUNCHES_UNTIL_PROMPT on, asks once to rate the app. An
 * answer either way stops the asking.
 */
public class AppRater {

	/**
	 * The threshold is inclusive: the fifth unanswered launch is the first to show the dialog, and
	 * every later unanswered launch shows it again.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Once the flag is set, launches are neither counted nor prompted.
		if (prefs.getBoolean("rateAnswered", false))
			return;
		long launchCount = prefs.getLong("launchCount", 0) + 1;
		final SharedPreferences.Editor editor = prefs.edit();
		// commit() writes synchronously, so the new count is stored before any dialog appears.
		editor.putLong("launchCount", launchCount).commit();
		if (launchCount < LAUNCHES_UNTIL_PROMPT)
			return;

		final Context context = mContext;
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(context.getString(R.string.rate_app))
				.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The listeners reuse the editor created above. Yes sets the flag and then
						// opens the app's store page with an ACTION_VIEW intent.
						editor.putBoolean("rateAnswered", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calverel")));
					}
				})
				.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// No sets the same flag, so declining also ends the prompts. Cancelling
						// with the back key calls neither listener, so the dialog returns on the
						// next launch.
						editor.putBoolean("rateAnswered", true).commit();
					}
				})
				.show();
	}
}
