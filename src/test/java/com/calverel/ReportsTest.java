/*
 * Seeds one company's books through DataHelper while SplashScreen is running, starts Tab_View from
 * the intent SplashScreen launches, then opens each row of the reports tab and checks the figures,
 * menus and links of every report. The data path runs from seedFromSplash, which supplies the
 * start intent, to reportRow, which turns a tab row into the next started intent. From there
 * launch checks the intent's target and keeps its controller for tearDown, and cell, row and shows
 * read text out of the table under R.id.tab. M and E are static and are filled only by seed, so
 * day, normal and every expected date need seed to have run first in the same test. Each menu
 * choice or date pick is followed by next() to catch the screen it started.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The Display Reports tab and the reports it opens, driven from SplashScreen with a
 * company, accounts, stock and vouchers of three months stored as the app's screens store them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/** First and last days of the month two months ago, last month and this month (yyyy-MM-dd). */
	static final String[] M = new String[3], E = new String[3];

	/**
	 * Expected texts come from the app's own string resources, so they follow the resources rather
	 * than fixed English.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void idle() {
		// Runs every task queued on the main looper, so that clicks, dialogs and startActivity
		// calls the screens post have taken effect before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next() {
		// Takes the next intent the application recorded as started and removes it from the queue;
		// the result is null when no screen was started, which several assertions rely on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Day d of month m (0..2 for M). */
	static String day(int m, int d) {
		// Keeps the "yyyy-MM-" prefix of M[m] (its first 8 characters) and pads d to two digits,
		// so d = 5 gives the prefix plus "05"; d is not checked against the month's length.
		return M[m].substring(0, 8) + (d < 10 ? "0" : "") + d;
	}

	/**
	 * Creates the account in the group with opening balance op, on the side that
	 * isAccountDebitOrCredit reports for the group name. It then moves the creation date to M[0],
	 * where openedToday leaves it alone.
	 */
	static void account(DataHelper dh, String name, int group, float op) {
		dh.insert_account_detail(name, "", "0", str(group));
		dh.insert_account_bal(name, op, dh.isAccountDebitOrCredit(str(group)));
		dh.change_account_creation_date(name, M[0]);
	}

	/**
	 * Registers the account as an applicable tax at rate 10 for the sale or purchase category,
	 * then stores it under duties and taxes with a zero opening balance on the given side ("c" or
	 * "d").
	 */
	static void taxAccount(DataHelper dh, String name, String category, String drcr) {
		dh.insertIntoTaxTable(name, "yes", category, 10);
		dh.insert_account_detail(name, "0", "0", str(R.string.group_duties_taxes));
		dh.insert_account_bal(name, 0, drcr);
		dh.change_account_creation_date(name, M[0]);
	}

	/** EnterVoucher's save path: the voucher, its postings and, for a taxed voucher, the tax. */
	static int voucher(DataHelper dh, String date, String dr, String cr, float amt, int type, String narration, String scheme, float tax) {
		// The row id from insert_voucher, cast to int, links the tax row here and the lot or sales
		// row in seed; account_post books the amount to both accounts in the voucher's month.
		int v = (int) dh.insert_voucher(dr, cr, amt, date, narration, str(type));
		dh.account_post(dr, cr, amt, dh.getMonth(date));
		// Only taxed vouchers record the tax against the voucher id, post it to the scheme's
		// account and take it off the two accounts. A sale of 330 with tax 30 therefore counts as
		// 300 of sales, which is what the reports expect.
		if (scheme != null) {
			dh.insertIntoVoucherTaxTable(v, scheme, "ex", tax);
			dh.accountPostTax(scheme, tax, dh.getMonth(date), false);
			dh.reduceTaxAmount(scheme, dr, cr, tax, dh.getMonth(date), false, false);
		}
		return v;
	}

	/** A purchase lot of widgets; v_id -1 is the opening stock. */
	static void lot(DataHelper dh, int v, String date, float cost, float units) {
		// units_left starts equal to units, so each lot enters the stock whole before any sale
		// draws on it.
		dh.db.execSQL("INSERT INTO purchases (v_id, date, item, cost_per_unit, units, units_left) VALUES (?, ?, 'Widget', ?, ?, ?)",
				new Object[] { v, date, cost, units, units });
	}

	/**
	 * Company from M[0]; Cash 1000 and Capital 1300 (cash and 30 widgets at 10); a purchase of 10
	 * at 25 in M[0], a taxed sale of 20 at 15 (+30 tax, costing 200) in M[1], then on day 1 of this
	 * month rent 50 and a taxed purchase of 5 at 20 (+10 tax). The stock is 300 at the start of the
	 * books and 350 at the start of this month.
	 */
	static void seed() {
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());
		// Starting from day 1 of this month and going back two months, the loop steps forward once
		// per pass, so M and E end with this month in M[2] and E[2].
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -2);
		for (int i = 0; i < 3; i++, c.add(Calendar.MONTH, 1)) {
			// Calendar months are zero-based, hence the +1 before returnDate builds the yyyy-MM-dd
			// string.
			M[i] = dh.returnDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
			E[i] = dh.getLastDateOfMonth(M[i]);
		}
		dh.insert_company("Acme", M[0]);
		account(dh, "Cash", R.string.group_cash, 1000);
		account(dh, "Capital", R.string.group_capital, 1300);
		account(dh, "Purchases", R.string.group_purchases, 0);
		account(dh, "Sales", R.string.group_sales, 0);
		account(dh, "Rent", R.string.group_indirect_expenses, 0);
		taxAccount(dh, "VAT out", "sale", "c");
		taxAccount(dh, "VAT in", "purchase", "d");
		dh.db.execSQL("INSERT INTO units_measure VALUES ('Numbers', 'nos')");
		dh.db.execSQL("INSERT INTO item_measure VALUES ('Widget', 'Numbers')");
		// After the loop, c stands on day 1 of next month; going back three months returns it to
		// M[0], and one more day back dates the opening lot before every voucher.
		c.add(Calendar.MONTH, -3);
		c.add(Calendar.DATE, -1);
		lot(dh, -1, dh.returnDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)), 10, 30);

		// The purchase voucher's id (voucher 1) becomes the lot's v_id: 10 widgets at 25 = 250
		// paid in cash.
		lot(dh, voucher(dh, day(0, 5), "Purchases", "Cash", 250, R.string.v_type_purchase, "", null, 0), day(0, 5), 25, 10);
		// Voucher 2: a sale of 20 at 15 = 300 plus 30 of tax = 330 received in cash.
		int v = voucher(dh, day(1, 10), "Cash", "Sales", 330, R.string.v_type_sales, "", "VAT out", 30);
		dh.db.execSQL("INSERT INTO sales (v_id, date, item, sp_per_unit, units) VALUES (?, ?, 'Widget', 15, 20)", new Object[] { v, day(1, 10) });
		// COGS is computed only after the sales row exists. The 20 units come from the opening lot
		// at 10, giving 200 and leaving 10 of those widgets.
		dh.db.execSQL("UPDATE sales SET cogs = ? WHERE v_id = ?", new Object[] { dh.computeCOGS("Widget", day(1, 10), 20, 1), v });
		// Rent and the taxed purchase both fall on day 1 of this month, as vouchers 3 and 4, which
		// the day book and ledger tests look up by number.
		voucher(dh, M[2], "Rent", "Cash", 50, R.string.v_type_payment, "Rent paid", null, 0);
		// 110 = 5 widgets at 20 (100) plus 10 of input tax, and the lot records the 5 at 20.
		lot(dh, voucher(dh, M[2], "Purchases", "Cash", 110, R.string.v_type_purchase, "", "VAT in", 10), M[2], 20, 5);
		dh.close();
	}

	/** An account as Create account stores one dated today: it has no balance rows for earlier months. */
	static void openedToday(String name, int group) {
		// Skips change_account_creation_date, so the account keeps the creation date
		// insert_account_detail gives it; the earlier-period reports expect it to show 0.
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());
		dh.insert_account_detail(name, "", "0", str(group));
		dh.insert_account_bal(name, 0, dh.isAccountDebitOrCredit(str(group)));
		dh.close();
	}

	/** Runs SplashScreen, which seeds the groups, stores the data and returns the intent it starts. */
	static Intent seedFromSplash() throws Exception {
		// setup runs SplashScreen first, so the groups the seeded accounts refer to are in place
		// before seed stores them; waitForStarted then collects the intent SplashScreen starts.
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		seed();
		Intent tabView = AppDriver.waitForStarted(splash.get());
		// The splash controller is not in opened, so it is torn down here.
		splash.pause().stop().destroy();
		return tabView;
	}

	/** Clicks a row of the Display Reports tab and returns the intent it starts. */
	static Intent reportRow(Tab_View tabs, int row) {
		// Tab 3 is Display Reports, whose rows as used here are 0 change period, 1 balance sheet,
		// 2 trading and P&L, 3 day book, 4 trial balance, 5 ledger, 6 inventory and 7 tax. Row 0
		// starts no screen, so the result can be null.
		ListView lv = ((Tab_DisplayReports) AppDriver.openTab(tabs, 3)).getListView();
		lv.performItemClick(lv.getChildAt(row), row, row);
		idle();
		return next();
	}

	/**
	 * Holds every controller launch creates; tearDown pauses, stops and destroys each of them
	 * after every test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
	}

	/** Starts the app from SplashScreen with the data in place. */
	private Tab_View startWithData() throws Exception {
		return launch(seedFromSplash(), Tab_View.class);
	}

	/** Starts the screen an intent names, which must be the expected one. */
	private <T extends Activity> T launch(Intent intent, Class<T> expected) throws Exception {
		// A wrong target fails here with the two class names, rather than as a class cast later
		// on.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = AppDriver.launch(intent);
		opened.add(c);
		idle();
		return c.get();
	}

	static void collect(View v, List<TextView> out) {
		// Walks depth first, adding a view before its children; a Button is a TextView, so buttons
		// are collected too.
		if (v instanceof TextView)
			out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The report table cell that shows this text, trimmed. */
	static TextView cell(Activity a, String text) {
		List<TextView> all = new ArrayList<TextView>();
		// Only views under R.id.tab are searched, and with duplicate texts the first in
		// depth-first order is returned.
		collect(a.findViewById(R.id.tab), all);
		for (TextView tv : all)
			if (tv.getText().toString().trim().equals(text))
				return tv;
		// fail throws, so the return below is never reached; the compiler still requires it.
		fail("no cell " + text);
		return null;
	}

	/** The non-blank cells of the row holding this label. */
	static List<String> row(Activity a, String label) {
		List<TextView> all = new ArrayList<TextView>();
		// The label's parent must be a TableRow, or the cast throws. Blank cells are dropped, so
		// get(1) is the first non-blank cell after the label.
		collect((TableRow) cell(a, label).getParent(), all);
		List<String> texts = new ArrayList<String>();
		for (TextView tv : all)
			if (tv.getText().toString().trim().length() > 0)
				texts.add(tv.getText().toString().trim());
		return texts;
	}

	/** Checks the non-blank cells of the row whose first cell is cells[0]. */
	static void shows(Activity a, String... cells) {
		// The whole list must match, so an extra non-blank cell in the row fails as well.
		assertEquals(Arrays.asList(cells), row(a, cells[0]));
	}

	/** Fills a menu as the screen does, then chooses the item, which must be in it. */
	static void menu(Activity a, int id) {
		// The PopupMenu's menu serves as an empty container; the screen's own onCreateOptionsMenu
		// fills it, and the item goes straight to onOptionsItemSelected.
		Menu m = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
		a.onCreateOptionsMenu(m);
		MenuItem item = m.findItem(id);
		assertNotNull(item);
		a.onOptionsItemSelected(item);
		idle();
	}

	/** Sets the date picker on screen and presses its OK button. */
	static void pick(String date) {
		// The latest dialog must be a date picker that is showing; a yyyy-MM-dd date is split, and
		// the month is reduced by one because DatePicker months are zero-based, so "03" becomes 2.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String[] t = date.split("-");
		d.updateDate(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void toast(int id) {
		// Only the latest toast is compared, so each check must come right after the action that
		// shows it.
		assertEquals(str(id), ShadowToast.getTextOfLatestToast());
	}

	static String normal(String date) {
		// Turns yyyy-MM-dd into dd-MM-yyyy, the order the report screens show dates in.
		String[] t = date.split("-");
		return t[2] + "-" + t[1] + "-" + t[0];
	}

	@Test
	public void changePeriodChecksBothDatesAndReturnsToTheReportsTab() throws Exception {
		Tab_View tabs = startWithData();
		// add_one_month on the yyyy-MM prefix of this month plus "-01" gives day 1 of next month,
		// a date after today.
		String nextMonth = DataHelper.add_one_month(M[2].substring(0, 7)) + "-01";

		// Row 0 only opens the start-date picker with its toast. The picks below are then refused
		// one by one: a start after today, an end beyond this month, and a start later than the
		// end.
		assertEquals(null, reportRow(tabs, 0));
		toast(R.string.start_date);
		pick(nextMonth);
		toast(R.string.from_less_today);
		reportRow(tabs, 0);
		pick(day(0, 10));
		toast(R.string.end_date);
		pick(nextMonth);
		toast(R.string.to_less_last_date_month);
		reportRow(tabs, 0);
		pick(day(1, 10));
		pick(day(0, 20));
		toast(R.string.from_less_to);
		// The refused pair must not have started anything; the row is opened again for the valid
		// pair.
		assertEquals(null, reportRow(tabs, 0));
		pick(day(0, 10));
		pick(day(1, 5));
		// The valid pair of day 10 of M[0] and day 5 of M[1] sends Tab_View back with change_date.
		// The period shown widens to the first of the start month and the last of the end month,
		// M[0] to E[1].
		Intent back = next();
		assertTrue(back.getBooleanExtra("change_date", false));
		Tab_View again = launch(back, Tab_View.class);
		// The change_date extra brings the reopened Tab_View back to tab 3.
		assertEquals(3, again.getTabHost().getCurrentTab());
		ListView lv2 = ((Tab_DisplayReports) again.getLocalActivityManager().getCurrentActivity()).getListView();
		View period = lv2.getAdapter().getView(0, null, lv2);
		assertEquals(normal(M[0]) + " To " + normal(E[1]), ((TextView) period.findViewById(R.id.description)).getText().toString());
	}

	@Test
	public void balanceSheetBalancesTogglesAndOpensLedgerAndStock() throws Exception {
		Tab_View tabs = startWithData();
		// These two accounts are added after the app started and without a back-dated creation,
		// for the check of an earlier period at the end.
		openedToday("Petty", R.string.group_cash);
		openedToday("Loan", R.string.group_capital);
		Intent intent = reportRow(tabs, 1);
		// The balance sheet opens for this month, whose first day is M[2].
		assertEquals(M[2], intent.getStringExtra("from_date"));
		DisplayBalanceSheet bs = launch(intent, DisplayBalanceSheet.class);
		// The title is the company name in upper case.
		assertEquals("ACME", bs.getTitle().toString());
		// Capital 1300 plus the net profit 50; duties and taxes: 30 output less 10 input.
		shows(bs, str(R.string.add_np), "50.00");
		shows(bs, "Liabilities (TOTAL)", "1370.00");
		shows(bs, str(R.string.group_duties_taxes), "20.00");
		// Cash 920 and closing stock of 25 widgets worth 450.
		shows(bs, str(R.string.cl_inv), "450.00");
		// Cash 1000 - 250 + 330 - 50 - 110 = 920; with 450 of stock this matches the liabilities
		// side, 1300 + 50 + 20 = 1370.
		shows(bs, "Assets (TOTAL)", "1370.00");

		menu(bs, R.id.detailed_or_condensed);
		intent = next();
		// The detailed view lists each tax account, with input tax shown as a bracketed negative
		// and the totals unchanged.
		assertEquals(1, intent.getIntExtra("detail", 0));
		bs = launch(intent, DisplayBalanceSheet.class);
		shows(bs, "VAT in", "-(10.00)");
		assertEquals("1370.00", row(bs, "Assets (TOTAL)").get(1));
		cell(bs, "Cash").performClick();
		intent = next();
		assertEquals("Cash", intent.getStringExtra("account_name"));
		// An account cell opens that account's ledger up to E[2], the end of this month.
		assertEquals(E[2], intent.getStringExtra("to_date"));
		launch(intent, DisplayLedger.class);
		cell(bs, str(R.string.cl_inv)).performClick();
		// Closing stock opens the inventory summary with begn false; opening stock in the other
		// reports opens it with begn true.
		assertFalse(launch(next(), InvSummary.class).getIntent().getBooleanExtra("begn", true));

		menu(bs, R.id.menu_change_period);
		// The picks fall mid-month, yet the sheet is drawn as on the end of last month; Cash there
		// is 1000 - 250 + 330 = 1080.
		pick(day(0, 20));
		pick(day(1, 20));
		bs = launch(next(), DisplayBalanceSheet.class);
		// As on the end of last month: capital 1300 + profit 100 + tax 30 = cash 1080 + stock 350.
		shows(bs, "Cash", "1080.00");
		assertEquals("1430.00", row(bs, "Liabilities (TOTAL)").get(1));
		assertEquals("1430.00", row(bs, "Assets (TOTAL)").get(1));
		// Accounts opened this month have no balance then.
		shows(bs, "Petty", "0.00");
		shows(bs, "Loan", "0.00");
	}

	@Test
	public void tradingAndProfitAndLossForThisMonthThenForThreeMonths() throws Exception {
		Tab_View tabs = startWithData();
		DisplayPLTrading pl = launch(reportRow(tabs, 2), DisplayPLTrading.class);
		// This month: purchases 100 (net of tax), stock 350 -> 450, rent 50.
		shows(pl, str(R.string.op_inv), "350.00");
		// Opening stock 350 + purchases 100 equals closing stock 450, so the gross profit is 0 and
		// the rent of 50 is the whole net loss.
		shows(pl, str(R.string.g_profit_co), "0.00");
		shows(pl, str(R.string.net_loss), "50.00");

		menu(pl, R.id.menu_change_period);
		pick(M[0]);
		pick(M[2]);
		Intent intent = next();
		assertEquals(M[0], intent.getStringExtra("from_date"));
		assertEquals(E[2], intent.getStringExtra("to_date"));
		pl = launch(intent, DisplayPLTrading.class);
		// Sales 300 + closing stock 450 against purchases 350 + opening stock 300; less rent 50.
		shows(pl, str(R.string.g_profit_co), "100.00");
		shows(pl, str(R.string.net_profit), "50.00");
		// Each side is 750: sales 300 + closing stock 450 on one, and opening stock 300 +
		// purchases 350 + gross profit 100 on the other.
		shows(pl, "TOTAL", "750.00", "750.00");

		menu(pl, R.id.detailed_or_condensed);
		pl = launch(next(), DisplayPLTrading.class);
		shows(pl, "Rent", "50.00");
		cell(pl, "Rent").performClick();
		// An expense cell in the detailed view opens that account's ledger.
		assertEquals("Rent", next().getStringExtra("account_name"));
		cell(pl, str(R.string.op_inv)).performClick();
		intent = next();
		assertTrue(intent.getBooleanExtra("begn", false));
		launch(intent, InvSummary.class);
	}

	@Test
	public void dayBookShowsTheLatestDayDetailedAndAnotherDay() throws Exception {
		Tab_View tabs = startWithData();
		DisplayDayBook book = launch(reportRow(tabs, 3), DisplayDayBook.class);
		// Rows are found by the voucher number cell, and each lists date, debit, credit, voucher
		// type, number and amount; rent and the purchase are the entries of day 1 of this month.
		assertEquals(Arrays.asList(normal(M[2]), "Rent", "Cash", "Payment", "3", "50.00"), row(book, "3"));
		assertEquals(Arrays.asList(normal(M[2]), "Purchases", "Cash", "Purchase", "4", "110.00"), row(book, "4"));

		menu(book, R.id.detailed_or_condensed);
		book = launch(next(), DisplayDayBook.class);
		// The detailed day book adds the item line (units X rate) and the narration; cell fails if
		// either is missing.
		cell(book, "Widget: 5.00 nos X 20.00");
		cell(book, str(R.string.narration) + ": Rent paid");

		menu(book, R.id.menu_change_date);
		pick(day(1, 10));
		Intent intent = next();
		// A single picked day travels as day_book_date in yyyy-MM-dd form.
		assertEquals(day(1, 10), intent.getStringExtra("day_book_date"));
		book = launch(intent, DisplayDayBook.class);
		assertEquals(Arrays.asList(normal(day(1, 10)), "Cash", "Sales", "Sales", "2", "330.00"), row(book, "2"));
	}

	@Test
	public void trialBalanceAgreesInTheChosenDecimals() throws Exception {
		// The decimals preference is written before the app starts, so every amount in the trial
		// balance has three places.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("noOfDecimalPref", "3").commit();
		Tab_View tabs = startWithData();
		openedToday("Petty", R.string.group_cash);
		DisplayTrialBalance tb = launch(reportRow(tabs, 4), DisplayTrialBalance.class);
		// Cash 920 + purchases 350 + rent 50 + opening stock 300 at the start of the books
		// = capital 1300 + sales 300 + taxes 20.
		shows(tb, "TOTAL", "1620.000", "1620.000");
		menu(tb, R.id.detailed_or_condensed);
		tb = launch(next(), DisplayTrialBalance.class);
		shows(tb, "Cash", "920.000");
		// The trial balance takes opening stock as at the start of the books, 300, not this
		// month's 350.
		shows(tb, str(R.string.op_inv), "300.000");
		shows(tb, "VAT in", "-(10.000)");
		cell(tb, "Sales").performClick();
		assertEquals("Sales", next().getStringExtra("account_name"));
		cell(tb, str(R.string.op_inv)).performClick();
		assertTrue(next().getBooleanExtra("begn", false));

		menu(tb, R.id.menu_change_period);
		pick(M[0]);
		pick(E[1]);
		tb = launch(next(), DisplayTrialBalance.class);
		// To last month: cash 1080 + purchases 250 + stock 300 = capital 1300 + sales 300 + tax 30.
		shows(tb, "TOTAL", "1630.000", "1630.000");
		// Petty was created after the app started and without an earlier creation date, so it
		// shows 0 for the period that ends last month.
		shows(tb, "Petty", "0.000");
	}

	@Test
	public void ledgerListsGroupsExpandedAndOpensAnAccountsEntries() throws Exception {
		Tab_View tabs = startWithData();
		LedgerExpandableList list = launch(reportRow(tabs, 5), LedgerExpandableList.class);
		ExpandableListView elv = list.getExpandableListView();
		ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		// The ledger list shows 26 groups, and every group must already be expanded when it opens.
		assertEquals(26, adapter.getGroupCount());
		int cash = -1;
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			assertTrue(elv.isGroupExpanded(g));
			View group = adapter.getGroupView(g, true, null, elv);
			if (((TextView) group.findViewById(R.id.childname)).getText().toString().equals(str(R.string.group_cash)))
				cash = g;
		}
		// Child 0 of the cash group is the seeded Cash account, whose balance is 920.
		View child = adapter.getChildView(cash, 0, true, null, elv);
		assertEquals("Cash", ((TextView) child.findViewById(R.id.childname)).getText().toString());
		assertEquals("920.00", ((TextView) child.findViewById(R.id.balance)).getText().toString());

		// The child's packed position is turned into a flat list position, so the click reaches
		// the list as a tap on that row.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(cash, 0)), 0);
		DisplayLedger ledger = launch(next(), DisplayLedger.class);
		assertEquals(Arrays.asList(normal(M[2]), "Rent", "3", "Payment", "50.00"), row(ledger, "3"));
		assertEquals(Arrays.asList(normal(M[2]), "Purchases", "4", "Purchase", "110.00"), row(ledger, "4"));
		shows(ledger, str(R.string.opening_balance) + ":", "1080.00");
		// This month Cash has no debits and 160 of credits (50 + 110), so 1080 opening less 160
		// closes at 920.
		shows(ledger, str(R.string.current_total) + ":", "0.00", "160.00");
		shows(ledger, str(R.string.closing_balance) + ":", "920.00");
	}

	@Test
	public void inventorySummaryOpensItemDetailsAndChangesItsDate() throws Exception {
		Tab_View tabs = startWithData();
		InvSummary summary = launch(reportRow(tabs, 6), InvSummary.class);
		// 30 + 10 + 5 bought, 20 sold: 10 at 10, 10 at 25 and 5 at 20 left.
		shows(summary, "Widget", "25.00 nos", "18.00", "450.00");
		shows(summary, str(R.string.total_value), "450.00");
		cell(summary, "Widget").performClick();
		InvItemDetails details = launch(next(), InvItemDetails.class);
		// At the start of this month 20 widgets are worth 350, so 350 / 20 = 17.50 each.
		cell(details, "OPENING STOCK: 20.00 nos X 17.50 = 350.00");
		assertEquals(Arrays.asList(normal(M[2]), "Purchases", "Cash", "5.00 nos", "20.00", "100.00"), row(details, "Purchases"));
		cell(details, "CLOSING STOCK: 25.00 nos X 18.00 = 450.00");
		menu(details, R.id.menu_change_period);
		pick(M[1]);
		pick(E[1]);
		details = launch(next(), InvItemDetails.class);
		// For last month only, the item details list the sale of 20 at 15.
		assertEquals(Arrays.asList(normal(day(1, 10)), "Cash", "Sales", "20.00 nos", "15.00", "300.00"), row(details, "Sales"));

		menu(summary, R.id.menu_change_date);
		// The summary still open from the tab is used, and picking the day of the sale gives 20
		// widgets worth 350 with that sale already out.
		pick(day(1, 10));
		summary = launch(next(), InvSummary.class);
		shows(summary, "Widget", "20.00 nos", "17.50", "350.00");
	}

	@Test
	public void taxComputationAndFilingTheReturn() throws Exception {
		Tab_View tabs = startWithData();
		DisplayTaxComputation tax = launch(reportRow(tabs, 7), DisplayTaxComputation.class);
		// The sale of last month is outside the period; tax is the balance till date.
		shows(tax, "VAT out", "0.00", "30.00");
		shows(tax, "VAT in", "100.00", "10.00");
		// Tax payable is output 30 less input 10.
		shows(tax, "TAX PAYABLE", "20.00");

		// Filing for the month before the books start ends and leaves the tax accounts as they are.
		String before = DataHelper.sub_one_month(M[0].substring(0, 7)) + "-01";
		menu(tax, R.id.menu_change_period);
		pick(before);
		pick(before);
		fileTaxReturn(launch(next(), DisplayTaxComputation.class));
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication());
		String month = DataHelper.current_month();
		// Both tax balances are unchanged by the filing for that earlier month, and the
		// computation screen is started again.
		assertEquals(30f, dh.getClosingBalanceGivenMonth("VAT out", month), 0.001);
		assertEquals(10f, dh.getClosingBalanceGivenMonth("VAT in", month), 0.001);
		assertEquals(DisplayTaxComputation.class.getName(), next().getComponent().getClassName());

		tax = launch(reportRow(tabs, 7), DisplayTaxComputation.class);
		// Filing for this month moves the net 20 into a tax payable account placed in current
		// liabilities and leaves both tax accounts at 0.
		fileTaxReturn(tax);
		assertEquals(str(R.string.group_cur_liabilities), dh.getAccountType(str(R.string.tax_payable)));
		assertEquals(20f, dh.getClosingBalanceGivenMonth(str(R.string.tax_payable), month), 0.001);
		assertEquals(0f, dh.getClosingBalanceGivenMonth("VAT out", month), 0.001);
		assertEquals(0f, dh.getClosingBalanceGivenMonth("VAT in", month), 0.001);
		dh.close();
		tax = launch(next(), DisplayTaxComputation.class);
		shows(tax, "TAX PAYABLE", "0.00");
		menu(tax, R.id.menu_change_period);
		pick(M[1]);
		pick(E[1]);
		// Last month's sale still shows its base of 300, while its tax column is now 0, the
		// balance left after filing.
		shows(launch(next(), DisplayTaxComputation.class), "VAT out", "300.00", "0.00");
	}

	/** Files the tax return from the screen's menu and answers Yes. */
	static void fileTaxReturn(Activity tax) {
		// The confirmation dialog must carry the filing note before Yes is pressed.
		menu(tax, R.id.menu_file_tax_return);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.file_tax_return_note), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Both export entries of a report's menu show the upgrade dialog, whose OK only closes it. */
	static void exportLocked(Activity report) {
		// Both export entries are tried; the negative button must close the locked-feature dialog
		// without starting any screen.
		for (int id : new int[] { R.id.export_as_pdf, R.id.export_as_csv }) {
			menu(report, id);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(report.getClass().getSimpleName(), d.isShowing());
			assertEquals(str(R.string.feature_locked), shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(d.isShowing());
		}
		assertEquals(null, next());
	}

	@Test
	public void everyReportsExportShowsTheUpgradeDialog() throws Exception {
		Tab_View tabs = startWithData();
		// Array index equals tab row; row 0 (change period) opens no report, hence the null and
		// the loop starting at 1.
		Class<?>[] screens = { null, DisplayBalanceSheet.class, DisplayPLTrading.class, DisplayDayBook.class,
				DisplayTrialBalance.class, LedgerExpandableList.class, InvSummary.class, DisplayTaxComputation.class };
		for (int row = 1; row < screens.length; row++) {
			Activity report = launch(reportRow(tabs, row), (Class<? extends Activity>) screens[row]);
			// The ledger list's exports are on an account's ledger, so the first group that has a
			// child account is opened and its first account's ledger is checked instead.
			if (report instanceof LedgerExpandableList) {
				ExpandableListView elv = ((LedgerExpandableList) report).getExpandableListView();
				int g = 0;
				while (elv.getExpandableListAdapter().getChildrenCount(g) == 0)
					g++;
				elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
				report = launch(next(), DisplayLedger.class);
			}
			exportLocked(report);
			// The inventory summary's item details screen has its own export menu, which is
			// checked as well.
			if (report instanceof InvSummary) {
				cell(report, "Widget").performClick();
				exportLocked(launch(next(), InvItemDetails.class));
			}
		}
	}
}
