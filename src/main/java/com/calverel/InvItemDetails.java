package com.calverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;

/**
 * Shows one item's purchases and sales day by day between from_date and to_date, framed by opening
 * and closing stock lines.
 */
public class InvItemDetails extends Activity {
	private DataHelper dh;
	private float curX, curY;
	private float mx, my;
	private ScrollView sv;
	private HorizontalScrollView hsv;
	private AdView adView;

	String from_date = null, to_date = null;
	TableLayout tl;
	String item = null;
	/** Defines the datepicker id */
	static final int DATE_DIALOG_ID_START = 0;
	static final int DATE_DIALOG_ID_END = 1;

	/**
	 * All dialog ids share onCreateDialog, so this id must differ from the two date picker ids.
	 */
	static final int ALERT_DIALOG_UPGRADE = 2;

	String start_date = null, end_date = null;
	/**
	 * Defines the month integer to be updated when date is changed using the
	 * datepicker
	 */
	private int mMonth;
	/**
	 * Defines the year integer to be updated when date is changed using the
	 * datepicker
	 */
	private int mYear;
	/**
	 * Defines the day integer to be updated when date is changed using the
	 * datepicker
	 */
	private int mDay;
	String decimalFormat = "%.2f";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Open a connection to the Database
		dh = new DataHelper(this);

		// Get user preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String noOfDecimal = prefs.getString("noOfDecimalPref", "2");
		// The stored preference becomes the decimal count for every number on this screen; for
		// example, "3" gives "%.3f", and 2.5 then shows as 2.500.
		decimalFormat = "%." + noOfDecimal + "f";

