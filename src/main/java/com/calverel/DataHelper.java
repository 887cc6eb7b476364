/*
 * Keeps an accounting ledger in an on-device SQLite database: each voucher moves an amount between
 * a debit account and a credit account, and account_bal holds one row per account per month whose
 * closing balance becomes the next month's opening balance. Posting, deleting, re-dating or
 * re-opening an account changes the affected month and then walks month by month up to the current
 * month, shifting both balances of every later row by the same amount. Inventory sales draw units
 * from purchase rows oldest first and record each draw in allocation. Deleting a purchase or sale
 * can therefore give units back, remove the later sales, and replay them from the temp tables.
 * Dates are zero-padded "yyyy-MM-dd" and months "yyyy-MM", so SQL text comparisons and equality
 * with current_month() order them correctly. Every method works on the one writable database
 * opened by the constructor.
 */
package com.calverel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DataHelper {
	private static final String DATABASE_NAME = "fas.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * only adds the tables that do not exist yet.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Only these tables have name constants; purchases, sales, allocation, the temp tables and the
	 * measure tables are named by string literals inside the methods, so renaming a table means
	 * editing both places.
	 */
	private static final String ACCOUNT_BALANCE_TABLE = "account_bal";
	private static final String VOUCHERS_TABLE = "vouchers";
	private static final String ACCOUNT_DETAILS_TABLE = "account_detail";
	private static final String PASSWORD_TABLE = "password";
	private static final String GROUPS_TABLE = "groups";
	private static final String COMPANY_DETAILS = "company";
	private static final String TAX_TABLE = "tax";
	private static final String VOUCHER_TAX_TABLE = "voucher_tax";

	/**
	 * One connection is shared by every method below and stays open until close(); after that, any
	 * further call on this helper works on a closed database and fails.
	 */
	public SQLiteDatabase db;
	private Context context;

	/**
	 * Opening the writable database here creates the file and runs OpenHelper.onCreate on first
	 * use, or onUpgrade when DATABASE_VERSION has grown, before any query can run.
	 */
	public DataHelper(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * Creates the account's first balance row in the current month; closing equals opening because
	 * no voucher has touched it yet. With the (aname, month) primary key, a second call for the
	 * same account in the same month fails and insert returns -1.
	 */
	public long insert_account_bal(String aname, float op_bal, String drcr) {
		ContentValues values = new ContentValues();
		values.put("aname", aname);
		values.put("type", drcr);
		values.put("op_bal", op_bal);
		values.put("cl_bal", op_bal);
		values.put("month", current_month());
		return db.insert(ACCOUNT_BALANCE_TABLE, null, values);
	}

	public long insert_company(String c_name, String fin_yr) {
		ContentValues values = new ContentValues();
		values.put("c_name", c_name);
		values.put("fin_yr", fin_yr);
		return db.insert(COMPANY_DETAILS, null, values);
	}

	/**
	 * An empty address is stored as "0" instead of an empty string; the phone is stored as given,
	 * and the creation date is today, which VoucherEntryPossible later compares against voucher
	 * dates.
	 */
	public long insert_account_detail(String aname, String address,
			String phone, String atype) {
		ContentValues values = new ContentValues();
		values.put("aname", aname);
		if (address.length() == 0)
			address = "0";
		values.put("address", address);
		values.put("phone", phone);
		values.put("a_type", atype);
		values.put("date_created", current_date());
		return db.insert(ACCOUNT_DETAILS_TABLE, null, values);
	}

	/**
	 * Putting a null v_id lets AUTOINCREMENT assign the next number, and insert returns the new
	 * rowid, which for this INTEGER PRIMARY KEY is the v_id itself, or -1 on failure. An empty
	 * narration becomes "0". Only the voucher row is written; balances change through
	 * account_post, which is a separate call.
	 */
	public long insert_voucher(String debit, String credit, float amount,
			String date, String narration, String v_type) {
		ContentValues values = new ContentValues();
		values.put("v_id", (String) null);
		values.put("debit", debit);
		values.put("credit", credit);
		values.put("amount", amount);
		values.put("date", date);
		if (narration.length() == 0)
			narration = "0";
		values.put("narration", narration);
		values.put("v_type", v_type);
		return db.insert(VOUCHERS_TABLE, null, values);
	}

	/**
	 * Calendar.MONTH counts from 0, so 1 is added before formatting; the "yyyy-MM" result is the
	 * stop value for every month-by-month propagation loop in this class.
	 */
	public static String current_month() {
		String date;
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // current year
		int mMonth = c.get(Calendar.MONTH); // current month
		date = returnMonth(mYear, mMonth + 1);
		return date;
	}

	/**
	 * Same as current_month with the day added, giving "yyyy-MM-dd" in the device's local time
	 * zone.
	 */
	public String current_date() {
		String date;
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // current year
		int mMonth = c.get(Calendar.MONTH); // current month
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		date = returnDate(mYear, mMonth + 1, mDay);
		return date;
	}

	/**
	 * Reads the year and month from the first two dash-separated parts, so a full "yyyy-MM-dd"
	 * also works, but only a month comes back. Month 12 steps to month 1 of the following year,
	 * e.g. a "-12" month becomes "-01" with the year raised by one.
	 */
	public static String add_one_month(String month_year) {
		String t[] = month_year.split("-");
		String result;
		int m = Integer.valueOf(t[1]);
		int yr = Integer.valueOf(t[0]);
		m++;
		if (m >= 13) {
			m = 1;
			yr++;
		}
		result = returnMonth(yr, m);
		return result;
	}

	/**
	 * Inverse of add_one_month: month 1 steps back to month 12 of the previous year.
	 */
	public static String sub_one_month(String month_year) {
		String t[] = month_year.split("-");
		String result;
		int m = Integer.valueOf(t[1]);
		int yr = Integer.valueOf(t[0]);
		m--;
		if (m <= 0) {
			m = 12;
			yr--;
		}
		result = returnMonth(yr, m);
		return result;
	}

	/**
	 * True when the trimmed text reads as a number, as the forms parse their number fields. An
	 * empty text or a lone "." is not one.
	 */
	public static boolean isNumber(String text) {
		try {
			// Besides plain decimals, Float.parseFloat also accepts forms such as "1e3", "NaN",
			// "Infinity" and a trailing "f" or "d", so these count as numbers too.
			Float.parseFloat(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True as soon as the company table has any row; the row contents are not looked at.
	 */
	public boolean company_exists() {
		Cursor cursor = db.query(COMPANY_DETAILS, null, null, null, null, null,
				null);
		boolean flag;
		if (cursor.moveToFirst())
			flag = true;
		else
			flag = false;
		cursor.close();
		return flag;
	}

	/**
	 * Fills the gap between the latest month found in account_bal and the current month. For each
	 * month in between it copies every account's closing balance from the month before as both the
	 * opening and the closing balance of the new row. Each new month is then read back as the
	 * source for the next one, so accounts carry forward through the whole gap in one run. With an
	 * empty table nothing is done.
	 */
	public void updateAllAccounts() {
		Cursor cursor;
		String max_month = null;
		String temp_month;
		cursor = db
				.query(ACCOUNT_BALANCE_TABLE, new String[] { "max(month)" },
						null, null, null, null, null, null);

		// An aggregate query always returns exactly one row; max(month) there is NULL when the
		// table is empty, which is why max_month is checked for null before the loop.
		if (cursor.moveToFirst()) {
			do {
				max_month = cursor
						.getString(cursor.getColumnIndex("max(month)"));
			} while (cursor.moveToNext());
		}
		cursor.close();

		if (max_month != null) {
			temp_month = max_month;
			while (!temp_month.equals(current_month())) {
				String aname;
				float cl_bal;
				String drcr;
				// temp_month is advanced first, so the query below reads the month just before it,
				// which is either the starting max_month or the month filled in the previous pass.
				temp_month = add_one_month(temp_month);
				cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] {
						"aname", "type", "cl_bal" }, "month=?",
						new String[] { sub_one_month(temp_month) }, null, null,
						null, null);

				// The same ContentValues object is reused for each account; all five keys are
				// overwritten per row, so nothing carries over from one account to the next.
				ContentValues values = new ContentValues();

				if (cursor.moveToFirst()) {
					do {
						aname = cursor
								.getString(cursor.getColumnIndex("aname"));
						cl_bal = cursor.getFloat(cursor
								.getColumnIndex("cl_bal"));
						drcr = cursor.getString(cursor.getColumnIndex("type"));

						values.put("aname", aname);
						values.put("type", drcr);
						values.put("op_bal", cl_bal);
						values.put("cl_bal", cl_bal);
						values.put("month", temp_month);

						// If a row for this account and month already exists, the primary key
						// makes insert return -1 and the existing row is kept unchanged.
						db.insert(ACCOUNT_BALANCE_TABLE, null, values);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
	}

	/**
	 * Applies one voucher to the balances of both accounts for month_year and for every later
	 * month up to the current one. For the debit account, a "d" type adds the amount and a "c"
	 * type subtracts it; for the credit account the signs are reversed. Example: a debit account
	 * of type "d" with closing 100 and amount 25 becomes 125, and each later month's opening and
	 * closing both rise by 25. A balance row for each account in month_year is required, since its
	 * type decides the sign.
	 */
	public void account_post(String debit, String credit, float amount,
			String month_year) {
		Cursor cursor;
		float cl_bal = 0;
		String drcr = null;
		String temp_month;
		cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "type",
				"cl_bal", "op_bal" }, "aname = ? AND month=?", new String[] {
				debit, month_year }, null, null, null, null);

		// (aname, month) is the primary key, so the loop sees at most one row.
		if (cursor.moveToFirst()) {
			do {
				drcr = cursor.getString(cursor.getColumnIndex("type"));
				cl_bal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		ContentValues values = new ContentValues();
		if (drcr.equals("c")) {
			cl_bal -= amount;
			values.put("cl_bal", cl_bal);
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?",
					new String[] { debit, month_year });
			temp_month = month_year;
			// Later months get the same shift on both opening and closing balances, keeping each
			// month's opening equal to the previous month's closing. No rows are created here; for
			// a month with no row the UPDATE simply matches nothing.
			while (!temp_month.equals(current_month())) {
				String update_op_bal, update_cl_bal;
				temp_month = add_one_month(temp_month);
				// The account name is quoted by sqlEscapeString, while temp_month comes from
				// add_one_month and the amount is a float printed by Java, so both are
				// concatenated directly.
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET op_bal = op_bal - " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_op_bal);
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET cl_bal = cl_bal - " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_cl_bal);
			}
		}
		if (drcr.equals("d")) {
			cl_bal += amount;
			values.put("cl_bal", cl_bal);
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?",
					new String[] { debit, month_year });
			temp_month = month_year;
			while (!temp_month.equals(current_month())) {
				String update_op_bal, update_cl_bal;
				temp_month = add_one_month(temp_month);
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET op_bal = op_bal + " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_op_bal);
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET cl_bal = cl_bal + " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_cl_bal);
			}
		}

		// Reset so the credit account's lookup starts from fresh values rather than the debit
		// account's.
		cl_bal = 0;
		drcr = null;

		cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "type",
				"cl_bal" }, "aname = ? AND month=?", new String[] { credit,
				month_year }, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				drcr = cursor.getString(cursor.getColumnIndex("type"));
				cl_bal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		ContentValues values2 = new ContentValues();
		// Credit side: a credit-type account grows by the amount and a debit-type account shrinks,
		// the opposite of the debit side above.
		if (drcr.equals("c")) {
			cl_bal += amount;
			values2.put("cl_bal", cl_bal);
			db.update(ACCOUNT_BALANCE_TABLE, values2, "aname = ? AND month=?",
					new String[] { credit, month_year });
			temp_month = month_year;
			while (!temp_month.equals(current_month())) {
				String update_op_bal, update_cl_bal;
				temp_month = add_one_month(temp_month);
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET op_bal = op_bal + " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_op_bal);
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET cl_bal = cl_bal + " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"
						+ ";";

				db.execSQL(update_cl_bal);
			}
		}
		if (drcr.equals("d")) {
			cl_bal -= amount;
			values2.put("cl_bal", cl_bal);
			db.update(ACCOUNT_BALANCE_TABLE, values2, "aname = ? AND month=?",
					new String[] { credit, month_year });
			temp_month = month_year;
			while (!temp_month.equals(current_month())) {
				String update_op_bal, update_cl_bal;
				temp_month = add_one_month(temp_month);
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET op_bal = op_bal - " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_op_bal);
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET cl_bal = cl_bal - " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_cl_bal);
			}
		}
	}

	/**
	 * Returns null when no voucher has this id.
	 */
	public String getVoucherType(String v_id) {
		String type = null;
		Cursor v_type = db.query(VOUCHERS_TABLE, new String[] { "v_type" },
				"v_id=?", new String[] { v_id }, null, null, null, null);
		if (v_type.moveToFirst()) {
			type = v_type.getString(v_type.getColumnIndex("v_type"));
		}
		v_type.close();
		return type;
	}

	/**
	 * count(v_id) counts all vouchers; the aggregate always yields one row, so 0 comes back for an
	 * empty table.
	 */
	public int NoOfVouchers() {
		int no = 0;
		Cursor v_type = db.query(VOUCHERS_TABLE,
				new String[] { "count(v_id)" }, null, null, null, null, null,
				null);
		if (v_type.moveToFirst()) {
			no = v_type.getInt(v_type.getColumnIndex("count(v_id)"));
		}
		v_type.close();
		return no;
	}

	/**
	 * Undoes a voucher. It reads the voucher's accounts, amount and date, applies account_post's
	 * changes with every sign reversed to the voucher's month and each later month, then deletes
	 * the row. Example: a debit account of type "d" that gained 25 loses 25 again in that month
	 * and every later one. The voucher and a balance row for each account in its month must exist,
	 * since the date and the types come from them.
	 */
	public int delete_voucher(String v_id) {
		String debit = null;
		String credit = null;
		String date = null;
		String month_year;
		float amount = 0;

		Cursor cursor = db.query(VOUCHERS_TABLE, new String[] { "debit",
				"credit", "amount", "date" }, "v_id=?", new String[] { v_id },
				null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				debit = cursor.getString(cursor.getColumnIndex("debit"));
				credit = cursor.getString(cursor.getColumnIndex("credit"));
				amount = cursor.getFloat(cursor.getColumnIndex("amount"));
				date = cursor.getString(cursor.getColumnIndex("date"));
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Balances are kept per month, so only the "yyyy-MM" part of the voucher date is needed.
		month_year = getMonth(date);

		Cursor cursor2;
		float cl_bal = 0;
		String drcr = null;
		String temp_month;
		cursor2 = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "type",
				"cl_bal", "op_bal" }, "aname = ? AND month=?", new String[] {
				debit, month_year }, null, null, null, null);

		if (cursor2.moveToFirst()) {
			do {
				drcr = cursor2.getString(cursor2.getColumnIndex("type"));
				cl_bal = cursor2.getFloat(cursor2.getColumnIndex("cl_bal"));
			} while (cursor2.moveToNext());
		}
		cursor2.close();
		ContentValues values = new ContentValues();
		// Debit side reversed: a credit-type debit account gets the amount back, and a debit-type
		// one loses it.
		if (drcr.equals("c")) {
			cl_bal += amount;
			values.put("cl_bal", cl_bal);
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?",
					new String[] { debit, month_year });
			temp_month = month_year;
			while (!temp_month.equals(current_month())) {
				String update_op_bal, update_cl_bal;
				temp_month = add_one_month(temp_month);
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET op_bal = op_bal + " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_op_bal);
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET cl_bal = cl_bal + " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_cl_bal);
			}
		}
		if (drcr.equals("d")) {
			cl_bal -= amount;
			values.put("cl_bal", cl_bal);
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?",
					new String[] { debit, month_year });
			temp_month = month_year;
			while (!temp_month.equals(current_month())) {
				String update_op_bal, update_cl_bal;
				temp_month = add_one_month(temp_month);
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET op_bal = op_bal - " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_op_bal);
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET cl_bal = cl_bal - " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_cl_bal);
			}
		}

		cl_bal = 0;
		drcr = null;

		cursor2 = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "type",
				"cl_bal" }, "aname = ? AND month=?", new String[] { credit,
				month_year }, null, null, null, null);

		if (cursor2.moveToFirst()) {
			do {
				drcr = cursor2.getString(cursor2.getColumnIndex("type"));
				cl_bal = cursor2.getFloat(cursor2.getColumnIndex("cl_bal"));
			} while (cursor2.moveToNext());
		}
		cursor2.close();
		ContentValues values2 = new ContentValues();
		// Credit side reversed: a credit-type credit account loses the amount, and a debit-type
		// one gets it back.
		if (drcr.equals("c")) {
			cl_bal -= amount;
			values2.put("cl_bal", cl_bal);
			db.update(ACCOUNT_BALANCE_TABLE, values2, "aname = ? AND month=?",
					new String[] { credit, month_year });
			temp_month = month_year;
			while (!temp_month.equals(current_month())) {
				String update_op_bal, update_cl_bal;
				temp_month = add_one_month(temp_month);
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET op_bal = op_bal - " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_op_bal);
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET cl_bal = cl_bal - " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"
						+ ";";

				db.execSQL(update_cl_bal);
			}
		}
		if (drcr.equals("d")) {
			cl_bal += amount;
			values2.put("cl_bal", cl_bal);
			db.update(ACCOUNT_BALANCE_TABLE, values2, "aname = ? AND month=?",
					new String[] { credit, month_year });
			temp_month = month_year;
			while (!temp_month.equals(current_month())) {
				String update_op_bal, update_cl_bal;
				temp_month = add_one_month(temp_month);
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET op_bal = op_bal + " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_op_bal);
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
						+ " SET cl_bal = cl_bal + " + amount + " WHERE aname = "
						+ DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"
						+ ";";
				db.execSQL(update_cl_bal);
			}
		}

		// Returns 1 when the voucher row was removed and 0 when no row had this id.
		return db.delete(VOUCHERS_TABLE, "v_id=?", new String[] { v_id });
	}

	/**
	 * Returns null when no voucher has this id.
	 */
	public String getVoucherDate(String v_id) {
		String voucher_date = null;
		Cursor cursor = db.query(VOUCHERS_TABLE, new String[] { "date" },
				"v_id=?", new String[] { v_id }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				voucher_date = cursor.getString(cursor.getColumnIndex("date"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return voucher_date;
	}

	/**
	 * Dates are zero-padded "yyyy-MM-dd" text, so max() on the strings gives the latest date; the
	 * result is null when there are no vouchers.
	 */
	public String getMaxVoucherDate() {
		String voucher_date = null;
		Cursor cursor = db.query(VOUCHERS_TABLE,
				new String[] { "max(date)" }, null, null, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {
				voucher_date = cursor.getString(cursor.getColumnIndex("max(date)"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return voucher_date;
	}
	
	/**
	 * Stashes a copy of a sales voucher under the same v_id, so insertTempSales can insert it
	 * again with that number. The amount arrives as text; the REAL column's affinity stores
	 * numeric text as a number.
	 */
	public void insert_temp_sales_voucher(String temp_v_id, String v1_debit, String v1_credit, String v1_date, String v1_amount, String v1_narration, String v1_type)
	{
		ContentValues cv = new ContentValues();
		
		cv.put("v_id",temp_v_id);
		cv.put("debit",v1_debit);
		cv.put("credit",v1_credit);
		cv.put("date",v1_date);
		cv.put("amount",v1_amount);
		cv.put("narration",v1_narration);
		cv.put("v_type",v1_type);
		
		db.insert("temp_sales_voucher", null, cv);
	}
	
	/**
	 * Stashes one inventory line of a stashed voucher, linked by v_id. The price and units strings
	 * are parsed with Float.valueOf, which throws NumberFormatException on non-numeric text.
	 */
	public void insert_temp_sales_inventory(String temp_v_id, String v2_item, String v2_sp, String v2_units)
	{
		ContentValues cv = new ContentValues();
		
		cv.put("v_id",temp_v_id);
		cv.put("item",v2_item);
		cv.put("sp_per_unit",Float.valueOf(v2_sp));
		cv.put("units", Float.valueOf(v2_units));
		
		db.insert("temp_sales_inventory", null, cv);
	}

	
	/**
	 * Dry run of deleting a purchase voucher, done on a copy so purchases itself is not changed.
	 * It copies purchases into temp_purchases and gives back to the copy the units that later
	 * sales of this purchase's items had drawn. It then replays those sales in date order against
	 * the copy, oldest purchase first, leaving out this voucher's rows. It returns false when some
	 * sale cannot be covered by other purchases dated no later than the sale, and true otherwise.
	 * temp_purchases is emptied on both return paths.
	 */
	public boolean purchaseVoucherCanBeDeleted(String v_id)
	{
		boolean result = true;
		
		// Copies every purchase row; p_v_id is the key of temp_purchases as well, so this depends
		// on the table starting empty, which both exits of this method restore. cost_per_unit is
		// left out because only units matter here.
		db.execSQL("INSERT INTO temp_purchases SELECT p_v_id,v_id,date,item,units,units_left FROM purchases");
		
		String voucher_date = getVoucherDate(v_id); 
		
		// Finds sales vouchers dated on or after this purchase that sold any item bought in it;
		// only these can have drawn on this purchase or on stock bought after it.
		Cursor cursor = db.rawQuery("SELECT distinct(v_id) AS temp_v_id from sales where date >= ? AND item IN (SELECT item from purchases where v_id=?) ORDER BY date desc", new String[] {voucher_date, v_id});
		if (cursor.moveToFirst()) 
        {  
            do 
            {
                Log.i("temp_v_id",cursor.getString(cursor.getColumnIndex("temp_v_id")));
                // The id is read back as an integer and turned into text for the query argument.
                String temp_v_id = Integer.toString(cursor.getInt(cursor.getColumnIndex("temp_v_id"))); 
                
                Cursor v2 = db.query("sales",null,"v_id=?",new String[]{temp_v_id},null,null,null,null);
                
                if(v2.moveToFirst())
                {
                	do
                	{
                		String v2_s_v_id = v2.getString(v2.getColumnIndex("s_v_id"));
                		
                		Log.i("s_v_id", v2_s_v_id);
                		
                		Cursor v3 = db.query("allocation",null,"s_v_id=?",new String[]{v2_s_v_id},null,null,null,null);
                		
                		if(v3.moveToFirst())
                		{
                			do
                			{
                				// Each allocation row says how many units a sale line took from a
                				// purchase; adding them back restores the copy to its state before
                				// those sales.
                				String update_units_left = "UPDATE temp_purchases SET units_left = units_left + " + v3.getFloat(v3.getColumnIndex("units")) + " WHERE p_v_id = " + "'" + v3.getInt(v3.getColumnIndex("p_v_id")) + "'" + ";" ;
                				Log.i("allocation", (v3.getInt(v3.getColumnIndex("p_v_id"))) + "  " + v2_s_v_id);
                				db.execSQL(update_units_left);
                			} while ( v3.moveToNext());
                		}
                		v3.close();
                	}while( v2.moveToNext());
                }
                v2.close();
            } while(cursor.moveToNext());
		}
		cursor.close();
		
		
		// Replays the individual sale lines oldest first, so earlier sales get first claim on the
		// stock, in the same order computeCOGS uses.
		cursor = db.rawQuery("SELECT date,item,units from sales where date >= ? AND item IN (SELECT item from purchases where v_id=?) ORDER BY date", new String[] {voucher_date,v_id});
		if (cursor.moveToFirst()) 
        {
            do  
            {
            	String sale_date = cursor.getString(cursor.getColumnIndex("date"));
            	String item_name = cursor.getString(cursor.getColumnIndex("item"));
            	float sale_units = cursor.getFloat(cursor.getColumnIndex("units"));
            		
            	
                // Candidate purchases for this line: same item, units still left, dated on or
                // before the sale, and not from the voucher being tested. They are ordered by date
                // so the oldest stock is used first.
                Cursor v1 = db.query("temp_purchases", null, "item = ? AND units_left!=0 AND date <= ? AND v_id!=?", new String[] {item_name, sale_date, v_id}, null, null, "date");
                // No purchase can supply any units for this sale, so deleting the voucher would
                // leave it uncovered; the copy is cleared before returning.
                if(!v1.moveToFirst())
                {
                		result = false;
                	cursor.close();
                	v1.close();
                	db.delete("temp_purchases", null, null);
                	return result;
                }
                else
                    if (v1.moveToFirst())
                    {
                    Log.i("here","is the error");
                        // Takes units from one purchase at a time. Example: a sale of 10 against
                        // purchases holding 6 and 8 drops the first to 0 with 4 still owed, then
                        // the second covers them and drops to 4. If the purchases run out with
                        // units still owed, result becomes false and this line is left, though
                        // later lines are still replayed.
                        while(sale_units!=0)
                        {
                            int p_v_id = v1.getInt(v1.getColumnIndex("p_v_id"));
                            float units_left = v1.getFloat(v1.getColumnIndex("units_left"));
                            
                            if(units_left>=sale_units)
                            {
                                units_left-=sale_units;
                                ContentValues value = new ContentValues();
                                value.put("units_left", units_left);
                                db.update("temp_purchases", value, "p_v_id=?", new String[] {Integer.toString(p_v_id)});
                                
                                sale_units = 0;
                                result = result & true;
                            }
                            else
                            {
                                sale_units -= units_left;
                                units_left = 0;
                                ContentValues value = new ContentValues();
                                value.put("units_left", units_left);
                                db.update("temp_purchases", value, "p_v_id=?", new String[] {Integer.toString(p_v_id)});
                                
                                if(v1.moveToNext() == false)
                                {
                                	result = result & false;
                                	break;
                                }
                                result = result & true;
                            }
                        }
                    }
                v1.close();
                
            }while(cursor.moveToNext());	
        }
        cursor.close();
        // The copy is emptied so the next call can fill it again.
        db.delete("temp_purchases", null, null);
        
        return result;
	}
	
	/**
	 * Removes the effects of every later sale that used this purchase's items, optionally deletes
	 * the purchase, then rebuilds those sales. Each affected sales voucher is stashed with its
	 * lines in the temp tables, its allocated units are returned to purchases, and its allocation
	 * rows, sales rows and voucher (with its ledger posting) are deleted. Only when deleteVoucher
	 * is 1 are the purchase voucher and its purchase rows removed. insertTempSales then replays
	 * all stashed sales by date, posting them again and recomputing cost of goods sold from the
	 * purchases that remain, so the replay has to come after the purchase rows are gone.
	 */
	public void deletePurchaseVoucher(String v_id, int deleteVoucher)
	{
		String voucher_date = getVoucherDate(v_id); 
		
		// Newest sales first; each matching voucher id appears once because of distinct.
		Cursor cursor = db.rawQuery("SELECT distinct(v_id) AS temp_v_id from sales where date >= ? AND item IN (SELECT item from purchases where v_id=?) ORDER BY date desc", new String[] {voucher_date, v_id});
		if (cursor.moveToFirst()) 
        {  
            do 
            {
                Log.i("temp_v_id",cursor.getString(cursor.getColumnIndex("temp_v_id")));
                String temp_v_id = Integer.toString(cursor.getInt(cursor.getColumnIndex("temp_v_id"))); 
                
                Cursor v1 = db.query("vouchers",null,"v_id=?",new String[]{temp_v_id},null,null,null,null);
                
                if(v1.moveToFirst())
                {
                	String v1_debit = v1.getString(v1.getColumnIndex("debit"));
                	String v1_credit = v1.getString(v1.getColumnIndex("credit"));
                	String v1_date = v1.getString(v1.getColumnIndex("date"));
                	String v1_amount = v1.getString(v1.getColumnIndex("amount"));
                	String v1_narration = v1.getString(v1.getColumnIndex("narration"));
                	String v1_type = v1.getString(v1.getColumnIndex("v_type"));
                	             	
                	// The whole voucher is stashed before it is deleted below, so insertTempSales
                	// can recreate it with the same number.
                	insert_temp_sales_voucher(temp_v_id, v1_debit, v1_credit, v1_date, v1_amount, v1_narration, v1_type);
                }
                v1.close();
                
                Cursor v2 = db.query("sales",null,"v_id=?",new String[]{temp_v_id},null,null,null,null);
                
                if(v2.moveToFirst())
                {
                	do
                	{
                		String v2_item = v2.getString(v2.getColumnIndex("item"));
                		String v2_sp = v2.getString(v2.getColumnIndex("sp_per_unit"));
                		String v2_units = v2.getString(v2.getColumnIndex("units"));
                		String v2_s_v_id = v2.getString(v2.getColumnIndex("s_v_id"));
                		
                		Log.i("s_v_id", v2_s_v_id);
                		
                		insert_temp_sales_inventory(temp_v_id, v2_item, v2_sp, v2_units);
                		
                		Cursor v3 = db.query("allocation",null,"s_v_id=?",new String[]{v2_s_v_id},null,null,null,null);
                		
                		if(v3.moveToFirst())
                		{
                			do
                			{
                				// Puts back on each purchase the units this sale line had taken,
                				// so the replay can allocate them afresh.
                				String update_units_left = "UPDATE purchases SET units_left = units_left + " + v3.getFloat(v3.getColumnIndex("units")) + " WHERE p_v_id = " + "'" + v3.getInt(v3.getColumnIndex("p_v_id")) + "'" + ";" ;
                				Log.i("allocation", (v3.getInt(v3.getColumnIndex("p_v_id"))) + "  " + v2_s_v_id);
                				db.execSQL(update_units_left);
                			} while ( v3.moveToNext());
                		}
                		v3.close();
                		// The allocation rows are removed once their units are returned, so the
                		// same units cannot be returned a second time.
                		db.delete("allocation", "s_v_id=?", new String []{v2_s_v_id});
                	}while( v2.moveToNext());
                }
                v2.close();
                // The voucher's sales lines go first, then delete_voucher reverses its ledger
                // posting and removes it; insertTempSales posts it again during the replay.
                db.delete("sales", "v_id=?", new String []{temp_v_id});
                delete_voucher(temp_v_id);
            } while(cursor.moveToNext());
		}
		cursor.close();
		
		// With any other value the purchase stays, and the later sales are only unwound and
		// replayed against the current purchase rows.
		if(deleteVoucher==1)
		{
			delete_voucher(v_id);
			db.delete("purchases", "v_id=?", new String[] {v_id});
		}
		// Flag 0 replays every stashed voucher, so the "0" id is not used.
		insertTempSales("0",0);
	}
	
	/**
	 * Deletes a sales voucher and rebuilds the later sales of the same items, since their cost of
	 * goods sold depends on which purchase units this sale took. Every matching voucher from this
	 * date on is stashed, unwound and deleted as in deletePurchaseVoucher; this voucher is among
	 * them when its lines are dated no earlier than the voucher. insertTempSales then replays
	 * every stashed voucher except this one. When no matching sales line exists, only the voucher
	 * and its ledger posting are removed.
	 */
	public void deleteSalesVoucher(String v_id)
	{
		String voucher_date = getVoucherDate(v_id); 
		
		// Unlike the purchase case, the items come from this voucher's own sales lines.
		Cursor cursor = db.rawQuery("SELECT distinct(v_id) AS temp_v_id from sales where date >= ? AND item IN (SELECT item from sales where v_id=?) ORDER BY date desc", new String[] {voucher_date, v_id});
		if (cursor.moveToFirst()) 
        {  
            do 
            {
                Log.i("temp_v_id",cursor.getString(cursor.getColumnIndex("temp_v_id")));
                String temp_v_id = Integer.toString(cursor.getInt(cursor.getColumnIndex("temp_v_id"))); 
                
                Cursor v1 = db.query("vouchers",null,"v_id=?",new String[]{temp_v_id},null,null,null,null);
                
                if(v1.moveToFirst())
                {
                	String v1_debit = v1.getString(v1.getColumnIndex("debit"));
                	String v1_credit = v1.getString(v1.getColumnIndex("credit"));
                	String v1_date = v1.getString(v1.getColumnIndex("date"));
                	String v1_amount = v1.getString(v1.getColumnIndex("amount"));
                	String v1_narration = v1.getString(v1.getColumnIndex("narration"));
                	String v1_type = v1.getString(v1.getColumnIndex("v_type"));
                	             	
                	insert_temp_sales_voucher(temp_v_id, v1_debit, v1_credit, v1_date, v1_amount, v1_narration, v1_type);
                }
                v1.close();
                
                Cursor v2 = db.query("sales",null,"v_id=?",new String[]{temp_v_id},null,null,null,null);
                
                if(v2.moveToFirst())
                {
                	do
                	{
                		String v2_item = v2.getString(v2.getColumnIndex("item"));
                		String v2_sp = v2.getString(v2.getColumnIndex("sp_per_unit"));
                		String v2_units = v2.getString(v2.getColumnIndex("units"));
                		String v2_s_v_id = v2.getString(v2.getColumnIndex("s_v_id"));
                		
                		Log.i("s_v_id", v2_s_v_id);
                		
                		insert_temp_sales_inventory(temp_v_id, v2_item, v2_sp, v2_units);
                		
                		Cursor v3 = db.query("allocation",null,"s_v_id=?",new String[]{v2_s_v_id},null,null,null,null);
                		
                		if(v3.moveToFirst())
                		{
                			do
                			{
                				String update_units_left = "UPDATE purchases SET units_left = units_left + " + v3.getFloat(v3.getColumnIndex("units")) + " WHERE p_v_id = " + "'" + v3.getInt(v3.getColumnIndex("p_v_id")) + "'" + ";" ;
                				Log.i("allocation", (v3.getInt(v3.getColumnIndex("p_v_id"))) + "  " + v2_s_v_id);
                				db.execSQL(update_units_left);
                			} while ( v3.moveToNext());
                		}
                		v3.close();
                		db.delete("allocation", "s_v_id=?", new String []{v2_s_v_id});
                	}while( v2.moveToNext());
                }
                v2.close();
                db.delete("sales", "v_id=?", new String []{temp_v_id});
                delete_voucher(temp_v_id);
            } while(cursor.moveToNext());
		}
		else
		{
			// Nothing is stashed in this branch, so the call below only replays what the temp
			// tables already hold.
			delete_voucher(v_id);
		}
		cursor.close();
		// Flag 1 leaves this voucher's stashed copy out of the replay, so its deletion sticks; the
		// temp tables are then emptied, which discards that copy.
		insertTempSales(v_id,1);
	}
	
	/**
	 * Replays stashed sales vouchers in date order. Each is inserted into vouchers under the same
	 * v_id and posted with account_post. Each of its stashed lines is inserted into sales with the
	 * voucher's date, and computeCOGS then allocates purchase units to it and its cost is stored.
	 * With flag 1 the voucher numbered v_id is skipped; any other flag replays all of them. Both
	 * temp tables are emptied at the end, skipped rows included.
	 */
	public void insertTempSales(String v_id, int flag)
	{
		Cursor v4;
		if(flag==1)
		{
			v4 = db.query("temp_sales_voucher", null, "v_id!=?", new String[] {v_id}, null, null, "date");
		}
		else
		{
			 v4 = db.query("temp_sales_voucher", null, null, null, null, null, "date");
		}
		
		if(v4.moveToFirst())
		{
			do
			{
				ContentValues values = new ContentValues();
				// Reusing the stashed v_id keeps the voucher's earlier number instead of letting
				// AUTOINCREMENT hand out a new one.
				values.put("v_id", v4.getString(v4.getColumnIndex("v_id")));
				values.put("debit", v4.getString(v4.getColumnIndex("debit")));
				values.put("credit", v4.getString(v4.getColumnIndex("credit")));
				values.put("amount",v4.getFloat(v4.getColumnIndex("amount")));
				values.put("date", v4.getString(v4.getColumnIndex("date")));
				values.put("narration", v4.getString(v4.getColumnIndex("narration")));
				values.put("v_type", v4.getString(v4.getColumnIndex("v_type")));
				
				db.insert("vouchers", null, values);
				// Posting uses the month of the voucher's own date, as when the voucher was first
				// entered.
				account_post(v4.getString(v4.getColumnIndex("debit")), v4.getString(v4.getColumnIndex("credit")), v4.getFloat(v4.getColumnIndex("amount")), getMonth(v4.getString(v4.getColumnIndex("date"))));
				
				Cursor v5 = db.query("temp_sales_inventory", null, "v_id=?", new String[] {v4.getString(v4.getColumnIndex("v_id"))}, null, null, null);
				
				if(v5.moveToFirst())
				{
					do
					{
						ContentValues v1 = new ContentValues();
						v1.put("v_id", v5.getInt(v5.getColumnIndex("v_id")));
						// Sale lines take the voucher's date, which the later-sales queries and
						// computeCOGS compare against purchase dates.
						v1.put("date", v4.getString(v4.getColumnIndex("date")));
						v1.put("item", v5.getString(v5.getColumnIndex("item")));
						v1.put("sp_per_unit", v5.getFloat(v5.getColumnIndex("sp_per_unit")));
						v1.put("units", v5.getFloat(v5.getColumnIndex("units")));
						
						db.insert("sales", null, v1);
						
						ContentValues v11 = new ContentValues();
						
						// s_v_id is AUTOINCREMENT, so the row just inserted has the largest value;
						// that id tags the allocation rows and picks the line whose cost is
						// updated.
						Cursor cursor = db.query("sales", new String[] {"max(s_v_id)"}, null, null, null, null, null);
						
						int s_v_id = 0;
						if(cursor.moveToFirst())
						{	
							s_v_id = cursor.getInt(cursor.getColumnIndex("max(s_v_id)"));
						}
						cursor.close();
						
						// Must run after the insert above, since the allocation rows written by
						// computeCOGS refer to this s_v_id, and the returned cost is then stored
						// on the same line.
						v11.put("cogs",computeCOGS(v5.getString(v5.getColumnIndex("item")),v4.getString(v4.getColumnIndex("date")), v5.getFloat(v5.getColumnIndex("units")), s_v_id));
						
						db.update("sales", v11, "s_v_id=?", new String[] {Integer.toString(s_v_id)});
					}while(v5.moveToNext());
				}
				v5.close();
			}while(v4.moveToNext());
		}
		v4.close();
		
		// Clearing both tables, skipped voucher included, leaves them empty for the next unwind.
		db.delete("temp_sales_voucher", null, null);
		db.delete("temp_sales_inventory", null, null);
	}
	
	/**
	 * Prices a sale line first-in first-out and uses up the stock it takes. Purchases of the item
	 * with units left, dated no later than the sale, are taken oldest first; each draw lowers
	 * units_left and writes an allocation row of (p_v_id, s_v_id, units). Example: selling 10
	 * against 4 left at 5.0 and 20 left at 6.0 gives 4*5 + 6*6 = 56, leaving 0 and 14, with
	 * allocations of 4 and 6. If stock runs out first, the cost of the units found is returned;
	 * with no stock or a zero sale, 0.
	 */
	public float computeCOGS(String item_name, String sale_date, float sale_units, int s_v_id)
	{
		float cogs = 0;
		
		Cursor cursor = db.query("purchases", null, "item = ? AND units_left!=0 AND date <= ?", new String[] {item_name, sale_date}, null, null, "date");
		
		if(cursor.moveToFirst())
		{
			while(sale_units!=0)
			{
				int p_v_id = cursor.getInt(cursor.getColumnIndex("p_v_id"));
				float units_left = cursor.getFloat(cursor.getColumnIndex("units_left"));
				float cost_per_unit = cursor.getFloat(cursor.getColumnIndex("cost_per_unit"));
				
				// This purchase covers the rest of the sale, so the loop ends after it.
				if(units_left>=sale_units)
				{
					cogs+=(sale_units*cost_per_unit);
					units_left-=sale_units;
					ContentValues v1 = new ContentValues();
					v1.put("units_left", units_left);
					db.update("purchases", v1, "p_v_id=?", new String[] {Integer.toString(p_v_id)});
					ContentValues v11 = new ContentValues();
					v11.put("p_v_id", p_v_id);
					v11.put("s_v_id", s_v_id);
					v11.put("units", sale_units);
					db.insert("allocation", null, v11);
					sale_units = 0;
				}
				else
				{
					// The whole remainder of this purchase is used and the next one is tried; the
					// cursor only moves forward, so the outdated units_left it holds for this row
					// is never read again.
					cogs+=(units_left*cost_per_unit);
					ContentValues v1 = new ContentValues();
					v1.put("p_v_id", p_v_id);
					v1.put("s_v_id", s_v_id);
					v1.put("units", units_left);
					db.insert("allocation", null, v1);
					sale_units -= units_left;
					units_left = 0;
					ContentValues v11 = new ContentValues();
					v11.put("units_left", units_left);
					db.update("purchases", v11, "p_v_id=?", new String[] {Integer.toString(p_v_id)});
					
					if(!cursor.moveToNext())
						break;
				}
			}
		}
		
		cursor.close();
		return cogs;
	}

	/**
	 * Account names in alphabetical order, or an empty list when there are none.
	 */
	public List<String> getAccountList() {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		cursor = db.query(ACCOUNT_DETAILS_TABLE, new String[] { "aname" }, null,
				null, null, null, "aname", null);

		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("aname")));

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Collects accounts whose group is any of the given names. Each group's accounts are sorted by
	 * name, but groups follow the array order, so the whole list is not sorted. A group repeated
	 * in the array adds its accounts twice.
	 */
	public List<String> getGroupList(String account_type[]) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < account_type.length; i++) {
			cursor = db.query(ACCOUNT_DETAILS_TABLE, new String[] { "aname" },
					"a_type = ?", new String[] { account_type[i] }, null, null,
					"aname", null);
			if (cursor.moveToFirst()) {
				do {
					list.add(cursor.getString(cursor.getColumnIndex("aname")));
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns 1 when the voucher date is not earlier than the creation date of each account
	 * involved, including the tax account when tax is true, and 0 otherwise. Example: an account
	 * created on the 10th and a voucher on the 5th of that month make compareDate return 2, so 0
	 * is returned. Each named account must exist, since its creation date is compared.
	 */
	public int VoucherEntryPossible(String voucher_date, String debit_ac,
			String credit_ac, boolean tax, String tax_scheme_name) {
		String debit_date = null;
		String credit_date = null;
		Cursor cursor;
		boolean possible = true;
		cursor = db.query(ACCOUNT_DETAILS_TABLE,
				new String[] { "date_created" }, "aname = ?",
				new String[] { debit_ac }, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				debit_date = cursor.getString(cursor
						.getColumnIndex("date_created"));
			} while (cursor.moveToNext());
		}
		cursor.close();

		cursor = db.query(ACCOUNT_DETAILS_TABLE,
				new String[] { "date_created" }, "aname = ?",
				new String[] { credit_ac }, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {

				credit_date = cursor.getString(cursor
						.getColumnIndex("date_created"));
			} while (cursor.moveToNext());
		}
		cursor.close();

		int f1;
		int f2;
		// a result of 0 or 1 means the voucher date is not before the account's creation date
		f1 = compareDate(voucher_date, debit_date);
		f2 = compareDate(voucher_date, credit_date);

		if (tax) {
			String tax_date = null;
			cursor = db.query(ACCOUNT_DETAILS_TABLE,
					new String[] { "date_created" }, "aname = ?",
					new String[] { tax_scheme_name }, null, null, null, null);

			if (cursor.moveToFirst()) {
				do {
					tax_date = cursor.getString(cursor
							.getColumnIndex("date_created"));
				} while (cursor.moveToNext());
			}
			cursor.close();

			int f3 = compareDate(voucher_date, tax_date);
			if (f1 <= 1 && f2 <= 1 && f3 <= 1)
				possible = true;
			else
				possible = false;
		} else {
			if (f1 <= 1 && f2 <= 1)
				possible = true;
			else
				possible = false;
		}
		return possible ? 1 : 0;
	}

	/**
	 * Compares two "yyyy-MM-dd" dates by their numeric year, month and day, so padding does not
	 * matter here. The result starts at 1 and changes only when date1's year is not after date2's:
	 * a smaller year, month or day gives 2, and equal parts all the way down give 0. Example: same
	 * year and month with days 3 and 7 gives 2; days 7 and 3 keep 1.
	 */
	public int compareDate(String date1, String date2) {
		String t1[], t2[];
		int result = 1;
		int d1, m1, y1, d2, m2, y2;
		t1 = date1.split("-");
		d1 = Integer.valueOf(t1[2]);
		m1 = Integer.valueOf(t1[1]);
		y1 = Integer.valueOf(t1[0]);
		t2 = date2.split("-");
		d2 = Integer.valueOf(t2[2]);
		m2 = Integer.valueOf(t2[1]);
		y2 = Integer.valueOf(t2[0]);
		if (y1 <= y2) {
			if (y1 < y2) {
				result = 2;
			} else {
				if (m1 <= m2) {
					if (m1 < m2) {
						result = 2;
					} else {
						if (d1 <= d2) {
							if (d1 < d2) {
								result = 2;
							} else
								result = 0;
						}
					}
				}
			}
		}
		return result; // 2, 1, 0 results will represent date1<date2, date1>date2, and
						// date1=date2 respectively
	}

	/**
	 * Reads the current month's closing balance and type and formats them as two decimals plus
	 * "Dr" or "Cr" (the type upper-cased with "r" added). Example: 1234.5 of type "d" gives
	 * "1234.50  Dr". String.format uses the default locale, so some locales print a comma as the
	 * decimal separator. The account needs a row for the current month, since its type is
	 * formatted.
	 */
	public String getCurrentBalanceAndType(String account) {
		float bal = 0;
		String type = null;
		String result = null;
		String decimalFormat = "%.2f"; // 2 decimal places
		Cursor cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] {
				"cl_bal", "type" }, "aname = ? AND month = ?", new String[] {
				account, current_month() }, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				bal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
				type = cursor.getString(cursor.getColumnIndex("type"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		result = String.format(decimalFormat, bal) + "  "
				+ type.toUpperCase() + "r";
		return result;
	}

	/**
	 * Returns 0 when the account has no row for that month, which looks the same as a real zero
	 * balance.
	 */
	public float getClosingBalanceGivenMonth(String account, String clMonth) {
		float clBal = 0;
		Cursor cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" },
				"aname = ? AND month = ?", new String[] { account, clMonth },
				null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				clBal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return clBal;
	}

	/**
	 * Moves an account's creation date, allowing only earlier dates. It returns 0 when the date is
	 * unchanged, 2 when the new date is later (nothing changes), and 1 after the change. If the
	 * new date falls in an earlier month, balance rows are inserted for each month from the new
	 * month up to but not including the old one. Each carries the old month's opening balance as
	 * both opening and closing. Example: moving back two months inserts two rows holding that
	 * opening balance.
	 */
	public int change_account_creation_date(String account_name, String new_date) {
		String old_date = null;
		int i;
		Cursor cursor;
		String drcr = null;
		String update_bal;
		float old_op_bal = 0;
		cursor = db.query(ACCOUNT_DETAILS_TABLE,
				new String[] { "date_created" }, "aname = ?",
				new String[] { account_name }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				old_date = cursor.getString(cursor
						.getColumnIndex("date_created"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		if (compareDate(old_date, new_date) == 0) // no need to change as the
													// new date is the same
													// old date
			i = 0;
		else {
			if (compareDate(old_date, new_date) == 2) // new date is after the
														// old date...so the
														// new date cannot be
														// set
				i = 2;
			else {
				ContentValues values = new ContentValues();
				values.put("date_created", new_date);
				db.update(ACCOUNT_DETAILS_TABLE, values, "aname = ?",
						new String[] { account_name });
				String old_month = getMonth(old_date), new_month = getMonth(new_date);
				if (!old_month.equals(new_month)) // if both the dates
				// belong to a single month
				// nothing is required to be
				// done as the new
				// month is already a part of
				// account_bal database
				{
					cursor = db
							.query(ACCOUNT_BALANCE_TABLE, new String[] {
									"op_bal", "type" },
									"aname = ? AND month = ?", new String[] {
											account_name, old_month }, null,
											null, null, null);
					if (cursor.moveToFirst()) {
						do {
							old_op_bal = cursor.getFloat(cursor
									.getColumnIndex("op_bal"));
							drcr = cursor.getString(cursor.getColumnIndex("type"));
						} while (cursor.moveToNext());
					}
					cursor.close();
					while (!new_month.equals(old_month)) {
						// The positional INSERT depends on account_bal's column order in onCreate:
						// aname, type, op_bal, cl_bal, month.
						update_bal = "INSERT INTO " + ACCOUNT_BALANCE_TABLE
								+ " VALUES (?, ?, " + old_op_bal + ", " + old_op_bal + ", ? );";
						db.execSQL(update_bal, new Object[] { account_name, drcr, new_month });
						new_month = add_one_month(new_month);
					}
					i = 1;
				} else
					i = 1;
			}
		}
		return i;
	}

	/**
	 * Cuts a "yyyy-MM-dd" date down to its "yyyy-MM" month key, re-padding the month.
	 */
	public String getMonth(String date) {
		String month_year = "";
		String t1[];
		int m1, y1;
		t1 = date.split("-");
		m1 = Integer.valueOf(t1[1]);
		y1 = Integer.valueOf(t1[0]);
		month_year = returnMonth(y1, m1);
		return month_year;
	}

	/**
	 * Null when no such account exists.
	 */
	public String getAccountCreationDate(String name) {
		String date = null;
		Cursor cursor = db.query(ACCOUNT_DETAILS_TABLE,
				new String[] { "date_created" }, "aname = ?",
				new String[] { name }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				date = cursor.getString(cursor.getColumnIndex("date_created"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return date;
	}

	/**
	 * Pads a month or day below 10 with a leading zero (x/10 is 0 exactly for 0 to 9), so dates
	 * compare correctly as text in the SQL date<=?, BETWEEN and max() queries. Example: year y
	 * with 3 and 7 gives y followed by "-03-07". The year is not padded.
	 */
	public String returnDate(int mYear, int mMonth, int mDay) {
		StringBuilder date;
		StringBuilder month, date2;
		if (mMonth / 10 == 0) {
			month = new StringBuilder().append("0").append(mMonth);
		} else {
			month = new StringBuilder().append(mMonth);
		}
		if (mDay / 10 == 0) {
			date2 = new StringBuilder().append("0").append(mDay);
		} else {
			date2 = new StringBuilder().append(mDay);
		}
		date = new StringBuilder().append(mYear).append("-").append(month)
				.append("-").append(date2);
		return date.toString();

	}

	/**
	 * The same padding for months only, giving the "yyyy-MM" key used in account_bal.
	 */
	public static String returnMonth(int mYear, int mMonth) {
		StringBuilder date;
		StringBuilder month;
		if (mMonth / 10 == 0) {
			month = new StringBuilder().append("0").append(mMonth);
		} else {
			month = new StringBuilder().append(mMonth);
		}
		date = new StringBuilder().append(mYear).append("-").append(month);
		return date.toString();

	}

	/**
	 * Returns an open cursor over the account's vouchers on either side, between the two dates
	 * inclusive and sorted by date; the caller has to close it. The bounds are compared as text,
	 * so they need to be full "yyyy-MM-dd" dates: a bare "yyyy-MM" upper bound sorts before every
	 * day of that month.
	 */
	public Cursor VoucherDetails(String op_month, String cl_month,
			String account_name) {
		Cursor cursor;
		cursor = db
				.query(VOUCHERS_TABLE, new String[] { "v_id", "debit",
						"credit", "amount", "date", "v_type", "narration" },
						"date BETWEEN ? AND ? AND (debit=? OR credit=?)",
						new String[] { op_month, cl_month, account_name,
				account_name }, null, null, "date", null);

		return cursor;
	}

	/**
	 * Sets a new opening balance in the account's creation month by adding the difference to both
	 * balances there and in every later month up to the current one. Example: opening 100 and
	 * closing 130 with a new opening of 150 gives a difference of 50, so the row becomes 150 and
	 * 180 and each later month also rises by 50. The account must exist, since its creation date
	 * picks the month.
	 */
	public void change_opening_balance(String name, float new_op_bal) {
		String date = getAccountCreationDate(name);
		String month_year = getMonth(date);
		Cursor cursor;
		float op_bal = 0, cl_bal = 0, diff;
		cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "op_bal",
				"cl_bal" }, "aname = ? AND month = ?",
				new String[] { name, month_year }, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				op_bal = cursor.getFloat(cursor.getColumnIndex("op_bal"));
				cl_bal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
			} while (cursor.moveToNext());
		}
		cursor.close();

		diff = new_op_bal - op_bal;

		ContentValues values2 = new ContentValues();
		values2.put("op_bal", op_bal + diff);
		values2.put("cl_bal", cl_bal + diff);
		db.update(ACCOUNT_BALANCE_TABLE, values2, "aname = ? AND month=?",
				new String[] { name, month_year });

		String temp_month = month_year;
		while (!temp_month.equals(current_month())) {
			String update_op_bal, update_cl_bal;
			temp_month = add_one_month(temp_month);
			update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
					+ " SET op_bal = op_bal + " + diff + " WHERE aname = "
					+ DatabaseUtils.sqlEscapeString(name) + " AND month = " + "'" + temp_month + "'"
					+ ";";
			db.execSQL(update_op_bal);
			update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
					+ " SET cl_bal = cl_bal + " + diff + " WHERE aname = "
					+ DatabaseUtils.sqlEscapeString(name) + " AND month = " + "'" + temp_month + "'"
					+ ";";
			db.execSQL(update_cl_bal);
		}
	}

	public List<String> getGroups() {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		// rowid keeps the seeding order (SQLite would otherwise read the name index, sorted by
		// name), so Duties and Taxes, added last, stays the 26th group.
		cursor = db.query(GROUPS_TABLE, new String[] { "g_name" }, null, null,
				null, null, "rowid", null);
		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("g_name")));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Number of groups, or 0 when the table is empty.
	 */
	public int getGroupCount() {
		Cursor cursor = null;
		int groupCount = 0;
		cursor = db.query(GROUPS_TABLE, new String[] { "count(g_name)" }, null,
				null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				groupCount = cursor.getInt(cursor
						.getColumnIndex("count(g_name)"));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return groupCount;
	}

	/**
	 * The group name stored as the account's a_type, or null for an unknown account.
	 */
	public String getAccountType(String accountName) {
		Cursor cursor = null;
		String accountType = null;
		cursor = db.query(ACCOUNT_DETAILS_TABLE, new String[] { "a_type" },
				"aname = ?", new String[] { accountName }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				accountType = cursor.getString(cursor
						.getColumnIndex("a_type"));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return accountType;
	}

	/**
	 * Reads the debit or credit type from whichever balance row comes first; rows this class adds
	 * for other months copy the type from existing rows, so any month gives the same answer. Null
	 * when the account has no balance row.
	 */
	public String getAccountTypeFromAccountBal(String accountName) {
		Cursor cursor = null;
		String accountType = null;
		cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "type" },
				"aname = ?", new String[] { accountName }, null, null, null);
		if (cursor.moveToFirst()) {
			accountType = cursor.getString(cursor.getColumnIndex("type"));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return accountType;
	}

	/**
	 * The g_type of the group, or null when no group has that name.
	 */
	public String isAccountDebitOrCredit(String g_name) {
		Cursor cursor = null;
		String type = null;
		cursor = db.query(GROUPS_TABLE, new String[] { "g_type" },
				"g_name=?", new String[] { g_name }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				type = cursor.getString(cursor.getColumnIndex("g_type"));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return type;
	}

	/**
	 * Day 1 of the given date's month, as "yyyy-MM-dd".
	 */
	public String getFirstDateOfMonth(String date) {
		String day_month_year = "";
		String t[] = date.split("-");
		int d = 1;
		int m = Integer.valueOf(t[1]);
		int yr = Integer.valueOf(t[0]);
		day_month_year = returnDate(yr, m, d);
		return day_month_year;
	}

	/**
	 * Last day of the given date's month. Calendar months count from 0, hence m - 1, and
	 * getActualMaximum gives 28, 29, 30 or 31 as the month requires, e.g. 29 for February of a
	 * leap year.
	 */
	public String getLastDateOfMonth(String date) {
		Calendar calendar = Calendar.getInstance();
		String day_month_year = "";
		String t[] = date.split("-");
		int m = Integer.valueOf(t[1]);
		int yr = Integer.valueOf(t[0]);
		int day = Integer.valueOf(t[2]);
		calendar.set(yr, m - 1, day);
		int d = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day_month_year = returnDate(yr, m, d);
		return day_month_year;
	}

	/**
	 * Works out the period result in two stages. The trading stage sums closing balances, in cl's
	 * month, of accounts in groups posted "t_d" or "t_c". It adds opening stock (value before op's
	 * first day) to debits and closing stock (through cl's last day) to credits, carrying the
	 * difference forward. Groups posted "pl_d" or "pl_c" are then added the same way. Example:
	 * trading credits 500 against debits 300 give 200; further debits of 250 and credits of 20
	 * make a net loss of 30. The size is returned and the sign is kept in ProfitOrLoss.
	 */
	public float trading(String cl, String op) {
		// to do the trading account, we need to sum the balances of accounts
		// defined by a group
		float g_profit = 0, g_loss = 0, group_total = 0, account_bal = 0, debit_total = 0, credit_total = 0;
		String cl_month = getLastDateOfMonth(cl), op_month = getFirstDateOfMonth(op);
		Cursor g = db.query(GROUPS_TABLE, new String[] { "g_name", "g_type" },
				"g_post=? OR g_post=?", new String[] { "t_d", "t_c" }, null,
				null, null, null);
		String group_name, group_type, account_name;
		if (g.moveToFirst()) {
			do {
				group_total = 0;
				group_name = g.getString(g.getColumnIndex("g_name"));
				group_type = g.getString(g.getColumnIndex("g_type"));
				Cursor a = db.query(ACCOUNT_DETAILS_TABLE,
						new String[] { "aname" }, "a_type=?",
						new String[] { group_name }, null, null, null, null);
				if (a.moveToFirst()) {
					do {
						// calculation to sum all the accounts
						account_name = a.getString(a.getColumnIndex("aname"));
						// Only the balance at the end of cl's month is used, not movements inside
						// the op to cl range; op affects only the opening stock.
						Cursor a2 = db.query(ACCOUNT_BALANCE_TABLE,
								new String[] { "cl_bal" },
								"aname=? AND month=?", new String[] {
										account_name, getMonth(cl_month) },
										null, null, null, null);
						if (a2.moveToFirst()) {
							do {
								account_bal = a2.getFloat(a2
										.getColumnIndex("cl_bal"));
								group_total += account_bal;
							} while (a2.moveToNext());
						}
						a2.close();
					} while (a.moveToNext());
				}
				a.close();
				// we have the group total now...need to add it to credit_total
				// or debit_total
				if (group_type.equals("d"))
					debit_total += group_total;
				if (group_type.equals("c"))
					credit_total += group_total;

			} while (g.moveToNext());
		}
		g.close();

		float opening_stock = getInvValue(op_month, true); // opening stock is also a debit item
		debit_total += opening_stock;

		float closing_stock = getInvValue(cl_month, false); // closing stock is also a credit item
		credit_total += closing_stock;

		if (credit_total >= debit_total)
			g_profit += (credit_total - debit_total);
		else
			g_loss += (debit_total - credit_total);
		// Adding the g_profit(or g_loss) in the trading a/c so as to get the
		// sum for credit_total and debit_total
		credit_total = debit_total = 0;
		// Gross profit lands on the credit side and gross loss on the debit side; the totals were
		// just zeroed and at most one of the two is non-zero.
		credit_total += g_profit;
		debit_total += g_loss;

		// Now the credit_total and debit_total move to the Profit and Loss
		// group

		g = db.query(GROUPS_TABLE, new String[] { "g_name", "g_type" },
				"g_post=? OR g_post=?", new String[] { "pl_d", "pl_c" }, null,
				null, null, null);
		if (g.moveToFirst()) {
			do {
				group_total = 0;
				group_name = g.getString(g.getColumnIndex("g_name"));
				group_type = g.getString(g.getColumnIndex("g_type"));
				Cursor a = db.query(ACCOUNT_DETAILS_TABLE,
						new String[] { "aname" }, "a_type=?",
						new String[] { group_name }, null, null, null, null);
				if (a.moveToFirst()) {
					do {
						// calculation to sum all the accounts
						account_name = a.getString(a.getColumnIndex("aname"));
						Cursor a2 = db.query(ACCOUNT_BALANCE_TABLE,
								new String[] { "cl_bal" },
								"aname=? AND month=?", new String[] {
										account_name, getMonth(cl_month) },
										null, null, null, null);
						if (a2.moveToFirst()) {
							do {
								account_bal = a2.getFloat(a2
										.getColumnIndex("cl_bal"));
								group_total += account_bal;
							} while (a2.moveToNext());
						}
						a2.close();
					} while (a.moveToNext());
				}
				a.close();
				// we have the group total now...need to add it to credit_total
				// or debit_total
				if (group_type.equals("d"))
					debit_total += group_total;
				if (group_type.equals("c"))
					credit_total += group_total;
			} while (g.moveToNext());
		}
		g.close();
		float n_profit, n_loss;
		// Equal totals count as a profit of 0.
		if (credit_total >= debit_total) {
			n_profit = (credit_total - debit_total);
			// ProfitOrLoss = 1 indicates Profit
			// ProfitOrLoss = 0 indicates Loss
			DisplayBalanceSheet.ProfitOrLoss = 1;
			return n_profit;
		} else {
			n_loss = (debit_total - credit_total);
			DisplayBalanceSheet.ProfitOrLoss = 0;
			return n_loss;
		}
	}

	/**
	 * Here m is zero-based, as GregorianCalendar expects, unlike the string overload below, which
	 * subtracts 1. The output is the month name in the device locale, a two-digit day and a
	 * four-digit year.
	 */
	public String dateDisplay(int y, int m, int d) {
		DateFormat mDateFormat = new DateFormat();
		GregorianCalendar c = new GregorianCalendar(y, m, d);
		return mDateFormat.format("MMMM dd, yyyy", c).toString();
	}

	/**
	 * Parses "yyyy-MM-dd" and makes the month zero-based before formatting in the same long form.
	 */
	public String dateDisplay(String date) {
		String[] t = date.split("-");
		int m, yr, day;
		m = Integer.valueOf(t[1]);
		yr = Integer.valueOf(t[0]);
		day = Integer.valueOf(t[2]);
		DateFormat mDateFormat = new DateFormat();
		GregorianCalendar c = new GregorianCalendar(yr, m - 1, day);
		return mDateFormat.format("MMMM dd, yyyy", c).toString();
	}

	/**
	 * Turns "yyyy-MM-dd" into "dd-MM-yyyy".
	 */
	public String dateSqliteToNormal(String dateSqlite) {
		String[] t = dateSqlite.split("-");
		int m, yr, day;
		m = Integer.valueOf(t[1]);
		yr = Integer.valueOf(t[0]);
		day = Integer.valueOf(t[2]);
		DateFormat mDateFormat = new DateFormat();
		GregorianCalendar c = new GregorianCalendar(yr, m - 1, day);
		return mDateFormat.format("dd-MM-yyyy", c).toString();
	}

	/**
	 * Turns "dd-MM-yyyy" back into "yyyy-MM-dd". GregorianCalendar is lenient by default, so
	 * out-of-range parts roll over, e.g. day 32 of a month becomes the 1st of the next month.
	 */
	public String dateNormalToSqlite(String dateNormal) {
		String[] t = dateNormal.split("-");
		int m, yr, day;
		m = Integer.valueOf(t[1]);
		yr = Integer.valueOf(t[2]);
		day = Integer.valueOf(t[0]);
		DateFormat mDateFormat = new DateFormat();
		GregorianCalendar c = new GregorianCalendar(yr, m - 1, day);
		return mDateFormat.format("yyyy-MM-dd", c).toString();
	}

	public List<String> getInventoryItemsList() {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		// Distinct items that have ever been bought, sorted by name; an item defined only in
		// item_measure and never purchased is not listed.
		cursor = db.query(true, "purchases", new String[] { "item" },
				null, null, null, null, "item", null);

		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("item")));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Two lookups: the item to its unit name in item_measure, then that unit name to its symbol in
	 * units_measure. Returns null when the unit name has no row in units_measure.
	 */
	public String getSymbol(String item)
	{
		Cursor cursor = db.query("item_measure", new String[] {"units_name"}, "item = ?", new String [] {item}, null, null, null, null);
		String units_name = null;
		
		if(cursor.moveToFirst())
		{
			do
			{
				units_name = cursor.getString(cursor.getColumnIndex("units_name"));
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		cursor = db.query("units_measure", new String[] {"symbol"}, "units_name = ?", new String[]{units_name}, null, null, null, null);
		String symbol = null;
		
		if(cursor.moveToFirst())
		{
			do
			{
				symbol = cursor.getString(cursor.getColumnIndex("symbol"));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return symbol;
	}

	/**
	 * Unit names in alphabetical order.
	 */
	public List<String> getUnitsOfMeasure() {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		cursor = db.query("units_measure", new String[] { "units_name" },
				null, null, null, null, "units_name");

		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("units_name")));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Inventory value as the total cost of purchases minus the cost of goods sold already recorded
	 * on sales, both up to the given date. begn true excludes that date (stock at its start);
	 * false includes it (stock at its end). Example: purchases of 10 at 5.0 and 4 at 6.0 total 74;
	 * with sales costed at 30 the value is 44. sum() yields NULL when nothing matches, which
	 * getFloat reads as 0.
	 */
	public float getInvValue(String month, boolean begn)
	{
		Cursor s;
		
		float purchases = 0;
		
		if(begn)
			s = db.query("purchases", new String[]{"sum(units*cost_per_unit)"}, "date<?" , new String[]{month}, null, null, null);
		else
			s = db.query("purchases", new String[]{"sum(units*cost_per_unit)"}, "date<=?" , new String[]{month}, null, null, null);
		if(s.moveToFirst())
		{
			do
			{
				purchases = s.getFloat(s.getColumnIndex("sum(units*cost_per_unit)"));
			}while(s.moveToNext());
		}
		s.close();
		
		if(begn)
			s = db.query("sales", new String[]{"sum(cogs)"}, "date<?" , new String[]{month}, null, null, null);	
		else
			s = db.query("sales", new String[]{"sum(cogs)"}, "date<=?" , new String[]{month}, null, null, null);
				
		float cogs = 0;
		
		if(s.moveToFirst())
		{
			do
			{
				cogs = s.getFloat(s.getColumnIndex("sum(cogs)"));
			}while(s.moveToNext());
		}
		s.close();
		return (purchases-cogs);
	}

	/**
	 * Same as getInvValue, limited to one item.
	 */
	public float getItemInvValue(String item, String month, boolean begn)
	{
		Cursor s;
		
		float purchases = 0;
		
		if(begn)
			s = db.query("purchases", new String[]{"sum(units*cost_per_unit)"}, "date<? AND item=?" , new String[]{month, item}, null, null, null);
		else
			s = db.query("purchases", new String[]{"sum(units*cost_per_unit)"}, "date<=? AND item=?" , new String[]{month, item}, null, null, null);
		if(s.moveToFirst())
		{
			do
			{
				purchases = s.getFloat(s.getColumnIndex("sum(units*cost_per_unit)"));
			}while(s.moveToNext());
		}
		s.close();
		
		if(begn)
			s = db.query("sales", new String[]{"sum(cogs)"}, "date<? AND item=?" , new String[]{month, item}, null, null, null);	
		else
			s = db.query("sales", new String[]{"sum(cogs)"}, "date<=? AND item=?" , new String[]{month, item}, null, null, null);
				
		float cogs = 0;
		
		if(s.moveToFirst())
		{
			do
			{
				cogs = s.getFloat(s.getColumnIndex("sum(cogs)"));
			}while(s.moveToNext());
		}
		s.close();
		return (purchases-cogs);
	}
	
	/**
	 * Units bought minus units sold for one item up to the given date, with the same rule for
	 * begn.
	 */
	public float getItemUnitsLeft(String item, String month, boolean begn)
	{
		Cursor s;
		
		float purchase_units = 0;
		
		if(begn)
			s = db.query("purchases", new String[]{"sum(units)"}, "date<? AND item=?" , new String[]{month, item}, null, null, null);
		else
			s = db.query("purchases", new String[]{"sum(units)"}, "date<=? AND item=?" , new String[]{month, item}, null, null, null);
		if(s.moveToFirst())
		{
			do
			{
				purchase_units = s.getFloat(s.getColumnIndex("sum(units)"));
			}while(s.moveToNext());
		}
		s.close();
		
		if(begn)
			s = db.query("sales", new String[]{"sum(units)"}, "date<? AND item=?" , new String[]{month, item}, null, null, null);	
		else
			s = db.query("sales", new String[]{"sum(units)"}, "date<=? AND item=?" , new String[]{month, item}, null, null, null);
				
		float sale_units = 0;
		
		if(s.moveToFirst())
		{
			do
			{
				sale_units = s.getFloat(s.getColumnIndex("sum(units)"));
			}while(s.moveToNext());
		}
		s.close();
		return (purchase_units-sale_units);
	}

	/**
	 * The password column is the primary key, so inserting a value that is already stored fails
	 * and returns -1.
	 */
	public long insert_password(String password) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		return db.insert(PASSWORD_TABLE, null, values);
	}

	/**
	 * Replaces the password only where the stored value equals old_password; returns the number of
	 * rows changed, which is 0 when old_password does not match.
	 */
	public long change_password(String old_password, String new_password) {
		ContentValues values = new ContentValues();
		values.put("password", new_password);
		return db.update(PASSWORD_TABLE, values, "password=?",
				new String[] { old_password });
	}

	/**
	 * Reads the distinct stored passwords; when there are several, the last one read is returned,
	 * and null when the table is empty.
	 */
	public String get_password() {
		String password = null;
		Cursor cursor = db.query(true, PASSWORD_TABLE, new String[] { "password" },
				null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				password = cursor.getString(cursor.getColumnIndex("password"));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return password;
	}

	/**
	 * True when at least one password row exists.
	 */
	public boolean password_table_NonEmpty() {
		boolean status;
		Cursor cursor = db.query(PASSWORD_TABLE, null, null, null, null, null,
				null, null);
		if (cursor.moveToFirst())
			status = true;
		else
			status = false;
		cursor.close();
		return status;
	}
	
	/**
	 * g_name is the primary key, so a duplicate group name is not inserted and -1 is returned. The
	 * g_post values "t_d", "t_c", "pl_d" and "pl_c" are the ones trading reads.
	 */
	public long insert_groups(String g_name, String g_type, String g_post) {
		ContentValues values = new ContentValues();
		values.put("g_name", g_name);
		values.put("g_type", g_type);
		values.put("g_post", g_post);
		return db.insert(GROUPS_TABLE, null, values);
	}

	/**
	 * True when any group row exists.
	 */
	public boolean groups_table_is_filled() {
		boolean count = false;
		Cursor cursor = null;
		cursor = db.query(true, GROUPS_TABLE, null, null, null, null, null, null,
				null);
		if (cursor != null && cursor.moveToFirst())
			count = true;
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return count;
	}
	
	/**
	 * scheme_name is the primary key; a second scheme with the same name is not stored and -1 is
	 * returned.
	 */
	public long insertIntoTaxTable(String taxSchemeName, String inputCredit, String taxCategory, float percentage) {
		ContentValues values = new ContentValues();
		values.put("scheme_name", taxSchemeName);
		values.put("input_credit", inputCredit);
		values.put("tax_category", taxCategory);
		values.put("percentage", percentage);
		return db.insert(TAX_TABLE, null, values);
	}

	/**
	 * Each entry reads "name - percentage%" with the float printed by Java, e.g. 5 becomes "5.0%";
	 * getTaxDetails builds the same text for one scheme.
	 */
	public List<String> getTaxAccountDetail() {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		cursor = db.query(TAX_TABLE, new String[] { "scheme_name", "percentage"}, null,
				null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				String taxSchemeName = cursor.getString(cursor.getColumnIndex("scheme_name"));
				float percentage = cursor.getFloat(cursor.getColumnIndex("percentage"));
				list.add(taxSchemeName+" - "+percentage+"%");
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	/**
	 * voucher_id is the primary key, so a voucher carries at most one tax entry; a second insert
	 * for it fails.
	 */
	public void insertIntoVoucherTaxTable(int v_id, String taxSchemeName, String incEx, float amtTax)
	{
		ContentValues values = new ContentValues();
		values.put("voucher_id", v_id);
		values.put("scheme_name", taxSchemeName);
		values.put("inc_ex", incEx);
		values.put("amount", amtTax);
		db.insert(VOUCHER_TAX_TABLE, null, values);
	}
	
	/**
	 * Posts a tax amount to the tax account in the given month and every later month up to the
	 * current one. It is subtracted when the flag is true and added otherwise: on the month's
	 * closing balance and on both balances of each later month. The tax account's own debit or
	 * credit type plays no part. If the account has no row in that month, the read gives 0 and the
	 * update matches nothing.
	 */
	public void accountPostTax(String taxSchemeName, float amtTax, String month, boolean voucherTypePurchaseSalesReturn) {
		Cursor cursor;
		float cl_bal = 0;
		cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "type",
				"cl_bal", "op_bal" }, "aname = ? AND month=?", new String[] {
				taxSchemeName, month }, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				cl_bal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		ContentValues values = new ContentValues();
		
		if(voucherTypePurchaseSalesReturn)
		{
			cl_bal -= amtTax;
		}
		else
		{
			cl_bal += amtTax;
		}
		
		values.put("cl_bal", cl_bal);
		db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?",
				new String[] { taxSchemeName, month });
		String temp_month = month;
		while (!temp_month.equals(current_month())) {
			String update_op_bal, update_cl_bal;
			temp_month = add_one_month(temp_month);
			if(voucherTypePurchaseSalesReturn)
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
					+ " SET op_bal = op_bal - " + amtTax + " WHERE aname = "
					+ DatabaseUtils.sqlEscapeString(taxSchemeName) + " AND month = " + "'" + temp_month + "'"
					+ ";";
			}
			else
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
					+ " SET op_bal = op_bal + " + amtTax + " WHERE aname = "
					+ DatabaseUtils.sqlEscapeString(taxSchemeName) + " AND month = " + "'" + temp_month + "'"
					+ ";";
			}
			
			db.execSQL(update_op_bal);
			if(voucherTypePurchaseSalesReturn)
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
					+ " SET cl_bal = cl_bal - " + amtTax + " WHERE aname = "
					+ DatabaseUtils.sqlEscapeString(taxSchemeName) + " AND month = " + "'" + temp_month + "'"
					+ ";";
			}
			else
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
					+ " SET cl_bal = cl_bal + " + amtTax + " WHERE aname = "
					+ DatabaseUtils.sqlEscapeString(taxSchemeName) + " AND month = " + "'" + temp_month + "'"
					+ ";";
			}
			db.execSQL(update_cl_bal);
		}
	}
	
	/**
	 * Removes a voucher's tax entry and reverses its effects. It reads the entry's scheme and
	 * amount and the voucher's accounts and date. If an entry exists, increaseTaxAmount adds the
	 * tax to the account that reduceTaxAmount would pick. When a row is actually deleted, the tax
	 * account is moved opposite to accountPostTax: added for either kind of return, subtracted
	 * otherwise, in that month and every later one. The voucher must still be in vouchers, so this
	 * runs before delete_voucher removes it.
	 */
	public void deleteFromVoucherTaxTable(String voucher_no, boolean voucherTypePurchaseReturn, boolean voucherTypeSalesReturn) {
    	Cursor cursor;
    	String taxSchemeName = null;
    	float amtTax = 0;
    	boolean taxVoucher = false;
    	Cursor cursor2 = db.query(VOUCHER_TAX_TABLE, new String[]{"scheme_name", "amount"}, "voucher_id = ?", new String[]{ voucher_no }, null, null, null, null);
    	if(cursor2.moveToFirst())
    	{
    		do
    		{
    			taxVoucher = true;
    			taxSchemeName = cursor2.getString(cursor2.getColumnIndex("scheme_name"));
    			amtTax = cursor2.getFloat(cursor2.getColumnIndex("amount"));
    		}while(cursor2.moveToNext());
    	}
    	cursor2.close();
    	String date=null,debit=null,credit=null;
    	Cursor cursor3 = db.query(VOUCHERS_TABLE, new String[] {"debit","credit", "date"}, "v_id=?", new String[] {voucher_no}, null, null, null, null);
    	if(cursor3.moveToFirst())
    	{
    		do
    		{
    			date = cursor3.getString(cursor3.getColumnIndex("date"));
    			debit = cursor3.getString(cursor3.getColumnIndex("debit"));
    			credit = cursor3.getString(cursor3.getColumnIndex("credit"));
    		}while(cursor3.moveToNext());
    	}
    	cursor3.close();
    	
    	String month = getMonth(date);
    	if(taxVoucher)
    		increaseTaxAmount(taxSchemeName, debit, credit, amtTax, month, voucherTypePurchaseReturn, voucherTypeSalesReturn);
    	// The balance block runs only when an entry was deleted, which is also the case in which
    	// taxSchemeName was read above.
    	if(db.delete(VOUCHER_TAX_TABLE, "voucher_id=?", new String[]{voucher_no})>0)
    	{
    		float cl_bal = 0;
    		cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal", "op_bal" }, "aname = ? AND month=?", new String[] { taxSchemeName, month }, null, null, null, null);

    		if (cursor.moveToFirst()) 
    		{
    			do 
    			{
    				cl_bal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
    			} while (cursor.moveToNext());
    		}
    		cursor.close();
    		ContentValues values = new ContentValues();
    		if(voucherTypePurchaseReturn || voucherTypeSalesReturn)
    		{
    			cl_bal += amtTax;
    		}
    		else
    		{
    			cl_bal -= amtTax;
    		}
	
    		values.put("cl_bal", cl_bal);
    		db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { taxSchemeName, month });
    		String temp_month = month;
    		while (!temp_month.equals(current_month())) 
    		{
    			String update_op_bal, update_cl_bal;
    			temp_month = add_one_month(temp_month);
    			if(voucherTypePurchaseReturn || voucherTypeSalesReturn)
    			{
    				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
    				+ " SET op_bal = op_bal + " + amtTax + " WHERE aname = "
    				+ DatabaseUtils.sqlEscapeString(taxSchemeName) + " AND month = " + "'" + temp_month + "'"
    				+ ";";
    			}
    			else
    			{
    				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
    				+ " SET op_bal = op_bal - " + amtTax + " WHERE aname = "
    				+ DatabaseUtils.sqlEscapeString(taxSchemeName) + " AND month = " + "'" + temp_month + "'"
    				+ ";";
    			}
    			db.execSQL(update_op_bal);
    			if(voucherTypePurchaseReturn || voucherTypeSalesReturn)
    			{
    				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
    						+ " SET cl_bal = cl_bal + " + amtTax + " WHERE aname = "
    						+ DatabaseUtils.sqlEscapeString(taxSchemeName) + " AND month = " + "'" + temp_month + "'"
    						+ ";";
    			}
    			else
    			{
    				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE
    						+ " SET cl_bal = cl_bal - " + amtTax + " WHERE aname = "
    						+ DatabaseUtils.sqlEscapeString(taxSchemeName) + " AND month = " + "'" + temp_month + "'"
    						+ ";";
    			}
    			db.execSQL(update_cl_bal);
    		}
    	}
    }

	/**
	 * Builds "name - percentage%" for one scheme; the scheme must exist, because the builder stays
	 * null otherwise.
	 */
	public String getTaxDetails(String schemeName)
	{
		StringBuilder taxDetail = null;
		Cursor cursor = db.query(TAX_TABLE, new String[] {"scheme_name", "percentage"}, "scheme_name=?", new String[] {schemeName}, null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				String taxSchemeName = cursor.getString(cursor.getColumnIndex("scheme_name"));
				float percentage = cursor.getFloat(cursor.getColumnIndex("percentage"));
				taxDetail = new StringBuilder().append(taxSchemeName).append(" - ").append(percentage).append("%");
			}while(cursor.moveToNext());
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		return taxDetail.toString();
	}
	
	/**
	 * Takes a voucher's tax amount off one of its two accounts: the given month's closing balance
	 * and both balances of every later month. The account depends on the tax account's type and
	 * the return flags. A purchase return with a "d" tax account hits the credit account, and a
	 * sales return with a "c" tax account hits the debit account. Otherwise a "d" tax account hits
	 * the debit account and a "c" one the credit account. The read and the updates test these
	 * cases in different orders but pick the same account for every combination of flags.
	 */
	public void reduceTaxAmount(String taxSchemeName, String debit, String credit, float amtTax, String month, boolean voucherTypePurchaseReturn, boolean voucherTypeSalesReturn) {
		String drOrCr = getAccountTypeFromAccountBal(taxSchemeName);
		Cursor cursor;
		float cl_bal = 0;
		
		if(voucherTypePurchaseReturn && drOrCr.equals("d"))
		{
			cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" }, "aname = ? AND month=?", new String[] { credit, month }, null, null, null, null);
		}
		else if(voucherTypeSalesReturn && drOrCr.equals("c"))
		{
			cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" }, "aname = ? AND month=?", new String[] { debit, month }, null, null, null, null);
		}
		else if(drOrCr.equals("d"))
		{
			cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" }, "aname = ? AND month=?", new String[] { debit, month }, null, null, null, null);
		}
		else
		{
			cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" }, "aname = ? AND month=?", new String[] { credit, month }, null, null, null, null);
		}
		if (cursor.moveToFirst()) {
			do {
				cl_bal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		ContentValues values = new ContentValues();
	
		// Example: a closing balance of 500 and tax of 18 leave 482 in this month, and each later
		// month's opening and closing balances fall by 18.
		values.put("cl_bal", cl_bal - amtTax);
		if(voucherTypeSalesReturn && drOrCr.equals("c"))
		{
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { debit, month });
		}
		else if(voucherTypePurchaseReturn && drOrCr.equals("d"))
		{
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { credit, month });
		}
		else if(drOrCr.equals("d"))
		{
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { debit, month });
		}
		else
		{
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { credit, month });
		}
		String temp_month = month;
		while (!temp_month.equals(current_month())) {
			String update_op_bal, update_cl_bal;
			temp_month = add_one_month(temp_month);
			
			if(voucherTypeSalesReturn && drOrCr.equals("c"))
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET op_bal = op_bal - " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else if(voucherTypePurchaseReturn && drOrCr.equals("d"))
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET op_bal = op_bal - " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else if(drOrCr.equals("d"))
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET op_bal = op_bal - " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET op_bal = op_bal - " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			db.execSQL(update_op_bal);
			if(voucherTypeSalesReturn && drOrCr.equals("c"))
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET cl_bal = cl_bal - " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else if(voucherTypePurchaseReturn && drOrCr.equals("d"))
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET cl_bal = cl_bal - " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else if(drOrCr.equals("d"))
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET cl_bal = cl_bal - " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET cl_bal = cl_bal - " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			db.execSQL(update_cl_bal);
		}
	}
	
	/**
	 * Mirror of reduceTaxAmount with the same choice of account, adding the tax instead of
	 * subtracting it; deleteFromVoucherTaxTable calls it when a voucher's tax entry is removed.
	 */
	public void increaseTaxAmount(String taxSchemeName, String debit, String credit, float amtTax, String month, boolean voucherTypePurchaseReturn, boolean voucherTypeSalesReturn) {
		String drOrCr = getAccountTypeFromAccountBal(taxSchemeName);
		Cursor cursor;
		float cl_bal = 0;
		if(voucherTypePurchaseReturn && drOrCr.equals("d"))
		{
			cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" }, "aname = ? AND month=?", new String[] { credit, month }, null, null, null, null);
		}
		else if(voucherTypeSalesReturn && drOrCr.equals("c"))
		{
			cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" }, "aname = ? AND month=?", new String[] { debit, month }, null, null, null, null);
		}
		else if(drOrCr.equals("d"))
		{
			cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" }, "aname = ? AND month=?", new String[] { debit, month }, null, null, null, null);
		}
		else
		{
			cursor = db.query(ACCOUNT_BALANCE_TABLE, new String[] { "cl_bal" }, "aname = ? AND month=?", new String[] { credit, month }, null, null, null, null);
		}
		if (cursor.moveToFirst()) {
			do {
				cl_bal = cursor.getFloat(cursor.getColumnIndex("cl_bal"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("cl_bal", cl_bal + amtTax);
		if(voucherTypeSalesReturn && drOrCr.equals("c"))
		{
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { debit, month });
		}
		else if(voucherTypePurchaseReturn && drOrCr.equals("d"))
		{
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { credit, month });
		}
		else if(drOrCr.equals("d"))
		{
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { debit, month });
		}
		else
		{
			db.update(ACCOUNT_BALANCE_TABLE, values, "aname = ? AND month=?", new String[] { credit, month });
		}
		String temp_month = month;
		while (!temp_month.equals(current_month())) {
			String update_op_bal, update_cl_bal;
			temp_month = add_one_month(temp_month);
			if(voucherTypeSalesReturn && drOrCr.equals("c"))
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET op_bal = op_bal + " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else if(voucherTypePurchaseReturn && drOrCr.equals("d"))
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET op_bal = op_bal + " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else if(drOrCr.equals("d"))
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET op_bal = op_bal + " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else
			{
				update_op_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET op_bal = op_bal + " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			db.execSQL(update_op_bal);
			if(voucherTypeSalesReturn && drOrCr.equals("c"))
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET cl_bal = cl_bal + " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else if(voucherTypePurchaseReturn && drOrCr.equals("d"))
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET cl_bal = cl_bal + " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else if(drOrCr.equals("d"))
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET cl_bal = cl_bal + " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(debit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			else
			{
				update_cl_bal = "UPDATE " + ACCOUNT_BALANCE_TABLE + " SET cl_bal = cl_bal + " + amtTax + " WHERE aname = " + DatabaseUtils.sqlEscapeString(credit) + " AND month = " + "'" + temp_month + "'"+ ";";
			}
			db.execSQL(update_cl_bal);
		}
	}
	
	/**
	 * Creates the schema on first open and adds tables on upgrade; as a static nested class it
	 * holds no reference to a DataHelper instance.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The composite key allows one balance row per account per month, which every update
			// keyed by aname and month depends on to touch a single row.
			db.execSQL("CREATE TABLE account_bal(aname TEXT, type TEXT, op_bal REAL, cl_bal REAL, month TEXT, PRIMARY KEY (aname, month))");
			db.execSQL("CREATE TABLE vouchers(v_id INTEGER PRIMARY KEY AUTOINCREMENT, debit TEXT, credit TEXT, amount REAL, date TEXT, narration TEXT, v_type TEXT)");
			db.execSQL("CREATE TABLE account_detail(aname TEXT PRIMARY KEY, address TEXT, phone TEXT, a_type TEXT, date_created TEXT)");
			db.execSQL("CREATE TABLE groups(g_name TEXT PRIMARY KEY, g_type TEXT, g_post TEXT)");
			db.execSQL("CREATE TABLE company(c_name TEXT PRIMARY KEY, fin_yr TEXT)");
			// units_left is lowered by computeCOGS and raised again when sales are unwound; units
			// times cost_per_unit gives the inventory value.
			db.execSQL("CREATE TABLE purchases (p_v_id INTEGER PRIMARY KEY AUTOINCREMENT, v_id INTEGER, date TEXT, item TEXT, cost_per_unit REAL, units REAL, units_left REAL)");
			db.execSQL("CREATE TABLE sales (s_v_id INTEGER PRIMARY KEY AUTOINCREMENT, v_id INTEGER, date TEXT, item TEXT, sp_per_unit REAL, units REAL, cogs REAL)");
			// One allocation row per purchase and sale-line pair, holding the units that line took
			// from that purchase.
			db.execSQL("CREATE TABLE allocation (p_v_id INTEGER, s_v_id INTEGER, units REAL, PRIMARY KEY (p_v_id, s_v_id))");
			db.execSQL("CREATE TABLE temp_sales_inventory (v_id INTEGER, item TEXT, units REAL, sp_per_unit REAL)");
			db.execSQL("CREATE TABLE temp_sales_voucher (v_id INTEGER, debit TEXT, credit TEXT, amount REAL, date TEXT, narration TEXT, v_type TEXT)");
			db.execSQL("CREATE TABLE item_measure (item TEXT PRIMARY KEY, units_name TEXT)");
			db.execSQL("CREATE TABLE units_measure (units_name TEXT PRIMARY KEY, symbol TEXT)");
			// Mirrors purchases without cost_per_unit and without AUTOINCREMENT, so copied rows
			// keep the same p_v_id.
			db.execSQL("CREATE TABLE temp_purchases (p_v_id INTEGER PRIMARY KEY, v_id INTEGER, date TEXT, item TEXT, units REAL, units_left REAL)");
			db.execSQL("CREATE TABLE password(password TEXT NOT NULL PRIMARY KEY)");
			db.execSQL("CREATE TABLE tax(scheme_name TEXT PRIMARY KEY, input_credit TEXT, tax_category TEXT, percentage REAL)");
			db.execSQL("CREATE TABLE voucher_tax(voucher_id INTEGER PRIMARY KEY, scheme_name TEXT, inc_ex TEXT, amount REAL)");
			
		}

		/**
		 * Creates each inventory, password and tax table that does not exist yet and leaves
		 * existing tables untouched; account_bal, vouchers, account_detail, groups and company are
		 * not checked. Nothing depends on oldVersion, so every upgrade runs the same checks.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			if(if_table_exist(db,"purchases") == false)
			{
				db.execSQL("CREATE TABLE purchases (p_v_id INTEGER PRIMARY KEY AUTOINCREMENT, v_id INTEGER, date TEXT, item TEXT, cost_per_unit REAL, units REAL, units_left REAL)");
			}
			if(if_table_exist(db,"sales") == false)
			{
				db.execSQL("CREATE TABLE sales (s_v_id INTEGER PRIMARY KEY AUTOINCREMENT, v_id INTEGER, date TEXT, item TEXT, sp_per_unit REAL, units REAL, cogs REAL)");
			}
			if(if_table_exist(db,"allocation") == false)
			{
				db.execSQL("CREATE TABLE allocation (p_v_id INTEGER, s_v_id INTEGER, units REAL, PRIMARY KEY (p_v_id, s_v_id))");
			}
			if(if_table_exist(db,"temp_sales_inventory") == false)
			{
				db.execSQL("CREATE TABLE temp_sales_inventory (v_id INTEGER, item TEXT, units REAL, sp_per_unit REAL)");
			}
			if(if_table_exist(db,"temp_sales_voucher") == false)
			{
				db.execSQL("CREATE TABLE temp_sales_voucher (v_id INTEGER, debit TEXT, credit TEXT, amount REAL, date TEXT, narration TEXT, v_type TEXT)");
			}
			if(if_table_exist(db,"item_measure") == false)
			{
				db.execSQL("CREATE TABLE item_measure (item TEXT PRIMARY KEY, units_name TEXT)");
			}
			if(if_table_exist(db,"units_measure") == false)
			{
				db.execSQL("CREATE TABLE units_measure (units_name TEXT PRIMARY KEY, symbol TEXT)");
			}
			if(if_table_exist(db,"temp_purchases") == false)
			{
				db.execSQL("CREATE TABLE temp_purchases (p_v_id INTEGER PRIMARY KEY, v_id INTEGER, date TEXT, item TEXT, units REAL, units_left REAL)");
			}
			if(if_table_exist(db,"password") == false)
			{
				db.execSQL("CREATE TABLE password(password TEXT NOT NULL PRIMARY KEY)");
			}
			if(if_table_exist(db,"tax") == false)
			{
				db.execSQL("CREATE TABLE tax(scheme_name TEXT PRIMARY KEY, input_credit TEXT, tax_category TEXT, percentage REAL)");
			}
			if(if_table_exist(db,"voucher_tax") == false)
			{
				db.execSQL("CREATE TABLE voucher_tax(voucher_id INTEGER PRIMARY KEY, scheme_name TEXT, inc_ex TEXT, amount REAL)");
			}
		}

		public boolean if_table_exist(SQLiteDatabase db, String table)
		{
			boolean status;
			// sqlite_master lists every table by name; the name is bound as a parameter rather
			// than concatenated.
			Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{table});
			if (cursor != null && cursor.moveToFirst())
				status = true;
			else
				status = false; 
			cursor.close();
			return status;
		}
	}
}
