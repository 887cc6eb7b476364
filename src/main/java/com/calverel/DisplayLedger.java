/*
 * Builds a scrollable ledger report for one account over a span of whole months, reading balances,
 * vouchers, tax rows and item lines from DataHelper's database and laying them out as six-column
 * table rows (date, particulars, voucher number, voucher type, debit, credit). onCreate sets the
 * number format and title, then ledger() reads the intent extras, adjusts the period and builds
 * every row before calling setContentView. Tapping a voucher number opens a delete confirmation,
 * and the menu can toggle detail or start two chained date pickers for a new period. Each of those
 * paths ends by restarting the activity with updated extras, so the report is always rebuilt from
 * scratch. The fields op_month, cl_month, account_name, detail and voucher_no carry state between
 * ledger(), the dialogs and the menu.
 */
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class DisplayLedger extends Activity {
	/**
	 * Table that ledger() fills with every header, voucher, detail and total row.
	 */
	TableLayout tl;
	/**
	 * Both scroll views are looked up only after setContentView in ledger(); onTouchEvent scrolls
	 * them together.
	 */
	private ScrollView sv;
	private HorizontalScrollView hsv;
	/**
	 * mx and my hold the previous touch point, curX and curY the newest one, so each drag step
	 * scrolls by the difference.
	 */
	private float mx,my,curX,curY;
	private DataHelper dh;
	/**
	 * Either CONDENSED or DETAILED; DETAILED adds item, tax, narration and spacer rows under each
	 * voucher. When the "detail" extra is absent, getInt returns 0, which is CONDENSED.
	 */
	int detail=CONDENSED;
	Dialog dialog;
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	static final int ALERT_DIALOG_ID = 1;
	static final int ALERT_DIALOG_UPGRADE = 2;
	static final int DATE_DIALOG_ID_START = 3;
	static final int DATE_DIALOG_ID_END = 4;
	/**
	 * op_month and cl_month are the period bounds as date strings split on "-" into year, month
	 * and day; voucher_no is set by voucher_delete just before the delete dialog is shown.
	 */
	String op_month = null, cl_month = null,account_name = null, voucher_no = null;
	
	 /**
	  * Date picker state; mMonth is zero-based like DatePicker's month, so it is raised by 1
	  * before building a date string.
	  */
	 private int mYear, mMonth, mDay;
	/**
	 * Filled by the two date-set listeners and compared in checkDates.
	 */
	String start_date = null,end_date = null;
	protected static final int CONDENSED = 0;
	protected static final int DETAILED = 1;
	private AdView adView;
	/**
	 * Format pattern for every amount; onCreate replaces the two-place default from the
	 * preferences.
	 */
	String decimalFormat = "%.2f";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dh = new DataHelper(this);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The preference is stored as a string; "3", for example, gives the pattern "%.3f", so
		// 12.5 displays as "12.500".
		String noOfDecimal = sp.getString("noOfDecimalPref", "2");
		decimalFormat = "%." + noOfDecimal + "f";
		// Only the first company row's name is used, upper-cased, as the title.
		Cursor cursor = dh.db.query("company", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			setTitle(cursor.getString(cursor.getColumnIndex("c_name")).toUpperCase());
		}
		cursor.close();
		// ledger() ends with setContentView, so it must run before the ad layout is looked up
		// below.
		ledger();
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	public void ledger() {
		// The period bounds, account and detail level all come from the extras set by whoever
		// started this activity, including this activity when it restarts itself.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			op_month = extras.getString("from_date");
			cl_month = extras.getString("to_date");
			account_name = extras.getString("account_name");
			detail = extras.getInt("detail");
		}
		// Dates are compared as plain strings; a period that begins before the month the account
		// was created starts at the creation date instead, and the same check is applied to the
		// end below.
		if(op_month.compareTo(dh.getMonth(dh.getAccountCreationDate(account_name))) < 0)	{
			op_month = dh.getAccountCreationDate(account_name);
		}
		if(cl_month.compareTo(dh.getMonth(dh.getAccountCreationDate(account_name))) < 0)	{
			cl_month = dh.getAccountCreationDate(account_name);
		}
		// Both bounds are widened through DataHelper to whole months, so the voucher queries and
		// balance lookups cover complete months.
		op_month = dh.getFirstDateOfMonth(op_month);
		cl_month = dh.getLastDateOfMonth(cl_month);
		// debit_total and credit_total sum whatever lands in the debit and credit columns; they
		// also feed the tax-transfer figure and the current-total row.
		float debit_total = 0, credit_total = 0, op_bal =0, cl_bal = 0;
		// The table lives inside the inflated scroll layout, which only becomes the content view
		// at the end of this method.
		View v = getLayoutInflater().inflate(R.layout.scroll, null);
		tl = (TableLayout) v.findViewById(R.id.tab);
		tl.setOrientation(LinearLayout.VERTICAL);
		TextView tv;
		// The three header rows show the account name, the period start and the period end.
		TableRow tbrow = new TableRow(this);
		tv = new TextView(this);
		tv.setText(account_name.toUpperCase() + " " + getString(R.string.ac)+ "         ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tl.addView(tbrow);
		
		TableRow tbrow1 = new TableRow(this);
		tv = new TextView(this);
		tv.setText(dh.dateSqliteToNormal(op_month) + " " + getString(R.string.to));
		tbrow1.addView(tv);
		tl.addView(tbrow1);
		
		TableRow tbrow2 = new TableRow(this);
		tv = new TextView(this);
		tv.setText(dh.dateSqliteToNormal(cl_month) + "   ");
		tbrow2.addView(tv);
		tl.addView(tbrow2);
		
		Cursor g = dh.db.query("account_detail", new String[] { "a_type" }, "aname=?", new String[] { account_name },null, null, null, null);
		TableRow tbrow3 = new TableRow(this);
		tv = new TextView(this);
		// If several account_detail rows match, the loop leaves the last a_type in the cell; with
		// none the cell stays empty.
		if (g.moveToFirst()){
			do {
				tv.setText(g.getString(g.getColumnIndex("a_type")));
			} while (g.moveToNext());
		}
		g.close();
		tbrow3.addView(tv);
		tl.addView(tbrow3);
		
		// A single blank cell gives a spacer line before the column headings.
		TableRow tbrow4 = new TableRow(this);
		tv = new TextView(this);
		tv.setText(" ");
		tbrow4.addView(tv);
		tl.addView(tbrow4);
		
		// Column heading row; every later row fills the same six indexes, 0 to 5, so its cells
		// line up under these headings.
		TableRow tbrow5 = new TableRow(this);
		tbrow5.setBackgroundResource(R.color.backcolor);
		tv = new TextView(this);
		tv.setText(getString(R.string.date) + "     ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow5.addView(tv);
		
		tv = new TextView(this);
		tv.setText(getString(R.string.particulars) + "     ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow5.addView(tv);
		
		tv = new TextView(this);
		tv.setText(getString(R.string.v_no) + "  ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow5.addView(tv);
		
		tv = new TextView(this);
		tv.setText(getString(R.string.v_type));
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow5.addView(tv);
		
		tv = new TextView(this);
		tv.setText(getString(R.string.debit) + "     ");
		tv.setGravity(Gravity.RIGHT);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow5.addView(tv);
		
		tv = new TextView(this);
		tv.setText(getString(R.string.credit) + "     ");
		tv.setGravity(Gravity.RIGHT);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow5.addView(tv);
		
		tl.addView(tbrow5);
		
		// Blank six-cell row between the headings and the first voucher.
		TableRow tbrow6 = new TableRow(this);
		tbrow6.addView(new TextView(this),0);
		tbrow6.addView(new TextView(this),1);
		tbrow6.addView(new TextView(this),2);
		tbrow6.addView(new TextView(this),3);
		tbrow6.addView(new TextView(this),4);
		tbrow6.addView(new TextView(this),5);
		tl.addView(tbrow6);
		
		// The opening balance and its side ("d" or "c") come from the first month's row, and the
		// closing balance from the last month's row. With no row, the balances stay 0 and the
		// side is the one the account's other rows hold.
		Cursor c = dh.db.query("account_bal", new String[] { "type", "op_bal" }, "aname=? AND month=?",	new String[] { account_name, dh.getMonth(op_month) }, null, null, null, null);
		// Default debit/credit side, kept when the opening-month query below finds no row.
		String type = dh.getAccountTypeFromAccountBal(account_name);
		if (c.moveToFirst()) {
			do {
				op_bal = c.getFloat(c.getColumnIndex("op_bal"));
				type = c.getString(c.getColumnIndex("type"));
			} while (c.moveToNext());
		}
		c.close();
		c = dh.db.query("account_bal", new String[] { "cl_bal" }, "aname=? AND month=?",new String[] { account_name, dh.getMonth(cl_month) }, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				cl_bal = c.getFloat(c.getColumnIndex("cl_bal"));
			} while (c.moveToNext());
		}
		c.close();
		
		// For a duties-and-taxes account, each tax amount recorded against this scheme is listed
		// first, before the vouchers that name the account directly.
		if (dh.getAccountType(account_name).equals(getString(R.string.group_duties_taxes))) {
			c = dh.db.query("tax", null, "scheme_name=?", new String[] {account_name}, null, null, null, null);
			// taxPercentage comes from the first matching tax row only and stays 0 when there is
			// none; it is used only in the detailed tax line.
			float taxPercentage = 0, taxAmount ;
			if(c.moveToFirst()) {
				taxPercentage = c.getFloat(c.getColumnIndex("percentage"));
			}
			c.close();
			// Each voucher_tax row for this scheme gives a voucher id and tax amount; the voucher
			// is shown only when its date falls inside the period.
			c = dh.db.query("voucher_tax", null, "scheme_name=?", new String[] { account_name }, null, null, null, null);
			if (c.moveToFirst()) {
				do {
					int voucher_id = c.getInt(c.getColumnIndex("voucher_id"));
					taxAmount = c.getFloat(c.getColumnIndex("amount"));
					Cursor cursorVoucher =  dh.db.query("vouchers", null, "v_id=? and date BETWEEN ? AND ?", new String[] {Integer.toString(voucher_id), op_month, cl_month}, null, null, null, null);
					if(cursorVoucher.moveToFirst()){
						do{
							TableRow tbrow0 = new TableRow(this);
							int v_id = cursorVoucher.getInt(cursorVoucher.getColumnIndex("v_id"));
							String debit = cursorVoucher.getString(cursorVoucher.getColumnIndex("debit"));
							String credit = cursorVoucher.getString(cursorVoucher.getColumnIndex("credit"));
							String voucher_date = cursorVoucher.getString(cursorVoucher.getColumnIndex("date"));
							String v_type = cursorVoucher.getString(cursorVoucher.getColumnIndex("v_type"));
							float amount = cursorVoucher.getFloat(cursorVoucher.getColumnIndex("amount"));
							String narration = cursorVoucher.getString(cursorVoucher.getColumnIndex("narration"));
							tbrow0 = new TableRow(this);
							tv = new TextView(this);
							tv.setText(dh.dateSqliteToNormal(voucher_date) + "     ");
							tbrow0.addView(tv);
							
							// Four cases pick the columns: a v_type_sr voucher on a credit-side
							// account puts the tax in debit with the credit party as particulars;
							// a v_type_pr voucher on a debit-side account puts it in credit with
							// the debit party; any other voucher on a debit-side account goes to
							// debit; everything else goes to credit.
							String dOrC = dh.getAccountTypeFromAccountBal(account_name);
							if (v_type.equals(getString(R.string.v_type_sr)) && dOrC.equals("c")) {							
								tv = new TextView(this);
								tv.setText(credit +"     ");
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(Integer.toString(v_id));
								// The voucher-number cell is the tap target for deletion; its text
								// is the id that voucher_delete reads back.
								tv.setOnClickListener(voucher_delete);
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(v_type);
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(String.format(decimalFormat,taxAmount)	+ "     ");
								tv.setGravity(Gravity.RIGHT);
								
								tbrow0.addView(tv);
								
								// The row already holds five cells, so index 5 appends an empty
								// credit cell and keeps the row six wide.
								tbrow0.addView(new TextView(this),5);
								
								tl.addView(tbrow0);
								debit_total += taxAmount;
							}
							else if (v_type.equals(getString(R.string.v_type_pr)) && dOrC.equals("d")) {
								tv = new TextView(this);
								tv.setText(debit +"     ");
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(Integer.toString(v_id));
								tv.setOnClickListener(voucher_delete);
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(v_type);
								tbrow0.addView(tv);
							
								// An empty debit cell at index 4 pushes the tax amount into the
								// credit column at index 5.
								tbrow0.addView(new TextView(this),4);
								
								tv = new TextView(this);
								tv.setText(String.format(decimalFormat,taxAmount)	+ "     ");
								tv.setGravity(Gravity.RIGHT);
								tbrow0.addView(tv,5);
								
								tl.addView(tbrow0);
								credit_total += taxAmount;
							}
							else if(dOrC.equals("d")) {
								tv = new TextView(this);
								tv.setText(credit + "     ");
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(Integer.toString(v_id));
								tv.setOnClickListener(voucher_delete);
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(v_type);
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(String.format(decimalFormat,taxAmount) + "     ");
								tv.setGravity(Gravity.RIGHT);
								tbrow0.addView(tv);
								
								tbrow0.addView(new TextView(this),5);
								
								tl.addView(tbrow0);
								debit_total += taxAmount;
							}
							else {
								tv = new TextView(this);
								tv.setText(debit + "     ");
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(Integer.toString(v_id));
								tv.setOnClickListener(voucher_delete);
								tbrow0.addView(tv);
								
								tv = new TextView(this);
								tv.setText(v_type);
								tbrow0.addView(tv);
							
								tbrow0.addView(new TextView(this),4);
								
								tv = new TextView(this);
								tv.setText(String.format(decimalFormat,taxAmount)	+ "     ");
								tv.setGravity(Gravity.RIGHT);
								tbrow0.addView(tv,5);
								
								tl.addView(tbrow0);
								credit_total += taxAmount;
							}
							// Detailed mode lists purchase items, then sales items, then a tax
							// line, the narration and a blank spacer row under the voucher.
							if (detail == DETAILED) {
								Cursor inv = dh.db.query("purchases", new String[] { "item", "units", "cost_per_unit" }, "v_id=?",new String[] {Integer.toString(v_id) },null, null, null, null);
								if (inv.moveToFirst()) {
									do {
										String item = inv.getString(inv.getColumnIndex("item"));
										float units = inv.getFloat(inv.getColumnIndex("units"));
										float cost_per_unit = inv.getFloat(inv.getColumnIndex("cost_per_unit"));
										TableRow tbrow8 = new TableRow(this);
										tbrow8.addView(new TextView(this),0);
										
										tv = new TextView(this);
										tv.setText(item + ": " + String.format(decimalFormat, units) + " "
												+ dh.getSymbol(item) + " X " + String.format(decimalFormat,cost_per_unit));
																			
										tbrow8.addView(tv);
										
										tbrow8.addView(new TextView(this),2);
										tbrow8.addView(new TextView(this),3);
										tbrow8.addView(new TextView(this),4);
										tbrow8.addView(new TextView(this),5);
										
										tl.addView(tbrow8);
									} while (inv.moveToNext());
								}
								inv.close();
								
								inv = dh.db.query("sales", new String[] { "item","units", "sp_per_unit" }, "v_id=?",new String[] {Integer.toString(v_id) }, null,null, null, null);
								if (inv.moveToFirst()) {
									do {
										String item = inv.getString(inv.getColumnIndex("item"));
										float units = inv.getFloat(inv.getColumnIndex("units"));
										float sp_per_unit = inv.getFloat(inv
												.getColumnIndex("sp_per_unit"));
										TableRow tbrow8 = new TableRow(this);
										tbrow8.addView(new TextView(this),0);
										
										tv = new TextView(this);
										tv.setText(item + ": " + String.format(decimalFormat,units) + " "
												+ dh.getSymbol(item) + " X "+ String.format(decimalFormat,sp_per_unit));
										tbrow8.addView(tv);
										
										tbrow8.addView(new TextView(this),2);
										tbrow8.addView(new TextView(this),3);
										tbrow8.addView(new TextView(this),4);
										tbrow8.addView(new TextView(this),5);
										
										tl.addView(tbrow8);
									} while (inv.moveToNext());
								}
								inv.close();
								TableRow tbrow8 = new TableRow(this);
								tbrow8.addView(new TextView(this),0);
								
								tv = new TextView(this);
								// The tax line shows the percentage and the base it applies to,
								// the voucher amount less its tax; with 5 percent, an amount of
								// 105 and tax of 5, it reads "5.00% of 100.00" under the default
								// format.
								tv.setText(String.format(decimalFormat,taxPercentage) + "% " + getString(R.string.of) + " " + String.format(decimalFormat,amount-taxAmount));
								tbrow8.addView(tv);
								
								tbrow8.addView(new TextView(this),2);
								tbrow8.addView(new TextView(this),3);
								tbrow8.addView(new TextView(this),4);
								tbrow8.addView(new TextView(this),5);
								
								tl.addView(tbrow8);
								// A narration stored as "0" means none, so no narration line is
								// added.
								if (!narration.equals("0")) {
									tv = new TextView(this);
									tv.setText(getString(R.string.narration)
											+ ": " + narration);
									tl.addView(tv);
								}
								TableRow tbrow9 = new TableRow(this);
								tbrow9.addView(new TextView(this),0);
								tbrow9.addView(new TextView(this),1);
								tbrow9.addView(new TextView(this),2);
								tbrow9.addView(new TextView(this),3);
								tbrow9.addView(new TextView(this),4);
								tbrow9.addView(new TextView(this),5);
								tl.addView(tbrow9);
							}
						}while(cursorVoucher.moveToNext());
					}
					cursorVoucher.close();
				} while (c.moveToNext());
			}
			c.close();
		}
		
		// Every voucher in the period that names this account on either side; each is placed by
		// which side names it.
		Cursor cursor = dh.VoucherDetails(op_month, cl_month, account_name);
		if (cursor.moveToFirst()) {
			do {
				TableRow tbrow0 = new TableRow(this);
				int v_id = cursor.getInt(cursor.getColumnIndex("v_id"));
				String debit = cursor.getString(cursor.getColumnIndex("debit"));
				String credit = cursor.getString(cursor.getColumnIndex("credit"));
				float amount = cursor.getFloat(cursor.getColumnIndex("amount"));
				String voucher_date = cursor.getString(cursor.getColumnIndex("date"));
				String v_type = cursor.getString(cursor.getColumnIndex("v_type"));
				String narration = cursor.getString(cursor.getColumnIndex("narration"));
				tbrow0 = new TableRow(this);
				tv = new TextView(this);
				tv.setText(dh.dateSqliteToNormal(voucher_date) + "     ");
				tbrow0.addView(tv);
				
				boolean amtAdded;
				// When this account is credited, the debit party is shown as particulars and the
				// amount goes to the credit column at index 5, after an empty debit cell.
				if (credit.equals(account_name)) {
					tv = new TextView(this);
					tv.setText(debit +"     ");
					tbrow0.addView(tv);
					
					tv = new TextView(this);
					tv.setText(Integer.toString(v_id));
					tv.setOnClickListener(voucher_delete);
					tbrow0.addView(tv);
					
					tv = new TextView(this);
					tv.setText(v_type);
					tbrow0.addView(tv);
					
					tbrow0.addView(new TextView(this),4);
					amtAdded = false;
					// Only the first voucher_tax row of the voucher is considered when deciding
					// whether to show the amount net of tax.
					Cursor curTaxDetails = dh.db.query("voucher_tax", new String[]
							{"amount", "scheme_name"},
							"voucher_id=?",new String[]{Integer.toString(v_id)}, null, null, null, null);
					if(curTaxDetails.moveToFirst()) {
						float amtTax = curTaxDetails.getFloat(curTaxDetails.getColumnIndex("amount"));
						String taxSchemeName = curTaxDetails.getString(curTaxDetails.getColumnIndex("scheme_name"));
						// The amount is shown net of tax for a v_type_pr voucher whose scheme is
						// debit-side, or for any voucher other than v_type_sr whose scheme is
						// credit-side; for example 105 with tax 5 shows and adds 100.
						if(v_type.equals(getString(R.string.v_type_pr)) && dh.getAccountTypeFromAccountBal(taxSchemeName).equals("d")) {
							tv = new TextView(this);
							amount-=amtTax;
							tv.setText(String.format(decimalFormat,amount) + "     ");
							tv.setGravity(Gravity.RIGHT);
							tbrow0.addView(tv,5);
							amtAdded = true;
						}
						else if (dh.getAccountTypeFromAccountBal(taxSchemeName).equals("c") && !v_type.equals(getString(R.string.v_type_sr))) {
							tv = new TextView(this);
							amount-=amtTax;
							tv.setText(String.format(decimalFormat,amount) + "     ");
							tv.setGravity(Gravity.RIGHT);
							tbrow0.addView(tv,5);
							amtAdded = true;
						}
					}
					
					// With no matching tax rule, the gross voucher amount is shown.
					if(!amtAdded) {
						tv = new TextView(this);
						tv.setText(String.format(decimalFormat,amount) + "     ");
						tv.setGravity(Gravity.RIGHT);
						tbrow0.addView(tv,5);
					}
					
					curTaxDetails.close();
					tl.addView(tbrow0);
					// The same amount that was displayed, net or gross, is added to the credit
					// total.
					credit_total += amount;
				}
				// When this account is debited, the credit party is shown as particulars and the
				// amount goes to the debit column, followed by an empty credit cell at index 5.
				if (debit.equals(account_name)){
					tv = new TextView(this);
					tv.setText(credit + "     ");
					tbrow0.addView(tv);
					
					tv = new TextView(this);
					tv.setText(Integer.toString(v_id));
					tv.setOnClickListener(voucher_delete);
					tbrow0.addView(tv);
					
					tv = new TextView(this);
					tv.setText(v_type);
					tbrow0.addView(tv);
					amtAdded = false;
					Cursor curTaxDetails = dh.db.query("voucher_tax", new String[]
							{"amount", "scheme_name"},
							"voucher_id=?",new String[]{Integer.toString(v_id)}, null, null, null, null);
					if(curTaxDetails.moveToFirst()) {
						float amtTax = curTaxDetails.getFloat(curTaxDetails.getColumnIndex("amount"));
						String taxSchemeName = curTaxDetails.getString(curTaxDetails.getColumnIndex("scheme_name"));
						// Mirror of the credited case: net of tax for a v_type_sr voucher with a
						// credit-side scheme, or any voucher other than v_type_pr with a
						// debit-side scheme.
						if(v_type.equals(getString(R.string.v_type_sr)) && dh.getAccountTypeFromAccountBal(taxSchemeName).equals("c")) {
							tv = new TextView(this);
							amount-=amtTax;
							tv.setText(String.format(decimalFormat,amount) + "     ");
							tv.setGravity(Gravity.RIGHT);
							tbrow0.addView(tv);
							tbrow0.addView(new TextView(this),5);
							amtAdded = true;
						}
						else if (dh.getAccountTypeFromAccountBal(taxSchemeName).equals("d") && !v_type.equals(getString(R.string.v_type_pr))) {
							tv = new TextView(this);
							amount-=amtTax;
							tv.setText(String.format(decimalFormat,amount) + "     ");
							tv.setGravity(Gravity.RIGHT);
							tbrow0.addView(tv);
							tbrow0.addView(new TextView(this),5);
							amtAdded = true;
						}
					}
					
					if(!amtAdded) {
						tv = new TextView(this);
						tv.setText(String.format(decimalFormat,amount)	+ "     ");
						tv.setGravity(Gravity.RIGHT);
						tbrow0.addView(tv);
						tbrow0.addView(new TextView(this),5);
					}
					curTaxDetails.close();
					tl.addView(tbrow0);
					debit_total += amount;
				}
				
				// The detailed lines are added whichever side the account was on, directly after
				// that voucher's row.
				if (detail == DETAILED) {
					Cursor inv = dh.db.query("purchases", new String[] { "item","units", "cost_per_unit" }, "v_id=?",new String[] { Integer.toString(v_id) }, null,null, null, null);
					if (inv.moveToFirst()) {
						do {
							String item = inv.getString(inv.getColumnIndex("item"));
							float units = inv.getFloat(inv.getColumnIndex("units"));
							float cost_per_unit = inv.getFloat(inv
									.getColumnIndex("cost_per_unit"));
							TableRow tbrow8 = new TableRow(this);
							tbrow8.addView(new TextView(this),0);
							
							tv = new TextView(this);
							tv.setText(item + ": " + String.format(decimalFormat,units) + " "
									+ dh.getSymbol(item) + " X "+ String.format(decimalFormat,cost_per_unit));
							tbrow8.addView(tv);
							
							tbrow8.addView(new TextView(this),2);
							tbrow8.addView(new TextView(this),3);
							tbrow8.addView(new TextView(this),4);
							tbrow8.addView(new TextView(this),5);
							
							tl.addView(tbrow8);
						} while (inv.moveToNext());
					}
					inv.close();
					inv = dh.db.query("sales", new String[] { "item","units", "sp_per_unit" }, "v_id=?",new String[] { Integer.toString(v_id) }, null,null, null, null);
					if (inv.moveToFirst()) {
						do {
							String item = inv.getString(inv.getColumnIndex("item"));
							float units = inv.getFloat(inv.getColumnIndex("units"));
							float sp_per_unit = inv.getFloat(inv
									.getColumnIndex("sp_per_unit"));
							TableRow tbrow8 = new TableRow(this);
							tbrow8.addView(new TextView(this),0);
							
							tv = new TextView(this);
							tv.setText(item + ": " + String.format(decimalFormat,units) + " "
									+ dh.getSymbol(item) + " X "+ String.format(decimalFormat,sp_per_unit));
							tbrow8.addView(tv);
							
							tbrow8.addView(new TextView(this),2);
							tbrow8.addView(new TextView(this),3);
							tbrow8.addView(new TextView(this),4);
							tbrow8.addView(new TextView(this),5);
							tl.addView(tbrow8);
						} while (inv.moveToNext());
					}
					inv.close();
					if (!narration.equals("0")) {
						tv = new TextView(this);
						tv.setText(getString(R.string.narration) + ": "	+ narration);
						tl.addView(tv);
					}
					// Blank six-cell row that separates one voucher's detail block from the next
					// voucher.
					TableRow tbrow8 = new TableRow(this);
					tbrow8.addView(new TextView(this),0);
					tbrow8.addView(new TextView(this),1);
					tbrow8.addView(new TextView(this),2);
					tbrow8.addView(new TextView(this),3);
					tbrow8.addView(new TextView(this),4);
					tbrow8.addView(new TextView(this),5);
					tl.addView(tbrow8);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// Duties-and-taxes accounts and the tax payable account get a transfer row whose amount
		// balances the period's movements against the closing balance.
		if(dh.getAccountType(account_name).equals(getString(R.string.group_duties_taxes)) || account_name.equals(getString(R.string.tax_payable))) {
			TableRow tbrow7 = new TableRow(this);
			tbrow7.addView(new TextView(this),0);
			tv = new TextView(this);
			tv.setText(getString(R.string.transfer_to_tax_payable) + "     ");
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tbrow7.addView(tv,1);
			tbrow7.addView(new TextView(this),2);
			tbrow7.addView(new TextView(this),3);
			
			if(account_name.equals(getString(R.string.tax_payable))) {
				// For the tax payable account the figure is opening plus credits minus closing
				// minus debits; with 0 opening, 150 credits, 30 debits and 20 closing it is 100,
				// placed in the debit column and added to debit_total.
				float taxAmountFiled = op_bal + credit_total - cl_bal - debit_total;
				tv = new TextView(this);
				tv.setText(String.format(decimalFormat,taxAmountFiled) + "     ");
				tv.setGravity(Gravity.RIGHT);
				tbrow7.addView(tv,4);
				tbrow7.addView(new TextView(this),5);
				debit_total += taxAmountFiled;
				tl.addView(tbrow7);	
			}	
			else {
				// A credit-side tax account uses the same formula and column as tax payable.
				if(type.equals("c")) {
					float taxAmountFiled = op_bal + credit_total - cl_bal - debit_total;
					tv = new TextView(this);
					tv.setText(String.format(decimalFormat,taxAmountFiled) + "     ");
					tv.setGravity(Gravity.RIGHT);
					tbrow7.addView(tv,4);
					tbrow7.addView(new TextView(this),5);
					debit_total += taxAmountFiled;
					tl.addView(tbrow7);
				}
				if(type.equals("d")) {
					// A debit-side tax account swaps debits and credits in the formula and puts
					// the figure in the credit column, adding it to credit_total.
					float taxAmountFiled = op_bal + debit_total - cl_bal - credit_total;
					tv = new TextView(this);
					tv.setText(String.format(decimalFormat,taxAmountFiled) + "     ");
					tv.setGravity(Gravity.RIGHT);
					tbrow7.addView(new TextView(this), 4);
					tbrow7.addView(tv, 5);
					credit_total +=taxAmountFiled;
					tl.addView(tbrow7);
				}
			}
		}
		// The opening balance goes in the debit column for side "d" and the credit column for side
		// "c"; for any other side value the row is not added at all.
		TableRow tbrow8 = new TableRow(this);
		tv = new TextView(this);
		tv.setText(getString(R.string.opening_balance) + ":" + "     ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setGravity(Gravity.RIGHT);
		tbrow8.addView(new TextView(this), 0);
		tbrow8.addView(new TextView(this), 1);
		tbrow8.addView(new TextView(this), 2);
		tbrow8.addView(tv, 3);
		if (type.equals("d")) {
			tv = new TextView(this);
			tv.setText(String.format(decimalFormat,op_bal) + "     ");
			tv.setGravity(Gravity.RIGHT);
			tbrow8.addView(tv, 4);
			tbrow8.addView(new TextView(this), 5);
			tl.addView(tbrow8);
		}
		
		if (type.equals("c")) {
			tbrow8.addView(new TextView(this),4);
			tv = new TextView(this);
			tv.setText(String.format(decimalFormat,op_bal) + "     ");
			tv.setGravity(Gravity.RIGHT);
			tbrow8.addView(tv, 5);
			tl.addView(tbrow8);
		}
		

		// Current totals are the column sums from above, including any tax transfer figure.
		TableRow tbrow9 = new TableRow(this);
		tv = new TextView(this);
		tv.setText(getString(R.string.current_total) + ":" + "     ");
		tv.setGravity(Gravity.RIGHT);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow9.addView(new TextView(this), 0);
		tbrow9.addView(new TextView(this), 1);
		tbrow9.addView(new TextView(this), 2);
		tbrow9.addView(tv, 3);
		
		tv = new TextView(this);
		tv.setText(String.format(decimalFormat,debit_total) + "     ");
		tv.setGravity(Gravity.RIGHT);
		tbrow9.addView(tv, 4);
		
		tv = new TextView(this);
		tv.setText(String.format(decimalFormat,credit_total) + "     ");
		tv.setGravity(Gravity.RIGHT);
		tbrow9.addView(tv, 5);
		
		tl.addView(tbrow9);

		// The closing balance is placed by the same side rule as the opening balance.
		TableRow tbrow7 = new TableRow(this);
		tv = new TextView(this);
		tv.setText(getString(R.string.closing_balance) + ":" + "     ");
		tv.setGravity(Gravity.RIGHT);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow7.addView(new TextView(this), 0);
		tbrow7.addView(new TextView(this), 1);
		tbrow7.addView(new TextView(this), 2);
		tbrow7.addView(tv, 3);
		if (type.equals("d")) {
			tv = new TextView(this);
			tv.setText(String.format(decimalFormat,cl_bal) + "     ");
			tv.setGravity(Gravity.RIGHT);
			tbrow7.addView(tv, 4);
			tbrow7.addView(new TextView(this), 5);
			tl.addView(tbrow7);
		}
		
		if (type.equals("c")) {
			tbrow7.addView(new TextView(this),4);
			tv = new TextView(this);
			tv.setText(String.format(decimalFormat,cl_bal) + "     ");
			tv.setGravity(Gravity.RIGHT);
			tbrow7.addView(tv, 5);
			tl.addView(tbrow7);
		}
		
		// Closing note telling the user how to delete a voucher.
		tv = new TextView(this);
		tv.setText(getString(R.string.note_delete_voucher));
		tl.addView(tv);
		
		// The table is complete only here; the scroll views exist in the view tree only after this
		// call.
		setContentView(v);
		sv = (ScrollView) findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView) findViewById(R.id.hScroll);
}

		/**
		 * Runs when a voucher-number cell is tapped: the cell text is the voucher id, kept in
		 * voucher_no for the dialog and its delete action.
		 */
		private OnClickListener voucher_delete = new OnClickListener() {
		public void onClick(View v) {
			TextView tv = (TextView) v;
			voucher_no = tv.getText().toString().trim();
			showDialog(ALERT_DIALOG_ID);
		}
	};

	/**
	 * A dialog made through showDialog is reused on later calls, so the message is reset here to
	 * name the voucher tapped most recently.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ALERT_DIALOG_ID:
			AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage(getString(R.string.del_voucher) + " "
					+ voucher_no + "?");
			break;
		}
	}

	/**
	 * Builds each dialog once per id; the delete dialog reads voucher_no when Yes is pressed, so
	 * it acts on the latest tapped voucher.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		AlertDialog alert;
		switch (id) {
		case ALERT_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.del_voucher) + " "
					+ voucher_no + "?").setCancelable(false).setPositiveButton(
					getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Sales and v_type_pr vouchers lose their tax rows and are removed as
							// sales vouchers; purchase and v_type_sr vouchers are removed only
							// when purchaseVoucherCanBeDeleted allows it; all other types lose
							// their tax rows and go through delete_voucher.
							if (dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sales)) || dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr))){
								dh.deleteFromVoucherTaxTable(voucher_no, dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr)), 
										dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)));
								dh.deleteSalesVoucher(voucher_no);
							}
							else if (dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_purchase)) || dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr))) {
								if(dh.purchaseVoucherCanBeDeleted(voucher_no)) {
									dh.deleteFromVoucherTaxTable(voucher_no, dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr)), dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)));
									dh.deletePurchaseVoucher(voucher_no, 1);
								}
								else {
									Toast.makeText(getApplicationContext(), getString(R.string.purchase_cant_be_deleted), Toast.LENGTH_LONG).show();
								}
							}
							else {
								dh.deleteFromVoucherTaxTable(voucher_no, dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr)), dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)));
								dh.delete_voucher(voucher_no);
							}
							// The activity restarts with its own intent so the ledger is rebuilt
							// from the database; this also happens when a purchase deletion was
							// refused.
							Intent iin = getIntent();
							finish();
							startActivity(iin);
						}
					}).setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert = builder.create();
			return alert;
		
		// Shown by both export menu items; the positive button starts an ACTION_VIEW intent for
		// the upgrade listing.
		case ALERT_DIALOG_UPGRADE:
			builder = new AlertDialog.Builder(this);
			final View v = getLayoutInflater().inflate(R.layout.upgrade_dialog,	null);
			builder.setCancelable(false)
			.setTitle(getString(R.string.upgrade_app))
			.setIcon(R.drawable.ic_launcher_fa_pro)
			.setMessage(getString(R.string.feature_locked))
			.setView(v)
			.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					
			.setPositiveButton(getString(R.string.buy_fa_pro), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse("market://details?id=com.calverel.pro"));
					startActivity(myIntent);
				}
			});
			alert = builder.create();
			return alert;
			
		// The picker starts at the current period start: the string splits into year, month and
		// day, and the month is lowered by 1 because DatePickerDialog months are zero-based.
		case DATE_DIALOG_ID_START:
			String t[] = op_month.split("-");
			mMonth = Integer.valueOf(t[1]) - 1;
			mYear = Integer.valueOf(t[0]);
			mDay = Integer.valueOf(t[2]);
			return new DatePickerDialog(this, mDateSetListenerStart, mYear, mMonth, mDay);
			
		// The end picker starts at the current period end, split the same way.
		case DATE_DIALOG_ID_END:
			t = cl_month.split("-");
			mMonth = Integer.valueOf(t[1]) - 1;
			mYear = Integer.valueOf(t[0]);
			mDay = Integer.valueOf(t[2]);
			return new DatePickerDialog(this, mDateSetListenerEnd, mYear, mMonth, mDay);
		}
		return dialog;
	}

/**
 * After a start date is picked, a compareDate result of 1 against today shows a message and stops;
 * otherwise the end picker is opened, so the two dates are always chosen in that order.
 */
private DatePickerDialog.OnDateSetListener mDateSetListenerStart = new DatePickerDialog.OnDateSetListener() {
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		start_date = dh.returnDate(mYear, mMonth+1, mDay);
		Log.i("START DATE", start_date);
		if(dh.compareDate(start_date,dh.current_date()) == 1) {
			Toast.makeText(DisplayLedger.this, DisplayLedger.this.getString(R.string.from_less_today), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(DisplayLedger.this, DisplayLedger.this.getString(R.string.end_date), Toast.LENGTH_SHORT).show();
			showDialog(DATE_DIALOG_ID_END);
		}
	}
};

/**
 * The end date is compared as a string with the last date of the current month; a later date is
 * refused with a message, otherwise both dates go to checkDates.
 */
private DatePickerDialog.OnDateSetListener mDateSetListenerEnd = new DatePickerDialog.OnDateSetListener() {
public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	mYear = year;
	mMonth = monthOfYear;
	mDay = dayOfMonth;
	end_date = dh.returnDate(mYear, mMonth+1, mDay);
	Log.i("END DATE", end_date);
	if (end_date.compareTo(dh.getLastDateOfMonth(dh.current_date())) > 0) {
		Toast.makeText(DisplayLedger.this, DisplayLedger.this.getString(R.string.to_less_last_date_month), Toast.LENGTH_SHORT).show();
	}
	else {
		checkDates();
	}
}

// A start after the end is refused; otherwise the same intent gets whole-month bounds and the
// activity restarts, keeping its account and detail extras.
private void checkDates() {
	if (dh.compareDate(start_date,end_date) == 1) {
		Toast.makeText(DisplayLedger.this, DisplayLedger.this.getString(R.string.from_less_to), Toast.LENGTH_SHORT).show();
		}
		else {
			Intent i = getIntent();
			i.putExtra("from_date", dh.getFirstDateOfMonth(start_date));
			i.putExtra("to_date", dh.getLastDateOfMonth(end_date));
			finish();
			startActivity(i);
		}
	}
};

	/**
	 * Drag scrolling: each move scrolls both views by the finger's travel since the last event, in
	 * the opposite direction, so moving the finger 30 pixels left scrolls the content 30 pixels
	 * right.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mx = event.getX();
			my = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			curX = event.getX();
			curY = event.getY();
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			// The reference point moves to the current position so the next move scrolls only by
			// the new travel.
			mx = curX;
			my = curY;
			break;
		case MotionEvent.ACTION_UP:
			curX = event.getX();
			curY = event.getY();
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed and the database helper closed only when dh was created.
		if (dh != null){
			Log.i("On Destroy", "display ledger");
			adView.destroy();
			super.onDestroy();
			dh.close();
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater inflater = getMenuInflater();
		 // Menu items come from the reports menu and are handled in onOptionsItemSelected.
		 inflater.inflate(R.menu.reports_menu, menu);
		 return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
              
         // Both export choices only show the upgrade dialog.
         case R.id.export_as_pdf:
        	 showDialog(ALERT_DIALOG_UPGRADE);
             break;
         
         case R.id.export_as_csv:
        	 showDialog(ALERT_DIALOG_UPGRADE);
             break;
             
        // A fresh intent carries the flipped detail level with the current, already adjusted
        // period and account; the new activity starts before this one finishes.
        case R.id.detailed_or_condensed:
        	 Intent i = new Intent(this, DisplayLedger.class);
        	 if (detail==CONDENSED) {
        		 i.putExtra("detail",DETAILED);
        	 }
        	 if (detail==DETAILED) {
	        	 i.putExtra("detail",CONDENSED);
        	 }
        	 i.putExtra("to_date",cl_month);
        	 i.putExtra("from_date",op_month);
        	 i.putExtra("account_name",account_name);
        	 startActivity(i);
        	 finish();
        	 break;
        	 
       // Starts the date-picker chain; the start dialog's listener opens the end dialog in turn.
       case R.id.menu_change_period:
        	 Toast.makeText(DisplayLedger.this, getString(R.string.start_date), Toast.LENGTH_SHORT).show();
        	 showDialog(DATE_DIALOG_ID_START);
        	 break;
        	 
       default:
            result = super.onOptionsItemSelected(item);
    }
    return result;
}
}
