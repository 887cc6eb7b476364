/*
 * Robolectric tests of the app around the reports: the login dialog, the app rater, creating and
 * altering the company, Tab_View's options menu, the settings screen and the Read Me tab. Each
 * test gets a fresh DataHelper on the application in setUp, closed in tearDown. The helper is used
 * both to set state before a screen starts, such as a stored password, and to read back what the
 * screens saved. Screens start through AppDriver and are driven through their own views and
 * dialogs. Results are read from toasts, the next started intent and database rows, and each test
 * tears down its own controllers.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Login, company, main menu, settings and Read Me, driven from SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	private Application app;
	/**
	 * Opened on the application in setUp and closed in tearDown, so each test gets its own
	 * connection to the app's database.
	 */
	private DataHelper dh;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dh = new DataHelper(app);
	}

	@After
	public void tearDown() {
		dh.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The dialog must be an AlertDialog; after OK the looper is idled so the click's effects are
	 * in place.
	 */
	private static void positive(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Whether a TextView under this view shows the text. */
	private static boolean shows(View view, String text) {
		// Searches any depth under the view for a TextView whose whole text equals the given text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** Taps the preference with this key in the settings list, as a user would. */
	private static void tap(Preferences prefs, String key) {
		// Clicking the adapter position makes the preference screen handle it as a user tap; fail
		// ends the test when no listed preference has the key.
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		fail("no preference " + key);
	}

	/** Fills the password dialog that create/change password opens and presses OK. */
	private static void passwordDialog(Preferences prefs, String old, String pass, String confirm) {
		tap(prefs, "createChangePasswdPref");
		// The dialog must be showing before its fields are filled; the old password field is
		// filled even when it is hidden.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.old_password)).setText(old);
		((EditText) d.findViewById(R.id.new_password)).setText(pass);
		((EditText) d.findViewById(R.id.confirm_password)).setText(confirm);
		positive(d);
	}

	@Test
	public void loginRefusesEmptyAndWrongPasswordsAndOpensTabs() throws Exception {
		// A stored password together with passwdPref true makes startApp stop at Password_Login
		// instead of the tabs.
		dh.insert_password("secret");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("passwdPref", true).commit();

		ActivityController<Password_Login> login = AppDriver.startApp();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		EditText password = (EditText) d.findViewById(R.id.password);
		Button btLogin = (Button) d.findViewById(R.id.btLogin);

		// An empty field only gives the enter_pass toast; a wrong password also empties the field,
		// and neither attempt starts any screen.
		btLogin.performClick();
		assertEquals(str(R.string.enter_pass), ShadowToast.getTextOfLatestToast());
		password.setText("wrong");
		btLogin.performClick();
		assertEquals(str(R.string.incorrect_pass), ShadowToast.getTextOfLatestToast());
		assertEquals("", password.getText().toString());
		assertNull(nextStarted());

		password.setText("secret");
		btLogin.performClick();
		assertEquals(str(R.string.login_suc), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		// The right password closes the dialog, finishes the login screen and starts Tab_View on
		// its first tab.
		assertTrue(login.get().isFinishing());
		ActivityController<Tab_View> tabs = AppDriver.launch(nextStarted());
		assertEquals(0, tabs.get().getTabHost().getCurrentTab());
		tabs.pause().stop().destroy();
		login.pause().stop().destroy();
	}

	@Test
	public void appRaterAsksFromTheFifthLoginUntilAnswered() throws Exception {
		ActivityController<Password_Login> login = AppDriver.launch(new Intent(app, Password_Login.class));
		// Three calls after the launch add to the launch count without any question being shown.
		for (int i = 2; i <= 4; i++)
			AppRater.app_launched(login.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Closing the question without an answer asks again on the next launch.
		AppRater.app_launched(login.get());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.rate_app), shadowOf(ask).getMessage().toString());
		// Cancelling without an answer does not stop the question, which comes back at the next
		// call.
		ask.cancel();
		AppRater.app_launched(login.get());
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		positive(ask);
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Yes opens the app's store page through a VIEW intent.
		assertEquals("market://details?id=com.calverel", market.getDataString());

		AppRater.app_launched(login.get());
		// After the answer no new dialog is built, so the same one stays the latest.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(app).getLong("launchCount", 0));
		login.pause().stop().destroy();
	}

	@Test
	public void companyIsCreatedThenAltered() throws Exception {
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		CompanyDetails company = (CompanyDetails) AppDriver.openTab(tabs.get(), 0);
		assertEquals(str(R.string.create_company), ((TextView) company.findViewById(R.id.heading)).getText().toString());
		Button save = (Button) company.findViewById(R.id.save);
		// A blank name is refused with a toast and no company row is written.
		save.performClick();
		assertEquals(str(R.string.company_name_blank), ShadowToast.getTextOfLatestToast());
		assertFalse(dh.company_exists());

		((EditText) company.findViewById(R.id.c_name)).setText(" Acme ");
		company.findViewById(R.id.fin_yr).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Any day picked in a month becomes day 1 of that month, shown dd-MM-yyyy on the button
		// and stored yyyy-MM-dd.
		picker.updateDate(2025, 6, 15);
		positive(picker);
		assertEquals("01-07-2025", ((Button) company.findViewById(R.id.fin_yr)).getText().toString());
		// The name is entered with spaces around it and is read back below without them.
		save.performClick();
		assertEquals(str(R.string.company_inserted), ShadowToast.getTextOfLatestToast());
		tabs.pause().stop().destroy();

		tabs = AppDriver.launch(nextStarted());
		// After the first save Tab_View restarts on tab 1, the masters tab, which is now enabled.
		assertEquals(1, tabs.get().getTabHost().getCurrentTab());
		assertTrue(tabs.get().getLocalActivityManager().getCurrentActivity() instanceof Tab_Masters);
		assertTrue(tabs.get().getTabHost().getTabWidget().getChildTabViewAt(1).isEnabled());

		company = (CompanyDetails) AppDriver.openTab(tabs.get(), 0);
		assertEquals(str(R.string.alter_company), ((TextView) company.findViewById(R.id.heading)).getText().toString());
		EditText name = (EditText) company.findViewById(R.id.c_name);
		assertEquals("Acme", name.getText().toString());
		name.setText("Acme Traders");
		company.findViewById(R.id.save).performClick();
		assertEquals(str(R.string.company_updated), ShadowToast.getTextOfLatestToast());
		assertEquals(Tab_View.class.getName(), nextStarted().getComponent().getClassName());
		Cursor c = dh.db.query("company", null, null, null, null, null, null);
		// Altering updates the single company row rather than adding a second one.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Acme Traders", c.getString(c.getColumnIndex("c_name")));
		assertEquals("2025-07-01", c.getString(c.getColumnIndex("fin_yr")));
		c.close();
		tabs.pause().stop().destroy();
	}

	@Test
	public void mainMenuOpensEveryEntry() throws Exception {
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		Tab_View tabView = tabs.get();
		// Tab_View does not call super.onCreateOptionsMenu, so the shadow keeps no menu: build it here.
		Menu menu = new RoboMenu(tabView);
		assertTrue(tabView.onCreateOptionsMenu(menu));
		assertEquals(8, menu.size());
		assertEquals(str(R.string.settings), menu.findItem(R.id.menu_settings).getTitle().toString());

		// clickMenuItem hands the item to the activity's onOptionsItemSelected.
		shadowOf((Activity) tabView).clickMenuItem(R.id.menu_settings);
		assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());

		shadowOf((Activity) tabView).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		positive(about);

		shadowOf((Activity) tabView).clickMenuItem(R.id.menu_share);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share wraps a SEND intent in a chooser.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// views and urls are parallel: item views[i] must start a VIEW intent for urls[i].
		int[] views = { R.id.menu_twitter, R.id.menu_facebook, R.id.menu_rate_app, R.id.menu_online_help };
		String[] urls = { "http://twitter.com/example_account", "http://www.facebook.com/example.page",
				"market://details?id=com.calverel", "http://help.example" };
		for (int i = 0; i < views.length; i++) {
			shadowOf((Activity) tabView).clickMenuItem(views[i]);
			Intent view = nextStarted();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}

		shadowOf((Activity) tabView).clickMenuItem(R.id.menu_upgrade);
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.upgrade_app), shadowOf(upgrade).getTitle().toString());
		// The upgrade dialog carries its text in a custom view, so the view tree is searched; OK
		// opens the store page of the pro package.
		assertTrue(shows(shadowOf(upgrade).getView(), str(R.string.purchase_fa_pro_text)));
		positive(upgrade);
		assertEquals("market://details?id=com.calverel.pro", nextStarted().getDataString());
		tabs.pause().stop().destroy();
	}

	@Test
	public void settingsCreatePasswordMailItExportAndDecimals() throws Exception {
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		shadowOf((Activity) tabs.get()).clickMenuItem(R.id.menu_settings);
		ActivityController<Preferences> settings = AppDriver.launch(nextStarted());
		tabs.pause().stop().destroy();
		Preferences prefs = settings.get();
		CheckBoxPreference passwdPref = (CheckBoxPreference) prefs.findPreference("passwdPref");
		Preference create = prefs.findPreference("createChangePasswdPref");
		// With passwdPref off, create and backup are disabled; ticking it enables both.
		assertFalse(passwdPref.isChecked());
		assertFalse(create.isEnabled());
		assertFalse(prefs.findPreference("backupPasswdPref").isEnabled());
		assertEquals(str(R.string.create_password), create.getTitle().toString());

		tap(prefs, "passwdPref");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(sp.getBoolean("passwdPref", false));
		assertTrue(create.isEnabled());
		assertTrue(prefs.findPreference("backupPasswdPref").isEnabled());

		// Creating: the old password is not asked; both entries are needed and must match.
		tap(prefs, "createChangePasswdPref");
		// In create mode no old password is asked, so that field is hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.old_password).getVisibility());
		passwordDialog(prefs, "", "abc", "");
		assertEquals(str(R.string.enter_pass), ShadowToast.getTextOfLatestToast());
		passwordDialog(prefs, "", "abc", "abd");
		assertEquals(str(R.string.pass_no_match), ShadowToast.getTextOfLatestToast());
		assertFalse(dh.password_table_NonEmpty());
		passwordDialog(prefs, "", "abc", "abc");
		// A successful create shows the new password in the toast, stores it and closes the
		// settings screen.
		assertEquals(str(R.string.pass_created) + " abc", ShadowToast.getTextOfLatestToast());
		assertEquals("abc", dh.get_password());
		assertTrue(prefs.isFinishing());
		settings.pause().stop().destroy();

		// The password now set is asked for at the next start; Settings is reached after it.
		ActivityController<Password_Login> login = AppDriver.startApp();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.password)).setText("abc");
		d.findViewById(R.id.btLogin).performClick();
		login.pause().stop().destroy();
		tabs = AppDriver.launch(nextStarted());
		shadowOf((Activity) tabs.get()).clickMenuItem(R.id.menu_settings);
		settings = AppDriver.launch(nextStarted());
		tabs.pause().stop().destroy();
		prefs = settings.get();
		// Backup mails the password through a chooser wrapping a SEND intent whose text ends with
		// it.
		tap(prefs, "backupPasswdPref");
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(": abc"));

		tap(prefs, "noOfDecimalPref");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing list position 3 stores the string "3".
		list.getListView().performItemClick(null, 3, 3);
		idle();
		assertEquals("3", sp.getString("noOfDecimalPref", "2"));

		// Robolectric's device has no external storage mounted until it is set so.
		tap(prefs, "exportToFAProPref");
		assertEquals(str(R.string.extern_storage_not_available) + " " + str(R.string.unable_backup),
				ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(prefs, "exportToFAProPref");
		Intent back = null;
		// The export finishes off the main thread, so the looper is polled up to 100 times at 50
		// ms, about 5 seconds at most, until it starts Tab_View.
		for (int i = 0; i < 100 && back == null; i++) {
			Thread.sleep(50);
			idle();
			back = nextStarted();
		}
		assertEquals(str(R.string.export_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(Tab_View.class.getName(), back.getComponent().getClassName());
		// The export copies the database to the external storage folder; it is opened read-only,
		// and its password table holds the password just set.
		File exported = new File(Environment.getExternalStorageDirectory(), "FinancialAccountingPro/fas_pro.db");
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = copy.rawQuery("select password from password", null);
		assertTrue(c.moveToFirst());
		assertEquals("abc", c.getString(0));
		c.close();
		copy.close();
		settings.pause().stop().destroy();
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		// With a password stored and passwdPref on, the preference reads "change password" and the
		// dialog asks for the old one.
		dh.insert_password("old");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("passwdPref", true).commit();
		ActivityController<Preferences> settings = AppDriver.launch(new Intent(app, Preferences.class));
		Preferences prefs = settings.get();
		assertEquals(str(R.string.change_password), prefs.findPreference("createChangePasswdPref").getTitle().toString());

		// An empty old password is refused first and a mismatch second; a wrong old password is
		// refused last, leaving the stored one unchanged and the screen open.
		passwordDialog(prefs, "", "new", "new");
		assertEquals(str(R.string.enter_pass), ShadowToast.getTextOfLatestToast());
		passwordDialog(prefs, "old", "new", "neu");
		assertEquals(str(R.string.pass_no_match), ShadowToast.getTextOfLatestToast());
		passwordDialog(prefs, "bad", "new", "new");
		assertEquals(str(R.string.incorrect_old), ShadowToast.getTextOfLatestToast());
		assertEquals("old", dh.get_password());
		assertFalse(prefs.isFinishing());

		// Only the correct old password with a matching pair saves the new one and closes the
		// settings screen.
		passwordDialog(prefs, "old", "new", "new");
		assertEquals(str(R.string.pass_changed), ShadowToast.getTextOfLatestToast());
		assertEquals("new", dh.get_password());
		assertTrue(prefs.isFinishing());
		settings.pause().stop().destroy();
	}

	@Test
	public void readMeTabShowsItsPage() throws Exception {
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		// Tab 4 is Read Me, whose content view must show both the read_me and point5 strings.
		Activity readMe = AppDriver.openTab(tabs.get(), 4);
		assertTrue(readMe instanceof ReadMe);
		View page = readMe.findViewById(android.R.id.content);
		assertTrue(shows(page, str(R.string.read_me)));
		assertTrue(shows(page, str(R.string.point5)));
		tabs.pause().stop().destroy();
	}
}
