/*
 * Robolectric tests that reach each inventory screen as a user does: splash, then the Masters tab,
 * the Inventory info list and one of its rows. They type, press and select on the real views, then
 * check toasts and the SQLite rows. setUp stores a company whose financial year began on the first
 * of the current month a year back, so every date is relative to the day the tests run. The item,
 * purchase and sale fixtures write rows straight into the tables, and row and count read results
 * back as space-joined text. Each controller opened is destroyed in reverse order before the
 * helper is closed.
 */
package com.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Items and units of measure, from Masters -> Inventory info. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
	/**
	 * A helper of the test's own on the application context; the assertions read through it the
	 * rows the screens write.
	 */
	private DataHelper dh;
	/**
	 * Every controller started by a test, in start order, so tearDown can unwind them.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * Both hold dates in the form returnDate produces.
	 */
	private String finYr, today;

	@Before
	public void setUp() {
		dh = new DataHelper(RuntimeEnvironment.getApplication());
		Calendar c = Calendar.getInstance();
		// Calendar months run 0 to 11 while returnDate takes 1 to 12, hence the +1.
		today = dh.returnDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		// The financial year started on the first of this month a year ago.
		finYr = dh.returnDate(c.get(Calendar.YEAR) - 1, c.get(Calendar.MONTH) + 1, 1);
		// On a run on the 15th of some month, finYr is the 1st of that month one year earlier.
		dh.insert_company("Acme", finYr);
		// Processing (InvAlterItem) runs its background part at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Reverse order closes each screen before the one that launched it, ending with the tab
		// host.
		for (int i = opened.size() - 1; i >= 0; i--)
			opened.get(i).pause().stop().destroy();
		// The helper is closed only after every screen is destroyed.
		dh.close();
	}

	/** Start -> Masters -> Inventory info -> the given row; returns the screen it opens. */
	private <T extends Activity> T openInventoryRow(int row) throws Exception {
		// startApp waits for the splash screen to start Tab_View and launches it.
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		opened.add(tabs);
		// Tab 1 is Masters and its row 3 is Inventory info. The inventory rows used below are 0
		// create item, 1 create unit, 2 alter item, 3 alter unit, 4 delete item and 5 delete unit.
		Activity masters = AppDriver.openTab(tabs.get(), 1);
		Activity invInfo = launch(click(masters, 3));
		return launch(click(invInfo, row));
	}

	private Intent click(Activity listActivity, int row) {
		ListView lv = (ListView) listActivity.findViewById(android.R.id.list);
		// Runs pending main-thread work before the list's children are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		lv.performItemClick(lv.getChildAt(row), row, row);
		// The started intent is taken from the application's shadow rather than from the list
		// activity's.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private <T extends Activity> T launch(Intent intent) throws Exception {
		ActivityController<T> c = AppDriver.launch(intent);
		opened.add(c);
		// Lets posted work, such as a spinner's first selection, finish before the test touches
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void press(Activity a, int id) {
		((Button) a.findViewById(id)).performClick();
		// Idling after the click lets any work it posts run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		// Spinner selection callbacks are posted, so idling is needed before the form reflects the
		// new unit.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answerYes() {
		// The latest alert dialog is the one the last press of OK showed.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void unit(String name, String symbol) {
		ContentValues cv = new ContentValues();
		cv.put("units_name", name);
		cv.put("symbol", symbol);
		// Plain insert, so a repeated unit is dropped without an error.
		dh.db.insert("units_measure", null, cv);
	}

	/** An item in the stored form of InvCreateItem: item_measure row and opening purchase (v_id -1). */
	private void item(String name, String unit, String openingDate, float cost, float units) {
		ContentValues cv = new ContentValues();
		cv.put("item", name);
		cv.put("units_name", unit);
		dh.db.insert("item_measure", null, cv);
		// The opening lot always carries v_id -1.
		purchase(-1, openingDate, name, cost, units);
	}

	/** A purchase row as EnterVoucher's inventoryPurchasesAdd writes it. */
	private void purchase(int vId, String date, String name, float cost, float units) {
		ContentValues cv = new ContentValues();
		cv.put("v_id", vId);
		cv.put("date", date);
		cv.put("item", name);
		cv.put("cost_per_unit", cost);
		cv.put("units", units);
		// units_left starts equal to units, because no sale has drawn on the lot yet.
		cv.put("units_left", units);
		dh.db.insert("purchases", null, cv);
	}

	/** A sale row as EnterVoucher's inventorySalesAdd writes it: the row, then its cost (allocation). */
	private void sale(int vId, String date, String name, float price, float units) {
		ContentValues cv = new ContentValues();
		cv.put("v_id", vId);
		cv.put("date", date);
		cv.put("item", name);
		cv.put("sp_per_unit", price);
		cv.put("units", units);
		// insert returns the new row id, which is then used as the s_v_id key for storing the
		// sale's cost.
		int sId = (int) dh.db.insert("sales", null, cv);
		cv = new ContentValues();
		// For example, 4 units drawn from an opening lot at cost 2 give a cogs of 8, as
		// alterSoldItemRenamesItAndRecostsItsSale asserts.
		cv.put("cogs", dh.computeCOGS(name, date, units, sId));
		dh.db.update("sales", cv, "s_v_id=?", new String[] { Integer.toString(sId) });
	}

	private String plusDays(String sqliteDate, int days) {
		// The date is split on '-' into year, month and day parts.
		String[] t = sqliteDate.split("-");
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
		// add rolls across month and year ends, so plusDays(finYr, -1) is the last day of the
		// previous month.
		c.add(Calendar.DATE, days);
		return dh.returnDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private String row(String sql, String... args) {
		Cursor c = dh.db.rawQuery(sql, args);
		// Stays null when no row matches, so assertNull checks that a row is absent.
		String r = null;
		if (c.moveToFirst()) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				b.append(i == 0 ? "" : " ").append(c.getString(i));
			r = b.toString();
		}
		c.close();
		return r;
	}

	private int count(String table) {
		// count(*) returns one row, so row() yields just the number.
		return Integer.parseInt(row("SELECT count(*) FROM " + table));
	}

	private String toast() {
		// Returns only the most recent toast; showedToast is used where one press raises several.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void createUnitOfMeasure() throws Exception {
		InvCreateUnitsMeasure a = openInventoryRow(1);
		press(a, R.id.create_units);
		// The empty form raises both field toasts from a single press.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.unit_not_entered)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.symbol_not_entered)));
		type(a, R.id.units_name, "Kilogram");
		press(a, R.id.create_units);
		// A name without a symbol stores nothing.
		assertEquals(0, count("units_measure"));

		type(a, R.id.symbol, "kg");
		press(a, R.id.create_units);
		assertEquals("Kilogram kg", row("SELECT units_name, symbol FROM units_measure"));
		assertTrue(a.isFinishing());

		// The same name again is refused.
		InvCreateUnitsMeasure b = launch(a.getIntent());
		type(b, R.id.units_name, "Kilogram");
		type(b, R.id.symbol, "k");
		press(b, R.id.create_units);
		assertEquals("Unit of measure already exists", toast());
		// The first symbol is still stored.
		assertEquals("kg", row("SELECT symbol FROM units_measure"));
		assertFalse(b.isFinishing());
	}

	@Test
	public void createItemStoresOpeningPurchaseTheDayBeforeThePickedDate() throws Exception {
		unit("Kilogram", "kg");
		InvCreateItem a = openInventoryRow(0);
		Button date = (Button) a.findViewById(R.id.inv_create_date);
		// The date button opens at the financial-year start.
		assertEquals(dh.dateSqliteToNormal(finYr), date.getText().toString());

		type(a, R.id.iname, "Rice");
		type(a, R.id.qty, "4");
		type(a, R.id.cost_per_unit, "2.5");
		// 2.5 × 4 = 10.0, in Float.toString form.
		assertEquals("10.0", ((EditText) a.findViewById(R.id.value)).getText().toString());
		// "." fails to parse, so value keeps 10.0 while submit rejects the cost.
		type(a, R.id.cost_per_unit, ".");
		press(a, R.id.inv_create_submit);
		assertEquals(a.getString(R.string.cost_per_unit) + " " + a.getString(R.string.not_entered), toast());
		type(a, R.id.cost_per_unit, "2.5");
		// Pick the 1st of next month of the financial year: stored as the last day of its first month.
		String picked = plusDays(finYr, 40).substring(0, 8) + "01";
		date.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker takes months from 0 to 11.
		d.updateDate(Integer.parseInt(picked.substring(0, 4)), Integer.parseInt(picked.substring(5, 7)) - 1, 1);
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dh.dateSqliteToNormal(picked), date.getText().toString());
		press(a, R.id.inv_create_submit);

		assertEquals("Rice Kilogram", row("SELECT item, units_name FROM item_measure"));
		// The stored date is one day before the picked one, and qty fills both units and
		// units_left.
		assertEquals("-1 " + plusDays(picked, -1) + " Rice 2.5 4 4",
				row("SELECT v_id, date, item, cost_per_unit, units, units_left FROM purchases"));
		// The symbol is reached through the item's unit.
		assertEquals("kg", dh.getSymbol("Rice"));
		assertTrue(a.isFinishing());

		// A repeated name is refused and writes no second opening row.
		InvCreateItem b = launch(a.getIntent());
		type(b, R.id.iname, "Rice");
		type(b, R.id.qty, "1");
		type(b, R.id.cost_per_unit, "1");
		press(b, R.id.inv_create_submit);
		assertEquals("Inventory item already exists", toast());
		// Still only the first opening row.
		assertEquals(1, count("purchases"));
	}

	@Test
	public void createItemChecksFieldsAndDate() throws Exception {
		InvCreateItem a = openInventoryRow(0);
		press(a, R.id.inv_create_submit);
		// With no units, the unit check fails as well as the name check.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.item_not_entered)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_units_exist)));
		unit("Kilogram", "kg");
		type(a, R.id.iname, "Ri'ce");
		type(a, R.id.qty, "1");
		type(a, R.id.cost_per_unit, "1");
		((Button) a.findViewById(R.id.inv_create_date)).setText(dh.dateSqliteToNormal(plusDays(finYr, -1)));
		press(a, R.id.inv_create_submit);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.item_contains_quotes)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.inv_item_greater_fin)));
		((Button) a.findViewById(R.id.inv_create_date)).setText(dh.dateSqliteToNormal(plusDays(today, 1)));
		press(a, R.id.inv_create_submit);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.inv_item_less_to)));
		// None of the refused submits wrote a row.
		assertEquals(0, count("item_measure") + count("purchases"));
	}

	@Test
	public void enterVoucherMenuOpensCreateItem() throws Exception {
		ActivityController<Tab_View> tabs = AppDriver.startApp();
		opened.add(tabs);
		// Tab 2, row 0 is the voucher entry screen.
		Activity voucher = launch(click(AppDriver.openTab(tabs.get(), 2), 0));
		// Its options menu has an entry that opens the create-item screen.
		shadowOf(voucher).clickMenuItem(R.id.menu_create_inv_item);
		Intent next = shadowOf(voucher).getNextStartedActivity();
		assertEquals(InvCreateItem.class.getName(), next.getComponent().getClassName());
		assertTrue(launch(next).findViewById(R.id.inv_create_submit) != null);
	}

	@Test
	public void alterSoldItemRenamesItAndRecostsItsSale() throws Exception {
		unit("Kilogram", "kg");
		unit("Litre", "l");
		String opening = plusDays(finYr, -1);
		// The opening lot is dated the day before finYr: 10 units at cost 2.
		item("Rice", "Kilogram", opening, 2, 10);
		// A sales voucher of 4 units today, stored as EnterVoucher stores it.
		dh.insert_account_detail("Cash", "", "0", "Cash-in-hand");
		dh.insert_account_bal("Cash", 0, "d");
		dh.insert_account_detail("Sales", "", "0", "Sales Accounts");
		dh.insert_account_bal("Sales", 0, "c");
		int vId = (int) dh.insert_voucher("Cash", "Sales", 20, today, "", "Sales");
		dh.account_post("Cash", "Sales", 20, DataHelper.current_month());
		sale(vId, today, "Rice", 5, 4);
		// 4 units × cost 2 = 8.
		assertEquals("8", row("SELECT cogs FROM sales"));

		InvAlterItem a = openInventoryRow(2);
		assertEquals("Rice", ((EditText) a.findViewById(R.id.iname)).getText().toString());
		// The form shows finYr, one day after the stored opening date.
		assertEquals(dh.dateSqliteToNormal(finYr), ((Button) a.findViewById(R.id.inv_create_date)).getText().toString());
		assertEquals("10", ((EditText) a.findViewById(R.id.qty)).getText().toString());
		// 10 × 2 = 20.0.
		assertEquals("20.0", ((EditText) a.findViewById(R.id.value)).getText().toString());

		type(a, R.id.iname, "Basmati");
		// Position 1 is Litre, as the item_measure assertion below confirms.
		select(a, R.id.units_of_measure_spinner, 1);
		type(a, R.id.qty, "12");
		type(a, R.id.cost_per_unit, "3");
		press(a, R.id.inv_alter_submit);

		assertEquals(a.getString(R.string.inv_item_altered), toast());
		assertEquals("Basmati Litre", row("SELECT item, units_name FROM item_measure"));
		// units_left = 12 − 4 sold = 8, and the stored date does not move.
		assertEquals(opening + " Basmati 3 12 8",
				row("SELECT date, item, cost_per_unit, units, units_left FROM purchases WHERE v_id=-1"));
		// The sale stays in its voucher, follows the new name and is costed at the new price.
		assertEquals(vId + " Basmati 4 12", row("SELECT v_id, item, units, cogs FROM sales"));
		// The voucher's accounts and amount are untouched.
		assertEquals("Cash Sales 20", row("SELECT debit, credit, amount FROM vouchers"));
		// No purchases row is left under the old name.
		assertNull(row("SELECT * FROM purchases WHERE item='Rice'"));
	}

	@Test
	public void alterItemRefusesLaterOpeningDateAndTooFewUnits() throws Exception {
		unit("Kilogram", "kg");
		item("Rice", "Kilogram", plusDays(finYr, -1), 2, 10);
		// The sale falls ten days into the financial year and takes 4 units.
		String saleDate = plusDays(finYr, 10);
		sale(7, saleDate, "Rice", 5, 4);

		InvAlterItem a = openInventoryRow(2);
		// "." cannot be parsed as a quantity.
		type(a, R.id.qty, ".");
		press(a, R.id.inv_alter_submit);
		assertEquals(a.getString(R.string.qty) + " " + a.getString(R.string.not_entered), toast());
		type(a, R.id.qty, "3");
		((Button) a.findViewById(R.id.inv_create_date)).setText(dh.dateSqliteToNormal(plusDays(saleDate, 1)));
		press(a, R.id.inv_alter_submit);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.op_date_cant_changed)));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_of_units_cant_changed)));
		// Refused changes leave 10 units with 6 left.
		assertEquals("10 6", row("SELECT units, units_left FROM purchases WHERE v_id=-1"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void decreaseCheckReallocatesSalesToEarlierLots() throws Exception {
		unit("Kilogram", "kg");
		// Lots: opening of 10 before the year, then a purchase of 20 on day 15. Sales: 6 units on
		// day 10 and 5 units on day 20.
		item("Rice", "Kilogram", plusDays(finYr, -1), 2, 10);
		purchase(5, plusDays(finYr, 15), "Rice", 2, 20);
		sale(7, plusDays(finYr, 10), "Rice", 5, 6);
		sale(8, plusDays(finYr, 20), "Rice", 5, 5);

		InvAlterItem a = openInventoryRow(2);
		EditText qty = (EditText) a.findViewById(R.id.qty);
		// The first sale comes before the later purchase, so only the opening can cover it: the
		// opening may go down to 6, not below, and not to 0 (no lot at all for that sale).
		qty.setText("6");
		// With 6, the first sale takes the whole opening and the second sale's 5 come from the
		// purchase.
		assertTrue(a.noOfUnitsCanBeDecreased());
		qty.setText("5");
		// Only the opening exists before day 10, so 5 cannot cover the first sale's 6.
		assertFalse(a.noOfUnitsCanBeDecreased());
		qty.setText("0");
		assertFalse(a.noOfUnitsCanBeDecreased());
		// The dry run leaves purchases as they were and temp_purchases empty.
		assertEquals(0, count("temp_purchases"));
		// These are the fixtures' figures: the second sale took the opening's last 4 units and 1
		// unit from the purchase, leaving 0 and 19.
		assertEquals("0 19", row("SELECT units_left FROM purchases WHERE v_id=-1") + " "
				+ row("SELECT units_left FROM purchases WHERE v_id=5"));
	}

	@Test
	public void alterUnitOfMeasureCarriesItsItems() throws Exception {
		unit("Kilogram", "kg");
		unit("Litre", "l");
		item("Rice", "Kilogram", plusDays(finYr, -1), 2, 10);

		InvAlterUnitsMeasure a = openInventoryRow(3);
		// The first unit is loaded when the screen opens.
		assertEquals("kg", ((EditText) a.findViewById(R.id.symbol)).getText().toString());
		select(a, R.id.units_name_spinner, 1);
		assertEquals("Litre", ((EditText) a.findViewById(R.id.units_name)).getText().toString());
		// Renaming Litre to Kilogram collides with an existing key.
		type(a, R.id.units_name, "Kilogram");
		press(a, R.id.alter_units);
		assertEquals("Unit of measure already exists", toast());
		// An empty symbol is refused before any update.
		type(a, R.id.symbol, "");
		press(a, R.id.alter_units);
		assertEquals(a.getString(R.string.symbol_not_entered), toast());

		// Back to Kilogram, which Rice uses.
		select(a, R.id.units_name_spinner, 0);
		type(a, R.id.units_name, "Kilo");
		type(a, R.id.symbol, "kilo");
		press(a, R.id.alter_units);
		assertEquals(a.getString(R.string.unit_altered), toast());
		assertEquals("Kilo kilo", row("SELECT units_name, symbol FROM units_measure WHERE units_name!='Litre'"));
		// The item follows the renamed unit.
		assertEquals("Rice Kilo", row("SELECT item, units_name FROM item_measure"));
		assertEquals("kilo", dh.getSymbol("Rice"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteItemOnlyWhenNoVoucherUsesIt() throws Exception {
		// Row 4 with no items: confirming only reports that none exist.
		InvDeleteItem empty = openInventoryRow(4);
		press(empty, R.id.ok);
		answerYes();
		assertEquals(empty.getString(R.string.no_inv_item_exist), toast());

		unit("Kilogram", "kg");
		String opening = plusDays(finYr, -1);
		item("Bought", "Kilogram", opening, 1, 1);
		item("Rice", "Kilogram", opening, 1, 1);
		item("Sold", "Kilogram", opening, 1, 5);
		// Bought has a voucher purchase, Sold has a sale and Rice has only its opening lot.
		purchase(3, plusDays(finYr, 5), "Bought", 1, 2);
		sale(4, plusDays(finYr, 5), "Sold", 2, 1);

		InvDeleteItem a = launch(empty.getIntent());
		String refused = a.getString(R.string.inv_item_cant_be_deleted);
		// Positions 0 and 2 hold Bought and Sold, and both are refused.
		for (int i : new int[] { 0, 2 }) {
			select(a, R.id.item_name_spinner, i);
			press(a, R.id.ok);
			answerYes();
			assertEquals(refused, toast());
		}
		select(a, R.id.item_name_spinner, 1);
		press(a, R.id.ok);
		answerYes();
		assertEquals(a.getString(R.string.inv_item_deleted), toast());
		// Only Rice was removed.
		assertEquals("[Bought, Sold]", dh.getInventoryItemsList().toString());
		assertNull(row("SELECT * FROM item_measure WHERE item='Rice'"));
		assertEquals(2, count("item_measure"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void deleteUnitOnlyWhenNoItemUsesIt() throws Exception {
		unit("Kilogram", "kg");
		unit("Litre", "l");
		item("Rice", "Kilogram", plusDays(finYr, -1), 2, 10);

		InvDeleteUnitsMeasure a = openInventoryRow(5);
		press(a, R.id.ok);
		answerYes();
		// Position 0 is Kilogram, which Rice uses, so it is refused.
		assertEquals(a.getString(R.string.unit_cant_be_deleted), toast());
		select(a, R.id.uname, 1);
		press(a, R.id.ok);
		answerYes();
		// Litre has no items and is deleted.
		assertEquals(a.getString(R.string.unit_deleted), toast());
		assertEquals("[Kilogram]", dh.getUnitsOfMeasure().toString());
		assertTrue(a.isFinishing());
	}
}
