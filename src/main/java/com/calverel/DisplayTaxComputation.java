/*
 * Builds a scrolling tax report for the period passed in the launching intent's "from_date" and
 * "to_date" extras: a heading block, an output tax section from "sale" schemes, an input tax
 * section from "purchase" schemes, and a tax payable row. onCreate reads the decimal places
 * preference and sets the title, then taxComputation lays out the table, calling
 * displayTaxComputation once for each section and storing their difference in taxPayable. The
 * period fields op_month and cl_month are shared by the table queries, the ledger click handler,
 * the date dialogs and fileTaxReturn. Changing the period chains the start date dialog into the
 * end date dialog, then relaunches this activity with new extras. Filing a return posts taxPayable
 * and zeroes the scheme balances, then relaunches the same way.
 */
package com.calverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class DisplayTaxComputation extends Activity {

	TableLayout tl;

	/**
	 * Finger position from the last touch event; onTouchEvent scrolls both scroll views by the
	 * change from it.
	 */
	private float mx, my;
	private float curX, curY;
	private ScrollView sv;
	private HorizontalScrollView hsv;
	private DataHelper dh;

	/**
	 * op_month and cl_month are the report bounds, read from the intent; start_date and end_date
	 * hold the dialog picks until checkDates accepts them.
	 */
	String cl_month = null, op_month = null, start_date = null, end_date = null;

	int detail = CONDENSED;
	protected static final int CONDENSED = 0;
	protected static final int DETAILED = 1;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog, so each must be distinct.
	 */
	static final int DATE_DIALOG_ID_START = 0, DATE_DIALOG_ID_END = 1;
	static final int DIALOG_ID_FILE_TAX = 2, ALERT_DIALOG_UPGRADE = 3;

	private int mYear, mMonth, mDay;

	/**
	 * Rebuilt in onCreate from the preference, e.g. "3" gives "%.3f", so 12.5 prints as 12.500.
	 */
	String decimalFormat = "%.2f";
	/**
	 * Written by taxComputation and read by fileTaxReturn, so a return can only be filed after the
	 * table has been built.
	 */
	float taxPayable = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dh = new DataHelper(this);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The stored string goes straight into the format pattern, so it must be a digit string
		// for String.format to accept it.
		String noOfDecimal = preferences.getString("noOfDecimalPref", "2");
		decimalFormat = "%." + noOfDecimal + "f";

		// set the title of the screen as company name
		Cursor cursor = dh.db.query("company", null, null, null, null, null,
				null);
		// Only the first company row is used; with no rows the default title stays.
		if (cursor.moveToFirst()) {
			setTitle(cursor.getString(cursor.getColumnIndex("c_name"))
					.toUpperCase());
		}
		cursor.close();
		taxComputation();
	}

	private void taxComputation() {

		// The period comes only from the launching intent; checkDates and fileTaxReturn relaunch
		// with this same intent, which is how a changed period reaches this point.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// get the selected period and display mode
			op_month = extras.getString("from_date");
			detail = extras.getInt("detail");
			cl_month = extras.getString("to_date");
		}

		// The table is filled while detached and shown by setContentView at the end; the scroll
		// views are looked up only after that, so onTouchEvent depends on this method having run.
		View v = getLayoutInflater().inflate(R.layout.scroll, null);
		tl = (TableLayout) v.findViewById(R.id.tab);
		tl.setOrientation(LinearLayout.VERTICAL);

		// add a row to display "Tax Computation" as the title
		TableRow tbrow = new TableRow(this);
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.tax_computation));
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tl.addView(tbrow);

		// add a row to display time period
		TableRow tbrow1 = new TableRow(this);
		TextView tv1 = new TextView(this);
		tv1.setText(dh.dateSqliteToNormal(op_month) + " "
				+ getString(R.string.to) + " "
				+ dh.dateSqliteToNormal(cl_month));
		tbrow1.addView(tv1);
		tl.addView(tbrow1);

		// add a row to leave a blank space
		TableRow tbrow2 = new TableRow(this);
		TextView tv2 = new TextView(this);
		tv2.setText(" ");
		tbrow2.addView(tv2);
		tl.addView(tbrow2);

		// add a header row for particulars, assess value and tax amount
		TableRow tbrow3 = new TableRow(this);
		// The first column label is padded with trailing spaces to widen it; later labels are
		// padded on the left to space them from it.
		tbrow3.setBackgroundResource(R.color.backcolor);

		TextView tv3 = new TextView(this);
		tv3.setText(getString(R.string.particulars).toUpperCase()
				+ "                    ");
		tv3.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow3.addView(tv3);

		TextView tv4 = new TextView(this);
		tv4.setText("     " + getString(R.string.assess_value).toUpperCase());
		tv4.setGravity(Gravity.RIGHT);
		tv4.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow3.addView(tv4);

		TextView tv5 = new TextView(this);
		tv5.setText("     " + getString(R.string.tax_amt).toUpperCase());
		tv5.setGravity(Gravity.RIGHT);
		tv5.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow3.addView(tv5);

		tl.addView(tbrow3);

		// add a row for explanation for assess value and tax amount
		TableRow tbrow4 = new TableRow(this);
		tbrow4.setBackgroundResource(R.color.backcolor);

		// An empty first cell keeps the two labels beneath the value columns.
		tbrow4.addView(new TextView(this), 0);

		TextView tv6 = new TextView(this);
		tv6.setText("     ("
				+ (getString(R.string.for_period_selected) + ")")
						.toUpperCase());
		tv6.setGravity(Gravity.RIGHT);
		tv6.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow4.addView(tv6);

		TextView tv7 = new TextView(this);
		tv7.setText("     ("
				+ (getString(R.string.till_date) + ")").toUpperCase());
		tv7.setGravity(Gravity.RIGHT);
		tv7.setTypeface(Typeface.DEFAULT_BOLD);

		tbrow4.addView(tv7);

		tl.addView(tbrow4);

		// add a row for leaving a blank space
		TableRow tbrow5 = new TableRow(this);
		// Blank rows carry three empty cells so the column layout stays the same across rows.
		tbrow5.addView(new TextView(this), 0);
		tbrow5.addView(new TextView(this), 1);
		tbrow5.addView(new TextView(this), 2);
		tl.addView(tbrow5);

		// add a row to display 'output tax' as a header
		TableRow tbrow6 = new TableRow(this);
		tbrow6.setBackgroundResource(R.color.backcolor);

		TextView tv8 = new TextView(this);
		tv8.setText(getString(R.string.output_tax).toUpperCase()
				+ "                    ");
		tv8.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow6.addView(tv8, 0);

		tbrow6.addView(new TextView(this), 1);

		tbrow6.addView(new TextView(this), 2);
		tl.addView(tbrow6);

		// displayTaxComputation appends its rows straight to tl, so it must be called right after
		// its section heading; it returns only the tax column total.
		float totalOutputTax = displayTaxComputation("sale");

		// add a row for leaving a blank space
		TableRow tbrow7 = new TableRow(this);
		tbrow7.addView(new TextView(this), 0);
		tbrow7.addView(new TextView(this), 1);
		tbrow7.addView(new TextView(this), 2);
		tl.addView(tbrow7);

		// add a row to display 'input tax' as a header
		TableRow tbrow8 = new TableRow(this);
		tbrow8.setBackgroundResource(R.color.backcolor);

		TextView tv9 = new TextView(this);
		tv9.setText(getString(R.string.input_tax).toUpperCase()
				+ "                    ");
		tv9.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow8.addView(tv9, 0);

		tbrow8.addView(new TextView(this), 1);

		tbrow8.addView(new TextView(this), 2);

		tl.addView(tbrow8);

		float totalInputTax = displayTaxComputation("purchase");

		// add a row for leaving a blank space
		TableRow tbrow9 = new TableRow(this);
		tbrow9.addView(new TextView(this), 0);
		tbrow9.addView(new TextView(this), 1);
		tbrow9.addView(new TextView(this), 2);
		tl.addView(tbrow9);

		// add a row to display 'tax payable'
		TableRow tbrow10 = new TableRow(this);
		tbrow10.setBackgroundResource(R.color.backcolor);

		TextView tv10 = new TextView(this);
		tv10.setText(getString(R.string.tax_payable).toUpperCase()
				+ "                    ");
		tv10.setTypeface(null, Typeface.BOLD_ITALIC);

		tbrow10.addView(tv10, 0);

		tbrow10.addView(new TextView(this), 1);
		// Output minus input, e.g. 150.00 - 90.00 = 60.00; when input tax is larger the result is
		// negative, e.g. 40.00 - 90.00 = -50.00.
		taxPayable = totalOutputTax - totalInputTax;
		TextView tv11 = new TextView(this);
		tv11.setText("     "
				+ String.format(decimalFormat, totalOutputTax - totalInputTax));
		tv11.setGravity(Gravity.RIGHT);
		tbrow10.addView(tv11, 2);

		tl.addView(tbrow10);
		setContentView(v);
		sv = (ScrollView) findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView) findViewById(R.id.hScroll);
	}

	/**
	 * For each matching scheme, adds a row holding the scheme name, an assessable value summed
	 * from its in-period vouchers, and the scheme's cl_bal for the month of cl_month, then a total
	 * row. The value returned is the sum of those cl_bal values, not of the per-voucher tax
	 * amounts.
	 */
	private float displayTaxComputation(String saleOrPurchase) {

		float assessValueTotal, taxAmountTotal;
		assessValueTotal = taxAmountTotal = 0;

		TableRow tbrow;
		TextView tv;

		tbrow = new TableRow(this);

		tv = new TextView(this);

		// The input_credit='yes' filter applies to both categories here, while fileTaxReturn takes
		// every "sale" scheme regardless of it.
		Cursor curTaxScheme = dh.db.query("tax",
				new String[] { "scheme_name" },
				"tax_category=? AND input_credit='yes'",
				new String[] { saleOrPurchase }, null, null, null);

		if (curTaxScheme.moveToFirst()) {
			do {

				String taxSchemeName = curTaxScheme.getString(curTaxScheme
						.getColumnIndex("scheme_name"));

				// get the closing balance of tax scheme
				Cursor curSchemeDetails = dh.db.query("account_bal",
						new String[] { "cl_bal" }, "aname=? AND month=?",
						new String[] { taxSchemeName,
								dh.getMonth(cl_month) }, null, null, null,
						null);
				// Both values restart at 0 for each scheme, so each row shows only that scheme's
				// figures.
				float taxClosingBal = 0, assessValue = 0;
				if (curSchemeDetails.moveToFirst()) {
					taxClosingBal = curSchemeDetails.getFloat(curSchemeDetails
							.getColumnIndex("cl_bal"));
				}
				curSchemeDetails.close();

				tbrow = new TableRow(this);
				tv = new TextView(this);

				tv.setText(taxSchemeName + "                    ");
				tbrow.addView(tv, 0);
				// The click handler reads this text back and trims it, so the padding spaces do
				// not reach the ledger's account name.
				tv.setOnClickListener(account);

				// get the voucher details for this scheme
				curSchemeDetails = dh.db.query("voucher_tax", new String[] {
						"voucher_id", "amount" }, "scheme_name=?",
						new String[] { taxSchemeName }, null, null, null, null);

				if (curSchemeDetails.moveToFirst()) {
					do {

						float voucherAmount = 0;
						boolean voucherValid = false;

						String voucherId = curSchemeDetails
								.getString(curSchemeDetails
										.getColumnIndex("voucher_id"));

						float taxAmount = curSchemeDetails
								.getFloat(curSchemeDetails
										.getColumnIndex("amount"));

						// check whether the voucher is within selected period
						Cursor curAssessValue = dh.db.query("vouchers",
								new String[] { "amount" },
								"v_id=? and date BETWEEN ? AND ?",
								new String[] { voucherId, op_month, cl_month },
								null, null, null, null);

						// If no voucher matches, voucherAmount stays 0.
						if (curAssessValue.moveToFirst()) {
							voucherValid = true;
							voucherAmount = curAssessValue
									.getFloat(curAssessValue
											.getColumnIndex("amount"));
						}
						curAssessValue.close();

						// if the voucher is not within selected period, then
						// tax amount is zero
						if (!voucherValid)
							taxAmount = 0;

						// if the voucher is sales return or purchase return
						// deduct the assess value
						String vType = dh.getVoucherType(voucherId);

						// Returns subtract their value net of tax, other vouchers add it. For
						// example, a voucher of 1120 with tax 120 adds 1000, and a sales return of
						// 560 with tax 60 then takes off 500, leaving 500.
						if (vType.equals(getString(R.string.v_type_pr))
								|| vType.equals(getString(R.string.v_type_sr))) {
							assessValue = assessValue
									- (voucherAmount - taxAmount);

						} else {
							assessValue = assessValue + voucherAmount
									- taxAmount;
						}

					} while (curSchemeDetails.moveToNext());
				}
				curSchemeDetails.close();

				tv = new TextView(this);

				tv.setText("     " + String.format(decimalFormat, assessValue));
				// The assessable total is only displayed; the caller gets the tax total.
				assessValueTotal = assessValueTotal + assessValue;
				tv.setGravity(Gravity.RIGHT);
				tbrow.addView(tv, 1);

				tv = new TextView(this);
				tv.setText("     "
						+ String.format(decimalFormat, taxClosingBal));
				// The tax column comes from the account balance, not from the voucher amounts
				// summed above.
				taxAmountTotal = taxAmountTotal + taxClosingBal;
				tv.setGravity(Gravity.RIGHT);
				tbrow.addView(tv, 2);

				tl.addView(tbrow);
			} while (curTaxScheme.moveToNext());
		}
		curTaxScheme.close();

		// add a row to display 'total row'
		tbrow = new TableRow(this);
		tbrow.setBackgroundResource(R.color.backcolor);

		tv = new TextView(this);
		tv.setText(getString(R.string.total).toUpperCase()
				+ "                    ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv, 0);

		tv = new TextView(this);

		tv.setText("     " + String.format(decimalFormat, assessValueTotal));
		tv.setGravity(Gravity.RIGHT);
		tbrow.addView(tv, 1);

		tv = new TextView(this);

		tv.setText("     " + String.format(decimalFormat, taxAmountTotal));
		tv.setGravity(Gravity.RIGHT);
		tbrow.addView(tv, 2);

		tl.addView(tbrow);
		// With no matching schemes only the total row is added, with both totals at 0.
		return taxAmountTotal;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mx = event.getX();
			my = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			curX = event.getX();
			curY = event.getY();
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			break;
		case MotionEvent.ACTION_MOVE:
			curX = event.getX();
			curY = event.getY();
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			mx = curX;
			my = curY;
			break;
		}
		return true;
	}

	// call the ledger page for the selected account
	private View.OnClickListener account = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// trim removes the padding added when the row was built, leaving the scheme name.
			String temp = ((TextView) v).getText().toString().trim();
			Toast.makeText(
					DisplayTaxComputation.this,
					getString(R.string.account_selected) + temp,
					Toast.LENGTH_SHORT).show();
			// The ledger is opened for the same period this report shows.
			Intent i = new Intent(DisplayTaxComputation.this, DisplayLedger.class);
			i.putExtra("from_date", op_month);
			i.putExtra("to_date", cl_month);
			i.putExtra("account_name", temp);
			startActivity(i);
		}
	};

	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "tax computation");
			super.onDestroy();
			dh.close();
		}
	}

	/** Create the options menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.display_tax_computation_menu, menu);
		return true;
	}

	/** Handle the different menu options */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		// Both export items open the same upgrade dialog.
		switch (item.getItemId()) {
		case R.id.menu_change_period:
			Toast.makeText(this, getString(R.string.start_date),
					Toast.LENGTH_SHORT).show();
			// Starts the two-step period change; the start date handler opens the end date dialog.
			showDialog(DATE_DIALOG_ID_START);
			break;
		case R.id.export_as_pdf:
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		case R.id.export_as_csv:
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		case R.id.menu_file_tax_return:
			showDialog(DIALOG_ID_FILE_TAX);
			break;

		default:
			status = super.onOptionsItemSelected(item);
			break;
		}

		return status;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialogDetails = null;
		switch (id) {
		case DATE_DIALOG_ID_START:
			// The string is split on '-' as year, month, day; DatePickerDialog months start at 0,
			// so a month part of 04 becomes 3.
			String[] t = op_month.split("-");
			mMonth = Integer.valueOf(t[1]) - 1;
			mYear = Integer.valueOf(t[0]);
			mDay = Integer.valueOf(t[2]);
			dialogDetails = new DatePickerDialog(this,
					mDateSetListenerStart, mYear, mMonth, mDay);
			break;

		case DATE_DIALOG_ID_END:
			String[] t1 = cl_month.split("-");
			mMonth = Integer.valueOf(t1[1]) - 1;
			mYear = Integer.valueOf(t1[0]);
			mDay = Integer.valueOf(t1[2]);
			dialogDetails = new DatePickerDialog(this,
					mDateSetListenerEnd, mYear, mMonth, mDay);
			break;
		case DIALOG_ID_FILE_TAX:
			// The confirm dialog cannot be dismissed by back; only the positive button runs
			// fileTaxReturn.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.file_tax_return_note))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									fileTaxReturn();
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialogDetails = builder.create();
			break;
		case ALERT_DIALOG_UPGRADE:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

			LayoutInflater factory = getLayoutInflater();
			View v = factory.inflate(R.layout.upgrade_dialog, null);
			// Cancelable is false, so the dialog closes only through one of its two buttons.
			builder1.setCancelable(false)
					.setTitle(getString(R.string.upgrade_app))
					.setIcon(R.drawable.ic_launcher_fa_pro)
					.setMessage(getString(R.string.feature_locked))
					.setView(v)

					.setNegativeButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.buy_fa_pro),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// Hands a market URI to ACTION_VIEW; startActivity is called
									// directly on the result.
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("market://details?id=com.calverel.pro"));
									startActivity(intent);

								}
							});

			dialogDetails = builder1.create();
			break;
		}
		return dialogDetails;

	}

	// the call back received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListenerStart = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// mMonth comes from the picker as 0-based, hence the +1 before building start_date.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			start_date = dh.returnDate(mYear, mMonth + 1, mDay);
			Log.i("START DATE", start_date);

			// report error to user if from date is greater than today's date
			if (dh.compareDate(start_date, dh.current_date()) == 1) {
				Toast.makeText(DisplayTaxComputation.this,
						getString(R.string.from_less_today), Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(DisplayTaxComputation.this,
						getString(R.string.end_date), Toast.LENGTH_SHORT)
						.show();
				showDialog(DATE_DIALOG_ID_END);
			}

		}

	};

	private DatePickerDialog.OnDateSetListener mDateSetListenerEnd = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// The picker's 0-based month is shifted back to 1-based here too.
			end_date = dh.returnDate(mYear, mMonth + 1, mDay);
			Log.i("END DATE", end_date);

			// report error to user if to date is after the last date of the
			// current month
			if (end_date.compareTo(dh.getLastDateOfMonth(dh.current_date())) > 0)
				Toast.makeText(DisplayTaxComputation.this,
						getString(R.string.to_less_last_date_month),
						Toast.LENGTH_SHORT).show();
			else {
				checkDates();
			}
		}

		// Runs only after the end date passes its own check; start_date was set by the earlier
		// dialog in the chain.
		private void checkDates() {
			// to date must be greater than from date
			if (dh.compareDate(start_date, end_date) == 1){
				Toast.makeText(DisplayTaxComputation.this,
						getString(R.string.from_less_to), Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
	
			// The own intent is reused with its extras replaced by whole-month bounds, and finish
			// followed by startActivity rebuilds the report from the new period.
			Intent i = DisplayTaxComputation.this.getIntent();
			i.putExtra("from_date", dh.getFirstDateOfMonth(start_date));
			i.putExtra("to_date", dh.getLastDateOfMonth(end_date));
			finish();
			startActivity(i);
			
			}
		}

	};

	/**
	 * Posts taxPayable into the tax payable account for the current month. It then zeroes the
	 * balances of every sale scheme, and of purchase schemes with input_credit 'yes', from each
	 * scheme's earliest month through the month of cl_month; a scheme with no balance rows, or
	 * whose earliest month is after that month, is left as it is.
	 */
	protected void fileTaxReturn() {

		// make tax payable as liability
		long l = dh.insert_account_detail(getString(R.string.tax_payable), "0",
				"0", getString(R.string.group_cur_liabilities));
		// The liability account set-up runs only when the insert call returns a positive value;
		// otherwise the tax payable account is used as it is.
		if (l > 0) {
			dh.insert_account_bal(getString(R.string.tax_payable), 0, "c");
			dh.change_account_creation_date(getString(R.string.tax_payable),
					dh.current_date());

			// The balance row for the current month starts at 0 so the posting below leaves
			// exactly taxPayable in it.
			ContentValues values = new ContentValues();
			values.put("cl_bal", 0);
			values.put("op_bal", 0);
			dh.db.update("account_bal", values, "aname = ? AND month=?",
					new String[] { getString(R.string.tax_payable),
							DataHelper.current_month() });
		}

		// Adds taxPayable to the current month's closing balance, e.g. 0 + 60.00 = 60.00; with no
		// row for that month the update changes nothing.
		String query = "UPDATE account_bal SET cl_bal = cl_bal + ? WHERE aname = ? AND month = ?;";

		dh.db.execSQL(query, new Object[] { String.valueOf(taxPayable),
				getString(R.string.tax_payable), DataHelper.current_month() });

		// make closing balance of output tax zero i.e, all tax schemes
		Cursor curTaxScheme = dh.db.query("tax",
				new String[] { "scheme_name" }, "tax_category=?",
				new String[] { "sale" }, null, null, null);

		if (curTaxScheme.moveToFirst()) {
			do {
				String taxSchemeName = curTaxScheme.getString(curTaxScheme
						.getColumnIndex("scheme_name"));

				// min(month) without GROUP BY always returns one row; its value is null when the
				// scheme has no balance rows, which the check below skips.
				Cursor curMinMonth = dh.db.query("account_bal",
						new String[] { "min(month)" }, "aname=?",
						new String[] { taxSchemeName }, null, null, null);

				String minMonth = null, temp_month;
				if (curMinMonth.moveToFirst()) {
					minMonth = curMinMonth.getString(curMinMonth
							.getColumnIndex("min(month)"));
				}
				curMinMonth.close();
				if (minMonth == null || minMonth.compareTo(dh.getMonth(cl_month)) > 0)
					continue;

				// The earliest month is zeroed here because the loop below moves to the next month
				// before each update.
				ContentValues values = new ContentValues();
				values.put("cl_bal", 0);
				values.put("op_bal", 0);
				dh.db.update("account_bal", values, "aname = ? AND month=?",
						new String[] { taxSchemeName, minMonth });

				temp_month = minMonth;
				// The loop stops when temp_month reaches the month of cl_month. A scheme whose
				// earliest month is after it was left as it is above.
				while (!temp_month.equals(dh.getMonth(cl_month))) {
					temp_month = DataHelper.add_one_month(temp_month);
					query = "UPDATE account_bal SET op_bal = 0 WHERE aname = ? AND month = ?;";
					dh.db.execSQL(query, new Object[] { taxSchemeName, temp_month });
					query = "UPDATE account_bal SET cl_bal = 0 WHERE aname = ? AND month = ?;";
					dh.db.execSQL(query, new Object[] { taxSchemeName, temp_month });
				}
			} while (curTaxScheme.moveToNext());
		}

		curTaxScheme.close();

		// make closing balance of INPUT TAX scheme zero

		curTaxScheme = dh.db.query("tax", new String[] { "scheme_name" },
				"tax_category=? AND input_credit='yes'",
				new String[] { "purchase" }, null, null, null);

		if (curTaxScheme.moveToFirst()) {
			do {
				String taxSchemeName = curTaxScheme.getString(curTaxScheme
						.getColumnIndex("scheme_name"));

				Cursor curMinMonth = dh.db.query("account_bal",
						new String[] { "min(month)" }, "aname=?",
						new String[] { taxSchemeName }, null, null, null);

				String minMonth = null, temp_month;

				if (curMinMonth.moveToFirst()) {
					minMonth = curMinMonth.getString(curMinMonth
							.getColumnIndex("min(month)"));
				}
				curMinMonth.close();
				// The same skip as in the sale pass: schemes with no balance rows, or whose first
				// month comes after the report month.
				if (minMonth == null || minMonth.compareTo(dh.getMonth(cl_month)) > 0)
					continue;

				ContentValues values = new ContentValues();
				values.put("cl_bal", 0);
				values.put("op_bal", 0);
				dh.db.update("account_bal", values, "aname = ? AND month=?",
						new String[] { taxSchemeName, minMonth });

				temp_month = minMonth;
				// make the opening and closing balances zero in all the months
				// from minimum month to the selected month
				while (!temp_month.equals(dh.getMonth(cl_month))) {
					temp_month = DataHelper.add_one_month(temp_month);

					query = "UPDATE account_bal SET op_bal = 0 WHERE aname = ? AND month = ?;";
					dh.db.execSQL(query, new Object[] { taxSchemeName, temp_month });
					query = "UPDATE account_bal SET cl_bal = 0 WHERE aname = ? AND month = ?;";
					dh.db.execSQL(query, new Object[] { taxSchemeName, temp_month });
				}
			} while (curTaxScheme.moveToNext());
		}
		curTaxScheme.close();

		// Relaunching rebuilds the report, so it now shows the zeroed scheme balances.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
}