		// Get the item and date range from the Intent Bundle
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			item = extras.getString("item");
			from_date = extras.getString("from_date");
			to_date = extras.getString("to_date");
		}

		// View and a table to hold the data is initialized now
		LayoutInflater inflater = getLayoutInflater();
		View vg = inflater.inflate(R.layout.scroll, null);
		tl = (android.widget.TableLayout) vg.findViewById(R.id.tab);
		tl.setOrientation(LinearLayout.VERTICAL);
		// Display Item
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.inv_item).toUpperCase() + ": " + item);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tl.addView(tv);

		// Display Period
		tv = new TextView(this);
		tv.setText(getString(R.string.period) + ": "
				+ (dh.dateSqliteToNormal(from_date)) + " "
				+ getString(R.string.to) + " "
				+ (dh.dateSqliteToNormal(to_date)));
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tl.addView(tv);

		// Display opening stocks
		float units = dh.getItemUnitsLeft(item, from_date, true);
		float value = dh.getItemInvValue(item, from_date, true);
		tv = new TextView(this);
		// The rate shown is the average, value divided by units; for example, 10 units worth 25
		// gives 2.50. The zero check keeps a float division from printing NaN or Infinity when no
		// stock is held.
		tv.setText(getString(R.string.op_inv).toUpperCase()
				+ ": "
				+ (String.format(decimalFormat, units)) + " "
				+ dh.getSymbol(item) + " X "
				+ (String.format(decimalFormat, (units == 0) ? 0 : (value / units))) + " = " 
				+ (String.format(decimalFormat,value)));
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tl.addView(tv);

		// Add a blank row followed by the header row of the voucher list
		TableRow tbrow = new TableRow(this);
		tv = new TextView(this);
		tv.setText(" ");
		tbrow.addView(tv);
		tl.addView(tbrow);
		tbrow = new TableRow(this);
		tbrow.setBackgroundResource(R.color.backcolor);
		tv = new TextView(this);
		tv.setText(getString(R.string.date) + "          ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tv = new TextView(this);
		tv.setText(getString(R.string.debit) + "          ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tv = new TextView(this);
		tv.setText(getString(R.string.credit) + "     ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tv = new TextView(this);
		tv.setText("     " + getString(R.string.no_of_units));
		tv.setGravity(Gravity.RIGHT);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tv = new TextView(this);
		tv.setText("     " + getString(R.string.rate_per_unit));
		tv.setGravity(Gravity.RIGHT);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tv = new TextView(this);
		tv.setText("         " + getString(R.string.value));
		tv.setGravity(Gravity.RIGHT);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tl.addView(tbrow);

		// Dates are walked as strings, so the loop relies on from_date and to_date being
		// zero-padded YYYY-MM-DD, where string order matches calendar order. If from_date is later
		// than to_date, no voucher rows are added, though the opening and closing lines are still
		// shown.
		String temp_date = from_date;
		// Cycle through all the dates and get the corresponding purchases and
		// sales made on that date
		while (temp_date.compareTo(to_date) <= 0) {
			// Purchases table begins
			Cursor c = dh.db.query("purchases", null, "date=? AND item=? AND v_id!='-1'",
					new String[] { temp_date, item }, null, null, null);
			// Purchase rows whose v_id is '-1' are never listed; sales rows are not filtered this
			// way.
			if (c.moveToFirst()) {
				do {
					// Find out all the purchase details
					String v_id = c.getString(c.getColumnIndex("v_id"));
					float qty = c.getFloat(c.getColumnIndex("units"));
					float cost_per_unit = c.getFloat(c
							.getColumnIndex("cost_per_unit"));
					Cursor voucher = dh.db.query("vouchers", new String[] {
							"debit", "credit" }, "v_id=?",
							new String[] { v_id }, null, null, null);
					String debit = null, credit = null;
					if (voucher.moveToFirst()) {
						debit = voucher.getString(voucher
								.getColumnIndex("debit"));
						credit = voucher.getString(voucher
								.getColumnIndex("credit"));
					}
					voucher.close();

					/*
					 * Display: 
					 * 1) Date of the voucher 
					 * 2) Debit accounts involved in the transaction 
					 * 3) Credit accounts involved in the transaction 
					 * 4) Number of units bought 
					 * 5) Cost per unit 
					 * 6) Total cost incurred
					 */
					tbrow = new TableRow(this);
					/*
					 * Enter date
					 */
					tv = new TextView(this);
					// Within a day, every purchase row is added before any sales row, so the table
					// is ordered by date first and by table second.
					tv.setText(dh.dateSqliteToNormal(temp_date) + "   ");
					tbrow.addView(tv);

					/*
					 * Enter debit accounts
					 */
					tv = new TextView(this);
					tv.setText(debit + "    ");
					tbrow.addView(tv);

					/*
					 * Enter credit accounts
					 */
					tv = new TextView(this);
					tv.setText(credit + "    ");
					tbrow.addView(tv);

					/*
					 * Enter quantity
					 */
					tv = new TextView(this);
					tv.setText(String.format(decimalFormat, qty) + " " + dh.getSymbol(item));
					tv.setGravity(Gravity.RIGHT);
					tbrow.addView(tv);

					/*
					 * Enter cost per unit
					 */
					tv = new TextView(this);
					tv.setText(String.format(decimalFormat, cost_per_unit));
					tv.setGravity(Gravity.RIGHT);
					tbrow.addView(tv);

					/*
					 * Enter amount
					 */
					tv = new TextView(this);
					// The amount is recomputed here as units times rate; for example, 4 units at
					// 2.50 gives 10.00.
					tv.setText(String.format(decimalFormat, qty * cost_per_unit));
					tv.setGravity(Gravity.RIGHT);
					tbrow.addView(tv);

					tl.addView(tbrow);
				} while (c.moveToNext());
			}
			c.close();

			// Sales table begins
			c = dh.db.query("sales", null, "date=? AND item=?", new String[] {
					temp_date, item }, null, null, null);
			if (c.moveToFirst()) {
				do {
					// Find out all the sales details
					String v_id = c.getString(c.getColumnIndex("v_id"));
					float qty = c.getFloat(c.getColumnIndex("units"));
					float sp_per_unit = c.getFloat(c
							.getColumnIndex("sp_per_unit"));
					Cursor voucher = dh.db.query("vouchers", new String[] {
							"debit", "credit" }, "v_id=?",
							new String[] { v_id }, null, null, null);
					String debit = null, credit = null;
					if (voucher.moveToFirst()) {
						debit = voucher.getString(voucher
								.getColumnIndex("debit"));
						credit = voucher.getString(voucher
								.getColumnIndex("credit"));
					}
					voucher.close();

					/*
					 * Display: 
					 * 1) Date of the sale 
					 * 2) Debit accounts involved in the transaction 
					 * 3) Credit accounts involved in the transaction 
					 * 4) Number of units sold 
					 * 5) Selling price (per unit)
					 * 6) Total selling value
					 */
					tbrow = new TableRow(this);
					/*
					 * Enter date of sales
					 */
					tv = new TextView(this);
					tv.setText(dh.dateSqliteToNormal(temp_date) + "   ");
					tbrow.addView(tv);

					/*
					 * Enter debit accounts
					 */
					tv = new TextView(this);
					tv.setText(debit + "    ");
					tbrow.addView(tv);

					/*
					 * Enter credit accounts
					 */
					tv = new TextView(this);
					tv.setText(credit + "    ");
					tbrow.addView(tv);

					/*
					 * Enter quantity
					 */
					tv = new TextView(this);
					tv.setText(String.format(decimalFormat, qty) + " " + dh.getSymbol(item));
					tv.setGravity(Gravity.RIGHT);
					tbrow.addView(tv);

					/*
					 * Enter sp per unit
					 */
					tv = new TextView(this);
					tv.setText(String.format(decimalFormat, sp_per_unit));
					tv.setGravity(Gravity.RIGHT);
					tbrow.addView(tv);

					/*
					 * Enter amount
					 */
					tv = new TextView(this);
					tv.setText(String.format(decimalFormat, qty * sp_per_unit));
					tv.setGravity(Gravity.RIGHT);
					tbrow.addView(tv);

					tl.addView(tbrow);
				} while (c.moveToNext());
			}
			c.close();
			// This is the only step that advances the loop; if addADay stopped moving forward, the
			// while loop would never end.
			temp_date = addADay(temp_date);
		}

		// Add this to separate closing stocks from the above bit of information

		tbrow = new TableRow(this);
		tv = new TextView(this);
		tv.setText(" ");
		tbrow.addView(tv);
		tl.addView(tbrow);

		// Closing Stocks
		units = dh.getItemUnitsLeft(item, to_date, false);
		value = dh.getItemInvValue(item, to_date, false);
		tv = new TextView(this);
		tv.setText(getString(R.string.cl_inv).toUpperCase() + ": "
				+ (String.format(decimalFormat, units)) + " " + dh.getSymbol(item) + " X "
				+ (String.format(decimalFormat, (units == 0) ? 0 : (value / units)))
				+ " = " + (String.format(decimalFormat,value)));
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tl.addView(tv);

		// Display the table created by now
		setContentView(vg);
		sv = (ScrollView) findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView) findViewById(R.id.hScroll);

		// Add admob advertisement
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// Lookup the LinearLayout that holds the advertisement
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);

		// Add the adView to it
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

	} // onCreate()

	/**
	 * Increments the date by 1 day and returns the same
	 * 
	 * @param date
	 * @return next date in YYYY-MM-DD format
	 */
	public String addADay(String date) {
		Calendar c = Calendar.getInstance();
		String t[] = date.split("-");
		int m = Integer.valueOf(t[1]);
		int yr = Integer.valueOf(t[0]);
		int day = Integer.valueOf(t[2]);
		// Calendar months start at 0, so the month is shifted down here and back up on return.
		// Adding one day rolls over month and year ends, so the last day of a month becomes day 1
		// of the next month, and December 31 becomes January 1.
		c.set(yr, m - 1, day);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return dh.returnDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}

	// Allow the user to scroll through the entire table
	public boolean onTouchEvent(MotionEvent m) {
		switch (m.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mx = m.getX();
			my = m.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			curX = m.getX();
			curY = m.getY();
			// The delta is the last position minus the current one, so the content follows the
			// finger. Both scroll views get both deltas.
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			// The reference point moves after each step, so every move scrolls only by the
			// distance since the previous event.
			mx = curX;
			my = curY;
			break;
		case MotionEvent.ACTION_UP:
			curX = m.getX();
			curY = m.getY();
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			break;
		}
		// Every touch event is consumed here.
		return true;
	}

	/** Called when the activity is finished. */
	protected void onDestroy() {
		if (dh!=null){
		Log.i("On Destroy", "inv item details");
		adView.destroy();
		super.onDestroy();
		dh.close();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.inv_details_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onOptionsItemSelectedReturn = true;
		switch (item.getItemId()) {
		case R.id.menu_change_period:
			Toast.makeText(this, getString(R.string.start_date),
					Toast.LENGTH_SHORT).show();
			// This starts a two-step chain: the start picker's callback opens the end picker only
			// when the start date is accepted.
			showDialog(DATE_DIALOG_ID_START);
			break;
		case R.id.export_as_csv:
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		case R.id.export_as_pdf:
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		default:
			onOptionsItemSelectedReturn = super.onOptionsItemSelected(item);
		}
		;
		return onOptionsItemSelectedReturn;
	}

	/**
	 * Callback method to be invoked when the start date has been set. It
	 * checks the start date and then asks for the end date.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerStart = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			start_date = dh.returnDate(mYear, mMonth + 1, mDay);
			Log.i("START DATE", start_date);
			// A start date for which compareDate returns 1 against today is rejected, and the end
			// picker is never shown.
			if (dh.compareDate(start_date, dh.current_date()) == 1) {
				Toast.makeText(InvItemDetails.this,
						getString(R.string.from_less_today), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(InvItemDetails.this,
						getString(R.string.end_date), Toast.LENGTH_SHORT)
						.show();
				showDialog(DATE_DIALOG_ID_END);
			}
		}
	};

	/**
	 * Callback method to be invoked when the end date has been set. It checks
	 * the period and restarts the activity with the new period.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerEnd = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			end_date = dh.returnDate(mYear, mMonth + 1, mDay);
			Log.i("END DATE", end_date);
			// End dates later than the last day of the current month are rejected. Because of the
			// YYYY-MM-DD format, the string compare matches date order.
			if (end_date.compareTo(dh.getLastDateOfMonth(dh.current_date())) > 0) {
				Toast.makeText(InvItemDetails.this,
						getString(R.string.to_less_last_date_month),
						Toast.LENGTH_SHORT).show();
			} else
				checkDates();
		}

		/**
		 * Check that end date is not less than start date
		 */
		private void checkDates() {
			if (dh.compareDate(start_date, end_date) == 1)
				Toast.makeText(InvItemDetails.this,
						getString(R.string.from_less_to), Toast.LENGTH_SHORT)
						.show();
			else {
				// Reusing this activity's own Intent keeps the "item" extra. The new period is
				// widened to whole months, from the first day of the start month to the last day
				// of the end month.
				Intent i = getIntent();
				i.putExtra("from_date", dh.getFirstDateOfMonth(start_date));
				i.putExtra("to_date", dh.getLastDateOfMonth(end_date));
				// Finishing and then starting again runs onCreate afresh, so the table is rebuilt
				// for the new period.
				finish();
				startActivity(i);
			}
		}
	};

	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		String t[];
		AlertDialog.Builder builder = null;
		// create a new DatePickerDialog with values you want to show
		switch (id) {
		case DATE_DIALOG_ID_END:
			t = to_date.split("-");
			// DatePickerDialog takes a month starting at 0, so one is subtracted from the stored
			// month. The picker opens on the period currently shown.
			mMonth = Integer.valueOf(t[1]) - 1;
			mYear = Integer.valueOf(t[0]);
			mDay = Integer.valueOf(t[2]);
			d = new DatePickerDialog(this, mDateSetListenerEnd, mYear, mMonth,
					mDay);
			break;
		case DATE_DIALOG_ID_START:
			t = from_date.split("-");
			mMonth = Integer.valueOf(t[1]) - 1;
			mYear = Integer.valueOf(t[0]);
			mDay = Integer.valueOf(t[2]);
			d = new DatePickerDialog(this, mDateSetListenerStart, mYear,
					mMonth, mDay);
			break;
		case ALERT_DIALOG_UPGRADE:
			builder = new AlertDialog.Builder(this);
			LayoutInflater inflater1 = getLayoutInflater();
			View v = inflater1.inflate(R.layout.upgrade_dialog, null);
			builder.setCancelable(false)
					.setTitle(getString(R.string.upgrade_app))
					.setIcon(R.drawable.ic_launcher_fa_pro)
					.setMessage(getString(R.string.feature_locked))
					.setView(v)
					.setNegativeButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.buy_fa_pro),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri.parse("market://details"
											+ "?id=" + "com.calverel.pro"));
									startActivity(intent);
								}
							});
			d = builder.create();
			break;
		}

		return d;
	}
}
