/*
 * Shows a balance sheet as a table whose rows are built in code. onCreate opens the database
 * helper, reads the decimal-places preference and the company name and financial year, then calls
 * balance_sheet. balance_sheet sums liability groups from their accounts' monthly closing balances
 * and adds the net result to the capital group. It then lists the asset groups plus closing stock
 * and sets the finished view. The period and the condensed or detailed mode come from intent
 * extras; the options menu, the two chained date pickers and the clickable account and stock rows
 * pass those same extras on, either to this activity again or to the ledger and inventory screens.
 * Touch drags scroll the vertical and horizontal scroll views together.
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

public class DisplayBalanceSheet extends Activity{

	/**
	 * Table that every row of the sheet is added to; it is found inside the inflated scroll layout
	 * before setContentView is called.
	 */
	TableLayout tl;
	
	/**
	 * Period bounds from the intent; cl_month is moved to the last day of its month before any
	 * rows are built, and both are passed on to the ledger, inventory summary and reload intents.
	 * fin_yr comes from the company row in onCreate and stays null if that table is empty.
	 */
	String cl_month = null,  op_month = null,  fin_yr = null;
	/**
	 * Selects which rows balance_sheet builds: CONDENSED gives one total row per group, DETAILED
	 * adds a group heading and one row per account. The options menu toggles it by restarting the
	 * activity.
	 */
	int detail = CONDENSED;
	/**
	 * Dialog ids handed to showDialog and switched on in onCreateDialog; the start picker leads on
	 * to the end picker.
	 */
	static final int DATE_DIALOG_ID_START = 0;
	static final int DATE_DIALOG_ID_END = 1;
	/**
	 * Built by the date pickers from the chosen year, month and day; checkDates reads both only
	 * after the two pickers have been set.
	 */
	String start_date = null,  end_date = null;
	protected static final int CONDENSED = 0;
	protected static final int DETAILED = 1;
	static final int ALERT_DIALOG_UPGRADE = 2;
	private ScrollView sv;
	private HorizontalScrollView hsv;
	/**
	 * Last touch point; onTouchEvent scrolls by the difference from it and then moves it to the
	 * current point.
	 */
	private float mx,my;
	private float curX,curY;
	private DataHelper dh;
	/**
	 * Decides whether net is added to or subtracted from the capital group; this class only reads
	 * it, and a value other than 1 or 0 leaves the label empty and the total unchanged.
	 */
	public static int ProfitOrLoss;
	/**
	 * Date parts shown in the pickers; mMonth is zero-based, as DatePicker expects.
	 */
	private int mYear,mMonth,mDay;
	/**
	 * String.format pattern for every amount; onCreate rebuilds it from the preference, so a value
	 * of 3 gives %.3f and prints 12.5 as 12.500.
	 */
	String decimalFormat = "%.2f";
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The helper's db is queried directly throughout this class and closed in onDestroy.
		dh = new DataHelper(this);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String noOfDecimal = sp.getString("noOfDecimalPref", "2");
		decimalFormat="%."+noOfDecimal+"f";
		
		// Only the first company row is used; it gives the title and the financial year passed to
		// trading().
		Cursor cursor = dh.db.query("company", null, null, null, null, null, null);
		if(cursor.moveToFirst()){
			this.setTitle(cursor.getString(cursor.getColumnIndex("c_name")).toUpperCase());
			fin_yr = cursor.getString(cursor.getColumnIndex("fin_yr"));
		}
		cursor.close();
		
		// Must run before the ad lookup below, because ad_layout is found only once balance_sheet
		// has called setContentView.
		balance_sheet();

		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	private void balance_sheet(){	

		
		Bundle extras = getIntent().getExtras();
		// With no extras the dates stay null and detail stays CONDENSED.
		if(extras!=null){op_month = extras.getString("from_date");detail = extras.getInt("detail");  cl_month = extras.getString("to_date");}

		
		float net = 0;		
		// group_total restarts for each group, and the two section totals collect each group's
		// total as that group ends.
		float group_total = 0;
		float account_bal=0;
		float assets_total=0,liabilities_total=0;

		// trading() runs before cl_month is moved to the last day of its month, so it receives the
		// date exactly as passed in the intent. The rows below are balances from the start of the
		// books, so the profit takes its opening stock at the financial year start, not at op_month.
		net = dh.trading(cl_month,fin_yr);

		
		// From here on cl_month is the last day of its month: the heading date, the month used to
		// fetch closing balances and the date for closing stock.
		cl_month = dh.getLastDateOfMonth(cl_month);

				
		/* View Layout XML */
		LayoutInflater inflater = getLayoutInflater();
		// Rows are built in this detached view and shown only by setContentView at the end of the
		// method.
		View view = inflater.inflate(R.layout.scroll, null); 
		tl=(TableLayout)view.findViewById(R.id.tab);
		tl.setOrientation(TableLayout.VERTICAL);

		/* Declaration of a Table Row */
		TableRow tbrow;

		/* Balance Sheet Heading and Period as of */
		tbrow = new TableRow(this);
		TextView te = new TextView(this);
		// Trailing spaces widen the label column; the same padding is used on most labels below.
		te.setText(getString(R.string.bal_sheet_as_on)+" "+dh.dateSqliteToNormal(cl_month)+"                    ");
		te.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(te);

		/* Adding Row */
		tl.addView(tbrow);	

		/* Space b/w Period As of date and Liabilities */
		tbrow = new TableRow(this);
		TextView quantity1=new TextView(this);

		quantity1.setText(" ");

		tbrow.addView(quantity1);

		tl.addView(tbrow);

		/* Liabilities Heading and Amount */
		tbrow = new TableRow(this);
		tbrow.setBackgroundResource(R.color.backcolor);
		TextView te1 = new TextView(this);
		te1.setText(getString(R.string.liabilities)+"               ");
		te1.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(te1);

		TextView quantity=new TextView(this);
		quantity.setText("                    ");
		quantity.setGravity(Gravity.RIGHT);

		tbrow.addView(quantity);
		
		TextView la = new TextView(this);
		la.setTypeface(Typeface.DEFAULT_BOLD);

		la.setText("     "+getString(R.string.amount).toUpperCase());
		la.setGravity(Gravity.RIGHT);

		tbrow.addView(la);
		
		tl.addView(tbrow);
		
		// A row of three blank cells acts as a spacer; the same pattern recurs between sections.
		tbrow = new TableRow(this);
		TextView te2 = new TextView(this);
		tbrow.addView(te2, 0);
		
		TextView te5 = new TextView(this);
		tbrow.addView(te5, 1);
		
		TextView te6 = new TextView(this);
		tbrow.addView(te6, 2);
		
		tl.addView(tbrow); 
		
		String group_name = "";
		// Liability groups are those whose g_post is bs_l; a group's accounts are the
		// account_detail rows whose a_type equals the group name.
		Cursor cursor = dh.db.query("groups", new String[]{"g_name"}, "g_post=?", new String[]{"bs_l"}, null, null, null, null);
		if(cursor.moveToFirst()){
			do{
				group_total = 0;
				group_name = cursor.getString(cursor.getColumnIndex("g_name"));
				
				Cursor account_detail_cursor = dh.db.query("account_detail", new String[]{"aname"}, "a_type=?", new String[]{group_name}, null, null, null, null);
				// True only when the group has at least one account; a group without accounts gets
				// no rows and adds 0 to the liabilities total.
				boolean is_valid_query = account_detail_cursor.moveToFirst();
				
				// Columns are fixed: 0 holds labels, 1 per-account amounts and the net result, 2
				// group and section totals. Blank TextViews fill unused cells so the columns line
				// up.
				if(detail==DETAILED && is_valid_query){
					tbrow = new TableRow(this);
					te = new TextView(this);
					te.setText(group_name+"                    ");
					tbrow.addView(te,0);
					
					te5 = new TextView(this);
					tbrow.addView(te5, 1);
					
					te6 = new TextView(this);
					tbrow.addView(te6, 2);
					
					tl.addView(tbrow);
				}	

				String accountName = "";
				if(account_detail_cursor.moveToFirst()){
					do{
						accountName = account_detail_cursor.getString(account_detail_cursor.getColumnIndex("aname"));
						// An account with no row for the month shows 0.
						account_bal = 0;
						
						// Balances are looked up by account name and the month string dh.getMonth
						// derives from cl_month. If several rows match, each adds to the group
						// total while the row shows the last one.
						Cursor accounts = dh.db.query("account_bal", new String[]{"cl_bal", "type"}, "aname=? AND month=?", new String[]{accountName, dh.getMonth(cl_month)}, null, null, null, null);
						if(accounts.moveToFirst()){
							do{
								account_bal = accounts.getFloat(accounts.getColumnIndex("cl_bal"));
								String type = accounts.getString(accounts.getColumnIndex("type"));
								// In the group whose name matches the group_duties_taxes string,
								// an account whose balance row has type d is subtracted; a d
								// account of 30 and another account of 20 give a group total of
								// -10.
								if(group_name.equals(getString(R.string.group_duties_taxes)) && type.equals("d"))
									group_total = group_total - account_bal;
								else
									group_total = group_total + account_bal;
								
							}while(accounts.moveToNext());
						}
						
						accounts.close();

						if(detail==DETAILED && is_valid_query){
							tbrow = new TableRow(this);
							te = new TextView(this);
							te.setText("    "+accountName+"                    ");

							tbrow.addView(te);
							// Clicking the name opens that account's ledger for the same period;
							// the click handler trims the padding from the label to get the name
							// back.
							te.setOnClickListener(account);

							te1 = new TextView(this);
							// Shows a d-type account as -(amount), with the amount printed as
							// stored; the type here comes from dh.getAccountTypeFromAccountBal.
							if(group_name.equals(getString(R.string.group_duties_taxes)) && dh.getAccountTypeFromAccountBal(accountName).equals("d"))
								te1.setText("     -("+String.format(decimalFormat,account_bal)+")");
							else
								te1.setText("     "+String.format(decimalFormat,account_bal));

							te1.setGravity(Gravity.RIGHT);
							tbrow.addView(te1);
							
							te2 = new TextView(this);
							tbrow.addView(te2, 2);

							tl.addView(tbrow);
						}							
					}while(account_detail_cursor.moveToNext());
				}
				
				account_detail_cursor.close();

				// Only the capital group takes the net result: with a profit of 200 on a capital
				// total of 1000 the group total becomes 1200, with a loss of 200 it becomes 800.
				// This block and the condensed branch below are the only places net enters a
				// total.
				if(detail==DETAILED && is_valid_query && group_name.equals(getString(R.string.group_capital))){
					tbrow = new TableRow(this);
					te = new TextView(this);
					if(ProfitOrLoss==1){
						te.setText(getString(R.string.add_np)+"                    ");
						group_total = group_total + net;
					}
					if(ProfitOrLoss==0){
						te.setText(getString(R.string.less_nl)+"                    ");
						group_total = group_total - net;
					}
					tbrow.addView(te,0);
					te1 = new TextView(this);
					te1.setText("     "+String.format(decimalFormat,net));

					te1.setGravity(Gravity.RIGHT);
					
					tbrow.addView(te1, 1);
					
					te2 = new TextView(this);
					tbrow.addView(te2, 2);

					tl.addView(tbrow);
				}
				// Condensed mode shows capital as three rows: its account total in column 1, the
				// profit or loss line in column 1, and the adjusted total in column 2. Any other
				// group is one row with its total in column 2.
				if(detail==CONDENSED && is_valid_query){
					if(group_name.equals(getString(R.string.group_capital))){
						tbrow = new TableRow(this);
						te = new TextView(this);
						te.setText(group_name+"                    ");
						tbrow.addView(te,0);
						te1 = new TextView(this);
						te1.setText("     "+String.format(decimalFormat,group_total));
						te1.setGravity(Gravity.RIGHT);
						tbrow.addView(te1, 1);
						
						te2 = new TextView(this);
						tbrow.addView(te2, 2);
						
						tl.addView(tbrow);
						
						tbrow = new TableRow(this);
						te = new TextView(this);
						if(ProfitOrLoss==1){
							te.setText(getString(R.string.add_np)+"                    ");
							group_total = group_total + net;
						}
						if(ProfitOrLoss==0){
							te.setText(getString(R.string.less_nl)+"                    ");
							group_total = group_total - net;
						}
						tbrow.addView(te,0);

						te1 = new TextView(this);
						te1.setText("     "+String.format(decimalFormat,net));
						te1.setGravity(Gravity.RIGHT);
						tbrow.addView(te1, 1);
						te2 = new TextView(this);
						tbrow.addView(te2, 2);
						
						tl.addView(tbrow);
						tbrow = new TableRow(this);

						te1 = new TextView(this);
						te1.setText("     "+String.format(decimalFormat,group_total));
						te1.setGravity(Gravity.RIGHT);

						te = new TextView(this);
						tbrow.addView(te,0);
						
						te5 = new TextView(this);
						tbrow.addView(te5, 1);
						tbrow.addView(te1, 2);
						
						tl.addView(tbrow);
					}
					if(!group_name.equals(getString(R.string.group_capital))){
						tbrow = new TableRow(this);
						te = new TextView(this);
						te.setText(group_name+"                    ");
						tbrow.addView(te,0);
						te1 = new TextView(this);
						te1.setText("     "+String.format(decimalFormat,group_total));
						te1.setGravity(Gravity.RIGHT);

						te6 = new TextView(this);
						tbrow.addView(te6, 1);
						tbrow.addView(te1, 2);
						tl.addView(tbrow);	
					}
				}
				// Detailed mode closes each group with its total in column 2, already adjusted for
				// net when it is the capital group.
				if(detail==DETAILED && is_valid_query){
					tbrow = new TableRow(this);

					te1 = new TextView(this);
					te1.setText("     "+String.format(decimalFormat,group_total));
					te1.setGravity(Gravity.RIGHT);

					te = new TextView(this);
					tbrow.addView(te,0);
					te5 = new TextView(this);
					tbrow.addView(te5,1);

					tbrow.addView(te1,2);

					tl.addView(tbrow);
				}
				// Added even when the group has no accounts, in which case group_total is still 0.
				liabilities_total = liabilities_total + group_total;
			}while(cursor.moveToNext());
		}		
		cursor.close();

		tbrow = new TableRow(this);
		te2 = new TextView(this);
		tbrow.addView(te2, 0);
		
		te5 = new TextView(this);
		tbrow.addView(te5, 1);
		
		te6 = new TextView(this);
		tbrow.addView(te6, 2);
		
		tl.addView(tbrow); 
		tbrow = new TableRow(this);

		tbrow.setBackgroundResource(R.color.backcolor);
	
		te = new TextView(this);
		te.setText(getString(R.string.liabilities)+" "+getString(R.string.total_bracket).toUpperCase()+"                    ");
		te.setTypeface(Typeface.DEFAULT_BOLD);

		tbrow.addView(te,0);
		te1 = new TextView(this);
		// Example: groups totalling 150, -10 and 1200 give a liabilities total of 1340.
		te1.setText("     "+String.format(decimalFormat,liabilities_total));
		
		te1.setGravity(Gravity.RIGHT);
		te1.setTypeface(Typeface.DEFAULT_BOLD);
		
		te5 = new TextView(this);
		tbrow.addView(te5, 1);

		tbrow.addView(te1, 2);

		/* Liabilities Closing Balance */
		tl.addView(tbrow);
		
		tbrow = new TableRow(this);
		te2 = new TextView(this);
		tbrow.addView(te2, 0);
		
		te5 = new TextView(this);
		tbrow.addView(te5, 1);
		
		te6 = new TextView(this);
		tbrow.addView(te6, 2);
		
		tl.addView(tbrow); 
		
		tbrow = new TableRow(this);
		te2 = new TextView(this);
		tbrow.addView(te2, 0);
		
		te5 = new TextView(this);
		tbrow.addView(te5, 1);
		
		te6 = new TextView(this);
		tbrow.addView(te6, 2);
		
		tl.addView(tbrow); 

		/* Assets Heading and Amount */
		tbrow = new TableRow(this);
		tbrow.setBackgroundResource(R.color.backcolor);
		TextView assets = new TextView(this);
		assets.setText(getString(R.string.assets)+"                    ");
		assets.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(assets);

		TextView quantity9=new TextView(this);
		quantity9.setText("                    ");
		quantity9.setGravity(Gravity.RIGHT);

		tbrow.addView(quantity9);

		TextView asource=new TextView(this);
		asource.setText(getString(R.string.amount).toUpperCase());
		asource.setGravity(Gravity.RIGHT);
		asource.setTypeface(Typeface.DEFAULT_BOLD);

		tbrow.addView(asource);
		
		tl.addView(tbrow);
		
		tbrow = new TableRow(this);
		te2 = new TextView(this);
		tbrow.addView(te2, 0);
		
		te5 = new TextView(this);
		tbrow.addView(te5, 1);
		
		te6 = new TextView(this);
		tbrow.addView(te6, 2);
		
		tl.addView(tbrow); 

		// Asset groups use g_post bs_a and are summed like liabilities, but with no sign rule and
		// no net adjustment.
		cursor = dh.db.query("groups", new String[]{"g_name"}, "g_post=?", new String[]{"bs_a"}, null, null, null, null);
		if(cursor.moveToFirst()){
			do{
				group_total = 0;
				group_name = cursor.getString(cursor.getColumnIndex("g_name"));
				
				Cursor account_detail_cursor = dh.db.query("account_detail", new String[]{"aname"}, "a_type=?", new String[]{group_name}, null, null, null, null);
				boolean is_valid_query = account_detail_cursor.moveToFirst();
				
				if(detail==DETAILED && is_valid_query){
					tbrow = new TableRow(this);
					te = new TextView(this);
					te.setText(group_name+"                    ");
					tbrow.addView(te,0);
					
					te5 = new TextView(this);
					tbrow.addView(te5, 1);
					
					te6 = new TextView(this);
					tbrow.addView(te6, 2);
					
					tl.addView(tbrow);
				}	

				String accountName = "";
				if(account_detail_cursor.moveToFirst()){
					do{
						accountName = account_detail_cursor.getString(account_detail_cursor.getColumnIndex("aname"));
						// An account with no row for the month shows 0.
						account_bal = 0;
						
						// Only cl_bal is fetched, since asset balances are never negated by type.
						Cursor accounts = dh.db.query("account_bal", new String[]{"cl_bal"}, "aname=? AND month=?", new String[]{accountName, dh.getMonth(cl_month)}, null, null, null, null);
						if(accounts.moveToFirst()){
							do{
								account_bal = accounts.getFloat(accounts.getColumnIndex("cl_bal"));
								group_total = group_total + account_bal;
							}while(accounts.moveToNext());
						}
						
						accounts.close();

						if(detail==DETAILED && is_valid_query){
							tbrow = new TableRow(this);
							te = new TextView(this);
							te.setText("    "+accountName+"                    ");

							tbrow.addView(te);
							te.setOnClickListener(account);

							te1 = new TextView(this);
							te1.setText("     "+String.format(decimalFormat,account_bal));
							te1.setGravity(Gravity.RIGHT);
							tbrow.addView(te1);
							
							te2 = new TextView(this);
							tbrow.addView(te2, 2);

							tl.addView(tbrow);
						}							
					}while(account_detail_cursor.moveToNext());
				}
				
				account_detail_cursor.close();

				// Condensed mode gives each asset group a single row with its total in column 2.
				if(detail==CONDENSED && is_valid_query){
					tbrow = new TableRow(this);
					te = new TextView(this);
					te.setText(group_name+"                    ");
					tbrow.addView(te,0);
					te1 = new TextView(this);
					te1.setText("     "+String.format(decimalFormat,group_total));
					te1.setGravity(Gravity.RIGHT);
					te5 = new TextView(this);
					tbrow.addView(te5, 1);
					
					tbrow.addView(te1, 2);

					tl.addView(tbrow);
				}

				if(detail==DETAILED && is_valid_query){
					tbrow = new TableRow(this);

					te1 = new TextView(this);
					te1.setText("     "+String.format(decimalFormat,group_total));
					te1.setGravity(Gravity.RIGHT);

					te5 =new TextView(this);
					tbrow.addView(te5,0);
					te6 =new TextView(this);
					tbrow.addView(te6,1);

					tbrow.addView(te1,2);

					tl.addView(tbrow);
				}
				
				assets_total = assets_total + group_total;
			}while(cursor.moveToNext());
		}		
		cursor.close();


		/* Closing Stock */
		float closing_stock = dh.getInvValue(cl_month,false);	
		assets_total = assets_total + closing_stock;

		tbrow = new TableRow(this);

		te = new TextView(this);
		te.setText(getString(R.string.cl_inv) + "                    ");
		// Opens the inventory summary; the handler tells opening from closing stock by this
		// label's text.
		te.setOnClickListener(opening_closing);

		tbrow.addView(te,0);
		
		te1 = new TextView(this);
		te1.setText("     "+String.format(decimalFormat,closing_stock));
		te1.setGravity(Gravity.RIGHT);

		te5 = new TextView(this);
		tbrow.addView(te5, 1);
		
		tbrow.addView(te1, 2);
		
		tl.addView(tbrow);
		
		tbrow = new TableRow(this);
		te2 = new TextView(this);
		tbrow.addView(te2, 0);
		
		te5 = new TextView(this);
		tbrow.addView(te5, 1);
		
		te6 = new TextView(this);
		tbrow.addView(te6, 2);
		
		tl.addView(tbrow); 
		
		tbrow = new TableRow(this);
		te = new TextView(this);

		tbrow.setBackgroundResource(R.color.backcolor);
		te.setText(getString(R.string.assets)+" "+getString(R.string.total_bracket).toUpperCase()+"                    ");
		te.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(te,0);
		te1 = new TextView(this);
		te1.setText("     "+String.format(decimalFormat,assets_total));
		
		te1.setGravity(Gravity.RIGHT);
		te1.setTypeface(Typeface.DEFAULT_BOLD);
		
		te5 = new TextView(this);
		tbrow.addView(te5, 1);
		
		tbrow.addView(te1, 2);

		/* Assets Total */
		tl.addView(tbrow);

		// Only after this call can findViewById reach the scroll views, which come from the
		// inflated scroll layout.
		setContentView(view);

		sv = (ScrollView) findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView) findViewById(R.id.hScroll);
	}

	/* Scroll Compatible */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag from x 200 to x 150 gives mx-curX = 50, so both views scroll by 50 and the
		// content follows the finger. Each move then resets the last point, so the next delta is
		// relative to it.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:	
			mx=event.getX();
			my=event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			curX=event.getX();
			curY=event.getY();

			sv.scrollBy((int)(mx-curX),(int)(my-curY));
			hsv.scrollBy((int)(mx-curX),(int)(my-curY));
			mx=curX;
			my=curY;
			break;

		// Applies the final movement without resetting the point; the next ACTION_DOWN replaces
		// it.
		case MotionEvent.ACTION_UP:
			curX=event.getX();
			curY=event.getY();

			sv.scrollBy((int)(mx-curX),(int)(my-curY));
			hsv.scrollBy((int)(mx-curX),(int)(my-curY));
			break;
		}

		// Returning true consumes every touch event this activity receives.
		return true;
	}

	@Override
	protected void onDestroy() {
		
		// The ad view is destroyed before super.onDestroy and the database helper is closed last;
		// all three happen only when dh was created.
		if(dh!=null){
			Log.i("On Destroy", "bs");
			adView.destroy();
			super.onDestroy();
			dh.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean return_boolean = true;
		switch(item.getItemId()){
		case R.id.export_as_pdf:
			// Both export items only show the upgrade dialog.
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		case R.id.export_as_csv:
			showDialog(ALERT_DIALOG_UPGRADE);
			break;
		case R.id.detailed_or_condensed:
			// Restarts this screen with the other detail mode and the same period; cl_month is
			// passed already moved to month end. finish removes the current instance, so back does
			// not return to it.
			Intent intentRefreshBs = new Intent(this, DisplayBalanceSheet.class);
			if(detail==CONDENSED)
				intentRefreshBs.putExtra("detail", DETAILED);
			if(detail==DETAILED)
				intentRefreshBs.putExtra("detail", CONDENSED);
			intentRefreshBs.putExtra("to_date", cl_month);
			intentRefreshBs.putExtra("from_date",op_month);
			startActivity(intentRefreshBs);
			finish();
			break;
		case R.id.menu_change_period:
			// Starts the two-step period change; the start picker's handler opens the end picker.
			Toast.makeText(this,getString(R.string.start_date),Toast.LENGTH_SHORT).show();
			showDialog(DATE_DIALOG_ID_START);
			break;
		default:
			return_boolean = super.onOptionsItemSelected(item);
		}
		return return_boolean;
	}
	
	private OnClickListener account = new OnClickListener() {

		@Override
		public void onClick(View v) {			

			// trim strips the four leading spaces and the trailing padding added to account
			// labels, leaving the name used for the ledger.
			String name = ((TextView)v).getText().toString().trim();
			
			Toast.makeText(DisplayBalanceSheet.this, DisplayBalanceSheet.this.getString(R.string.account_selected)+name, Toast.LENGTH_SHORT).show();
			Intent intentLedger = new Intent(DisplayBalanceSheet.this,DisplayLedger.class);
			intentLedger.putExtra("from_date", op_month);
			intentLedger.putExtra("to_date", cl_month);
			intentLedger.putExtra("account_name", name);
			startActivity(intentLedger);
		}
	};
	
	private OnClickListener opening_closing = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent intentInvSummary = new Intent(DisplayBalanceSheet.this,InvSummary.class);
			intentInvSummary.putExtra("from_date", op_month);
			intentInvSummary.putExtra("to_date",cl_month);
			// Both checks compare the trimmed label with the op_inv and cl_inv strings; a label
			// matching neither sends no begn extra. Only the closing stock row uses this listener
			// here, so begn is false.
			if(((TextView)v).getText().toString().trim().equals(DisplayBalanceSheet.this.getString(R.string.op_inv)))
				intentInvSummary.putExtra("begn", true);	
			if(((TextView)v).getText().toString().trim().equals(DisplayBalanceSheet.this.getString(R.string.cl_inv)))
				intentInvSummary.putExtra("begn", false);
			DisplayBalanceSheet.this.startActivity(intentInvSummary);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog upgradeDialog = null;
		
		DatePickerDialog dp_start=null;
		DatePickerDialog dp_end=null;

		String[] tokens_startDate = null; 
		String[] tokens_endDate = null;

		// showDialog creates each id's dialog once and then reuses it, so the pickers keep the
		// dates they were given the first time they were shown.
		switch (id) {
		case DATE_DIALOG_ID_START:
			// Dates are year-month-day strings split on hyphens; the month part is lowered by one
			// because DatePicker months start at 0, so a month part of 4 becomes index 3.
			tokens_startDate = op_month.split("-");
			mMonth = Integer.valueOf(tokens_startDate[1])-1;
			mYear = Integer.valueOf(tokens_startDate[0]);
			mDay = Integer.valueOf(tokens_startDate[2]);
			dp_start = new DatePickerDialog(this,mDateSetListenerStart,mYear,mMonth,mDay);
			return dp_start;
			
		case DATE_DIALOG_ID_END:
			tokens_endDate = cl_month.split("-");
			mMonth = Integer.valueOf(tokens_endDate[1])-1;
			mYear = Integer.valueOf(tokens_endDate[0]);
			mDay = Integer.valueOf(tokens_endDate[2]);
			dp_end = new DatePickerDialog(this,mDateSetListenerEnd, mYear,mMonth, mDay);
			return dp_end;
			
		case ALERT_DIALOG_UPGRADE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.upgrade_dialog, null);
			// Not cancelable, so it closes only through its buttons; the negative button dismisses
			// it and the positive one opens the store listing through an ACTION_VIEW intent.
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.upgrade_app));
			builder.setIcon(R.drawable.ic_launcher_fa_pro);
			builder.setMessage(getString(R.string.feature_locked));
			builder.setView(view);
			builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			
			builder.setPositiveButton(getString(R.string.buy_fa_pro), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.calverel.pro"));
					startActivity(intent);
				}
			});
			upgradeDialog = builder.create();
			return upgradeDialog;
		}
		// Unknown ids fall through and return null.
		return upgradeDialog;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListenerStart = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            // returnDate takes a one-based month, so mMonth is raised by one again.
            start_date = dh.returnDate(mYear,mMonth+1,mDay);
            Log.i("START DATE",start_date);
            // When compareDate returns 1 for the start against today, only a toast is shown and
            // the end picker is not opened, so the period stays unchanged.
            if(dh.compareDate(start_date, dh.current_date()) == 1){
				Toast.makeText(DisplayBalanceSheet.this,getString(R.string.from_less_today), Toast.LENGTH_SHORT).show();
			}
        	else{
				Toast.makeText(DisplayBalanceSheet.this,getString(R.string.end_date), Toast.LENGTH_SHORT).show();
				showDialog(DATE_DIALOG_ID_END);
        	}
        }
    };
	
	private DatePickerDialog.OnDateSetListener mDateSetListenerEnd = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            end_date = dh.returnDate(mYear,mMonth+1,mDay);
            Log.i("END DATE",end_date);
            // The end may be any day up to the last day of the current month; compareTo compares
            // the two date strings character by character.
            if (end_date.compareTo(dh.getLastDateOfMonth(dh.current_date()))>0){
    			Toast.makeText(DisplayBalanceSheet.this, getString(R.string.to_less_last_date_month), Toast.LENGTH_SHORT).show();
            }else{
        		checkDates();    
            }
        }
        
    	private void checkDates() {
    		// compareDate returning 1 rejects a start after the end. Otherwise the original intent
    		// is reused, keeping its detail extra, and the period is widened to whole months: the
    		// start moves to the first day of its month and the end to the last.
    		if(dh.compareDate(start_date,end_date)==1){
    			Toast.makeText(DisplayBalanceSheet.this, DisplayBalanceSheet.this.getString(R.string.from_less_to),Toast.LENGTH_SHORT).show();
    		}
    		else{
    			Intent extras_reload  = getIntent();
    			extras_reload.putExtra("from_date", dh.getFirstDateOfMonth(start_date));
    			extras_reload.putExtra("to_date", dh.getLastDateOfMonth(end_date));
    			// finish runs before startActivity so the reloaded screen replaces this one.
    			finish();
    			startActivity(extras_reload);
    		}
    	}
    };		
}
