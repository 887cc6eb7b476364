/*
 * Drives the Masters screens under Robolectric and checks both what each screen shows and the rows
 * it leaves in the database. Each test starts from a company whose financial year begins on the
 * first of the month two months back. The app is started through AppDriver, and openMastersRow
 * clicks a Masters list row and launches the activity that click started. Fixtures are written
 * straight through DataHelper by account() and voucher(), in the same steps the screens use.
 * Results are read back with raw SQL through rows() and bal(), and every click idles the main
 * looper so dialogs and toasts exist before the asserts run.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MastersTest {

	/**
	 * Opened on the same application context as the screens, so the asserts read the database the
	 * screens write to; closed in tearDown only after the app is destroyed.
	 */
	DataHelper dh;
	/** Financial year start: the first day of the month two months back, yyyy-MM-dd. */
	String finYr;
	/**
	 * The month key of finYr as getMonth gives it, the first seven characters of the date (e.g.
	 * 2024-03); account_bal rows are looked up by it.
	 */
	String finMonth;
	/** The app, started with a company: SplashScreen has seeded the groups. */
	ActivityController<Tab_View> tabs;

	@Before
	public void setUp() throws Exception {
		dh = new DataHelper(RuntimeEnvironment.getApplication());
		// Two months back keeps the financial year start, next month and this month all distinct;
		// e.g. on 2024-03-17 this gives 2024-01-17, and finYr becomes 2024-01-01.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -2);
		// Calendar.MONTH is 0-based, so the +1 turns it into the 1-based month returnDate takes.
		finYr = dh.returnDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
		finMonth = dh.getMonth(finYr);
		// The company must exist before startApp, so the app goes on to Tab_View rather than
		// stopping before any tab.
		dh.insert_company("Acme", finYr);
		tabs = AppDriver.startApp();
	}

	@After
	public void tearDown() {
		// The activities are destroyed before the helper's database is closed.
		tabs.pause().stop().destroy();
		dh.close();
	}

	static void idle() {
		// Runs everything posted to the main looper within the next 100 ms, so toasts, dialogs and
		// spinner callbacks have happened before the next line checks them.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	/** Start -> Tab_View (a company exists) -> Masters tab -> row -> the screen the row starts. */
	<T extends Activity> ActivityController<T> openMastersRow(int row) throws Exception {
		// Tab 1 must be Tab_Masters; the assert on the next line fails fast if the tab order
		// changes.
		Activity masters = AppDriver.openTab(tabs.get(), 1);
		assertTrue(masters instanceof Tab_Masters);
		ListView lv = ((Tab_Masters) masters).getListView();
		// The row index is passed as both position and id, and the row must already be laid out
		// for getChildAt to find its view.
		lv.performItemClick(lv.getChildAt(row), row, row);
		// Takes the intent the click recorded, and AppDriver then runs it as a live activity
		// controller.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return AppDriver.launch(next);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// Idling after each click lets the click's handler show its dialog or toast before the
		// caller looks for it.
		a.findViewById(id).performClick();
		idle();
	}

	/** Clicks a date button and picks date (yyyy-MM-dd) in the DatePickerDialog it opens. */
	static void pickDate(Activity a, int buttonId, String date) {
		click(a, buttonId);
		// The latest dialog is the picker this click just opened.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String[] f = date.split("-");
		// DatePicker months are 0-based; e.g. "2024-01-28" becomes updateDate(2024, 0, 28).
		dialog.updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
		// The positive button hands the date to the screen's listener, which updates its date
		// button.
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void select(Spinner s, String item) {
		// Every item whose text matches is selected in turn, so with duplicates the last one wins,
		// and with no match the selection is left as it was.
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).toString().equals(item))
				s.setSelection(i);
		idle();
	}

	String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** One row per (column) of a query. */
	List<String> rows(String sql, String... args) {
		List<String> l = new ArrayList<String>();
		Cursor c = dh.db.rawQuery(sql, args);
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(i > 0 ? "|" : "").append(c.getString(i));
			l.add(sb.toString());
		}
		c.close();
		return l;
	}

	/** Creates an account the way CreateAccount saves one, dated date (yyyy-MM-dd). */
	void account(String name, int group, float opBal, String date) {
		// Same order as CreateAccount: the detail row, then an opening balance row typed "d" or
		// "c" by the group.
		dh.insert_account_detail(name, "", "0", str(group));
		dh.insert_account_bal(name, opBal, dh.isAccountDebitOrCredit(str(group)));
		// Moving the creation date back to date adds a balance row for each month from there to
		// now, as accountRulesOfDataHelper checks.
		dh.change_account_creation_date(name, date);
	}

	/** Saves a voucher the way EnterVoucher does. */
	void voucher(String debit, String credit, float amt, String date, int type) {
		assertTrue(dh.insert_voucher(debit, credit, amt, date, "", str(type)) > 0);
		// Posts the amount to both accounts in the voucher's month, keeping account_bal in line
		// with the vouchers table.
		dh.account_post(debit, credit, amt, dh.getMonth(date));
	}

	float bal(String name, String month, String col) {
		Cursor c = dh.db.query("account_bal", new String[] { col }, "aname=? AND month=?",
				new String[] { name, month }, null, null, null);
		// NaN when the month has no row, so a missing balance row fails the float assert instead
		// of passing as 0.
		float f = c.moveToFirst() ? c.getFloat(0) : Float.NaN;
		c.close();
		return f;
	}

	/** Day d of the month that lies months after the financial year's first month, yyyy-MM-dd. */
	String day(int months, int d) {
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(finYr.substring(0, 4)), Integer.parseInt(finYr.substring(5, 7)) - 1 + months, d);
		return dh.returnDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void createAccount() throws Exception {
		ActivityController<CreateAccount> ctl = openMastersRow(0);
		CreateAccount a = ctl.get();
		// The date button starts at the financial year start, in the dd-MM-yyyy form
		// dateSqliteToNormal gives.
		assertEquals(dh.dateSqliteToNormal(finYr), ((Button) a.findViewById(R.id.create_date)).getText().toString());
		Spinner groups = (Spinner) a.findViewById(R.id.atype);
		// Twenty-five groups from the seeded list, with reserves and surplus last.
		assertEquals(25, groups.getCount());
		assertEquals(str(R.string.group_reserves_surplus), groups.getItemAtPosition(24));

		// Address and phone show only once a group such as debtors is picked.
		assertEquals(View.GONE, a.findViewById(R.id.address).getVisibility());
		select(groups, str(R.string.group_debtors));
		assertEquals(View.VISIBLE, a.findViewById(R.id.address).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone).getVisibility());
		type(a, R.id.aname, "Bob");
		type(a, R.id.op_balance, "150");
		type(a, R.id.address, "1 Main St");
		type(a, R.id.phone, "555");
		click(a, R.id.a_create_button);
		assertEquals(str(R.string.account_created) + "Bob", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		ctl.pause().stop().destroy();

		assertEquals(List.of("1 Main St|555|" + str(R.string.group_debtors) + "|" + finYr),
				rows("SELECT address, phone, a_type, date_created FROM account_detail WHERE aname='Bob'"));
		// A debtor is typed "d", and with no postings its first-month closing balance equals the
		// opening 150.
		assertEquals("d|150|150", rows("SELECT type, op_bal, cl_bal FROM account_bal WHERE aname='Bob' AND month=?", finMonth).get(0));
		assertEquals("150.00  Dr", dh.getCurrentBalanceAndType("Bob"));
	}

	@Test
	public void createAccountChecksEachFieldAndRefusesADuplicate() throws Exception {
		// An existing Bob lets the last step hit the duplicate check.
		account("Bob", R.string.group_cash, 10, finYr);
		ActivityController<CreateAccount> ctl = openMastersRow(0);
		CreateAccount a = ctl.get();
		select((Spinner) a.findViewById(R.id.atype), str(R.string.group_creaditors));
		type(a, R.id.aname, "Bo'b");
		// One click reports both faults, the quote in the name and a balance that is no number.
		type(a, R.id.op_balance, ".");
		click(a, R.id.a_create_button);
		assertTrue(ShadowToast.showedToast(str(R.string.account_contains_quotes)));
		assertTrue(ShadowToast.showedToast(str(R.string.op_bal_not_entered)));
		type(a, R.id.aname, "");
		type(a, R.id.op_balance, "5");
		click(a, R.id.a_create_button);
		assertEquals(str(R.string.account_not_entered), ShadowToast.getTextOfLatestToast());

		type(a, R.id.aname, "Bob");
		// A date one month before the financial year start is refused, and the screen stays open.
		pickDate(a, R.id.create_date, day(-1, 28));
		click(a, R.id.a_create_button);
		assertEquals(str(R.string.account_date_greater), ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());

		pickDate(a, R.id.create_date, day(0, 2));
		click(a, R.id.a_create_button);
		// With every field valid, the duplicate name is the only reason left for refusal; the next
		// line checks that the first Bob is unchanged.
		assertEquals(str(R.string.account_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(str(R.string.group_cash) + "|" + finYr), rows("SELECT a_type, date_created FROM account_detail"));
		ctl.pause().stop().destroy();
	}

	@Test
	public void alterAccount() throws Exception {
		account("Bob", R.string.group_debtors, 150, finYr);
		account("Cash", R.string.group_cash, 0, finYr);
		// A debit of 40 to Bob in the first month, which the rename must carry along.
		voucher("Bob", "Cash", 40, day(0, 10), R.string.v_type_journal);

		ActivityController<Masters_Alter_Account> ctl = openMastersRow(1);
		Masters_Alter_Account a = ctl.get();
		Spinner accounts = (Spinner) a.findViewById(R.id.spinner_account_name);
		// Choosing an account fills the edit fields from its stored name, balance, date and group.
		select(accounts, "Bob");
		assertEquals("Bob", ((EditText) a.findViewById(R.id.new_name)).getText().toString());
		assertEquals("150", ((EditText) a.findViewById(R.id.new_opening_balance)).getText().toString());
		assertEquals(dh.dateSqliteToNormal(finYr), ((Button) a.findViewById(R.id.date_display)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.new_phone).getVisibility());

		type(a, R.id.new_name, "Robert");
		type(a, R.id.new_address, "2 High St");
		type(a, R.id.new_phone, "777");
		type(a, R.id.new_opening_balance, "200");
		// Unlike CreateAccount, this screen accepts a date before the financial year start, which
		// moves the creation date and shows a second toast.
		pickDate(a, R.id.date_display, day(-1, 15));
		click(a, R.id.submit);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nothing is saved until the confirmation dialog's positive button is pressed.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(str(R.string.account_altered), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast(str(R.string.account_date_changed)));
		assertTrue(a.isFinishing());
		ctl.pause().stop().destroy();

		String newDate = day(-1, 15);
		assertEquals(List.of("Robert|2 High St|777|" + newDate), rows("SELECT aname, address, phone, date_created FROM account_detail WHERE aname<>'Cash'"));
		assertEquals(200f, bal("Robert", dh.getMonth(newDate), "op_bal"), 0.001);
		// 200 opening plus the 40 debit posted in the first month gives 240.
		assertEquals(240f, bal("Robert", finMonth, "cl_bal"), 0.001);
		assertEquals("240.00  Dr", dh.getCurrentBalanceAndType("Robert"));
		// No balance rows are left under the old name.
		assertEquals(0, rows("SELECT * FROM account_bal WHERE aname='Bob'").size());
		// The voucher was renamed with the account, so Robert's ledger still holds it.
		Cursor ledger = dh.VoucherDetails(newDate, dh.current_date(), "Robert");
		assertEquals(1, ledger.getCount());
		ledger.close();
	}

	@Test
	public void deleteAccount() throws Exception {
		account("Bob", R.string.group_debtors, 0, finYr);
		account("Cash", R.string.group_cash, 0, finYr);
		account("Goods", R.string.group_purchases, 0, finYr);
		// A purchase voucher on Goods is what blocks its deletion below.
		voucher("Goods", "Cash", 30, finYr, R.string.v_type_purchase);

		ActivityController<Masters_Delete_Account> ctl = openMastersRow(2);
		Masters_Delete_Account a = ctl.get();
		Spinner accounts = (Spinner) a.findViewById(R.id.aname);
		select(accounts, "Goods");
		click(a, R.id.ok);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The refusal leaves Goods in place; Bob, who has no vouchers, is deleted next along with
		// his balance rows.
		assertEquals(str(R.string.account_cant_del), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows("SELECT * FROM account_detail WHERE aname='Goods'").size());

		select(accounts, "Bob");
		click(a, R.id.ok);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(str(R.string.account_deleted), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		ctl.pause().stop().destroy();
		assertEquals(0, rows("SELECT * FROM account_detail WHERE aname='Bob'").size());
		assertEquals(0, rows("SELECT * FROM account_bal WHERE aname='Bob'").size());
	}

	@Test
	public void createTaxAccount() throws Exception {
		ActivityController<CreateTaxAccount> ctl = openMastersRow(4);
		CreateTaxAccount a = ctl.get();
		// The set-off choice stays hidden until the purchase category is picked.
		assertEquals(View.GONE, a.findViewById(R.id.radio_yes).getVisibility());
		type(a, R.id.op_balance, ".");
		// With every field bad or empty, one click shows all four toasts.
		click(a, R.id.bt_create_tax_account);
		assertTrue(ShadowToast.showedToast(str(R.string.enter_tax_scheme_name)));
		assertTrue(ShadowToast.showedToast(str(R.string.enter_percentage)));
		assertTrue(ShadowToast.showedToast(str(R.string.enter_op_bal)));
		assertTrue(ShadowToast.showedToast(str(R.string.select_tax_category)));

		click(a, R.id.radio_tax_purchase);
		assertEquals(View.VISIBLE, a.findViewById(R.id.radio_yes).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_set_off).getVisibility());
		type(a, R.id.tax_scheme_name, "VAT");
		type(a, R.id.percentage, "5");
		type(a, R.id.op_balance, "12");
		click(a, R.id.bt_create_tax_account);
		// A purchase tax needs the set-off choice, so it is refused until "no" is clicked.
		assertEquals(str(R.string.select_whether) + " " + str(R.string.set_off), ShadowToast.getTextOfLatestToast());
		click(a, R.id.radio_no);
		click(a, R.id.bt_create_tax_account);
		assertEquals(str(R.string.tax_acc_created), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		ctl.pause().stop().destroy();

		// Columns in order: name, set-off, category, percentage.
		assertEquals(List.of("VAT|no|purchase|5"), rows("SELECT * FROM tax"));
		assertEquals(List.of(str(R.string.group_duties_taxes) + "|" + finYr), rows("SELECT a_type, date_created FROM account_detail WHERE aname='VAT'"));
		// A purchase tax account is typed "d" and opens with 12 in the first month.
		assertEquals("d|12", rows("SELECT type, op_bal FROM account_bal WHERE aname='VAT' AND month=?", finMonth).get(0));
		assertEquals(List.of("VAT - 5.0%"), dh.getTaxAccountDetail());
	}

	@Test
	public void alterAccountChecksRenameClashAndLaterDate() throws Exception {
		account("Bob", R.string.group_cash, 150, finYr);
		account("Cash", R.string.group_cash, 0, finYr);
		ActivityController<Masters_Alter_Account> ctl = openMastersRow(1);
		Masters_Alter_Account a = ctl.get();
		select((Spinner) a.findViewById(R.id.spinner_account_name), "Bob");
		// A cash account has no address field.
		assertEquals(View.GONE, a.findViewById(R.id.new_address).getVisibility());
		type(a, R.id.new_name, "B\"ob");
		type(a, R.id.new_opening_balance, "");
		click(a, R.id.submit);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Each submit goes through the confirmation dialog; d is the first one, and the later
		// submits press the same object again, so the screen must keep showing that dialog.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast(str(R.string.account_contains_quotes)));
		assertTrue(ShadowToast.showedToast(str(R.string.op_bal_not_entered)));
		// a balance that is no number is refused before anything is renamed
		type(a, R.id.new_name, "Robert");
		type(a, R.id.new_opening_balance, ".");
		// Clearing the toasts makes the next check see only what this submit shows.
		ShadowToast.reset();
		click(a, R.id.submit);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(str(R.string.op_bal_not_entered), ShadowToast.getTextOfLatestToast());

		type(a, R.id.new_name, "Cash");
		type(a, R.id.new_opening_balance, "150");
		click(a, R.id.submit);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Renaming onto an existing account is refused, and both names are left as they were.
		assertEquals(str(R.string.account_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Bob", "Cash"), dh.getAccountList());

		type(a, R.id.new_name, "Bob");
		// A date after the original creation date is ignored with a toast, while the rest of the
		// change is still saved, so the date stays finYr.
		pickDate(a, R.id.date_display, day(1, 3));
		click(a, R.id.submit);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast(str(R.string.new_greater_original)));
		assertEquals(str(R.string.account_altered), ShadowToast.getTextOfLatestToast());
		assertEquals(finYr, dh.getAccountCreationDate("Bob"));
		ctl.pause().stop().destroy();
	}

	@Test
	public void accountRulesOfDataHelper() {
		assertTrue(dh.insert_account_detail("Bob", "", "0", str(R.string.group_capital)) > 0);
		// A second detail row with the same name is refused with -1.
		assertEquals(-1, dh.insert_account_detail("Bob", "x", "1", str(R.string.group_cash)));
		// With no date given, date_created is today.
		assertEquals(List.of("0|" + dh.current_date()), rows("SELECT address, date_created FROM account_detail"));
		assertEquals("c", dh.isAccountDebitOrCredit(str(R.string.group_capital)));
		assertTrue(dh.insert_account_bal("Bob", 100, "c") > 0);
		// A second balance row for the same account and month is refused with -1.
		assertEquals(-1, dh.insert_account_bal("Bob", 5, "c"));
		assertEquals(List.of(DataHelper.current_month()), rows("SELECT month FROM account_bal"));

		// creation date: same date 0, a later one 2 (refused), an earlier one 1 with a balance row per month
		assertEquals(0, dh.change_account_creation_date("Bob", dh.current_date()));
		// Day 20 of the financial year's first month is earlier than today, so the date moves (1).
		assertEquals(1, dh.change_account_creation_date("Bob", day(0, 20)));
		assertEquals(2, dh.change_account_creation_date("Bob", day(1, 1)));
		assertEquals(day(0, 20), dh.getAccountCreationDate("Bob"));
		// The opening 100 is copied into every month from the new date to now: the first, the
		// second and the current month, three rows.
		assertEquals(3, rows("SELECT * FROM account_bal WHERE op_bal=100 AND cl_bal=100").size());

		// opening balance: the change is carried through the later months, postings kept
		account("Cash", R.string.group_cash, 0, finYr);
		// Bob is credited 30 in the second month.
		voucher("Cash", "Bob", 30, day(1, 5), R.string.v_type_receipt);
		dh.change_opening_balance("Bob", 80);
		assertEquals(80f, bal("Bob", finMonth, "op_bal"), 0.001);
		assertEquals(80f, bal("Bob", day(1, 1).substring(0, 7), "op_bal"), 0.001);
		// The new opening of 80 carried into the second month, plus the 30 credit, gives 110.
		assertEquals(110f, bal("Bob", day(1, 1).substring(0, 7), "cl_bal"), 0.001);
		assertEquals("110.00  Cr", dh.getCurrentBalanceAndType("Bob"));
	}

	@Test
	public void deleteRemovesOtherVouchersWithTheAccountButNotStockOnes() throws Exception {
		account("Bob", R.string.group_debtors, 0, finYr);
		// Cash opens at 50; the receipt below raises its closing to 70.
		account("Cash", R.string.group_cash, 50, finYr);
		voucher("Cash", "Bob", 20, day(0, 5), R.string.v_type_receipt);
		ActivityController<Masters_Delete_Account> ctl = openMastersRow(2);
		Masters_Delete_Account a = ctl.get();
		// X is created after the screen opened, so the check runs on the helper method, not the
		// spinner.
		account("X", R.string.group_sales, 0, finYr);
		for (int type : new int[] { R.string.v_type_sales, R.string.v_type_pr, R.string.v_type_sr }) {
			// A sales, pr or sr voucher each blocks deletion of the account it names; each is
			// deleted again before the next type.
			voucher("Bob", "X", 1, day(0, 6), type);
			assertTrue(!a.canAccountBeDeleted("X"));
			dh.delete_voucher(rows("SELECT max(v_id) FROM vouchers").get(0));
		}
		assertEquals(70f, bal("Cash", DataHelper.current_month(), "cl_bal"), 0.001);
		// a receipt voucher does not block: it goes with the account and Cash gets its 20 back
		assertTrue(a.canAccountBeDeleted("Bob"));
		// Deletion returns 1 and removes the receipt voucher too, reversing its posting, so Cash
		// drops from 70 back to 50.
		assertEquals(1, a.delete_account("Bob"));
		assertEquals(0, rows("SELECT * FROM vouchers").size());
		assertEquals(50f, bal("Cash", DataHelper.current_month(), "cl_bal"), 0.001);
		ctl.pause().stop().destroy();
	}

	@Test
	public void createTaxAccountOnSaleDateAndDuplicate() throws Exception {
		ActivityController<CreateTaxAccount> ctl = openMastersRow(4);
		CreateTaxAccount a = ctl.get();
		click(a, R.id.radio_tax_purchase);
		// Switching from purchase to sale hides the set-off choice again.
		click(a, R.id.radio_tax_sale);
		assertEquals(View.GONE, a.findViewById(R.id.radio_yes).getVisibility());
		type(a, R.id.tax_scheme_name, "GST");
		type(a, R.id.percentage, "8");
		type(a, R.id.op_balance, "0");
		// A date one month before the financial year start is refused, and the later date that
		// follows is accepted.
		pickDate(a, R.id.create_tax_date, day(-1, 28));
		click(a, R.id.bt_create_tax_account);
		assertEquals(str(R.string.account_date_greater), ShadowToast.getTextOfLatestToast());
		pickDate(a, R.id.create_tax_date, day(1, 2));
		click(a, R.id.bt_create_tax_account);
		assertEquals(str(R.string.tax_acc_created), ShadowToast.getTextOfLatestToast());
		ctl.pause().stop().destroy();
		// A sale tax is stored with set-off "yes" even though no choice was shown.
		assertEquals(List.of("GST|yes|sale|8"), rows("SELECT * FROM tax"));
		// A sale tax account is typed "c", and its creation date is the date picked.
		assertEquals(List.of("c|" + day(1, 2)), rows("SELECT b.type, d.date_created FROM account_bal b JOIN account_detail d ON b.aname=d.aname WHERE b.month=?", DataHelper.current_month()));

		ctl = openMastersRow(4);
		a = ctl.get();
		click(a, R.id.radio_tax_sale);
		type(a, R.id.tax_scheme_name, "GST");
		type(a, R.id.percentage, "9");
		type(a, R.id.op_balance, "0");
		click(a, R.id.bt_create_tax_account);
		// A second scheme with the same name is refused, so the first one's 8% stays.
		assertEquals(str(R.string.tax_acc_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("GST - 8.0%"), dh.getTaxAccountDetail());
		ctl.pause().stop().destroy();
	}
}
