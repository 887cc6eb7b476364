/*
 * Runs the screen for entering one accounting voucher: the user picks a type, date, debit and
 * credit accounts, amount, narration, optional tax and, for purchase and sales style types, a
 * table of inventory item rows. The submit listener checks the voucher count limit and runs
 * checkAllFields and checkTaxFields, then starts Processing. Processing checks stock with
 * sufficientStockAvailable and salesCanBeAdded, then writes the voucher, account postings,
 * inventory lots or sales with cost of goods, and tax records through DataHelper. User messages
 * are queued in toast_list off the UI thread and shown in onPostExecute, after which the activity
 * restarts itself to give a blank form. Item rows in the table always start at child index 2,
 * because index 0 holds the add-item row and index 1 holds the header.
 */
package com.calverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class EnterVoucher extends Activity {

	// Spinner which stores voucher type of voucher entry
	private Spinner voucher_type;

	// Amount and narration of the voucher, debit and credit accounts
	private EditText amount, narration;
	/**
	 * These are filled from the account list, but debit and credit are set only when a suggestion
	 * is picked, so text typed without picking leaves them null and checkAllFields rejects the
	 * voucher.
	 */
	AutoCompleteTextView credit_account, debit_account;

	// Store debit and credit account and balance
	private String debit = null, credit = null;
	private TextView DrBalance, CrBalance;

	/**
	 * Set to 1 by addSales once it has removed later-dated sales vouchers; inventorySalesAdd reads
	 * it afterwards. Several methods declare a local flag that shadows this field.
	 */
	int flag = 0;

	// Text View which stores the actual date chosen by user and the formated
	// date
	private TextView DateDisplay, DateDisplayActual;

	private DataHelper dh;

	// store month according to the chosen date
	private String month = null;

	/**
	 * Messages collected during validation and in the background task; onPostExecute shows and
	 * removes them in insertion order.
	 */
	List<String> toast_list = new ArrayList<String>();

	/**
	 * Currently chosen date parts; mMonth is zero-based as Calendar and DatePicker use it, and 1
	 * is added wherever DataHelper needs a calendar month.
	 */
	private int mYear, mMonth, mDay;
	// Buttons to enter details of voucher
	private Button SubmitButton, NewVoucherButton, mPickDate, TodayDate;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int ALERT_DIALOG_UPGRADE = 1;

	protected static final int DEBIT = 1;
	protected static final int CREDIT = 2;

	// Maximum number of vouchers which can be created
	protected static final int MAX_NO_VOUCHERS = 100;

	// Listener called to check if all input fields are corect, try to input the
	// voucher into the database and output the appropriate message accordingly
	private View.OnClickListener submit = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Once DataHelper reports MAX_NO_VOUCHERS vouchers (100), no further voucher is
			// accepted and the upgrade dialog is shown instead.
			if (dh.NoOfVouchers() < MAX_NO_VOUCHERS)// Max no of vouchers
													// reached?
			{
				// The non-short-circuit & makes both validators run even when the first fails, so
				// the user sees the messages from both at once.
				if (checkAllFields() & checkTaxFields()) {
					new Processing().execute();
				}
			} else {
				// If max no of vouchers reached show dialog to upgrade
				Toast.makeText(EnterVoucher.this,
						getString(R.string.max_vouchers_reached),
						Toast.LENGTH_LONG).show();
				showDialog(ALERT_DIALOG_UPGRADE);
			}
		}
	};

	// the callback received when the user selects a date from the
	// DatePickerDialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date and refreshes both date labels and month; months arrive
		// zero-based, so March comes in as 2.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * NEW VOUCHER button clearing all input fields
	 */
	private View.OnClickListener newvoucher = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearAllFields();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated by hand so the inventory TableLayout can be fetched from it
		// before it becomes the content view.
		View v = getLayoutInflater().inflate(R.layout.enter_voucher,
				null);

		// initialise row fields id
		tl = (TableLayout) v.findViewById(R.id.tab);
		tl.setOrientation(TableLayout.VERTICAL);

		setContentView(v);

		sv = (ScrollView) findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView) findViewById(R.id.hScroll);

		// One DataHelper is opened per activity and closed in onDestroy; every database read and
		// write here goes through it or its db handle.
		dh = new DataHelper(EnterVoucher.this);

		SubmitButton = (Button) findViewById(R.id.submit);
		SubmitButton.setOnClickListener(submit);

		amount = (EditText) findViewById(R.id.amt);
		DateDisplay = (TextView) findViewById(R.id.selected_date);

		narration = (EditText) findViewById(R.id.narration);

		mPickDate = (Button) findViewById(R.id.v_date);

		DrBalance = (TextView) findViewById(R.id.debit_bal);

		CrBalance = (TextView) findViewById(R.id.credit_bal);

		DateDisplayActual = (TextView) findViewById(R.id.selected_date_actual);

		TodayDate = (Button) findViewById(R.id.v_date_today);

		// Set today's date
		TodayDate.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get today's date
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				updateDisplay();
			}
		});

		mPickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		// Initializing the debit and credit accounts
		debit = null;
		// Starting with null accounts and an empty date means nothing counts as selected until the
		// user acts, which checkAllFields relies on.
		credit = null;
		DateDisplay.setText(null);
		amount.setText(null);

		// Getting account list
		List<String> ac_list = dh.getAccountList();

		// Debit account of the entry
		debit_account = (AutoCompleteTextView) findViewById(R.id.autocomplete_debit);

		// Credit account of the entry
		credit_account = (AutoCompleteTextView) findViewById(R.id.autocomplete_credit);

		// Creating the array adapter for the account list
		ArrayAdapter<String> adapter;

		// Both boxes share this adapter over all accounts until the voucher type listener swaps in
		// type-specific lists.
		adapter = new ArrayAdapter<String>(this, R.layout.list_item, ac_list);

		debit_account.setAdapter(adapter);
		credit_account.setAdapter(adapter);

		// Listener to fetch and update "debit" and "credit" for the selected
		// accounts
		debit_account
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The picked text is trimmed and kept as the debit account name used for
						// validation, posting and the balance label below.
						debit = debit_account.getText().toString().trim();
						Toast.makeText(getApplicationContext(),
								getString(R.string.debit) + " "
										+ getString(R.string.account_selected)
										+ " " + debit, Toast.LENGTH_SHORT)
								.show();
						// Shows the account's current balance with its type as DataHelper formats
						// it.
						DrBalance.setText(show_balance(debit));
					}
				});

		credit_account
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						credit = credit_account.getText().toString().trim();
						Toast.makeText(getApplicationContext(),
								getString(R.string.credit) + " "
										+ getString(R.string.account_selected)
										+ " " + credit, Toast.LENGTH_SHORT)
								.show();
						CrBalance.setText(show_balance(credit));
					}
				});

		NewVoucherButton = (Button) findViewById(R.id.new_voucher);

		/*
		 * This listener actually calls the newvoucher function to clear all
		 * input fields and allow user to input new voucher
		 */
		NewVoucherButton.setOnClickListener(newvoucher);

		checkTax = (CheckBox) findViewById(R.id.check_tax);

		// Shows or hides the tax fields
		checkTax.setOnClickListener(tax);

		tvSelectTaxAccount = (TextView) findViewById(R.id.tv_select_tax_account);

		spinnerTaxAcc = (Spinner) findViewById(R.id.spinner_tax_acc);
		spinnerTaxAcc.setOnItemSelectedListener(selectSpinnerTaxAcc);

		tvTaxAmt = (TextView) findViewById(R.id.tv_tax_amt);

		editTaxAmt = (EditText) findViewById(R.id.edit_tax_amt);

		tvAmt = (TextView) findViewById(R.id.tv_amt);

		tvAmtAfterTax = (TextView) findViewById(R.id.tv_amt_after_tax);

		amtAfterTax = (TextView) findViewById(R.id.amt_after_tax);

		// Tax inputs start hidden; the tax checkbox listener shows or hides all six together.
		tvSelectTaxAccount.setVisibility(View.GONE);
		spinnerTaxAcc.setVisibility(View.GONE);
		tvTaxAmt.setVisibility(View.GONE);
		editTaxAmt.setVisibility(View.GONE);
		tvAmtAfterTax.setVisibility(View.GONE);
		amtAfterTax.setVisibility(View.GONE);

		listTaxAcc = dh.getTaxAccountDetail();

		// A placeholder is put at index 0, so the spinner starts on it and a list of size 1 means
		// no tax account exists, which checkTaxFields tests.
		listTaxAcc.add(0, getString(R.string.select_tax_account));

		ArrayAdapter<String> adapterTaxAcc = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listTaxAcc);

		adapterTaxAcc
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTaxAcc.setAdapter(adapterTaxAcc);

		// Adding the types of voucher
		String[] v_type = { getString(R.string.v_type_journal),
				getString(R.string.v_type_payment),
				getString(R.string.v_type_receipt),
				getString(R.string.v_type_purchase),
				getString(R.string.v_type_sales),
				getString(R.string.v_type_contra),
				getString(R.string.v_type_pr), getString(R.string.v_type_sr) };

		// The spinner's entries are the localized labels, and updateDebitCreditAdapter and
		// Processing tell types apart by comparing against the same string resources.
		voucher_type = (Spinner) findViewById(R.id.vtype);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, v_type);

		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		voucher_type.setAdapter(adapter1);

		// A Spinner also reports its first selection once laid out, so this listener sets up the
		// account lists for the initial type too.
		voucher_type.setOnItemSelectedListener(v_type_select);

		// Getting the date
		final Calendar c = Calendar.getInstance();
		// The date fields start at today, but DateDisplay stays empty, so the user must still pick
		// a date or press the today button before submitting.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Inventory Management
		TableRow tbrow = new TableRow(this);

		// This row becomes child 0 of the table; its button appends a new item row below the
		// header.
		Button add_item = new Button(this);
		add_item.setText("    " + getString(R.string.add_item) + "    ");
		tbrow.addView(add_item);

		// Add a new item
		add_item.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_new_item();
			}
		});

		// The running total sits in column 4 of the add-item row so it lines up under the value
		// column of the item rows.
		total_value = new TextView(this);

		tbrow.addView(new TextView(this), 1);
		tbrow.addView(new TextView(this), 2);
		tbrow.addView(new TextView(this), 3);
		tbrow.addView(total_value, 4);

		total_value.setGravity(Gravity.RIGHT);

		tl.addView(tbrow);

		// Initializing parameters for the Table
		tbrow = new TableRow(this);
		// Header row, child 1 of the table; the empty titles sit over the unit symbol and remove
		// button columns.
		tbrow.setBackgroundResource(R.color.backcolor);
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.name) + "      ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);

		tbrow.addView(tv);

		tv = new TextView(this);
		tv.setText("   " + getString(R.string.qty));
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);

		tv = new TextView(this);
		tv.setText("");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);

		tv = new TextView(this);
		tv.setText("  " + getString(R.string.rate_per_unit));
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);

		tv = new TextView(this);
		tv.setText("    " + getString(R.string.value));
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);

		tv = new TextView(this);
		tv.setText("");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);

		tl.addView(tbrow);

		// The table stays hidden until a purchase, sales or return type is chosen.
		tl.setVisibility(View.GONE);

		// Creates the banner ad, adds it to the ad layout and requests an ad; onDestroy destroys
		// it.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);

		layout.addView(adView);

		adView.loadAd(new AdRequest());
	}

	// Returns the current balance of the account
	private String show_balance(String account) {
		// Delegates to DataHelper; the returned text goes straight into the balance label.
		return (dh.getCurrentBalanceAndType(account));
	}

	// Function returns the dialog to display depending on the "id"
	protected Dialog onCreateDialog(int id) {
		// Each dialog id is created the first time showDialog asks for it; the Activity then
		// reuses that dialog on later calls.
		Dialog dialog = null;
		switch (id) {
		// show date picker dialog
		case DATE_DIALOG_ID:
			// Open at the latest voucher date, or today if there is none
			String min_date = dh.getMaxVoucherDate();

			// The picker opens at the latest voucher date, or today when no voucher exists; either
			// value is expected in year-month-day form split on '-'.
			if (min_date == null)
				min_date = dh.current_date();
			
			String[] t = min_date.split("-");

			// The stored month is 1-based, so 1 is taken off for the zero-based picker; for
			// example a stored month of 03 becomes 2.
			mMonth = Integer.valueOf(t[1]) - 1;
			mYear = Integer.valueOf(t[0]);
			mDay = Integer.valueOf(t[2]);

			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);

			break;

		case ALERT_DIALOG_UPGRADE:// max no of vouchers reached
			// Non-cancelable dialog with two buttons: OK only dismisses, and the buy button opens
			// the store listing.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = (View) getLayoutInflater().inflate(
					R.layout.upgrade_dialog, null);

			builder.setCancelable(false)
					.setTitle(getString(R.string.upgrade_app))
					.setIcon(R.drawable.ic_launcher_fa_pro)
					.setMessage(getString(R.string.feature_locked))
					.setView(v)
					.setNegativeButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.buy_fa_pro),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int id) {
									// ACTION_VIEW with a market URI asks the system to open the
									// app store page.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details?id=com.calverel.pro"));
									startActivity(intent);
								}
							});

			dialog = builder.create();
			break;

		default:
			break;
		}
		return dialog;
	}

	// Checks if the allocatable purchase quantity is sufficient for the
	// quantity of each entered item, summed over its rows
	protected boolean sufficientStockAvailable() {
		// For each item row, sums units_left over purchase lots of that item dated on or before
		// the voucher date and compares it with the quantity of all rows naming the same item. Any
		// shortage adds a message to toast_list and makes the result false.
		boolean flag = true;
		int j;
		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);

			// Dates are compared as text here, which orders them correctly only because they share
			// the year-month-day form; lots with nothing left are excluded.
			Cursor cursor = dh.db.query("purchases",
					new String[] { "sum(units_left)" },
					"item = ? AND units_left!=0 and date<=?",
					new String[] { ((TextView) tr.getChildAt(0)).getText()
							.toString().trim(), DateDisplay.getText().toString() }, null, null,
					"date");

			if (cursor.moveToFirst()) {
				// Rows of the same item draw on the same stock, so their units are added up.
				float units = 0;
				// For example, rows "Pen" 3 and "Pen" 4 against 6 units in stock give 7 > 6, so a
				// shortage is reported; since each duplicate row repeats the check, the message is
				// added once per such row.
				for (int k = 2; k < tl.getChildCount(); k++) {
					TableRow other = (TableRow) tl.getChildAt(k);
					if (((TextView) other.getChildAt(0)).getText().toString().trim()
							.equals(((TextView) tr.getChildAt(0)).getText().toString().trim()))
						units += Float.parseFloat(((TextView) other.getChildAt(1)).getText().toString().trim());
				}
				// When no lot matches, SUM returns NULL, which getFloat reads as 0, so any
				// positive quantity is a shortage.
				if (units > cursor.getFloat(cursor
						.getColumnIndex("sum(units_left)"))) {
					toast_list.add(getString(R.string.insuf_inv) + " "
							+ ((TextView) tr.getChildAt(0)).getText().toString().trim());
					flag = (flag & false);
				} else
					flag = (flag & true);
			}

			cursor.close();

		}
		return flag;
	}

	/**
	 * Must run right after insert_voucher, because the new voucher is identified as the highest
	 * v_id; each item row then becomes a purchases lot tied to that voucher.
	 */
	protected void inventoryPurchasesAdd() {
		// Getting the latest voucher id
		Cursor cursor = dh.db.query("vouchers", new String[] { "max(v_id)" },
				null, null, null, null, null);
		int v_id = 0;
		if (cursor.moveToFirst())
			v_id = cursor.getInt(cursor.getColumnIndex("max(v_id)"));
		cursor.close();

		int j;
		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);

			ContentValues v1 = new ContentValues();
			v1.put("v_id", v_id);
			v1.put("date", DateDisplay.getText().toString());
			v1.put("item", ((TextView) tr.getChildAt(0)).getText().toString().trim());
			v1.put("cost_per_unit", ((TextView) tr.getChildAt(3)).getText().toString()
					.trim());
			v1.put("units", ((TextView) tr.getChildAt(1)).getText().toString().trim());
			// A new lot starts fully available, so units_left equals units; sales later draw it
			// down.
			v1.put("units_left", ((TextView) tr.getChildAt(1)).getText().toString()
					.trim());
			dh.db.insert("purchases", null, v1);
		}
		// Handed to DataHelper with the new voucher id once all lots are inserted.
		dh.deletePurchaseVoucher(Integer.toString(v_id), 0);
	}

	/**
	 * Records each item row as a sale of the newest voucher and stores its cost of goods sold.
	 * addSales runs first so that later-dated sales of the same items are removed before this sale
	 * takes stock.
	 */
	protected void inventorySalesAdd() {
		// Getting the latest voucher id
		Cursor cursor = dh.db.query("vouchers", new String[] { "max(v_id)" },
				null, null, null, null, null);
		int v_id = 0;
		if (cursor.moveToFirst())
			v_id = cursor.getInt(cursor.getColumnIndex("max(v_id)"));
		cursor.close();

		// Must come before the inserts, otherwise the new sale would be found by addSales's date
		// query and taken out with the later ones.
		addSales();

		int j;
		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);

			ContentValues v1 = new ContentValues();
			v1.put("v_id", v_id);
			v1.put("date", DateDisplay.getText().toString());
			v1.put("item", ((TextView) tr.getChildAt(0)).getText().toString().trim());
			v1.put("sp_per_unit", ((TextView) tr.getChildAt(3)).getText().toString()
					.trim());
			v1.put("units", Float.parseFloat(((TextView) tr.getChildAt(1)).getText()
					.toString().trim()));

			dh.db.insert("sales", null, v1);

			ContentValues v11 = new ContentValues();

			// The row just inserted has the highest s_v_id, which is used to address it for the
			// cost update.
			cursor = dh.db.query("sales", new String[] { "max(s_v_id)" }, null,
					null, null, null, null);
			int s_v_id = 0;
			if (cursor.moveToFirst())
				s_v_id = cursor.getInt(cursor.getColumnIndex("max(s_v_id)"));
			cursor.close();

			// DataHelper computes the cost from the item, date, quantity and sale id, and the
			// result is written back onto the same sales row.
			v11.put("cogs", dh.computeCOGS(((TextView) tr.getChildAt(0)).getText()
					.toString().trim(), DateDisplay.getText().toString(), Float
					.parseFloat(((TextView) tr.getChildAt(1)).getText().toString()
							.trim()), s_v_id));

			dh.db.update("sales", v11, "s_v_id=?",
					new String[] { Integer.toString(s_v_id) });
		}
		// Only when addSales moved later sales aside is DataHelper asked to deal with the
		// temporary sales.
		if (flag == 1) {
			dh.insertTempSales("0", 0);
		}

	}

	/**
	 * Finds sales vouchers dated on or after this voucher for any entered item, copies each
	 * voucher and its sale lines into the temporary sales tables, gives their allocated units back
	 * to the purchase lots, and deletes their allocations, sales rows and voucher. If none exist
	 * it returns without setting flag.
	 */
	private void addSales() {

		List<String> list_temp_v_id = new ArrayList<String>();

		int j;
		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);

			// Same-date sales count as later too, because of >=; the list keeps each voucher id
			// once even when several items match it.
			Cursor cursor = dh.db
					.rawQuery(
							"SELECT distinct(v_id) AS temp_v_id from sales where date >= ? AND item = ? ORDER BY date desc",
							new String[] { DateDisplay.getText().toString(),
									((TextView) tr.getChildAt(0)).getText().toString().trim() });

			if (cursor.moveToFirst()) {
				do {
					if (!list_temp_v_id.contains(cursor.getString(cursor.getColumnIndex("temp_v_id")))) {
						list_temp_v_id.add(cursor.getString(cursor.getColumnIndex("temp_v_id")));
						
						Log.i("temp_v_id", cursor.getString(cursor.getColumnIndex("temp_v_id")));
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// flag = 1 tells inventorySalesAdd that sales were moved aside and must be handled after
		// the new sale.
		if (!list_temp_v_id.isEmpty())
			flag = 1;
		else
			return;

		// Each id is removed from the front until the list is empty, so every collected voucher is
		// handled exactly once.
		while (!list_temp_v_id.isEmpty()) {
			String temp_v_id = list_temp_v_id.remove(0);

			Cursor v1 = dh.db.query("vouchers", null, "v_id=?",
					new String[] { temp_v_id }, null, null, null, null);
			if (v1.moveToFirst()) {
				String v1_debit = v1.getString(v1.getColumnIndex("debit"));
				String v1_credit = v1.getString(v1.getColumnIndex("credit"));
				String v1_date = v1.getString(v1.getColumnIndex("date"));
				String v1_amount = v1.getString(v1.getColumnIndex("amount"));
				String v1_narration = v1.getString(v1.getColumnIndex("narration"));
				String v1_type = v1.getString(v1.getColumnIndex("v_type"));
				// The voucher's fields are saved to the temporary table before delete_voucher
				// removes it below.
				dh.insert_temp_sales_voucher(temp_v_id, v1_debit, v1_credit, v1_date,
						v1_amount, v1_narration, v1_type);
			}
			v1.close();

			Cursor v2 = dh.db.query("sales", null, "v_id=?",
					new String[] { temp_v_id }, null, null, null, null);
			if (v2.moveToFirst()) {
				do {
					String v2_item = v2.getString(v2.getColumnIndex("item"));
					String v2_sp = v2.getString(v2.getColumnIndex("sp_per_unit"));
					String v2_units = v2.getString(v2.getColumnIndex("units"));
					String v2_s_v_id = v2.getString(v2.getColumnIndex("s_v_id"));
					Log.i("s_v_id", v2_s_v_id);
					// Each sale line of the voucher is saved before its allocation and sales rows
					// are deleted.
					dh.insert_temp_sales_inventory(temp_v_id, v2_item, v2_sp, v2_units);
					Cursor v3 = dh.db.query("allocation", null, "s_v_id=?",
							new String[] { v2_s_v_id }, null, null, null, null);

					if (v3.moveToFirst()) {
						do {
							// Adds the allocated units back onto the lot they came from; for
							// example, an allocation of 2.5 units to lot 7 raises lot 7's
							// units_left by 2.5.
							String query = ("UPDATE purchases SET units_left = units_left + "
									+ (v3.getFloat(v3.getColumnIndex("units"))) + " WHERE p_v_id = '"
									+ (v3.getInt(v3.getColumnIndex("p_v_id"))) + "';");
							Log.i("allocation",
									v3.getInt(v3.getColumnIndex("p_v_id")) + "  "
											+ v2_s_v_id);
							dh.db.execSQL(query);
						} while (v3.moveToNext());
					}
					v3.close();
					// After restoring, the allocation rows of this sale line are removed so they
					// cannot be restored twice.
					dh.db.delete("allocation", "s_v_id=?",
							new String[] { v2_s_v_id });
				} while (v2.moveToNext());
				v2.close();
			}
			// Sales rows and the voucher go last, once all their data has been copied and their
			// stock returned.
			dh.db.delete("sales", "v_id=?", new String[] { temp_v_id });
			dh.delete_voucher(temp_v_id);
		}

	}

	// Function updates the displayed date
	private void updateDisplay() {
		// DateDisplay gets the stored form used for comparisons and the database,
		// DateDisplayActual the form shown to the user, and month the period used for account
		// posting.
		DateDisplayActual.setText(dh.dateDisplay(mYear, mMonth, mDay));
		DateDisplay.setText(dh.returnDate(mYear, mMonth + 1, mDay));
		month = DataHelper.returnMonth(mYear, mMonth + 1);

	}

	// This function clears all the fields
	public void clearAllFields() {

		// Resets the selections and inputs but keeps the item rows, which are blanked below rather
		// than removed.
		debit = null;
		credit = null;

		DateDisplay.setText(null);
		DateDisplayActual.setText(null);

		debit_account.setText(null);

		credit_account.setText(null);

		CrBalance.setText(null);

		DrBalance.setText(null);

		month = null;

		amount.setText(null);

		narration.setText(null);

		int j;
		// Starts at 2 to skip the add-item and header rows; the remove button in column 5 is left
		// alone.
		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);

			((TextView) tr.getChildAt(0)).setText(null);
			((TextView) tr.getChildAt(1)).setText(null);
			((TextView) tr.getChildAt(2)).setText(null);

			((TextView) tr.getChildAt(3)).setText(null);
			((TextView) tr.getChildAt(4)).setText(null);
		}

		total_value.setText(null);
	}

	// This function checks if all fields are filled in correctly and if
	// necessary show toast and return false
	public boolean checkAllFields() {
		// f collects blank or non-numeric item fields, f2 items whose opening entry is too late
		// for the voucher date, and f3 items missing from the inventory list. Each problem shows
		// its own toast; the final condition returns false if any check failed.
		boolean f = true, f2 = true, f3 = true;
		int j;

		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);

			if (((TextView) tr.getChildAt(0)).getText().toString().trim()
					.length() == 0)
				f = false;

			// Quantity and rate must be numbers; column 2 holds the unit symbol, which is filled
			// only when an item is picked from the suggestions.
			if (!DataHelper.isNumber(((TextView) tr.getChildAt(1)).getText().toString()))
				f = false;

			if (!DataHelper.isNumber(((TextView) tr.getChildAt(3)).getText().toString()))
				f = false;

			if (((TextView) tr.getChildAt(2)).getText().toString().trim()
					.length() == 0)
				f = false;

			// Names must match an existing inventory item exactly after trimming, or a toast
			// naming the item is shown.
			if (!dh.getInventoryItemsList().contains(((TextView) tr.getChildAt(0)).getText().toString()
					.trim())) {
				f3 = false;
				Toast.makeText(
						EnterVoucher.this,
						getString(R.string.inv_item)
								+ ": "
								+ ((TextView) tr.getChildAt(0)).getText().toString().trim()
								+ " " + getString(R.string.doesnt_exist),
						Toast.LENGTH_SHORT).show();
			}

			// The purchases row with v_id -1 for the item is read for its date; its day plus one
			// is the earliest voucher date accepted for that item.
			Cursor v2 = dh.db.query("purchases",
					new String[] { "date" }, "v_id='-1' AND item=?", new String[] {
							((TextView) tr.getChildAt(0)).getText().toString().trim() }, null,
					null, null, null);

			if (v2.moveToFirst()) {

				String[] temp = v2.getString(v2.getColumnIndex("date")).split("-");

				int yr = Integer.parseInt(temp[0]);
				int m = (Integer.parseInt(temp[1]));
				int d = (Integer.parseInt(temp[2]));

				Calendar ca1 = Calendar.getInstance();
				ca1.set(yr, m - 1, d);
				// Calendar rolls month and year, so an entry dated on the last day of a month
				// gives the first of the next month as the earliest allowed date. An entry on the
				// 10th gives the 11th, so a voucher dated the 10th is rejected.
				ca1.add(Calendar.DATE, 1);

				String temp_date = dh.returnDate(ca1.get(Calendar.YEAR),
						ca1.get(Calendar.MONTH) + 1, ca1.get(Calendar.DATE));
				if(temp_date.compareTo(DateDisplay.getText().toString())>0)
				{
					f2 = false;
					Toast.makeText(EnterVoucher.this, ((TextView) tr.getChildAt(0)).getText().toString().trim()
							+ " "
							+ getString(R.string.created_after_voucher),
							Toast.LENGTH_SHORT).show();
				}
			}
			v2.close();
		}

		// A single summary toast is shown however many rows have blank or bad fields.
		if (f == false) {
			Toast.makeText(EnterVoucher.this,
					getString(R.string.inv_item_not_entered),
					Toast.LENGTH_SHORT).show();
		}
		if (debit == null) {
			Toast.makeText(EnterVoucher.this, getString(R.string.debit_invalid),
					Toast.LENGTH_SHORT).show();
		}
		if (credit == null) {
			Toast.makeText(EnterVoucher.this,
					getString(R.string.invalid_credit), Toast.LENGTH_SHORT)
					.show();
		}
		if (debit != null && credit != null && debit.equals(credit)) {
			Toast.makeText(EnterVoucher.this,
					getString(R.string.debit_credit_same), Toast.LENGTH_SHORT)
					.show();
		}
		if (!DataHelper.isNumber(amount.getText().toString())) {
			Toast.makeText(EnterVoucher.this,
					getString(R.string.amt_not_entered), Toast.LENGTH_SHORT)
					.show();
		}
		if (DateDisplay.getText().length() == 0)

		{
			Toast.makeText(EnterVoucher.this,
					getString(R.string.v_date_not_selected), Toast.LENGTH_SHORT)
					.show();
		}

		if (DateDisplay.getText().toString()
				.compareTo(dh.current_date()) > 0) {
			Toast.makeText(
					EnterVoucher.this,
					getString(R.string.v_date_greater_today_date),
					Toast.LENGTH_SHORT).show();
		}

		// The null checks come before debit.equals(credit) in this chain, so a missing debit
		// account never reaches the equals call.
		if (!DataHelper.isNumber(amount.getText().toString()) || (debit == null)
				|| (credit == null) || (DateDisplay.getText().length() == 0)
				|| (debit.equals(credit)) || (f == false) || (f2 == false)
				|| (f3 == false)
				|| (DateDisplay.getText().toString()
						.compareTo(dh.current_date()) > 0)) {
			return false;

		} else {
			return true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Any change of voucher type rebuilds the account suggestion lists and sets the item table's
	 * visibility.
	 */
	private Spinner.OnItemSelectedListener v_type_select = new Spinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			updateDebitCreditAdapter(false);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Each voucher type limits one side to certain account groups and leaves the other side open
	 * to all accounts. Only the payment branch clears the form; fromCreateAccount is true when
	 * returning from another screen, so entered values survive there.
	 */
	private void updateDebitCreditAdapter(boolean fromCreateAccount) {
		// According to the type of voucher selected, update debit and credit
		// account group list
		if (voucher_type.getSelectedItem().toString()
				.equals(getString(R.string.v_type_payment))) {
			// Clearing also resets debit and credit, so a selection made for the previous type
			// cannot carry over.
			if (fromCreateAccount == false)
				clearAllFields();

			String[] temp = { getString(R.string.group_cash),
					getString(R.string.group_bank),
					getString(R.string.group_bank_od) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
					R.layout.list_item, dh.getGroupList(temp));
			credit_account.setAdapter(adapter);

			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
					EnterVoucher.this, R.layout.list_item, dh.getAccountList());
			debit_account.setAdapter(adapter1);

			tl.setVisibility(View.GONE);

		}
		if (voucher_type.getSelectedItem().toString()
				.equals(getString(R.string.v_type_receipt))) {
			String[] temp = { getString(R.string.group_cash),
					getString(R.string.group_bank),
					getString(R.string.group_bank_od) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
					R.layout.list_item, dh.getGroupList(temp));
			debit_account.setAdapter(adapter);

			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
					EnterVoucher.this, R.layout.list_item, dh.getAccountList());
			credit_account.setAdapter(adapter1);

			tl.setVisibility(View.GONE);

		}
		if (voucher_type.getSelectedItem().toString()
				.equals(getString(R.string.v_type_purchase))) {
			String[] temp = { getString(R.string.group_purchases),
					getString(R.string.group_indirect_expenses) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
					R.layout.list_item, dh.getGroupList(temp));
			debit_account.setAdapter(adapter);

			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
					EnterVoucher.this, R.layout.list_item, dh.getAccountList());
			credit_account.setAdapter(adapter1);

			// Purchase, purchase return, sales and sales return show the item table; the other
			// types hide it.
			tl.setVisibility(View.VISIBLE);

		}
		if (voucher_type.getSelectedItem().toString()
				.equals(getString(R.string.v_type_pr))) {
			String[] temp = { getString(R.string.group_pr) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
					R.layout.list_item, dh.getGroupList(temp));
			credit_account.setAdapter(adapter);

			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
					EnterVoucher.this, R.layout.list_item, dh.getAccountList());
			debit_account.setAdapter(adapter1);

			tl.setVisibility(View.VISIBLE);

		}
		if (voucher_type.getSelectedItem().toString()
				.equals(getString(R.string.v_type_sales))) {
			String[] temp = { getString(R.string.group_sales),
					getString(R.string.group_indirect_income) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
					R.layout.list_item, dh.getGroupList(temp));
			credit_account.setAdapter(adapter);

			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
					EnterVoucher.this, R.layout.list_item, dh.getAccountList());
			debit_account.setAdapter(adapter1);

			tl.setVisibility(View.VISIBLE);

		}
		if (voucher_type.getSelectedItem().toString()
				.equals(getString(R.string.v_type_sr))) {
			String[] temp = { getString(R.string.group_sr) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
					R.layout.list_item, dh.getGroupList(temp));
			debit_account.setAdapter(adapter);

			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
					EnterVoucher.this, R.layout.list_item, dh.getAccountList());
			credit_account.setAdapter(adapter1);

			tl.setVisibility(View.VISIBLE);

		}
		// Contra offers only cash and bank accounts, on both sides.
		if (voucher_type.getSelectedItem().toString()
				.equals(getString(R.string.v_type_contra))) {
			String[] temp = { getString(R.string.group_cash),
					getString(R.string.group_bank) };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
					R.layout.list_item, dh.getGroupList(temp));
			debit_account.setAdapter(adapter);
			credit_account.setAdapter(adapter);

			tl.setVisibility(View.GONE);

		}
		if (voucher_type.getSelectedItem().toString()
				.equals(getString(R.string.v_type_journal))) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
					R.layout.list_item, dh.getAccountList());
			debit_account.setAdapter(adapter);

			credit_account.setAdapter(adapter);

			tl.setVisibility(View.GONE);

		}
	}

	// Inventory tracking

	private TableLayout tl;

	/**
	 * Appends one item row with columns name, quantity, unit symbol, rate, value and a remove
	 * button, in the order the rest of the class reads them by index.
	 */
	private void add_new_item() {
		// Adding a row to table for new item
		TableRow tbrow = new TableRow(this);

		final AutoCompleteTextView iname = new AutoCompleteTextView(this);
		tbrow.addView(iname);

		// Initialize array adapter for inventory items
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(EnterVoucher.this,
				R.layout.list_item, dh.getInventoryItemsList());
		iname.setAdapter(adapter);
		// The item name suggestions come from the inventory item list read when the row is
		// created.
		iname.setMaxWidth(50);

		final EditText qty = new EditText(this);
		qty.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		qty.setGravity(Gravity.RIGHT);
		qty.setMaxWidth(30);
		tbrow.addView(qty);

		final TextView symbol = new TextView(this);
		tbrow.addView(symbol);

		final EditText cost_per_unit = new EditText(this);
		cost_per_unit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		cost_per_unit.setGravity(Gravity.RIGHT);

		cost_per_unit.setMaxWidth(25);

		tbrow.addView(cost_per_unit);

		final TextView value = new TextView(this);
		value.setGravity(Gravity.RIGHT);
		tbrow.addView(value);

		Button bt_remove_row = new Button(this);
		bt_remove_row.setBackgroundResource(R.drawable.ic_button_remove);
		bt_remove_row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's parent is its row, so the whole row goes; totals are then
				// recomputed and the amount field is overwritten with the new total.
				tl.removeView((TableRow) v.getParent());
				total_value.setText(compute_total_value());
				amount.setText(compute_total_value());
			}
		});

		tbrow.addView(bt_remove_row);
		tl.addView(tbrow);

		// Recomputes the row value and totals when the quantity changes
		qty.addTextChangedListener(new TextWatcher() {
			// Value is rate times quantity, for example 3 x 2.50 = 7.50. While either field is
			// blank or partial the parse fails, the exception is swallowed and the old value
			// stays.
			public void afterTextChanged(Editable s) {
				try {
					value.setText(String.format(
							decimalFormat,
							Float.valueOf(cost_per_unit.getText().toString()
									.trim())
									* Float.valueOf(qty.getText().toString()
											.trim())));
					total_value.setText(compute_total_value());
					amount.setText(compute_total_value());
				} catch (NumberFormatException e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Recomputes the row value and totals when the cost per unit changes
		cost_per_unit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try {
					value.setText(String.format(
							decimalFormat,
							Float.valueOf(cost_per_unit.getText().toString()
									.trim())
									* Float.valueOf(qty.getText().toString()
											.trim())));

					total_value.setText(compute_total_value());
					amount.setText(compute_total_value());
				} catch (NumberFormatException e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// The unit symbol is filled only when a suggestion is picked, which checkAllFields
		// requires by rejecting an empty column 2.
		iname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				symbol.setText(dh.getSymbol(iname.getText().toString().trim()));
			}
		});
	}

	/**
	 * Test run on a copy of the purchase lots: later-dated sales of the entered items are undone
	 * on temp_purchases, the new sale is inserted with v_id -2, and the new sale and the later
	 * ones are then replayed in order. Returns false if any sale line cannot be met from lots
	 * dated on or before it.
	 */
	public boolean salesCanBeAdded() {
		boolean flag = true;
		List<String> list_temp_v_id = new ArrayList<String>();

		int j;
		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);

			Cursor cursor = dh.db
					.rawQuery(
							"SELECT distinct(v_id) AS temp_v_id from sales where date >= ? AND item = ? ORDER BY date desc",
							new String[] { DateDisplay.getText().toString(),
									((TextView) tr.getChildAt(0)).getText().toString().trim() });
			if (cursor.moveToFirst()) {
				do
				{
					if (!list_temp_v_id.contains(cursor.getString(cursor.getColumnIndex("temp_v_id")))) {
						list_temp_v_id.add(cursor.getString(cursor.getColumnIndex("temp_v_id")));
						
						Log.i("temp_v_id", cursor.getString(cursor.getColumnIndex("temp_v_id")));
					}
				}while (cursor.moveToNext());
			}
			cursor.close();
		}

		if (list_temp_v_id.isEmpty())
			return flag;

		List<String> list_temp_v_id2 = new ArrayList<String>();
		Log.i("LIST", list_temp_v_id.toString());
		list_temp_v_id2.addAll(list_temp_v_id);

		// temp_purchases is filled from every purchase lot and emptied at the end, so the copy has
		// to be empty when this starts.
		dh.db
				.execSQL("INSERT INTO temp_purchases SELECT p_v_id,v_id,date,item,units,units_left FROM purchases");

		// Only the copy is changed here: units allocated to later sales are added back to
		// temp_purchases, leaving purchases and allocation as they are.
		while (!list_temp_v_id.isEmpty()) {
			String temp_v_id = list_temp_v_id.remove(0);

			Cursor v2 = dh.db.query("sales", null, "v_id=?",
					new String[] { temp_v_id }, null, null, null, null);
			if (v2.moveToFirst()) {
				do {
					String v2_s_v_id = v2.getString(v2.getColumnIndex("s_v_id"));
					Log.i("s_v_id", v2_s_v_id);

					Cursor v3 = dh.db.query("allocation", null,
							"s_v_id=?", new String[] { v2_s_v_id },
							null, null, null, null);

					if (v3.moveToFirst()) {
						do {
							String query = ("UPDATE temp_purchases SET units_left = units_left + "
									+ (v3.getFloat(v3.getColumnIndex("units"))) + " WHERE p_v_id = '"
									+ (v3.getInt(v3.getColumnIndex("p_v_id"))) + "';");
							Log.i("allocation",
									v3.getInt(v3.getColumnIndex("p_v_id")) + "  "
											+ v2_s_v_id);
							dh.db.execSQL(query);
						} while (v3.moveToNext());
					}
					v3.close();
				} while (v2.moveToNext());
				v2.close();
			}
		}

		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);

			ContentValues v1 = new ContentValues();
			// v_id -2 marks the new sale's lines so they can be replayed with the others and
			// deleted by that id afterwards.
			v1.put("v_id", -2);
			v1.put("date", DateDisplay.getText().toString());
			v1.put("item", ((TextView) tr.getChildAt(0)).getText().toString().trim());
			v1.put("units", Float.parseFloat(((TextView) tr.getChildAt(1)).getText()
					.toString().trim()));
			dh.db.insert("sales", null, v1);
		}

		// The new sale is replayed first; for one item the later vouchers, found newest first, are
		// then replayed from earliest to latest.
		Collections.reverse(list_temp_v_id2);
		list_temp_v_id2.add(0, "-2");

		Log.i("LIST2", list_temp_v_id2.toString());

		while (!list_temp_v_id2.isEmpty()) {
			String temp_v_id = list_temp_v_id2.remove(0);
			Cursor cursor = dh.db.rawQuery(
					"SELECT date,item,units from sales where v_id=?",
					new String[] { temp_v_id });
			if (cursor.moveToFirst()) {
				do {
					String sale_date = cursor.getString(cursor.getColumnIndex("date"));
					String item_name = cursor.getString(cursor.getColumnIndex("item"));
					float sale_units = cursor.getFloat(cursor.getColumnIndex("units"));

					// Lots dated on or before the sale are taken oldest first, matching
					// first-in-first-out consumption.
					Cursor v1 = dh.db.query("temp_purchases", null,
							"item = ? AND units_left!=0 AND date <= ?",
							new String[] { item_name, sale_date },
							null, null, "date");

					boolean state = false;
					if (v1.moveToFirst()) {
						while (sale_units != 0) {
							int p_v_id = v1.getInt(v1.getColumnIndex("p_v_id"));
							float units_left = v1.getFloat(v1
									.getColumnIndex("units_left"));

							// For example, lots of 5 and 3 units and a sale of 6: the first lot is
							// emptied and 1 unit remains, then the second lot covers it and keeps
							// 2.
							if (units_left >= sale_units) {
								units_left = units_left - sale_units;
								ContentValues value = new ContentValues();
								value.put("units_left", units_left);
								dh.db.update("temp_purchases", value, "p_v_id=?",
										new String[] { Integer.toString(p_v_id) });
								sale_units = 0;
								flag &= true;
							} else {
								// A lot smaller than the remaining sale is emptied; if no next lot
								// exists the result becomes false and state ends the loop. With
								// lots 5 and 3 and a sale of 9, 1 unit is left uncovered.
								state = true;
								sale_units = sale_units - units_left;
								units_left = 0;
								ContentValues value = new ContentValues();

								value.put("units_left", units_left);
								dh.db.update("temp_purchases", value, "p_v_id=?",
										new String[] { Integer.toString(p_v_id) });
								if (v1.moveToNext() == true) {
									state = false;
									flag &= true;
								} else
									flag &= false;
							}
							if (state == true)
								break;
						}
					} else if (sale_units != 0)
						// No lot is left to draw this sale from.
						flag &= false;
					v1.close();

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// Both the copied lots and the test sale rows are removed, leaving the tables as they were
		// except for the temporary copy being empty again.
		dh.db.delete("temp_purchases", null, null);
		dh.db.delete("sales", "v_id=?", new String[] { "-2" });

		return flag;
	}

	/**
	 * Sums column 4 of the item rows, counting a blank value as 0, and formats the result with two
	 * decimals.
	 */
	public String compute_total_value() {
		float temp = 0;

		int j;
		for (j = 2; j < tl.getChildCount(); j++) {
			TableRow tr = (TableRow) tl.getChildAt(j);
			temp = temp
					+ (((TextView) tr.getChildAt(4)).getText().toString().trim()
							.length() == 0 ? 0 : Float.valueOf(
							((TextView) tr.getChildAt(4)).getText().toString()
									.trim()).floatValue());
		}
		return String.format(decimalFormat, temp);
	}

	// Scroll Views
	private ScrollView sv;
	private HorizontalScrollView hsv;
	private float mx;
	private float my;
	private TextView total_value;
	private float curX;
	private float curY;

	/**
	 * Scrolls both the vertical and horizontal views by the finger's movement since the last
	 * event; true is returned so the move and up events keep arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mx = event.getX();
			my = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			curX = event.getX();
			curY = event.getY();
			// The content follows the finger: a move from x 100 to 80 scrolls by +20, showing
			// content further right.
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			mx = curX;
			my = curY;
			break;
		// The last step is applied on release, and the next press sets a new start point.
		case MotionEvent.ACTION_UP:
			curX = event.getX();
			curY = event.getY();
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			break;
		}
		return true;
	}

	String decimalFormat = "%.2f";

	@Override
	protected void onDestroy() {
		// Destroys the banner and closes DataHelper only when onCreate got as far as opening it.
		if (dh != null) {
			Log.i("On Destroy", "enter voucher");
			adView.destroy();
			super.onDestroy();
			dh.close();
		}
	}

	private AdView adView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.enter_voucher_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		// Both screens are started for a result so onActivityResult can refresh the account lists
		// on return.
		case R.id.menu_create_account:
			Intent intent = new Intent(EnterVoucher.this, CreateAccount.class);
			startActivityForResult(intent, 1);
			return true;

		case R.id.menu_create_inv_item:
			Intent intent1 = new Intent(EnterVoucher.this, InvCreateItem.class);
			startActivityForResult(intent1, 2);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from either screen rebuilds the suggestion lists, keeping the entered
		// values because true is passed.
		if (resultCode == 1) {
			updateDebitCreditAdapter(true);
		}
	}

	private CheckBox checkTax;
	private Spinner spinnerTaxAcc;
	private EditText editTaxAmt;
	private TextView tvSelectTaxAccount, tvTaxAmt, tvAmt, tvAmtAfterTax, amtAfterTax;
	/**
	 * Tax account labels from DataHelper, with the placeholder at index 0 added in onCreate.
	 */
	List<String> listTaxAcc = new ArrayList<String>();

	/**
	 * Shows or hides the six tax views as a group and relabels the amount field as before-tax or
	 * plain amount.
	 */
	private View.OnClickListener tax = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (((CheckBox) v).isChecked()) {
				tvSelectTaxAccount.setVisibility(View.VISIBLE);
				spinnerTaxAcc.setVisibility(View.VISIBLE);
				tvTaxAmt.setVisibility(View.VISIBLE);
				editTaxAmt.setVisibility(View.VISIBLE);
				tvAmtAfterTax.setVisibility(View.VISIBLE);
				amtAfterTax.setVisibility(View.VISIBLE);
				// change name
				tvAmt.setText(getString(R.string.amt_before_tax));
			} else {
				tvSelectTaxAccount.setVisibility(View.GONE);
				spinnerTaxAcc.setVisibility(View.GONE);
				tvTaxAmt.setVisibility(View.GONE);
				editTaxAmt.setVisibility(View.GONE);
				tvAmtAfterTax.setVisibility(View.GONE);
				amtAfterTax.setVisibility(View.GONE);
				tvAmt.setText(getString(R.string.amount));
			}
		}
	};

	/**
	 * Fills the tax amount and after-tax amount from the chosen account's percentage and the
	 * current amount. It runs only on selection, so changing the amount later leaves them stale,
	 * which checkTaxFields catches.
	 */
	private Spinner.OnItemSelectedListener selectSpinnerTaxAcc = new Spinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			if (!spinnerTaxAcc.getSelectedItem().toString()
					.equals(getString(R.string.select_tax_account))) {
				String temp[] = spinnerTaxAcc.getSelectedItem().toString()
						.split(" - ");
				// The label is read as "account - rate% ...": the part after " - " is cut at '%'
				// to get the rate, so 12.5 comes out of "12.5%".
				String percentageTemp[] = temp[1].split("%");
				float percentage = Float.parseFloat(percentageTemp[0]), amtBeforeTax, taxAmt, amtAfterTaxValue;
				if (!DataHelper.isNumber(amount.getText().toString()))
					amtBeforeTax = 0;
				else
					amtBeforeTax = Float.parseFloat(amount.getText().toString()
							.trim());

				// A non-numeric amount counts as 0; for example 200 at 5% gives tax 10.00 and
				// 210.00 after tax.
				taxAmt = amtBeforeTax * (percentage / 100);
				amtAfterTaxValue = amtBeforeTax + taxAmt;
				editTaxAmt.setText(String.format(decimalFormat,
						taxAmt));
				amtAfterTax.setText(String.format(decimalFormat,
						amtAfterTaxValue));

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};

	/**
	 * Returns true when tax is off; otherwise it needs a tax account to exist and be chosen, and a
	 * numeric tax amount equal to the rate applied to the current amount.
	 */
	public boolean checkTaxFields() {
		boolean flag = true;

		if (checkTax.isChecked()) {

			// Size 1 means only the placeholder is in the list, so no tax account exists.
			if (listTaxAcc.size() == 1) {
				Toast.makeText(EnterVoucher.this,
						getString(R.string.no_tax_account_exists),
						Toast.LENGTH_SHORT).show();
				flag = false;
			}

			if (spinnerTaxAcc.getSelectedItem().toString()
					.equals(getString(R.string.select_tax_account))) {
				Toast.makeText(EnterVoucher.this,
						getString(R.string.select_tax_account),
						Toast.LENGTH_SHORT).show();
				flag = false;
			} else {
				float amtBeforeTax, taxAmt;
				if (!DataHelper.isNumber(amount.getText().toString()))
					amtBeforeTax = 0;
				else
					amtBeforeTax = Float.parseFloat(amount.getText().toString()
							.trim());
				if (!DataHelper.isNumber(editTaxAmt.getText().toString()))
					taxAmt = 0;
				else
					taxAmt = Float.parseFloat(editTaxAmt.getText().toString()
							.trim());
				String temp[] = spinnerTaxAcc.getSelectedItem().toString()
						.split(" - ");
				String percentageTemp[] = temp[1].split("%");
				float percentage = Float.parseFloat(percentageTemp[0]);

				// Both sides are rounded to two decimals before comparing, so 200 at 12.5% must
				// match an entered 25.00; an amount changed after choosing the account gives a
				// mismatch and asks for the account to be chosen again.
				if ((Float.parseFloat(String.format(decimalFormat,
						taxAmt))) != (Float
						.parseFloat(String
								.format(
										decimalFormat,
										amtBeforeTax * (percentage / 100))))) {
					Toast.makeText(EnterVoucher.this,
							getString(R.string.reselect_tax_account),
							Toast.LENGTH_LONG).show();
					flag = false;
				}
			}

			if (!DataHelper.isNumber(editTaxAmt.getText().toString())) {
				Toast.makeText(EnterVoucher.this,
						getString(R.string.enter_tax_amt), Toast.LENGTH_SHORT)
						.show();
				flag = false;
			}
		} else
			flag = true;

		return flag;
	}
	
	/**
	 * Runs the database work behind a non-cancelable progress dialog, queues messages in
	 * toast_list, and shows them when done.
	 */
	private class Processing extends AsyncTask<String, Void, Boolean> {
		private final ProgressDialog dialog = new ProgressDialog(EnterVoucher.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(getString(R.string.in_progress));
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {

			// With tax on, the after-tax total is posted; otherwise the plain amount is.
			float amt;
			if (checkTax.isChecked())
				amt = Float.parseFloat(amtAfterTax.getText().toString()
						.trim());
			else
				amt = Float.valueOf(amount.getText().toString().trim());
			
			// temp[0] is the tax account name, passed along even when tax is off.
			String temp[] = spinnerTaxAcc.getSelectedItem().toString()
					.split(" - ");
			
			// Only a result of 1 allows the voucher to be written; any other value queues the
			// voucher-not-possible message.
			int flag = dh.VoucherEntryPossible(DateDisplay.getText()
					.toString(), debit, credit, checkTax.isChecked(), temp[0]
					.trim());

			boolean flag_stock = true, flag_insert_sales = true;

			// Stock is checked only for sales and purchase returns, the types that take units out
			// of inventory.
			if ((voucher_type.getSelectedItem().toString()
					.equals(getString(R.string.v_type_sales)) || (voucher_type
					.getSelectedItem().toString()
					.equals(getString(R.string.v_type_pr)))) 
					&& !sufficientStockAvailable()) {
				flag_stock = false;
			}

			if(voucher_type.getSelectedItem().toString()
					.equals(getString(R.string.v_type_sales)) || (voucher_type
					.getSelectedItem().toString()
					.equals(getString(R.string.v_type_pr))))
			{
				// The costlier replay in salesCanBeAdded runs only when the plain stock check
				// passed.
				if(flag_stock)
					flag_insert_sales = salesCanBeAdded();
			}
			
			if (!flag_stock || !flag_insert_sales) {
				toast_list.add(getString(R.string.suff_inv_not_available));
			} else {
				if(flag==1)
				{
					// A positive return from insert_voucher means the voucher row exists; the
					// inventory and tax steps below all find it as the highest v_id.
					if (dh.insert_voucher(debit, credit, amt, DateDisplay
						.getText().toString(), narration.getText().toString().trim(),
						voucher_type.getSelectedItem().toString()) > 0) {
					
					dh.account_post(debit, credit, amt, month);

						if ((voucher_type.getSelectedItem().toString()
							.equals(getString(R.string.v_type_purchase)))
						|| (voucher_type.getSelectedItem().toString()
							.equals(getString(R.string.v_type_sr)))) {
							// Purchases and sales returns add stock lots, while sales and purchase
							// returns draw stock through inventorySalesAdd.
							inventoryPurchasesAdd();
					}
					if (voucher_type.getSelectedItem().toString()
							.equals(getString(R.string.v_type_sales)) || voucher_type
							.getSelectedItem().toString()
							.equals(getString(R.string.v_type_pr))) {
						inventorySalesAdd();
					}
						if (checkTax.isChecked())
					{
								// The new voucher's id is read again so the tax row can be tied to
								// it.
								int v_id = 0;
								Cursor cursor = dh.db.query("vouchers",
										new String[] { "max(v_id)" }, null,
										null, null, null, null);
								if (cursor.moveToFirst())
									v_id = cursor.getInt(cursor
											.getColumnIndex("max(v_id)"));
								cursor.close();
							
							temp = spinnerTaxAcc.getSelectedItem().toString()
							.split(" - ");
							
							String incEx = "ex";
						
							Float.parseFloat(amtAfterTax
									.getText().toString().trim());
							float amtTax = Float.parseFloat(editTaxAmt.getText()
									.toString().trim());
							
						// The tax is recorded with "ex" as its inclusive or exclusive marker,
						// together with the tax amount the user confirmed.
						dh.insertIntoVoucherTaxTable(v_id, temp[0].trim(),
								incEx, amtTax);

						if (voucher_type.getSelectedItem().toString()
								.equals(getString(R.string.v_type_pr))
								|| voucher_type.getSelectedItem().toString()
										.equals(getString(R.string.v_type_sr))) {
							// Return types pass true to the tax posting; other types pass false.
							// reduceTaxAmount below gets separate flags for purchase return and
							// sales return.
							dh.accountPostTax(temp[0].trim(), amtTax, month,
									true);
						} 
						else {
							dh.accountPostTax(temp[0].trim(), amtTax, month,
									false);
						}
						if (voucher_type.getSelectedItem().toString()
								.equals(getString(R.string.v_type_pr))) {
							dh.reduceTaxAmount(temp[0].trim(), debit, credit,
									amtTax, month, true, false);
						} else if (voucher_type.getSelectedItem().toString()
								.equals(getString(R.string.v_type_sr))) {
							dh.reduceTaxAmount(temp[0].trim(), debit, credit,
									amtTax, month, false, true);
						} 
						else {
							dh.reduceTaxAmount(temp[0].trim(), debit, credit,
									amtTax, month, false, false);
						}
					}
					
						toast_list.add(getString(R.string.voucher_created));

						// Reports how many vouchers remain before the limit of 100.
						toast_list.add(getString(R.string.number_voucher_left)
								+ ": " + Integer.toString(MAX_NO_VOUCHERS - dh.NoOfVouchers()));

					// Restarting with the same intent gives a fresh form with lists reloaded from
					// the database.
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				} else {
						toast_list.add(getString(R.string.voucher_not_created));
				}
				}
				else
				{
					toast_list.add(getString(R.string.voucher_not_possible));
				}
			}
			// Always true; success or failure is reported only through the queued messages.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				if (this.dialog.isShowing()) {
					this.dialog.dismiss();
				}
				// Each queued message is shown and removed, so the list is empty for the next
				// submit.
				while (!toast_list.isEmpty()) {
					Toast.makeText(EnterVoucher.this,
							toast_list.remove(0),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
	}
}
