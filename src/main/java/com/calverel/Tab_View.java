/*
 * Builds the app's main tabbed screen, with five tabs that each host their own activity. The
 * reports tab gets a date range: either one passed in the launching intent's extras, or by default
 * the current month as computed by DataHelper. Whether a company record exists decides the
 * starting tab. If it exists, a normal launch recalculates all account balances in a background
 * task behind a progress dialog. If not, the masters, transactions and reports tabs are disabled.
 * The activity also handles an options menu, builds the about and upgrade dialogs by id and shows
 * a banner ad. The DataHelper opened in onCreate is shared with the background task and closed in
 * onDestroy.
 */
package com.calverel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

@SuppressLint("NewApi")
public class Tab_View extends TabActivity {
	
	/**
	 * Database helper created in onCreate, used both on the UI thread and by the Processing task's
	 * worker thread, and closed in onDestroy.
	 */
	private DataHelper dh;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int ALERT_DIALOG_ABOUT = 0;
	static final int ALERT_DIALOG_UPGRADE = 1;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_view);

		dh = new DataHelper(this);
		
		// Stays false with null dates when the intent carries no extras, which gives the normal
		// startup path.
		Boolean change_date = false;
		String from_date=null, to_date=null;
		
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// getBoolean yields false when the key is absent, so a partial bundle still takes the
        	// normal path.
        	change_date = extras.getBoolean("change_date");
        	from_date = extras.getString("from_date");
            to_date = extras.getString("to_date");
        }
        
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Reusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab
		
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, CompanyDetails.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("Company").setIndicator(getString(R.string.tab_company),
						  res.getDrawable(R.drawable.ic_tab_company))
						  .setContent(intent);
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, Tab_Masters.class);
		spec = tabHost.newTabSpec("Masters").setIndicator(getString(R.string.tab_masters),
						  res.getDrawable(R.drawable.ic_tab_masters))
						  .setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, Tab_Transactions.class);
		spec = tabHost.newTabSpec("Transactions").setIndicator(getString(R.string.tab_transactions),
						  res.getDrawable(R.drawable.ic_tab_transactions))
						  .setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, Tab_DisplayReports.class);
		spec = tabHost.newTabSpec("Display Reports").setIndicator(getString(R.string.tab_reports),
						  res.getDrawable(R.drawable.ic_tab_displayreports))
						  .setContent(intent);
		// With a requested change the caller's range is passed on unchanged. Otherwise the range
		// runs from the first to the last day of the month containing DataHelper's current date.
		if (change_date) {
			intent.putExtra("from_date", from_date);
			intent.putExtra("to_date", to_date);
		} else {
			intent.putExtra("from_date", dh.getFirstDateOfMonth(dh.current_date()));
			intent.putExtra("to_date", dh.getLastDateOfMonth(dh.current_date()));
		}
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ReadMe.class);
		spec = tabHost.newTabSpec("Read Me").setIndicator(getString(R.string.tab_readme),
						  res.getDrawable(R.drawable.ic_tab_readme))
						  .setContent(intent);
		tabHost.addTab(spec);
	
		//if company exists
		if(dh.company_exists() == true) {
			// Set current tab to masters
			tabHost.setCurrentTab(1);
			// Balances are recomputed only on a normal launch, not when the screen is reopened to
			// show reports for a new date range.
			if (change_date == false) {
				//update balance for all accounts
				Log.i("in Tab_View - before updateAllAccounts","fas.db");
				// execute returns at once, so onCreate goes on while the update runs on a worker
				// thread. The next log line only marks that the task was started.
				new Processing().execute();
				Log.i("in Tab_View - after updateAllAccounts","fas.db");

				// The duties-and-taxes group, with codes "c" and "bs_l", is inserted only when
				// exactly 25 groups are stored. Afterwards the count is 26, so later launches skip
				// it unless the count drops back to 25.
				if (dh.getGroupCount() == 25)
					dh.insert_groups(getString(R.string.group_duties_taxes), "c", "bs_l");			
			}
			// Overrides the masters tab chosen above, so a date-range change lands on the reports
			// tab.
			if (change_date == true)
				//set display report tab as current
				tabHost.setCurrentTab(3);
		} else {
			// Set current tab to company
			tabHost.setCurrentTab(0);
			// disable buttons for inactive tabs
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
			// Tab indexes 1 to 3 (masters, transactions, reports) are disabled and greyed with RGB
			// 102,102,102. Only the company and read-me tabs can be selected.
			tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(Color.rgb(102, 102, 102));
			tabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(2).setBackgroundColor(Color.rgb(102, 102, 102));
			tabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(3).setBackgroundColor(Color.rgb(102, 102, 102));
		}

		
		// Container from the tab_view layout that hosts the banner created below.
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);

		// Create the adView.
		// Google AdMob Ad Unit ID
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// Add the adView to it
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * All teardown is guarded by dh being set. The ad view is destroyed before the superclass
	 * call, and the database is closed last.
	 */
	@Override
	protected void onDestroy() {
		if (dh != null) {
	    	Log.i("On Destroy","Tab_View");

	        adView.destroy();	    	
			super.onDestroy();
			dh.close();
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each handled item returns true after acting; unknown ids fall through to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent i = new Intent(Tab_View.this, Preferences.class);
			startActivity(i);
			break;
		case R.id.menu_about:
			showDialog(ALERT_DIALOG_ABOUT);
			break;
		case R.id.menu_share:
			// The plain-text send intent is wrapped in createChooser so the user picks the sharing
			// app each time.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
	 
			// Add data to the intent, the receiving app will decide
			// what to do with it.
			intent.putExtra(Intent.EXTRA_SUBJECT, "Double-entry book keeping Android app");
			intent.putExtra(Intent.EXTRA_TEXT, "Hi! I am using Financial Accounting App. It helps me track my company books. Download it from here: https://play.google.com/store/apps/details?id=com.calverel");
	 
			startActivity(Intent.createChooser(intent, "Share via"));
	
		break;
		case R.id.menu_twitter:
			Intent intta = new Intent(Intent.ACTION_VIEW);
			intta.setData(Uri.parse("http://twitter.com/example_account"));
			startActivity(intta);
	
		break;
		case R.id.menu_facebook:
			Intent inftt = new Intent(Intent.ACTION_VIEW);
			inftt.setData(Uri.parse("http://www.facebook.com/example.page"));
			startActivity(inftt);
		break;
		case R.id.menu_rate_app:
			Intent inra = new Intent(Intent.ACTION_VIEW);  
			// The market scheme opens the app's store listing and needs an installed app that
			// handles it.
			inra.setData(Uri.parse("market://details?id=com.calverel"));
		    startActivity(inra);
		break;
		case R.id.menu_upgrade:
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		case R.id.menu_online_help:
			String url = "http://help.example";
			Intent inon = new Intent(Intent.ACTION_VIEW);
			inon.setData(Uri.parse(url));
			startActivity(inon);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * The framework calls this on the first showDialog for an id and reuses the returned dialog
	 * afterwards. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final AlertDialog alertDialog;
		switch (id) {
		case ALERT_DIALOG_ABOUT:
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.about_dialog, null);
			TextView app_version = (TextView) view.findViewById(R.id.app_version);
			PackageManager manager = getApplicationContext().getPackageManager();
			PackageInfo info = null;
			try {
				// Flags 0 ask only for basic package info, which is enough to read versionName.
				info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			String version = info.versionName;
			app_version.setText("Version: " + version);
			AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
			aboutDialog.setView(view)
				       .setIcon(R.drawable.ic_launcher_fas)
				       .setTitle(getString(R.string.app_name))
				       .setCancelable(true)
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });
			alertDialog = aboutDialog.create();
			break;
		case ALERT_DIALOG_UPGRADE:
			 AlertDialog.Builder upgrade_dialog = new AlertDialog.Builder(this);
			 LayoutInflater li = getLayoutInflater();
			 View v2 = li.inflate(R.layout.upgrade_dialog, null);
			 // Not cancelable, so the back key leaves it open; the user must press OK or the buy
			 // button.
			 upgrade_dialog.setCancelable(false)
							.setTitle(getString(R.string.upgrade_app))
							.setIcon(R.drawable.ic_launcher_fa_pro)
							.setView(v2)
							.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(R.string.buy_fa_pro), new DialogInterface.OnClickListener() {
								// Opens the store listing for the pro package, using the same
								// market scheme as the rate-app item.
								public void onClick(DialogInterface dialog, int id) {
									Intent inbuy = new Intent(Intent.ACTION_VIEW);
									inbuy.setData(Uri.parse("market://details?id=com.calverel.pro"));
									startActivity(inbuy);
								}
							});
			alertDialog = upgrade_dialog.create();
			break;
		default:
			alertDialog = null;
		}
		return alertDialog;
	}
	
	/**
	 * Runs DataHelper.updateAllAccounts off the UI thread while a modal progress dialog blocks the
	 * screen. Its arguments are unused, and it always returns true, a value onPostExecute ignores.
	 */
	private class Processing extends AsyncTask<String, Void, Boolean> {
		/**
		 * Created along with the task in onCreate, on the UI thread, tied to the activity's
		 * window.
		 */
		private final ProgressDialog dialog = new ProgressDialog(Tab_View.this);

		// can use UI thread here
		protected void onPreExecute() {
			this.dialog.setMessage(getString(R.string.in_progress));
			// Non-cancelable, so the tabs cannot be used until the balance update finishes.
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected Boolean doInBackground(final String... args) {
			Log.i("in updateAllAccounts doInBackground1","fas.db");
			dh.updateAllAccounts();
			Log.i("in updateAllAccounts doInBackground2","fas.db");
			return true;
		}

		// can use UI thread here
		protected void onPostExecute(final Boolean success) {
			// The isShowing check skips dismissal if the dialog is no longer on screen.
			if (this.dialog.isShowing()) {
				Log.i("in updateAllAccounts onPostExecute","fas.db");
				this.dialog.dismiss();
			}
		}
	}

}
