/*
 * Builds a trial balance screen from the app's SQLite data. It reads the company name and
 * financial year. It then walks every row of "groups" and each group's accounts in
 * "account_detail", and sums their "account_bal" closing balances for the month of the closing
 * date into a four-column TableLayout. The report is driven by the intent extras "from_date",
 * "to_date" and "detail". The menu changes the report by relaunching this activity with new
 * extras: it can toggle the detail level or pick a new period through two date dialogs. Tapping an
 * account opens its ledger, and tapping the opening stock row opens the inventory summary; a drag
 * anywhere scrolls both scroll views.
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
import android.view.LayoutInflater;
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

public class DisplayTrialBalance extends Activity {
    
    /**
     * Looked up only at the end of trial_balance, after setContentView, because findViewById
     * searches the content view.
     */
    private HorizontalScrollView hsv;
	private ScrollView sv;
	/**
	 * Last touch position; onTouchEvent updates it after each move so every scroll step uses only
	 * the movement since the previous event.
	 */
	private float mx, my;
	private float curX, curY;

	/**
	 * Opened in onCreate and closed in onDestroy; every query in this class goes through its db.
	 */
	private DataHelper dh;
	TableLayout tl;
	
	private AdView adView;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Range of the report, split on "-" as year-month-day in onCreateDialog; cl_month is moved to
	 * the month's last day in trial_balance, and both are passed on to the ledger, the inventory
	 * summary and any relaunch.
	 */
	String cl_month = null;
	String op_month = null;
	/**
	 * Read from the company table and used only to value the opening stock.
	 */
	String fin_yr = null;
	/**
	 * Set by the two date pickers, start first and end second, and read together in checkDates.
	 */
	String start_date = null;
	String end_date = null;
	
	// flags
	protected static final int CONDENSED = 0;
	/**
	 * In condensed mode each group is one row; in detailed mode each group gets a spacer row, a
	 * name row, one row per account and a bold total row.
	 */
	protected static final int DETAILED = 1;
	
	// variable to hold condensed or detailed
	int detail = CONDENSED;
	
	// default decimal format 
	String decimalFormat = "%.2f";
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID_START = 0;
	static final int DATE_DIALOG_ID_END = 1;
	static final int ALERT_DIALOG_UPGRADE = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState)	
	{
		super.onCreate(savedInstanceState);
		
		// Must exist before trial_balance runs, since every row of the report comes from its
		// queries.
		dh= new DataHelper(this);
		// get the decimal places set by the user 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	String noOfDecimal = prefs.getString("noOfDecimalPref", "2");
    	decimalFormat = "%." + noOfDecimal + "f";
		
    	// Only the first company row is read; with an empty table the title stays unchanged and
    	// fin_yr stays null when it is passed to getInvValue.
    	Cursor cursor = dh.db.query("company", null, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			this.setTitle(cursor.getString(cursor.getColumnIndex("c_name")).toUpperCase());
			fin_yr = cursor.getString(cursor.getColumnIndex("fin_yr"));
		}
		cursor.close();
		
		// Runs before the ad layout lookup, because trial_balance sets the content view that
		// findViewById searches.
		trial_balance();
		
		// Create the adView
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

	    // Lookup the LinearLayout that holds the ad
	    LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);

	    // Add the adView to it
	    layout.addView(adView);

	    // Initiate a generic request to load it with an ad
	    adView.loadAd(new AdRequest());
	}
	/**
	 * Reads the extras, builds every row of the table while keeping running debit and credit
	 * totals, and only then installs the finished view.
	 */
	private void trial_balance() {

		Bundle extras = this.getIntent().getExtras();
		// Without extras, op_month and cl_month keep their current values (null on a fresh start)
		// and detail stays CONDENSED.
		if (extras != null) {
			op_month = extras.getString("from_date");
			// A missing "detail" key reads as 0, which is CONDENSED.
			detail = extras.getInt("detail");
			cl_month = extras.getString("to_date");
			
		}
		
		float account_bal = 0;
		float debit_total = 0;
		float credit_total = 0;
		float opening_bal = 0;
		
		// A to_date in mid-month is reported as of that month's last day; the balance lookups
		// below use dh.getMonth of this value.
		cl_month = dh.getLastDateOfMonth(cl_month);

		LayoutInflater inflated = getLayoutInflater();
		View scroll = inflated.inflate(R.layout.scroll, null);
		
		// The layout with scrollbars
		tl = (TableLayout)scroll.findViewById(R.id.tab);
		tl.setOrientation(TableLayout.VERTICAL);
		
		// add header
		TableRow tbrow = new TableRow(this);
		TextView tv = new TextView(this);
		// The runs of trailing or leading spaces in cell texts are what widen the columns, since
		// no widths are set.
		tv.setText(getString(R.string.trial_bal) + " " + getString(R.string.as_on) + " " + dh.dateSqliteToNormal(cl_month) + "                    ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tl.addView(tbrow);
		
		TableRow tbrow1 = new TableRow(this);
		TextView tv1 = new TextView(this);
		tv1.setText(" ");
		tbrow1.addView(tv1);
		tl.addView(tbrow1);
		
		// The four columns are particulars, an unlabelled column for individual account amounts,
		// debit totals and credit totals.
		TableRow tbrow2 = new TableRow(this);
		tbrow2.setBackgroundResource(R.color.backcolor);
		TextView tv2 = new TextView(this);
		tv2.setText(getString(R.string.particulars).toUpperCase() + "                    ");
		tv2.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv2);
		
		TextView tv3 = new TextView(this);
		tv3.setText("     ");
		tv3.setGravity(Gravity.RIGHT);
		tbrow2.addView(tv3);
		
		TextView tv4 = new TextView(this);
		tv4.setText("     " + getString(R.string.debit).toUpperCase());
		tv4.setGravity(Gravity.RIGHT);
		tv4.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv4);
		
		TextView tv5 = new TextView(this);
		tv5.setText("     " + getString(R.string.credit).toUpperCase());
		tv5.setGravity(Gravity.RIGHT);
		tv5.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv5);
		tl.addView(tbrow2);
		
		// An empty four-cell spacer row keeps the four-column structure under the header.
		TableRow tbrow3 = new TableRow(this);
		tbrow3.addView(new TextView(this), 0);
		tbrow3.addView(new TextView(this), 1);
		tbrow3.addView(new TextView(this), 2);
		tbrow3.addView(new TextView(this), 3);
		tl.addView(tbrow3);
		
		Cursor groupCursor = dh.db.query("groups", new String[]{"g_name, g_type"}, null, null, null, null, null, null);
		// With no groups, both totals stay zero and only the opening stock and total rows follow.
		if (groupCursor.moveToFirst()) {
			
			do {
				// initialize the group total
				float group_total = 0;
				
				String group_name = groupCursor.getString(groupCursor.getColumnIndex("g_name"));
				String group_type = groupCursor.getString(groupCursor.getColumnIndex("g_type"));
				
				// An account belongs to a group when its a_type equals the group's name.
				Cursor accountCursor = dh.db.query("account_detail", new String[] {"aname"}, "a_type=?", new String[] {group_name}, null, null, null, null);
				// When a group has no accounts, its name, account and total rows are all left out.
				// It still adds its group_total, which stays 0, to the totals.
				boolean account_exists = accountCursor.moveToFirst();
				
				// if the user wants detailed display of the trial balance
				if (detail == DETAILED && account_exists) {
					
					// add an empty row
					TableRow tbrow4 = new TableRow(this);
					tbrow4.addView(new TextView(this), 0);
					tbrow4.addView(new TextView(this), 1);
					tbrow4.addView(new TextView(this), 2);
					tbrow4.addView(new TextView(this), 3);
					tl.addView(tbrow4);
					
					// add the group name row
					TableRow tbrow5 = new TableRow(this);
					TextView tv7 = new TextView(this);
					tv7.setText(group_name + "                    ");
					tbrow5.addView(tv7);
					tbrow5.addView(new TextView(this), 1);
					tbrow5.addView(new TextView(this), 2);
					tbrow5.addView(new TextView(this), 3);
					
					tl.addView(tbrow5);
				}
					if (accountCursor.moveToFirst()) {
						
						do {
							
							String account_name = accountCursor.getString(accountCursor.getColumnIndex("aname"));
							// An account with no row for the month shows 0.
							account_bal = 0;
							
							// retrieve the closing balance and account type (debit/credit) from account_bal table
							Cursor balanceCursor = dh.db.query("account_bal", new String[] {"cl_bal", "type"}, "aname=? AND month=?", new String[] {account_name, dh.getMonth(cl_month)}, null, null, null, null);
							if (balanceCursor.moveToFirst()) {
								do {
									
									account_bal = balanceCursor.getFloat(balanceCursor.getColumnIndex("cl_bal"));
									// the type from account_bal table is used to check for adjustment of duties and taxes
									String type = balanceCursor.getString(balanceCursor.getColumnIndex("type"));
									// if this is duties and taxes and if the type from acc.bal is debit then adjust duties and taxes 
									if (group_name.equals(this.getString(R.string.group_duties_taxes)) && (type.equals("d"))){
										group_total -= account_bal;
									} else {
										group_total += account_bal;
									}
								
								} while(balanceCursor.moveToNext());
							}
							balanceCursor.close();
							
							if(detail == DETAILED && account_exists) {
							
								// add the account rows 
								TableRow tbrow4 = new TableRow(this);
								TextView tv7 = new TextView(this);
								tv7.setText("    " + account_name + "                    ");
								tbrow4.addView(tv7, 0);
								// The listener trims the indent and padding from this text to
								// recover the account name.
								tv7.setOnClickListener(account);
								
								// check the group type and populate the appropriate column
								if (group_type.equals("d")) {
									TextView tv8 = new TextView(this);
									tv8.setText("     " + String.format(decimalFormat,account_bal));
									tv8.setGravity(Gravity.RIGHT);
									tbrow4.addView(tv8, 1);
									
									tbrow4.addView(new TextView(this), 2);
									tbrow4.addView(new TextView(this), 3);
								}
								if (group_type.equals("c")) {
									TextView tv8 = new TextView(this);
									// A debit-type duties and taxes account is shown as -(amount),
									// matching the subtraction made in group_total above. Here the
									// type comes from dh.getAccountTypeFromAccountBal rather than
									// from the balance row.
									if (group_name.equals(this.getString(R.string.group_duties_taxes)) && dh.getAccountTypeFromAccountBal(account_name).equals("d")) {
										tv8.setText("     -(" + String.format(decimalFormat,account_bal) + ")");
									} else {
										tv8.setText("     " + String.format(decimalFormat, account_bal));
									}
									
									tv8.setGravity(Gravity.RIGHT);
									tbrow4.addView(tv8, 1);
									
									tbrow4.addView(new TextView(this), 2);
									tbrow4.addView(new TextView(this), 3);
								}
								tl.addView(tbrow4);
							}
							
						} while(accountCursor.moveToNext());
					}
					accountCursor.close();
					// add the group type total row
					if (group_type.equals("d")) {
						// The total row shows only for groups that have accounts; in condensed
						// mode it is the group's single row.
						if(account_exists) {
							TableRow tbrow4 = new TableRow(this);
							TextView tv7 = new TextView(this);
							if (detail == DETAILED) {
								tv7.setText(group_name + " " + getString(R.string.total_bracket) + "                    ");
								tv7.setTypeface(Typeface.DEFAULT_BOLD);
							}
							if (detail == CONDENSED) {
								tv7.setText(group_name + "                    ");
							}
							tbrow4.addView(tv7, 0);
							
							tbrow4.addView(new TextView(this), 1);
							
							TextView tv8 = new TextView(this);
							tv8.setText("     " + String.format(decimalFormat, group_total));
							tv8.setGravity(Gravity.RIGHT);
							tbrow4.addView(tv8, 2);
							
							tbrow4.addView(new TextView(this), 3);
							
							tl.addView(tbrow4);
						}
						// Added even when there are no accounts, which is harmless because
						// group_total is then 0.
						debit_total = debit_total + group_total;
					}
					
					// A group whose type is neither "d" nor "c" gets no total row and counts
					// toward neither total.
					if (group_type.equals("c")) {
						if (account_exists) {
							TableRow tbrow4 = new TableRow(this);
							TextView tv7 = new TextView(this);
							if (detail == DETAILED) {
								tv7.setText(group_name + " " + getString(R.string.total_bracket) + "                    ");
								tv7.setTypeface(Typeface.DEFAULT_BOLD);
							}
							if (detail == CONDENSED) {
								tv7.setText(group_name + "                    ");
							}
							tbrow4.addView(tv7, 0);
							tbrow4.addView(new TextView(this), 1);
							
							TextView tv8 = new TextView(this);
							tv8.setText("     " + String.format(decimalFormat, group_total));
							tv8.setGravity(Gravity.RIGHT);
							tbrow4.addView(new TextView(this), 2);
							tbrow4.addView(tv8, 3);
							
							tl.addView(tbrow4);
						}
						credit_total = credit_total + group_total;
					}
					
				} while(groupCursor.moveToNext());
		}
		groupCursor.close();
		// The opening stock is taken at the financial year start, as the account rows are
		// balances from the start of the books.
		opening_bal = dh.getInvValue(fin_yr, true);
		// add the opening stock in debit side
		TableRow tbop = new TableRow(this);
		TextView tvop = new TextView(this);
		tvop.setText(getString(R.string.op_inv) + "                    ");
		// The listener chooses the opening or closing inventory view by comparing this label text.
		tvop.setOnClickListener(opening_closing);
		tbop.addView(tvop, 0);
		
		debit_total = debit_total + opening_bal;
		
		TextView tvop_value = new TextView(this);
		tbop.addView(new TextView(this), 1);
		tvop_value.setText("     " + String.format(decimalFormat, opening_bal));
		tvop_value.setGravity(Gravity.RIGHT);
		tbop.addView(tvop_value, 2);

		
		tbop.addView(new TextView(this), 3);
		tl.addView(tbop);
		
		// add the total debit and credit total in the last row
		TableRow tbrow6 = new TableRow(this);
		TextView tv9 = new TextView(this);
		tv9.setText(getString(R.string.total).toUpperCase() + "                    ");
		tbrow6.setBackgroundResource(R.color.backcolor);
		tv9.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow6.addView(tv9, 0);
		
		tbrow6.addView(new TextView(this), 1);
		
		TextView tv10 = new TextView(this);
		tv10.setText("     " + String.format(decimalFormat, debit_total));
		tv10.setGravity(Gravity.RIGHT);
		tv10.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow6.addView(tv10, 2);
		
		TextView tv11 = new TextView(this);
		tv11.setText("     " + String.format(decimalFormat, credit_total));
		tv11.setGravity(Gravity.RIGHT);
		tv11.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow6.addView(tv11, 3);
		tl.addView(tbrow6);
		
		// The table is installed only after it is complete; the scroll views can be found only
		// after this call.
		setContentView(scroll);

		sv = (ScrollView) findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView) findViewById(R.id.hScroll);
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float curX, curY;
			
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mx = e.getX();
			my = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			curX = e.getX();
			curY = e.getY();
			// The old position minus the new one makes the content follow the finger: with mx at
			// 100 and curX at 80, it scrolls by +20.
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			mx = curX;
			my = curY;
			break;
		case MotionEvent.ACTION_UP:
			curX = e.getX();
			curY = e.getY();
			sv.scrollBy((int) (mx - curX), (int) (my - curY));
			hsv.scrollBy((int) (mx - curX), (int) (my - curY));
			break;
		}
		return true;
	}
	private OnClickListener account = new OnClickListener() {
		public void onClick(View v) {
			// Trimming removes the four-space indent and the trailing padding added when the row
			// was built, leaving the bare account name.
			String temp = ((TextView)v).getText().toString().trim();
			
			Toast.makeText(DisplayTrialBalance.this, DisplayTrialBalance.this.getString(R.string.account_selected) + " " + temp, Toast.LENGTH_SHORT).show();
			
			Intent display_ledger = new Intent(DisplayTrialBalance.this, DisplayLedger.class);
			// The ledger gets the same range as the report, with cl_month already at the month's
			// end.
			display_ledger.putExtra("from_date", op_month);
			display_ledger.putExtra("to_date", cl_month);
			display_ledger.putExtra("account_name", temp);
			
			startActivity(display_ledger);
		}
	};
	// the click listener of the opening and closing inventory values 
	private OnClickListener opening_closing = new OnClickListener() {
		public void onClick(View v) {
			Intent inv_summary = new Intent(DisplayTrialBalance.this, InvSummary.class);
			// supply the date range of the trial balance
			inv_summary.putExtra("from_date", op_month);
			inv_summary.putExtra("to_date", cl_month);
			// if it is opening stock then true
			if (((TextView)v).getText().toString().trim().equals(DisplayTrialBalance.this.getString(R.string.op_inv))) {
				inv_summary.putExtra("begn", true);
			}
			// if it is closing stock then pass false
			if (((TextView)v).getText().toString().trim().equals(DisplayTrialBalance.this.getString(R.string.cl_inv))) {
				inv_summary.putExtra("begn", false);
			}

			startActivity(inv_summary);
		}
		
	};
	
	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "trial balance");
			
			adView.destroy();
			
			super.onDestroy();
			dh.close();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		// The menu holds two export items, the detail toggle and the period change.
		mi.inflate(R.menu.reports_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.export_as_pdf:
			// Both export items only show the upgrade dialog.
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		case R.id.export_as_csv:
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		
		case R.id.detailed_or_condensed:
			// The report is rebuilt by relaunching this activity with the opposite flag and the
			// same dates. finish() then removes the old instance from the back stack.
			Intent intent = new Intent(DisplayTrialBalance.this, DisplayTrialBalance.class);
			// toggle the detail flag
			if(detail == CONDENSED){
				intent.putExtra("detail", DETAILED);
			}
			// The first branch changes only the extra and not the detail field, so at most one of
			// the two branches runs.
			if (detail == DETAILED) {
				intent.putExtra("detail", CONDENSED);
			}
			
			intent.putExtra("to_date", cl_month);
			intent.putExtra("from_date", op_month);
			
			startActivity(intent);
			finish();
			break;
		case R.id.menu_change_period:
			// set the from and to dates
			Toast.makeText(this, getString(R.string.start_date), Toast.LENGTH_SHORT).show();
			// A period change takes two steps: the start date here, then the end dialog opened
			// from mDateSetListenerStart.
			showDialog(DATE_DIALOG_ID_START);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Activity caches a dialog per id after its first creation, so the initial picker date
		// comes from the dates in effect at first display.
		case DATE_DIALOG_ID_START:
			// get the from date passed
			String from_string[] = op_month.split("-");
            mMonth = Integer.valueOf(from_string[1]);
            // DatePickerDialog months are zero-based, so a stored month of 03 becomes 2.
            mMonth--;
			mYear = Integer.valueOf(from_string[0]);
            mDay = Integer.valueOf(from_string[2]);
            
			dialog = new DatePickerDialog(this,
					mDateSetListenerStart,
					mYear, mMonth, mDay);
			break;
		case DATE_DIALOG_ID_END:
			// get the to date passed
			String to_string[] = cl_month.split("-");
            mMonth = Integer.valueOf(to_string[1]);
            mMonth--;
			mYear = Integer.valueOf(to_string[0]);
            mDay = Integer.valueOf(to_string[2]);
			dialog = new DatePickerDialog(this,
					mDateSetListenerEnd,
					mYear, mMonth, mDay);
			break;
		case ALERT_DIALOG_UPGRADE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog layout
			View upgrade_view = inflater.inflate(R.layout.upgrade_dialog, null);
			// The dialog cannot be cancelled; only its buttons close it. The positive button opens
			// the store listing through an ACTION_VIEW intent.
			builder.setCancelable(false)
		       .setTitle(getString(R.string.upgrade_app))
		       .setIcon(R.drawable.ic_launcher_fa_pro)
		       .setMessage(getString(R.string.feature_locked))
		       .setView(upgrade_view)
		       .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                   }
               })
		       
		       .setPositiveButton(getString(R.string.buy_fa_pro), new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			        	Intent lvIntent = new Intent(Intent.ACTION_VIEW);
			        	lvIntent.setData(Uri.parse("market://details?id=com.calverel.pro"));
			        	startActivity(lvIntent); 
			         }
		       });
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListenerStart = new DatePickerDialog.OnDateSetListener() {
		// The listener stores the picked date and converts the month back to one-based for
		// returnDate. It rejects a start later than today (compareDate returns 1); otherwise it
		// opens the end date dialog.
		public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// get the start date
			start_date = dh.returnDate(mYear, mMonth + 1, mDay);
			// if the start date is greater than today then display message
			if(dh.compareDate(start_date, dh.current_date()) == 1){
				Toast.makeText(DisplayTrialBalance.this, DisplayTrialBalance.this.getString(R.string.from_less_today), Toast.LENGTH_SHORT).show();
			} else {
				// also display the message for end date
				Toast.makeText(DisplayTrialBalance.this, DisplayTrialBalance.this.getString(R.string.end_date), Toast.LENGTH_SHORT).show();
			// start the end date dialog
			showDialog(DATE_DIALOG_ID_END);
			}
		}
		
	};
	
	private DatePickerDialog.OnDateSetListener mDateSetListenerEnd = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// get the end date
			end_date = dh.returnDate(mYear, mMonth + 1, mDay);
			
			// This is String.compareTo on the formatted dates. End dates past the last day of the
			// current month are rejected.
			if(end_date.compareTo(dh.getLastDateOfMonth(dh.current_date())) > 0) {
				Toast.makeText(DisplayTrialBalance.this, DisplayTrialBalance.this.getString(R.string.to_less_last_date_month), Toast.LENGTH_SHORT).show();
			} else {
				// check the start date is less than end date
				checkDates();
			}
		}
	    // The listener rejects a start later than the end. Otherwise it reuses this activity's own
	    // intent with the range widened to whole months, finishes, and starts it again so
	    // trial_balance rebuilds with the new extras.
	    private void checkDates() {
	    	// compare if from date is greater than to date then display error message
	    	if(dh.compareDate(start_date, end_date) == 1){
			
				Toast.makeText(DisplayTrialBalance.this, DisplayTrialBalance.this.getString(R.string.from_less_to) , Toast.LENGTH_SHORT).show();
			} else {
				Intent day_book = getIntent();
				// put the dates to be displayed
				// we need the first date of a particular month and the last date of a particular month 
				day_book.putExtra("from_date", dh.getFirstDateOfMonth(start_date));
				day_book.putExtra("to_date", dh.getLastDateOfMonth(end_date));
				
				// close the current activity
				finish();
				//start the activity
				startActivity(day_book);
			}
	    }
	};
	
}
