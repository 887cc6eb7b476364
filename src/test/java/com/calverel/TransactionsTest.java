/*
 * Drives the voucher screens through their widgets under Robolectric, against the app's own
 * database, and checks balances, stock lots and messages read back through DataHelper. setUp
 * stores the company Acme, dated two months back, together with accounts, two tax rates, the item
 * Widget and an opening lot of 5 units at 10. fill, pick, pickDate, submit and waitToast press the
 * same widgets a user would, and idle the main looper after each step so that posted work runs.
 * Every controller a test builds goes into the static list `built`. tearDown destroys those
 * screens before it closes the database.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

	/**
	 * Opened anew for each test in setUp and closed in tearDown; its db field serves the raw
	 * inserts and queries that bypass the screens.
	 */
	DataHelper dh;
	/** The first day of the month two months back: accounts, tax account and item date from it. */
	String created;

	@Before
	public void setUp() {
		dh = new DataHelper(RuntimeEnvironment.getApplication());
		// Two months back, day 1, so that vouchers dated last month or today fall after every
		// account's creation date, while date(3, 1) falls before it.
		created = date(2, 1);
		dh.insert_company("Acme", created);
		// Cash opens at 1000 and Bank at 500 on the debit side, and every other account opens at
		// 0; the balance assertions below start from these figures.
		account("Cash", R.string.group_cash, 1000, "d");
		account("Bank", R.string.group_bank, 500, "d");
		account("PurRet", R.string.group_pr, 0, "c");
		account("SalesRet", R.string.group_sr, 0, "d");
		account("Rent", R.string.group_indirect_expenses, 0, "d");
		account("Purchases", R.string.group_purchases, 0, "d");
		account("Sales", R.string.group_sales, 0, "c");
		account("Supplier", R.string.group_creaditors, 0, "c");
		// VAT is a sales tax at 10 and GST a purchase tax at 5. A sale of 200 taxed with VAT adds
		// 20, and a purchase return of 40 taxed with GST adds 2.
		dh.insertIntoTaxTable("VAT", "yes", "sale", 10);
		account("VAT", R.string.group_duties_taxes, 0, "c");
		dh.insertIntoTaxTable("GST", "yes", "purchase", 5);
		account("GST", R.string.group_duties_taxes, 0, "d");
		// The unit Numbers, with the symbol Nos, and the Widget item that uses it go straight into
		// their tables; Nos is the symbol the detailed voucher list prints.
		ContentValues v = new ContentValues();
		v.put("units_name", "Numbers");
		v.put("symbol", "Nos");
		dh.db.insert("units_measure", null, v);
		v = new ContentValues();
		v.put("item", "Widget");
		v.put("units_name", "Numbers");
		dh.db.insert("item_measure", null, v);
		// The opening stock is lot v_id -1: 5 units at 10, all of them left. FIFO draws on it
		// first, and a sale of 6 exceeds it.
		lot(-1, created, 10, 5);
	}

	/** Every screen a test builds, destroyed after it. */
	static List<ActivityController<?>> built = new ArrayList<>();

	@After
	public void tearDown() {
		// Each screen runs through pause, stop and destroy before the database closes, and the
		// list is cleared so the next test starts empty.
		for (ActivityController<?> c : built)
			c.pause().stop().destroy();
		built.clear();
		dh.close();
	}

	static <T extends Activity> T keep(ActivityController<T> c) {
		// Registers the controller for tearDown and hands back its activity.
		built.add(c);
		return c.get();
	}

	/** Start -> Tab_View -> Transactions tab -> a row -> the screen it starts. */
	static <T extends Activity> T openTransactionsRow(int row) throws Exception {
		// Opens tab 2, clicks a row and reads the intent the click started from the application.
		// The tab screen is destroyed before that intent is launched as type T. Row 0 gives
		// EnterVoucher and row 1 SearchVoucher; a caller that asks for the wrong type fails with a
		// cast error.
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		ListView lv = ((Tab_Transactions) AppDriver.openTab(tabs.get(), 2)).getListView();
		lv.performItemClick(lv.getChildAt(row), row, row);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		tabs.pause().stop().destroy();
		return keep(AppDriver.<T>launch(next));
	}

	/** yyyy-MM-dd of a day of the month monthsBack months before this one. */
	String date(int monthsBack, int day) {
		Calendar c = Calendar.getInstance();
		// Day 1 is set before moving back, so Calendar never has to clamp a day 29 to 31 into a
		// shorter month. The month is then raised by one, because Calendar months start at 0. From
		// January, date(1, 15) gives December 15 of the year before.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -monthsBack);
		return dh.returnDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
	}

	/** As CreateAccount stores an account: detail row, balance row, then its creation date. */
	void account(String name, int group, float opBal, String drcr) {
		// Stores the group by its resource text, then the opening balance with its d or c side,
		// then moves the creation date back to `created`, in the order CreateAccount uses.
		dh.insert_account_detail(name, "", "0", s(group));
		dh.insert_account_bal(name, opBal, drcr);
		dh.change_account_creation_date(name, created);
	}

	void lot(int vId, String date, float cost, float units) {
		// A purchase lot of Widget that is still whole: units_left equals units. v_id ties it to a
		// voucher, and -1 marks opening stock.
		ContentValues v = new ContentValues();
		v.put("v_id", vId);
		v.put("date", date);
		v.put("item", "Widget");
		v.put("cost_per_unit", cost);
		v.put("units", units);
		v.put("units_left", units);
		dh.db.insert("purchases", null, v);
	}

	float bal(String name, String month) {
		// A month is given as DataHelper.getMonth or current_month returns it. In these assertions
		// a balance counts as positive on the side the account opened on in setUp: Cash gains on a
		// debit, Supplier on a credit.
		return dh.getClosingBalanceGivenMonth(name, month);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry of an auto-complete field from its drop-down list, as a finger would. */
	static void pick(AutoCompleteTextView v, String name) {
		// Only an exact entry of the adapter is accepted. The drop-down is shown and the
		// completion is performed rather than the text set, so that the field reacts as it would
		// to a tap. A name the list does not offer fails the test.
		ListAdapter a = v.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (name.equals(a.getItem(i))) {
				v.showDropDown();
				idle();
				v.setListSelection(i);
				v.performCompletion();
				idle();
				assertEquals(name, v.getText().toString());
				return;
			}
		throw new AssertionError(name + " not offered");
	}

	/** Waits for the background task of a screen until the toast appears. */
	static void waitToast(String text) throws InterruptedException {
		// Polls up to 500 times, 20 ms apart (about 10 s), idling the looper in between, so that
		// results a background task posts to the main thread get shown.
		for (int i = 0; i < 500 && !ShadowToast.showedToast(text); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue("toast " + text, ShadowToast.showedToast(text));
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void click(Activity a, int id) {
		// Idles after the click so that dialogs, toasts and tasks the click queued have run before
		// the caller looks.
		a.findViewById(id).performClick();
		idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static EnterVoucher open() {
		// setup takes the new screen through create, start and resume.
		return keep(Robolectric.buildActivity(EnterVoucher.class).setup());
	}

	/** Fills the form of a fresh EnterVoucher: type, accounts, item rows (name, qty, rate) or amount. */
	static EnterVoucher fill(int type, String date, String debit, String credit, String amount, String... items) {
		// Items come in triples of name, quantity and rate; a count that is not a multiple of 3
		// overruns the array. The type spinner is matched on the type's text; if nothing matches,
		// the default type stays selected.
		EnterVoucher ev = open();
		Spinner vtype = (Spinner) ev.findViewById(R.id.vtype);
		for (int i = 0; i < vtype.getCount(); i++)
			if (vtype.getItemAtPosition(i).equals(s(type)))
				vtype.setSelection(i);
		idle();
		pick((AutoCompleteTextView) ev.findViewById(R.id.autocomplete_debit), debit);
		pick((AutoCompleteTextView) ev.findViewById(R.id.autocomplete_credit), credit);
		TableLayout tl = (TableLayout) ev.findViewById(R.id.tab);
		for (int i = 0; i < items.length; i += 3) {
			((TableRow) tl.getChildAt(0)).getChildAt(0).performClick();
			// The first cell of the first table row adds an item row, and the new row is the
			// table's last child. Its cell 0 takes the name, cell 1 the quantity and cell 3 the
			// rate; cell 2 is left alone.
			idle();
			TableRow row = (TableRow) tl.getChildAt(tl.getChildCount() - 1);
			pick((AutoCompleteTextView) row.getChildAt(0), items[i]);
			((EditText) row.getChildAt(1)).setText(items[i + 1]);
			((EditText) row.getChildAt(3)).setText(items[i + 2]);
		}
		// With a null amount, the field keeps what the item rows produced: 5 Widgets at 12 show
		// 60.00.
		if (amount != null)
			type(ev, R.id.amt, amount);
		// A null date takes the today button; any other date goes through the picker.
		if (date == null)
			click(ev, R.id.v_date_today);
		else
			pickDate(ev, R.id.v_date, date);
		return ev;
	}

	/** Sets a date (yyyy-MM-dd) through the date picker that a button opens. */
	static void pickDate(Activity a, int button, String date) {
		click(a, button);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker takes a zero-based month, so a month part of 04 is passed as 3.
		String[] t = date.split("-");
		d.updateDate(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Saves the form and waits for the message. */
	static void submit(EnterVoucher ev, String toast) throws InterruptedException {
		// Earlier toasts are cleared, so that waitToast can only match a message from this save.
		ShadowToast.reset();
		click(ev, R.id.submit);
		waitToast(toast);
	}

	@Test
	public void eightVoucherTypesSaveAndMoveStock() throws Exception {
		// The vouchers-left count falls by one with each save: 99 after the first save and 92
		// after the eighth.
		String left = s(R.string.number_voucher_left) + ": ";
		submit(fill(R.string.v_type_journal, null, "Rent", "Supplier", "50"), left + 99);
		submit(fill(R.string.v_type_payment, null, "Supplier", "Cash", "50"), left + 98);
		submit(fill(R.string.v_type_receipt, null, "Bank", "Sales", "30"), left + 97);
		submit(fill(R.string.v_type_contra, null, "Bank", "Cash", "100"), left + 96);
		EnterVoucher ev = fill(R.string.v_type_purchase, date(1, 15), "Purchases", "Supplier", null, "Widget", "5", "12");
		assertEquals("60.00", text(ev, R.id.amt));
		submit(ev, left + 95);
		submit(fill(R.string.v_type_sales, null, "Cash", "Sales", null, "Widget", "7", "20"), left + 94);
		submit(fill(R.string.v_type_pr, null, "Supplier", "PurRet", null, "Widget", "1", "12"), left + 93);
		submit(fill(R.string.v_type_sr, null, "SalesRet", "Cash", null, "Widget", "2", "20"), left + 92);
		int[] types = { R.string.v_type_journal, R.string.v_type_payment, R.string.v_type_receipt,
				R.string.v_type_contra, R.string.v_type_purchase, R.string.v_type_sales, R.string.v_type_pr,
				R.string.v_type_sr };
		// Voucher ids run 1 to 8 in the order of saving, and each keeps its type text.
		for (int i = 0; i < 8; i++)
			assertEquals(s(types[i]), dh.getVoucherType(Integer.toString(i + 1)));
		// In last month, Supplier holds only the purchase, 5 × 12 = 60.
		assertEquals(60, bal("Supplier", dh.getMonth(date(1, 15))), 0.001);
		String m = DataHelper.current_month();
		// Cash: 1000, less the payment of 50 and the contra of 100, plus the sale of 7 × 20 = 140,
		// less the sales return of 2 × 20 = 40, gives 950.
		assertEquals(1000 - 50 - 100 + 140 - 40, bal("Cash", m), 0.001);
		// Supplier: plus 50 from the journal credit, less the 50 payment, plus the 60 purchase,
		// less the 12 purchase return, gives 48.
		assertEquals(50 - 50 + 60 - 12, bal("Supplier", m), 0.001);
		assertEquals(500 + 30 + 100, bal("Bank", m), 0.001);
		// FIFO: the 8 units sold and returned take the 5 opening units at 10, then 3 of last
		// month's purchase at 12; the sales return of today comes last
		assertEquals(86f, one("SELECT sum(cogs) FROM sales"), 0.001);
		// The opening lot is used up, and lot 5 keeps 2 of its 5. The sales return, voucher 8,
		// comes back as a lot of its own with its 2 units left.
		assertEquals(0f, one("SELECT units_left FROM purchases WHERE v_id=-1"), 0.001);
		assertEquals(2f, one("SELECT units_left FROM purchases WHERE v_id=5"), 0.001);
		assertEquals(2f, one("SELECT units_left FROM purchases WHERE v_id=8"), 0.001);
	}

	float one(String sql) {
		// Aggregates such as sum and count always give one row. A plain WHERE that matches nothing
		// leaves the cursor empty, and getFloat then throws.
		Cursor c = dh.db.rawQuery(sql, null);
		c.moveToFirst();
		float f = c.getFloat(0);
		c.close();
		return f;
	}

	@Test
	public void rowsOfOneItemTogetherBeyondTheStockAreRefused() throws Exception {
		// Each row of 3 fits the 5 in stock, but their total of 6 does not, so the save is
		// refused. No voucher is stored, and the opening lot keeps all 5 units.
		submit(fill(R.string.v_type_sales, null, "Cash", "Sales", null, "Widget", "3", "20", "Widget", "3", "20"),
				s(R.string.suff_inv_not_available));
		assertEquals(0, dh.NoOfVouchers());
		assertEquals(5f, one("SELECT units_left FROM purchases WHERE v_id=-1"), 0.001);
	}

	@Test
	public void saleOfDecimalUnitsTakesEveryLotItNeeds() throws Exception {
		// The opening lot shrinks to 0.1 and a 0.2 lot at 12 is added. A sale of 0.3 needs both:
		// 0.1 × 10 + 0.2 × 12 = 3.4 of cost. The float sum of what is left is compared to 0 within
		// 0.001.
		dh.db.execSQL("UPDATE purchases SET units = 0.1, units_left = 0.1");
		lot(9, date(1, 20), 12, 0.2f);
		submit(fill(R.string.v_type_sales, null, "Cash", "Sales", null, "Widget", "0.3", "20"), s(R.string.voucher_created));
		assertEquals(3.4f, one("SELECT cogs FROM sales"), 0.001);
		assertEquals(0f, one("SELECT sum(units_left) FROM purchases"), 0.001);
	}

	@Test
	public void journalFromTransactionsTab() throws Exception {
		EnterVoucher ev = openTransactionsRow(0);
		pick((AutoCompleteTextView) ev.findViewById(R.id.autocomplete_debit), "Rent");
		// Picking an account shows its balance as the amount, two spaces and the side: Rent 0.00
		// Dr, Cash 1000.00 Dr.
		assertEquals("0.00  Dr", text(ev, R.id.debit_bal));
		pick((AutoCompleteTextView) ev.findViewById(R.id.autocomplete_credit), "Cash");
		assertEquals("1000.00  Dr", text(ev, R.id.credit_bal));
		type(ev, R.id.amt, "100");
		click(ev, R.id.v_date_today);
		type(ev, R.id.narration, "March rent");
		click(ev, R.id.submit);
		waitToast(s(R.string.voucher_created));
		assertTrue(ShadowToast.showedToast(s(R.string.number_voucher_left) + ": 99"));
		assertEquals(900f, bal("Cash", DataHelper.current_month()), 0.001);
		assertEquals(100f, bal("Rent", DataHelper.current_month()), 0.001);
		assertEquals(s(R.string.v_type_journal), dh.getVoucherType("1"));
		// After a save the screen starts a fresh EnterVoucher.
		assertEquals(EnterVoucher.class.getName(), shadowOf(ev).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checksGiveTheirMessagesAndSaveNothing() throws Exception {
		EnterVoucher ev = open();
		// A lone dot is not an amount, so this submit shows all four messages together. Validation
		// reports every failed check, not only the first.
		type(ev, R.id.amt, ".");
		ShadowToast.reset();
		click(ev, R.id.submit);
		shown(R.string.debit_invalid, R.string.invalid_credit, R.string.amt_not_entered, R.string.v_date_not_selected);

		// the menu opens Create account and Create item; a new account is offered on return
		Menu menu = new PopupMenu(ev, ev.findViewById(R.id.amt)).getMenu();
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
		ev.onCreateOptionsMenu(menu);
		assertEquals(s(R.string.create_inv_item), menu.findItem(R.id.menu_create_inv_item).getTitle());
		assertEquals(s(R.string.create_account), menu.findItem(R.id.menu_create_account).getTitle());
		shadowOf(ev).clickMenuItem(R.id.menu_create_inv_item);
		assertEquals(InvCreateItem.class.getName(), shadowOf(ev).getNextStartedActivity().getComponent().getClassName());
		shadowOf(ev).clickMenuItem(R.id.menu_create_account);
		Intent create = shadowOf(ev).getNextStartedActivity();
		assertEquals(CreateAccount.class.getName(), create.getComponent().getClassName());
		// The account is stored directly, standing in for CreateAccount's work. The result then
		// delivered with request code 1 makes the screen offer Wages in the debit field.
		account("Wages", R.string.group_indirect_expenses, 0, "d");
		shadowOf(ev).receiveResult(create, 1, new Intent());
		pick((AutoCompleteTextView) ev.findViewById(R.id.autocomplete_debit), "Wages");

		pick((AutoCompleteTextView) ev.findViewById(R.id.autocomplete_debit), "Cash");
		pick((AutoCompleteTextView) ev.findViewById(R.id.autocomplete_credit), "Cash");
		type(ev, R.id.amt, "10");
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DATE, 1);
		pickDate(ev, R.id.v_date, dh.returnDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DATE)));
		// returnDate takes the month counted from 1, but dateDisplay is given Calendar's
		// zero-based month.
		assertEquals(dh.dateDisplay(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DATE)), text(ev, R.id.selected_date_actual));
		ShadowToast.reset();
		click(ev, R.id.submit);
		// The same account on both sides, and a date after today, each give their own message.
		shown(R.string.debit_credit_same, R.string.v_date_greater_today_date);

		// the tax box shows the tax fields; each tax check has its message
		assertEquals(View.GONE, ev.findViewById(R.id.spinner_tax_acc).getVisibility());
		click(ev, R.id.check_tax);
		// Checking the box shows the tax account spinner and relabels the amount as the amount
		// before tax.
		assertEquals(View.VISIBLE, ev.findViewById(R.id.spinner_tax_acc).getVisibility());
		assertEquals(s(R.string.amt_before_tax), text(ev, R.id.tv_amt));
		ShadowToast.reset();
		click(ev, R.id.submit);
		shown(R.string.select_tax_account, R.string.enter_tax_amt);
		type(ev, R.id.amt, "200");
		// VAT at 10 on 200 gives a tax of 20.00 and a total of 220.00.
		taxAccount(ev, "VAT");
		assertEquals("20.00", text(ev, R.id.edit_tax_amt));
		assertEquals("220.00", text(ev, R.id.amt_after_tax));
		// The tax was worked out on 200, so changing the amount to 300 without picking the tax
		// account again is refused.
		type(ev, R.id.amt, "300");
		ShadowToast.reset();
		click(ev, R.id.submit);
		shown(R.string.reselect_tax_account);
		// The tax box is unchecked again before the form is cleared.
		click(ev, R.id.check_tax);

		// "new voucher" clears the form
		click(ev, R.id.new_voucher);
		for (int id : new int[] { R.id.autocomplete_debit, R.id.autocomplete_credit, R.id.debit_bal, R.id.amt,
				R.id.selected_date, R.id.selected_date_actual })
			assertEquals("", text(ev, id));

		// an account created after the voucher date
		submit(fill(R.string.v_type_journal, date(3, 1), "Rent", "Cash", "10"), s(R.string.voucher_not_possible));
		// stock: more than there is, an item created after the date, an unknown item
		submit(fill(R.string.v_type_sales, null, "Cash", "Sales", null, "Widget", "6", "20"),
				s(R.string.suff_inv_not_available));
		// A sale of 6 against 5 in stock gives both the general message and one that names the
		// item.
		assertTrue(ShadowToast.showedToast(s(R.string.insuf_inv) + " Widget"));
		// Dated on `created`, the day of the opening lot and of the accounts, this sale is refused
		// with the item's creation message.
		ev = fill(R.string.v_type_sales, created, "Cash", "Sales", null, "Widget", "1", "20");
		ShadowToast.reset();
		click(ev, R.id.submit);
		assertTrue(ShadowToast.showedToast("Widget " + s(R.string.created_after_voucher)));
		TableLayout tl = (TableLayout) ev.findViewById(R.id.tab);
		((EditText) ((TableRow) tl.getChildAt(2)).getChildAt(0)).setText("Gadget");
		ShadowToast.reset();
		click(ev, R.id.submit);
		assertTrue(ShadowToast.showedToast(s(R.string.inv_item) + ": Gadget " + s(R.string.doesnt_exist)));
		// None of the refused forms stored a voucher or moved Cash.
		assertEquals(0, dh.NoOfVouchers());
		assertEquals(1000, bal("Cash", DataHelper.current_month()), 0.001);
	}

	static void shown(int... ids) {
		// Each message's own text is the failure message, so a missing toast names itself.
		for (int id : ids)
			assertTrue(s(id), ShadowToast.showedToast(s(id)));
	}

	static void taxAccount(Activity a, String name) {
		// Entries read "name - …". The last one that starts with the name is selected; if none
		// does, the selection is left as it was.
		Spinner sp = (Spinner) a.findViewById(R.id.spinner_tax_acc);
		for (int i = 0; i < sp.getCount(); i++)
			if (sp.getItemAtPosition(i).toString().startsWith(name + " - "))
				sp.setSelection(i);
		idle();
	}

	@Test
	public void freeLimitOfVouchersOpensUpgradeDialogAndSavesNothing() throws Exception {
		// One short of the limit is stored directly, with amount 0 and no posting, so balances
		// stay put. The form's save then leaves 0. The next save is refused with the upgrade
		// dialog, the count stays at 100, and Cash shows only the 10 that was saved.
		for (int i = 0; i < EnterVoucher.MAX_NO_VOUCHERS - 1; i++)
			dh.insert_voucher("Rent", "Cash", 0, created, "", s(R.string.v_type_journal));
		submit(fill(R.string.v_type_journal, null, "Rent", "Cash", "10"), s(R.string.number_voucher_left) + ": 0");
		EnterVoucher ev = fill(R.string.v_type_journal, null, "Rent", "Cash", "10");
		ShadowToast.reset();
		click(ev, R.id.submit);
		shown(R.string.max_vouchers_reached);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(s(R.string.feature_locked), shadowOf(d).getMessage());
		assertEquals(100, dh.NoOfVouchers());
		assertEquals(990, bal("Cash", DataHelper.current_month()), 0.001);
	}

	/** A voucher as EnterVoucher stores it, without items or tax. */
	void voucher(String debit, String credit, float amount, String date, String narration, int type) {
		// Stores the voucher and posts both accounts in the month of its date, without going
		// through a screen.
		dh.insert_voucher(debit, credit, amount, date, narration, s(type));
		dh.account_post(debit, credit, amount, dh.getMonth(date));
	}

	/** Voucher numbers listed by DisplayVouchers, and all the texts it shows. */
	static String listed(Activity a, StringBuilder all) {
		// Rows with 6 cells are voucher rows, and their cell 4 holds the number; only numeric
		// cells count as numbers. The texts of these rows and of bare TextViews are added to `all`
		// with a | after each, and `all` keeps growing over repeated calls with the same builder.
		StringBuilder ids = new StringBuilder();
		TableLayout tl = (TableLayout) a.findViewById(R.id.tab);
		for (int i = 0; i < tl.getChildCount(); i++) {
			View r = tl.getChildAt(i);
			if (r instanceof TableRow && ((TableRow) r).getChildCount() == 6) {
				String no = ((TextView) ((TableRow) r).getChildAt(4)).getText().toString().trim();
				if (no.matches("\\d+"))
					ids.append(no).append(' ');
				for (int j = 0; j < 6; j++)
					all.append(((TextView) ((TableRow) r).getChildAt(j)).getText()).append('|');
			} else if (r instanceof TextView)
				all.append(((TextView) r).getText()).append('|');
		}
		return ids.toString().trim();
	}

	@Test
	public void searchFromTransactionsTabListsVouchers() throws Exception {
		// Voucher 1 is dated last month on the 10th, voucher 2 the first of this month, and
		// voucher 3 last month on the 20th, with its own lot. The list gives them in date order: 1
		// 3 2.
		voucher("Rent", "Cash", 100, date(1, 10), "rent", R.string.v_type_journal);
		voucher("Bank", "Sales", 50, DataHelper.current_month() + "-01", "", R.string.v_type_receipt);
		voucher("Purchases", "Supplier", 60, date(1, 20), "", R.string.v_type_purchase);
		lot(3, date(1, 20), 12, 5);
		SearchVoucher sv = openTransactionsRow(1);
		// The to field starts at today, in display form.
		assertEquals(dh.dateSqliteToNormal(dh.current_date()), text(sv, R.id.to));
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DATE, 1);
		String tomorrow = dh.returnDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DATE));
		// The checks come in order: from after to, then from after today, then to after today.
		// Each pair of dates below trips only one of them.
		pickDate(sv, R.id.from, tomorrow);
		assertEquals(dh.dateSqliteToNormal(tomorrow), text(sv, R.id.from));
		click(sv, R.id.search_button);
		assertEquals(s(R.string.from_less_to), ShadowToast.getTextOfLatestToast());
		pickDate(sv, R.id.to, tomorrow);
		click(sv, R.id.search_button);
		assertEquals(s(R.string.from_less_today), ShadowToast.getTextOfLatestToast());
		pickDate(sv, R.id.from, date(1, 1));
		click(sv, R.id.search_button);
		assertEquals(s(R.string.to_less_today), ShadowToast.getTextOfLatestToast());
		pickDate(sv, R.id.to, dh.current_date());
		click(sv, R.id.search_button);
		DisplayVouchers list = keep(AppDriver.launch(shadowOf(sv).getNextStartedActivity()));
		StringBuilder all = new StringBuilder();
		assertEquals("1 3 2", listed(list, all));
		// The condensed list leaves items out.
		assertTrue(!all.toString().contains("Widget"));

		// detailed shows items and narrations; export shows the upgrade dialog
		Menu menu = new PopupMenu(list, list.findViewById(R.id.tab)).getMenu();
		list.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.detailed_or_condensed) != null && menu.findItem(R.id.export_as_pdf) != null);
		shadowOf(list).clickMenuItem(R.id.detailed_or_condensed);
		Intent detailed = shadowOf(list).getNextStartedActivity();
		// The detailed menu entry restarts the list with the extra detail set to DETAILED.
		assertEquals(DisplayVouchers.DETAILED, detailed.getIntExtra("detail", -1));
		list = keep(AppDriver.launch(detailed));
		assertEquals("1 3 2", listed(list, all));
		// The item line comes from lot 3, 5 units at 12, printed with the unit symbol Nos.
		assertTrue(all.toString(), all.toString().contains("Widget: 5.00 Nos X 12.00"));
		assertTrue(all.toString().contains(s(R.string.narration) + ": rent|"));
		shadowOf(list).clickMenuItem(R.id.export_as_csv);
		assertEquals(s(R.string.feature_locked), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// account and narration
		pick((AutoCompleteTextView) sv.findViewById(R.id.account_select), "Cash");
		// Cash with the narration fragment ren matches only voucher 1, the Rent and Cash journal
		// with narration rent.
		type(sv, R.id.details, "ren");
		click(sv, R.id.search_button);
		assertEquals("1", listed(keep(AppDriver.launch(shadowOf(sv).getNextStartedActivity())), all));
		// a cleared account field no longer filters
		type(sv, R.id.account_select, "");
		// The account field was cleared through setText, not through the drop-down.
		type(sv, R.id.details, "");
		click(sv, R.id.search_button);
		assertEquals("1 3 2", listed(keep(AppDriver.launch(shadowOf(sv).getNextStartedActivity())), all));
	}

	/** Opens DisplayVouchers for the last three months, as SearchVoucher does, and deletes a voucher. */
	void delete(String vId) throws Exception {
		// The range runs from `created` to today, so every voucher in these tests is listed.
		// Clicking the number cell of the matching row asks for confirmation, and confirming
		// restarts the list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DisplayVouchers.class);
		i.putExtra("from_date", created);
		i.putExtra("to_date", dh.current_date());
		i.putExtra("narration", "");
		DisplayVouchers dv = keep(AppDriver.launch(i));
		TableLayout tl = (TableLayout) dv.findViewById(R.id.tab);
		for (int r = 0; r < tl.getChildCount(); r++)
			if (tl.getChildAt(r) instanceof TableRow && ((TableRow) tl.getChildAt(r)).getChildCount() == 6) {
				TextView no = (TextView) ((TableRow) tl.getChildAt(r)).getChildAt(4);
				if (no.getText().toString().trim().equals(vId))
					no.performClick();
			}
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.del_voucher) + " " + vId + "?", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(DisplayVouchers.class.getName(), shadowOf(dv).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void taxedVouchersPostTaxAcrossMonthsAndDeleteReversesAll() throws Exception {
		// The taxed sale is dated last month, so Cash at 1220 (1000 + 200 + 20 of VAT) must hold
		// in that month and carry into the current one.
		String last = dh.getMonth(date(1, 10)), now = DataHelper.current_month();
		EnterVoucher ev = fill(R.string.v_type_sales, date(1, 10), "Cash", "Sales", null, "Widget", "2", "100");
		click(ev, R.id.check_tax);
		taxAccount(ev, "VAT");
		assertEquals("220.00", text(ev, R.id.amt_after_tax));
		submit(ev, s(R.string.voucher_created));
		ev = fill(R.string.v_type_pr, null, "Supplier", "PurRet", null, "Widget", "1", "40");
		click(ev, R.id.check_tax);
		taxAccount(ev, "GST");
		submit(ev, s(R.string.voucher_created));
		for (String m : new String[] { last, now }) {
			assertEquals(1220, bal("Cash", m), 0.001);
			assertEquals(200, bal("Sales", m), 0.001);
			assertEquals(20, bal("VAT", m), 0.001);
		}
		// The purchase return with GST: Supplier is debited 40 + 2 = 42, PurRet takes 40 and GST
		// takes 2 on the credit side. The opening lot is down to 2, after 2 sold and 1 returned.
		assertEquals(-42, bal("Supplier", now), 0.001);
		assertEquals(40, bal("PurRet", now), 0.001);
		assertEquals(-2, bal("GST", now), 0.001);
		assertEquals(2f, one("SELECT units_left FROM purchases WHERE v_id=-1"), 0.001);

		// Deleting both vouchers puts every balance in both months back to its opening figure and
		// returns the lot to 5. It also removes the rows of the sales, voucher_tax and allocation
		// tables.
		delete("1");
		delete("2");
		assertEquals(0, dh.NoOfVouchers());
		for (String m : new String[] { last, now })
			for (String a : new String[] { "Cash", "Sales", "VAT", "Supplier", "PurRet", "GST" })
				assertEquals(a + " " + m, a.equals("Cash") ? 1000 : 0, bal(a, m), 0.001);
		assertEquals(5f, one("SELECT units_left FROM purchases WHERE v_id=-1"), 0.001);
		assertEquals(0f, one("SELECT count(*) FROM sales") + one("SELECT count(*) FROM voucher_tax")
				+ one("SELECT count(*) FROM allocation"), 0.001);
	}

	@Test
	public void purchaseWhoseStockIsSoldIsNotDeleted() throws Exception {
		submit(fill(R.string.v_type_purchase, date(1, 10), "Purchases", "Supplier", null, "Widget", "5", "12"),
				s(R.string.voucher_created));
		submit(fill(R.string.v_type_sales, null, "Cash", "Sales", null, "Widget", "8", "20"), s(R.string.voucher_created));
		// The sale of 8 takes the 5 opening units at 10 and 3 of the purchase at 12: 50 + 36 = 86.
		assertEquals(86f, one("SELECT cogs FROM sales WHERE v_id=2"), 0.001);
		ShadowToast.reset();
		// 3 units of the purchase have been sold, so deleting it is refused and its 60 stays
		// posted.
		delete("1");
		shown(R.string.purchase_cant_be_deleted);
		assertEquals(2, dh.NoOfVouchers());
		assertEquals(60, bal("Purchases", DataHelper.current_month()), 0.001);

		// an earlier purchase re-costs the later sale, and then covers it when the first goes
		submit(fill(R.string.v_type_purchase, date(1, 5), "Purchases", "Supplier", null, "Widget", "5", "11"),
				s(R.string.voucher_created));
		// The new lot, dated the 5th at 11, comes before the lot of the 10th, so the sale's cost
		// becomes 50 + 3 × 11 = 83.
		assertEquals(83f, one("SELECT cogs FROM sales WHERE v_id=2"), 0.001);
		// The first purchase no longer supplies the sale, so it can be deleted. The cost stays at
		// 83, lot 3 keeps 2 units, and Purchases and Supplier hold only the 55.
		delete("1");
		assertEquals(null, dh.getVoucherType("1"));
		assertEquals(83f, one("SELECT cogs FROM sales WHERE v_id=2"), 0.001);
		assertEquals(2f, one("SELECT units_left FROM purchases WHERE v_id=3"), 0.001);
		assertEquals(55, bal("Purchases", DataHelper.current_month()), 0.001);
		assertEquals(55, bal("Supplier", DataHelper.current_month()), 0.001);
	}

	@Test
	public void postingAndItsReversalRunThroughLaterMonths() {
		// Months two back, one back, and the current one.
		String[] months = { dh.getMonth(date(2, 1)), dh.getMonth(date(1, 1)), DataHelper.current_month() };
		voucher("Cash", "Sales", 100, date(2, 10), "", R.string.v_type_receipt);
		voucher("Supplier", "Bank", 30, date(1, 10), "", R.string.v_type_payment);
		// The receipt of 100, two months back, closes that month at 1100. Each later month then
		// opens and closes at 1100.
		float[][] cash = { { 1000, 1100 }, { 1100, 1100 }, { 1100, 1100 } };
		for (int i = 0; i < 3; i++) {
			assertEquals(cash[i][0], opBal("Cash", months[i]), 0.001);
			assertEquals(cash[i][1], bal("Cash", months[i]), 0.001);
			assertEquals(100, bal("Sales", months[i]), 0.001);
			// The payment of 30 last month shows in Supplier's closing balance from that month on,
			// but in its opening balance only from the current month.
			assertEquals(i == 0 ? 0 : -30, bal("Supplier", months[i]), 0.001);
			assertEquals(i == 2 ? -30 : 0, opBal("Supplier", months[i]), 0.001);
			assertEquals(i == 0 ? 500 : 470, bal("Bank", months[i]), 0.001);
		}
		// Deleting through DataHelper alone reverses the postings in every later month, back to
		// the setUp openings.
		dh.delete_voucher("1");
		dh.delete_voucher("2");
		for (int i = 0; i < 3; i++)
			for (String a : new String[] { "Cash", "Sales", "Supplier", "Bank" }) {
				float open = a.equals("Cash") ? 1000 : a.equals("Bank") ? 500 : 0;
				assertEquals(open, opBal(a, months[i]), 0.001);
				assertEquals(open, bal(a, months[i]), 0.001);
			}
	}

	float opBal(String name, String month) {
		// Reads that month's op_bal row; with no row for the account and month, getFloat throws.
		Cursor c = dh.db.rawQuery("SELECT op_bal FROM account_bal WHERE aname=? AND month=?", new String[] { name, month });
		c.moveToFirst();
		float f = c.getFloat(0);
		c.close();
		return f;
	}
}
