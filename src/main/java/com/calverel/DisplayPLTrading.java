/*
 * Builds a two-part trading and profit-and-loss statement for a date range and shows it as a
 * four-column table: particulars, per-account amount, debit and credit. trading() reads the range
 * and detail mode from the launching intent. It sums each account's closing balance minus its
 * opening balance by group, adds the opening and closing stock values, and works out a gross
 * result. That gross result is carried into a second pass over the profit-and-loss groups, which
 * yields the net result. Menu actions and date dialogs relaunch this same activity with new extras
 * instead of redrawing in place. Tapping an account or stock row opens a ledger or inventory
 * screen for the same range.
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

/**
 * Activity whose whole screen is built in code by trading(), so onCreate must call it before any
 * lookup of views by id.
 */
public class DisplayPLTrading extends Activity
{
	/**
	 * Values of the "detail" extra: CONDENSED shows one row per group, DETAILED adds a heading and
	 * one row per account.
	 */
	protected static  final int CONDENSED=0;
	protected static final int DETAILED=1;
	
	/**
	 * Database helper opened in onCreate; every query and date conversion in this class goes
	 * through it, and it is closed in onDestroy.
	 */
	private DataHelper dh;
	/**
	 * Table that trading() fills row by row; row order on screen is exactly the order of the
	 * addView calls.
	 */
	TableLayout tl;

	/**
	 * Scroll containers found after setContentView; onTouchEvent drives both of them by hand.
	 */
	private ScrollView sv;
	private HorizontalScrollView hsv;
		
	/**
	 * Range bounds in the year-first, dash-separated form that onCreateDialog splits; cl_month is
	 * pushed to a month end inside trading().
	 */
	String cl_month = null;
	String op_month = null;
	/**
	 * Defaults to CONDENSED, and Bundle.getInt also yields 0 (CONDENSED) when the extra is absent.
	 */
	int detail=CONDENSED;
	
	// For Date Picker
	private int mYear;
	/**
	 * Scratch fields shared by onCreateDialog and the two date listeners; mMonth is zero-based as
	 * DatePicker expects.
	 */
	private int mMonth;
	private int mDay;
	
	/**
	 * Raw dates picked in the change-period flow; start_date is set by the first dialog and read
	 * by checkDates after the second.
	 */
	String start_date=null;
	String end_date=null;
	
	 /**
	  * Dialog ids for showDialog; Android calls onCreateDialog only the first time each id is
	  * shown and reuses that dialog afterwards.
	  */
	 static final int DATE_DIALOG_ID_START = 0;
	 static final int DATE_DIALOG_ID_END = 1;
	 static final int ALERT_DIALOG_UPGRADE = 2;
	
	/**
	 * Rebuilt in onCreate from the decimals preference; for example "3" gives "%.3f", which prints
	 * 12.5 as "12.500".
	 */
	String decimalFormat="%.2f";
	
    private AdView adView;
    
	/**
	 * Click handler for account rows that opens the ledger for the clicked account over the same
	 * range.
	 */
	private View.OnClickListener account= new View.OnClickListener()
	{
		public void onClick(View v)
		{
			TextView txt= (TextView)v;
			// Trim is needed because account cells carry four leading and twenty trailing pad
			// spaces; without it the name passed on would not match the stored account name.
			String temp=txt.getText().toString().trim();
    	 
			Toast.makeText(DisplayPLTrading.this, getString(R.string.account_selected) + " " +  temp,Toast.LENGTH_SHORT).show();
    	 
			Intent i= new Intent(DisplayPLTrading.this, DisplayLedger.class);
			i.putExtra("from_date", op_month);
			i.putExtra("to_date", cl_month);
			i.putExtra("account_name", temp);
    	 
			startActivity(i);
		}
	};
	
	/**
	 * Click handler shared by the opening and closing stock rows; it tells them apart by their
	 * label text.
	 */
	private View.OnClickListener opening_closing= new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent i= new Intent(DisplayPLTrading.this, InvSummary.class);
			 
			i.putExtra("from_date",op_month);
			i.putExtra("to_date",cl_month);
    	 
			// Labels are padded with trailing spaces, so comparison works only after trim; a view
			// matching neither label starts the summary without a "begn" extra.
			if(((TextView)v).getText().toString().trim().equals(getString(R.string.op_inv)))
			i.putExtra("begn",true);

			if(((TextView)v).getText().toString().trim().equals(getString(R.string.cl_inv)))
			i.putExtra("begn",false);
    	 
			startActivity(i);
		}
	};
	
     /**
      * Loads settings and the company title, then builds the report, then attaches a banner ad to
      * a container inside the report layout.
      */
     public void onCreate(Bundle icicle)
      {
	      super.onCreate(icicle);

	      dh=new DataHelper(this);
	      
  		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String noOfDecimal = settings.getString("noOfDecimalPref", "2");
		
		// The preference string goes straight into the format pattern, so it must be a plain digit
		// count for String.format to accept it.
		decimalFormat="%." + noOfDecimal + "f";
	      
	      // Only the first company row is used for the title; with an empty table the default
	      // title is kept.
	      Cursor cursor =dh.db.query("company",null,null,null,null,null,null);    
	      if(cursor.moveToFirst())
	      {
			setTitle(cursor.getString(cursor.getColumnIndex("c_name")).toUpperCase());
	      }
		
		cursor.close();
		
        // Must run before the findViewById below, because setContentView happens inside trading();
        // called earlier, the ad container would not be found.
        trading();
  	    // Create the adView
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

	    LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);

	    // Add the adView to it
	    layout.addView(adView);

	    // Initiate a generic request to load it with an ad
	    adView.loadAd(new AdRequest());
	}
     
     /**
      * Builds the whole statement in one pass. In the trading section, "t_d"/"t_c" groups and
      * stock give the gross result. That result seeds the profit-and-loss section over
      * "pl_d"/"pl_c" groups, which gives the net result. Each section ends with a TOTAL row whose
      * two sides are equal.
      */
     private void trading()
     {
	      // Without extras the range and mode keep their field values; the caller is expected to
	      // supply from_date, to_date and detail.
	      Bundle extras=getIntent().getExtras();
		  if(extras != null)
		  {
			 op_month=extras.getString("from_date");
			 cl_month=extras.getString("to_date");
	
			 detail=extras.getInt("detail"); 
		  }
			
		  	// Running column sums as floats; they are reused and reset between the trading section
		  	// and the profit-and-loss section.
		  	float debit_total=0;
		  	float credit_total=0;
		  	
		  	float g_profit=0;
		  	float g_loss=0;
		  	
		  	float n_profit=0;
		  	float n_loss=0;
		  	
		  	// Normalised before any month lookup, so the closing balance month and the header date
		  	// both use the adjusted end date.
		  	cl_month=dh.getLastDateOfMonth(cl_month);
		  	
			// The report is built inside an inflated scroll layout that also holds the ad
			// container; it becomes the content view only at the end of trading().
			View v=getLayoutInflater().inflate(R.layout.scroll,null);
			tl=(TableLayout)v.findViewById(R.id.tab);
			tl.setOrientation(TableLayout.VERTICAL);

			// Header block: title, date-range line, a blank spacer row, then the coloured column
			// header row.
			TableRow tbrow=new TableRow(this);
			TextView tv=new TextView(this);
			tv.setText(getString(R.string.p_l));
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tbrow.addView(tv);
			tl.addView(tbrow);
			
			TableRow tbrow1=new TableRow(this);
			TextView tv1=new TextView(this);
			tv1.setText(dh.dateSqliteToNormal(op_month) + " " + getString(R.string.to) + " " + dh.dateSqliteToNormal(cl_month));    			
			tbrow1.addView(tv1);
			tl.addView(tbrow1);
			
			TableRow tbrow2=new TableRow(this);
			TextView tv2=new TextView(this);
			tv2.setText(" ");
			tbrow2.addView(tv2);
			tl.addView(tbrow2);

			// Column header; trailing spaces widen the particulars column, and the empty second
			// cell reserves the per-account amount column.
			TableRow tbrow3=new TableRow(this);
			tbrow3.setBackgroundResource(R.color.backcolor);
			TextView tv3=new TextView(this);
			tv3.setText(getString(R.string.particulars).toUpperCase() + "                    ");
			tv3.setTypeface(Typeface.DEFAULT_BOLD);
			
			tbrow3.addView(tv3);
			
			TextView tv4=new TextView(this);
			tv4.setText("     ");
			tv4.setGravity(Gravity.RIGHT);
			
			tbrow3.addView(tv4);
			
			TextView tv5=new TextView(this);
			tv5.setText("     " + getString(R.string.debit).toUpperCase());
			tv5.setGravity(Gravity.RIGHT);
			tv5.setTypeface(Typeface.DEFAULT_BOLD);
			
			tbrow3.addView(tv5);
			
			TextView tv6=new TextView(this);
			tv6.setText("     " + getString(R.string.credit).toUpperCase());
			tv6.setGravity(Gravity.RIGHT);
			tv6.setTypeface(Typeface.DEFAULT_BOLD);
			
			tbrow3.addView(tv6);
			
			tl.addView(tbrow3);

			// Spacer row of four empty cells; the other all-empty rows below serve the same
			// purpose and keep the column count at four.
			TableRow tbrow8=new TableRow(this);
			TextView tv24=new TextView(this);
			tbrow8.addView(tv24,0);
			TextView tv25=new TextView(this);
			tbrow8.addView(tv25,1);	
			TextView tv26=new TextView(this);
			tbrow8.addView(tv26,2);	
			TextView tv27=new TextView(this);
			tbrow8.addView(tv27,3);	
			tl.addView(tbrow8);

			// Trading groups only; g_type "d" groups feed the debit column and "c" groups the
			// credit column, and any other type is shown per account but left out of both totals.
			Cursor g=dh.db.query("groups",new String[]{"g_name","g_type"},"g_post=? OR g_post=?",new String[]{"t_d","t_c"},null,null,null,null);
			if(g.moveToFirst())
			{
				do
				{
					float group_total=0;
					String group_name=g.getString(g.getColumnIndex("g_name"));
					String group_type=g.getString(g.getColumnIndex("g_type"));
					
					// Accounts are linked to a group by a_type holding the group name, so renaming
					// a group without updating accounts drops them from the report.
					Cursor a=dh.db.query("account_detail",new String[]{"aname"},"a_type=?",new String[]{group_name},null,null,null,null);
					// Taken once before the loop; groups with no accounts get no rows at all, and
					// their zero total leaves the sums unchanged.
					boolean account_exists=a.moveToFirst();
					
					// In detailed mode each non-empty group starts with a blank separator row and
					// a plain heading row.
					if(detail==DETAILED && account_exists)
					{
						TableRow tbrow10=new TableRow(this);
						TextView tv20=new TextView(this);
						tbrow10.addView(tv20,0);
						TextView tv21=new TextView(this);
						tbrow10.addView(tv21,1);	
						TextView tv22=new TextView(this);
						tbrow10.addView(tv22,2);	
						TextView tv23=new TextView(this);
						tbrow10.addView(tv23,3);	
						tl.addView(tbrow10);
						
						TableRow tbrow4=new TableRow(this);
						TextView tv7=new TextView(this);
						tv7.setText(group_name + "                    ");
						tbrow4.addView(tv7);

						TextView tv16=new TextView(this);
						tbrow4.addView(tv16,1);	
						TextView tv17=new TextView(this);
						tbrow4.addView(tv17,2);	
						TextView tv18=new TextView(this);
						tbrow4.addView(tv18,3);	
						tl.addView(tbrow4);
					}

					// Cursor is re-positioned because the moveToFirst above only tested for rows.
					if(a.moveToFirst())
					{
						do
						{
							String account_name=a.getString(a.getColumnIndex("aname"));
							
							// Closing balance is read for the month of cl_month; if several rows
							// match, the last one read wins, and with no row it stays 0.
							Cursor b=dh.db.query("account_bal",new String[]{"cl_bal"},"aname=? AND month=?",new String[]{account_name,dh.getMonth(cl_month)},null,null,null,null);
							float account_cl_bal=0;
							if(b.moveToFirst())
							{
								do
								{
									account_cl_bal=b.getFloat(b.getColumnIndex("cl_bal"));
								}
								while(b.moveToNext());
							}
							b.close();
							
							// Opening balance is read for the month of op_month, so the movement
							// covers the whole range even across several months.
							b=dh.db.query("account_bal",new String[]{"op_bal"},"aname=? AND month=?",new String[]{account_name,dh.getMonth(op_month)},null,null,null,null);
							float account_op_bal=0;
							if(b.moveToFirst())
							{
								do
								{
									account_op_bal=b.getFloat(b.getColumnIndex("op_bal"));
								}
								while(b.moveToNext());
							}
							b.close();

							// Period movement, e.g. closing 1500 minus opening 1200 gives 300 for
							// this account.
							float account_bal=account_cl_bal-account_op_bal;
							group_total=group_total + account_bal;	

							if(detail==DETAILED && account_exists)
							{
								TableRow tbrow5=new TableRow(this);
								TextView tv8=new TextView(this);
								tv8.setText("    " + account_name + "                    ");
								tbrow5.addView(tv8,0);
								
								// The padded name on this cell is trimmed by the account listener
								// to find the ledger.
								tv8.setOnClickListener(account);
								
								// Both branches put the account amount in column 1; only the group
								// total row below moves to debit or credit.
								if(group_type.equals("d"))
								{
									TextView tv9=new TextView(this);
									tv9.setText("     " + String.format(decimalFormat, account_bal));
									tv9.setGravity(Gravity.RIGHT);
									tbrow5.addView(tv9,1);
									TextView tv10=new TextView(this);
									tbrow5.addView(tv10,2);	
									TextView tv11=new TextView(this);
									tbrow5.addView(tv11,3);
								}
								if(group_type.equals("c"))
								{
									TextView tv9=new TextView(this);
									tv9.setText("     " + String.format(decimalFormat, account_bal));
									tv9.setGravity(Gravity.RIGHT);
									
									tbrow5.addView(tv9,1);
									TextView tv10=new TextView(this);
									tbrow5.addView(tv10,2);
									TextView tv11=new TextView(this);
									tbrow5.addView(tv11,3);
								}
								tl.addView(tbrow5);
							}
						}
						while(a.moveToNext());
					}
					a.close();
					
					// Debit group total goes in column 2; the total is added to debit_total even
					// when nothing is shown, which is harmless because it is then 0.
					if(group_type.equals("d"))
					{
						if(account_exists)
						{
							TableRow tbrow6=new TableRow(this);
							TextView tv12=new TextView(this);
							if(detail==DETAILED)
							{
								tv12.setText(group_name + " " + getString(R.string.total_bracket) + "                    ");
								tv12.setTypeface(Typeface.DEFAULT_BOLD);
							}
							if(detail==CONDENSED)
							{
								tv12.setText(group_name + "                    ");
							}
							tbrow6.addView(tv12,0);
							TextView tv14=new TextView(this);
							tbrow6.addView(tv14,1);
							TextView tv13=new TextView(this);
							tv13.setText("     " + String.format(decimalFormat, group_total));
							tv13.setGravity(Gravity.RIGHT);
							
							tbrow6.addView(tv13,2);
							TextView tv15=new TextView(this);
							tbrow6.addView(tv15,3);
							tl.addView(tbrow6);
						}
						debit_total=debit_total + group_total;
					}

					// Credit group: an empty cell is added at index 2 so the amount added at index
					// 3 lands in the credit column.
					if(group_type.equals("c"))
					{
						if(account_exists)
						{
							TableRow tbrow7=new TableRow(this);
							TextView tv10=new TextView(this);
							if(detail==DETAILED)
							{
								tv10.setText(group_name + " " + getString(R.string.total_bracket) + "                    ");
								tv10.setTypeface(Typeface.DEFAULT_BOLD);
							}
							if(detail==CONDENSED)
							{
								tv10.setText(group_name + "                    ");
							}
							tbrow7.addView(tv10,0);
							TextView tv12=new TextView(this);
							tbrow7.addView(tv12,1);
							TextView tv11=new TextView(this);
							tv11.setText("     " + String.format(decimalFormat, group_total));
							tv11.setGravity(Gravity.RIGHT);
							
							TextView tv13=new TextView(this);
							tbrow7.addView(tv13,2);
							tbrow7.addView(tv11,3);	
							tl.addView(tbrow7);
						}
						credit_total=credit_total + group_total;
					}
				}
				while(g.moveToNext());
				g.close();
			}
			
				// Opening stock is a debit item; the true flag selects the opening value for
				// op_month.
				float opening_stock=dh.getInvValue(op_month, true);
				debit_total=debit_total + opening_stock;
				
				TableRow tbrow9=new TableRow(this);
				TextView tv20=new TextView(this);
				tv20.setText(getString(R.string.op_inv)  + "                    ");
				// Label text must stay equal to R.string.op_inv after trim for the listener to set
				// begn=true.
				tv20.setOnClickListener(opening_closing);
				
				
				tbrow9.addView(tv20,0);
				TextView tv21=new TextView(this);
				tbrow9.addView(tv21,1);	
				
				TextView tv22=new TextView(this);
				tv22.setText("     " + String.format(decimalFormat, opening_stock));
				tv22.setGravity(Gravity.RIGHT);
				
				tbrow9.addView(tv22,2);	
				TextView tv23=new TextView(this);
				tbrow9.addView(tv23,3);	
				tl.addView(tbrow9);
				
				// Closing stock is a credit item valued at the normalised end date with the false
				// flag.
				float closing_stock=dh.getInvValue(cl_month, false);
				credit_total=credit_total + closing_stock;
				
				TableRow tbrow11=new TableRow(this);
				TextView tv30=new TextView(this);
				tv30.setText(getString(R.string.cl_inv)  + "                    ");
				tv30.setOnClickListener(opening_closing);

				tbrow11.addView(tv30,0);
				TextView tv31=new TextView(this);
				tbrow11.addView(tv31,1);	
				TextView tv32=new TextView(this);
				
				TextView tv33=new TextView(this);
				tv33.setText("     " + String.format(decimalFormat, closing_stock));
				tv33.setGravity(Gravity.RIGHT);
				
				tbrow11.addView(tv32,2);	
				tbrow11.addView(tv33,3);	
				tl.addView(tbrow11);

			
			// A tie takes the profit branch with a gross profit of 0.
			if(credit_total >= debit_total )
			{
				TableRow tbrow12=new TableRow(this);
				TextView tv40=new TextView(this);
				tv40.setText(getString(R.string.g_profit_co)  + "                    ");
				tv40.setTypeface(null,Typeface.ITALIC);
				tbrow12.addView(tv40,0);
				TextView tv41=new TextView(this);
				tbrow12.addView(tv41,1);	
				TextView tv42=new TextView(this);
				// Profit is placed on the debit side to balance the account, e.g. credit 1300,
				// debit 1000 gives 300 in the debit column.
				g_profit=credit_total-debit_total;
				
				tv42.setText("     " + String.format(decimalFormat,g_profit ));
				tv42.setGravity(Gravity.RIGHT);
				
				tbrow12.addView(tv42,2);	
				TextView tv43=new TextView(this);
				tbrow12.addView(tv43,3);	
				tl.addView(tbrow12);
			}
			else
			{
				TableRow tbrow12=new TableRow(this);
				TextView tv40=new TextView(this);
				tv40.setText(getString(R.string.g_loss_co)  + "                    ");
				tv40.setTypeface(null,Typeface.ITALIC);
				tbrow12.addView(tv40,0);
				TextView tv41=new TextView(this);
				tbrow12.addView(tv41,1);	
				TextView tv42=new TextView(this);
				// Loss is placed in column 3, the credit side, e.g. debit 1300, credit 1000 gives
				// 300 there.
				g_loss=debit_total-credit_total;
				
				tv42.setText("     " + String.format(decimalFormat, g_loss));
				tv42.setGravity(Gravity.RIGHT);
				
				TextView tv43=new TextView(this);
				tbrow12.addView(tv43,2);
				tbrow12.addView(tv42,3);	
				tl.addView(tbrow12);
			}

			//Code for calculating total after g_loss or g_profit				
			float debit_total_final=debit_total+g_profit;
			// Only one of g_profit and g_loss is non-zero, so both totals come out equal, e.g.
			// 1000+300 and 1300+0 both give 1300.
			float credit_total_final=credit_total+g_loss;
			
			TableRow tbrow13=new TableRow(this);
			TextView tv50=new TextView(this);
			tbrow13.setBackgroundResource(R.color.backcolor);
			tv50.setText(getString(R.string.total).toUpperCase() + "                    ");
			tv50.setTypeface(Typeface.DEFAULT_BOLD);
			tbrow13.addView(tv50,0);

			TextView tv51=new TextView(this);
			tbrow13.addView(tv51,1);
			
			TextView tv52=new TextView(this);
			tv52.setText("     " + String.format(decimalFormat, debit_total_final));
			tv52.setGravity(Gravity.RIGHT);
			tv52.setTypeface(Typeface.DEFAULT_BOLD);
			tbrow13.addView(tv52,2);	
			
			TextView tv53=new TextView(this);
			tv53.setText("     " + String.format(decimalFormat,  credit_total_final));
			tv53.setGravity(Gravity.RIGHT);
			tv53.setTypeface(Typeface.DEFAULT_BOLD);
			tbrow13.addView(tv53,3);	
			tl.addView(tbrow13);
			
			TableRow tbrow14=new TableRow(this);
			TextView tv60=new TextView(this);
			tbrow14.addView(tv60,0);

			TextView tv61=new TextView(this);
			tbrow14.addView(tv61,1);
			TextView tv62=new TextView(this);
			tbrow14.addView(tv62,2);
			TextView tv63=new TextView(this);
			tbrow14.addView(tv63,3);
			tl.addView(tbrow14);

			TableRow tbrow15=new TableRow(this);
			TextView tv70=new TextView(this);
			tbrow15.addView(tv70,0);

			TextView tv71=new TextView(this);
			tbrow15.addView(tv71,1);
			TextView tv72=new TextView(this);
			tbrow15.addView(tv72,2);
			TextView tv73=new TextView(this);
			tbrow15.addView(tv73,3);
			tl.addView(tbrow15);

			// The gross result opens the second section on the opposite side: profit under credit,
			// loss under debit.
			if(credit_total >= debit_total )
			{
				TableRow tbrow16=new TableRow(this);
				TextView tv80=new TextView(this);
				tv80.setText(getString(R.string.g_profit_bf)  + "                    ");
				tv80.setTypeface(null,Typeface.ITALIC);
				tbrow16.addView(tv80,0);
				TextView tv81=new TextView(this);
				tbrow16.addView(tv81,1);	
				TextView tv82=new TextView(this);
				tbrow16.addView(tv82,2);	
				TextView tv83=new TextView(this);
				tv83.setText("     " + String.format(decimalFormat, g_profit));
				tv83.setGravity(Gravity.RIGHT);
				
				tbrow16.addView(tv83,3);	
				tl.addView(tbrow16);
			}
			else
			{
				TableRow tbrow17=new TableRow(this);
				TextView tv90=new TextView(this);
				tv90.setText(getString(R.string.g_loss_bf)  + "                    ");
				tv90.setTypeface(null,Typeface.ITALIC);
				tbrow17.addView(tv90,0);
				TextView tv91=new TextView(this);
				tbrow17.addView(tv91,1);	
				TextView tv92=new TextView(this);
				tv92.setText("     " + String.format(decimalFormat, g_loss));
				tv92.setGravity(Gravity.RIGHT);
				
				tbrow17.addView(tv92,2);	
				TextView tv93=new TextView(this);
				tbrow17.addView(tv93,3);	
				tl.addView(tbrow17);
			}
			
			// The sums restart here; the gross result is their only carry-over from the trading
			// section.
			debit_total=0;
			credit_total=0;
			
			credit_total=credit_total + g_profit;
			debit_total=debit_total + g_loss;
			
			// Second pass with the same per-group logic as the trading loop, now over
			// "pl_d"/"pl_c" groups and with no stock rows.
			g=dh.db.query("groups",new String[]{"g_name","g_type"},"g_post=? OR g_post=?",new String[]{"pl_d","pl_c"},null,null,null,null);
			if(g.moveToFirst())
			{
				do
				{
					float group_total=0;
					String group_name=g.getString(g.getColumnIndex("g_name"));
					String group_type=g.getString(g.getColumnIndex("g_type"));
					
					// The same account may appear here too if its a_type names a group posted to
					// profit and loss.
					Cursor a=dh.db.query("account_detail",new String[]{"aname"},"a_type=?",new String[]{group_name},null,null,null,null);
					boolean account_exists=a.moveToFirst();
					
					if(detail==DETAILED && account_exists)
					{
						TableRow tbrow20=new TableRow(this);
						TextView tv120=new TextView(this);
						tbrow20.addView(tv120,0);
						TextView tv121=new TextView(this);
						tbrow20.addView(tv121,1);	
						TextView tv122=new TextView(this);
						tbrow20.addView(tv122,2);	
						TextView tv123=new TextView(this);
						tbrow20.addView(tv123,3);	
						tl.addView(tbrow20);
						
						TableRow tbrow4=new TableRow(this);
						TextView tv7=new TextView(this);
						tv7.setText(group_name + "                    ");
						tbrow4.addView(tv7);

						TextView tv16=new TextView(this);
						tbrow4.addView(tv16,1);	
						TextView tv17=new TextView(this);
						tbrow4.addView(tv17,2);	
						TextView tv18=new TextView(this);
						tbrow4.addView(tv18,3);	
						tl.addView(tbrow4);
					}

					if(a.moveToFirst())
					{
						do
						{
							String account_name=a.getString(a.getColumnIndex("aname"));
							
							// Balance lookups match the trading pass: last matching row wins and a
							// missing row counts as 0.
							Cursor b=dh.db.query("account_bal",new String[]{"cl_bal"},"aname=? AND month=?",new String[]{account_name,dh.getMonth(cl_month)},null,null,null,null);
							float account_cl_bal=0;
							if(b.moveToFirst())
							{
								do
								{
									account_cl_bal=b.getFloat(b.getColumnIndex("cl_bal"));
								}
								while(b.moveToNext());
							}
							b.close();
							
							b=dh.db.query("account_bal",new String[]{"op_bal"},"aname=? AND month=?",new String[]{account_name,dh.getMonth(op_month)},null,null,null,null);
							float account_op_bal=0;
							if(b.moveToFirst())
							{
								do
								{
									account_op_bal=b.getFloat(b.getColumnIndex("op_bal"));
								}
								while(b.moveToNext());
							}
							b.close();

							// Movement for the period; it is added to the group total whatever the
							// group type.
							float account_bal=account_cl_bal-account_op_bal;
							group_total=group_total + account_bal;	

							if(detail==DETAILED && account_exists)
							{
								TableRow tbrow10=new TableRow(this);
								TextView tv14=new TextView(this);
								tv14.setText("    " + account_name + "                    ");
								tbrow10.addView(tv14,0);
								
								tv14.setOnClickListener(account);
								
								if(group_type.equals("d"))
								{
									TextView tv15=new TextView(this);
									tv15.setText("     " + String.format(decimalFormat, account_bal));
									tv15.setGravity(Gravity.RIGHT);
									
									tbrow10.addView(tv15,1);
									TextView tv16=new TextView(this);
									tbrow10.addView(tv16,2);
									TextView tv17=new TextView(this);
									tbrow10.addView(tv17,3);
								}
								if(group_type.equals("c"))
								{
									TextView tv15=new TextView(this);
									tv15.setText("     " + String.format(decimalFormat, account_bal));
									tv15.setGravity(Gravity.RIGHT);
									
									tbrow10.addView(tv15,1);
									TextView tv16=new TextView(this);
									tbrow10.addView(tv16,2);
									TextView tv17=new TextView(this);
									tbrow10.addView(tv17,3);
								}
								tl.addView(tbrow10);
							}
						}
						while(a.moveToNext());
					}
					a.close();
					
					// Debit groups show their total in column 2 and add it to debit_total.
					if(group_type.equals("d"))
					{
						if(account_exists)
						{
							TableRow tbrow10=new TableRow(this);
							TextView tv14=new TextView(this);
							if(detail==DETAILED)
							{
								tv14.setText(group_name + " " + getString(R.string.total_bracket) + "                    ");
								tv14.setTypeface(Typeface.DEFAULT_BOLD);
							}
							if(detail==CONDENSED)
							{
								tv14.setText(group_name + "                    ");
							}
							tbrow10.addView(tv14,0);
							
							TextView tv16=new TextView(this);
							tbrow10.addView(tv16,1);
							
							TextView tv15=new TextView(this);
							tv15.setText("     " + String.format(decimalFormat, group_total));
							tv15.setGravity(Gravity.RIGHT);
							
							tbrow10.addView(tv15,2);
							TextView tv17=new TextView(this);
							tbrow10.addView(tv17,3);
							tl.addView(tbrow10);
						}
						debit_total=debit_total + group_total;
					}

					if(group_type.equals("c"))
					{
						if(account_exists)
						{
							TableRow tbrow10=new TableRow(this);
							TextView tv14=new TextView(this);
							if(detail==DETAILED)
							{
								tv14.setText(group_name + " " + getString(R.string.total_bracket) + "                    ");
								tv14.setTypeface(Typeface.DEFAULT_BOLD);
							}
							if(detail==CONDENSED)
							{
								tv14.setText(group_name + "                    ");
							}
							tbrow10.addView(tv14,0);
							
							TextView tv16=new TextView(this);
							tbrow10.addView(tv16,1);
							
							TextView tv15=new TextView(this);
							tv15.setText("     " + String.format(decimalFormat, group_total));
							tv15.setGravity(Gravity.RIGHT);
							
							TextView tv17=new TextView(this);
							tbrow10.addView(tv17,2);	
							tbrow10.addView(tv15,3);
							tl.addView(tbrow10);
						}
						// Credit groups add to credit_total; their total sits in column 3 behind
						// an empty column 2 cell.
						credit_total=credit_total + group_total;
					}
				}
				while(g.moveToNext());
				g.close();
			}
			
			// Net result with the same tie rule: equal sides count as a net profit of 0.
			if(credit_total >= debit_total )
			{
				TableRow tbrow12=new TableRow(this);
				TextView tv40=new TextView(this);
				tv40.setText(getString(R.string.net_profit)  + "                    ");
				tv40.setTypeface(null,Typeface.ITALIC);
				tbrow12.addView(tv40,0);
				TextView tv41=new TextView(this);
				tbrow12.addView(tv41,1);	
				TextView tv42=new TextView(this);
				// Net profit sits in the debit column so the final TOTAL row balances.
				n_profit=credit_total-debit_total;
				
				tv42.setText("     " + String.format(decimalFormat, n_profit));
				tv42.setGravity(Gravity.RIGHT);
				
				tbrow12.addView(tv42,2);	
				TextView tv43=new TextView(this);
				tbrow12.addView(tv43,3);	
				tl.addView(tbrow12);
			}
			else
			{
				TableRow tbrow12=new TableRow(this);
				TextView tv40=new TextView(this);
				tv40.setText(getString(R.string.net_loss)  + "                    ");
				tv40.setTypeface(null,Typeface.ITALIC);
				tbrow12.addView(tv40,0);
				TextView tv41=new TextView(this);
				tbrow12.addView(tv41,1);	
				TextView tv42=new TextView(this);
				// Net loss sits in the credit column, e.g. debit 800, credit 500 gives 300.
				n_loss=debit_total-credit_total;
				
				tv42.setText("     " + String.format(decimalFormat, n_loss));
				tv42.setGravity(Gravity.RIGHT);
				
				TextView tv43=new TextView(this);
				tbrow12.addView(tv43,2);
				tbrow12.addView(tv42,3);	
				tl.addView(tbrow12);
			}

			//Code for calculating total after n_loss or n_profit				
			debit_total=debit_total+n_profit;
			// Only one of n_profit and n_loss is non-zero, so the closing TOTAL row shows equal
			// debit and credit.
			credit_total=credit_total+n_loss;
			
			TableRow tbrow22=new TableRow(this);
			TextView tv150=new TextView(this);
			tv150.setText(getString(R.string.total).toUpperCase() + "                    ");
			tbrow22.setBackgroundResource(R.color.backcolor);
			tv150.setTypeface(Typeface.DEFAULT_BOLD);
			tbrow22.addView(tv150,0);

			TextView tv151=new TextView(this);
			tbrow22.addView(tv151,1);
			
			TextView tv152=new TextView(this);
			tv152.setText("     " + String.format(decimalFormat, debit_total));
			tv152.setGravity(Gravity.RIGHT);
			tv152.setTypeface(Typeface.DEFAULT_BOLD);
			tbrow22.addView(tv152,2);	
			
			TextView tv153=new TextView(this);
			tv153.setText("     " + String.format(decimalFormat, credit_total));
			tv153.setGravity(Gravity.RIGHT);
			tv153.setTypeface(Typeface.DEFAULT_BOLD);
			tbrow22.addView(tv153,3);	
			tl.addView(tbrow22);	


			// The finished table is shown only now; rows added earlier were built off-screen.
			setContentView(v);
			
			// Looked up after setContentView so they refer to the views in the report layout;
			// onTouchEvent needs both to be set.
			sv = (ScrollView)findViewById(R.id.vScroll);
			hsv = (HorizontalScrollView)findViewById(R.id.hScroll);

     }

     /**
      * Last touch position, updated on every move so each scroll step is only the change since the
      * previous event.
      */
     private float mx, my; //Handler for going through touch event
     private float curX, curY;

     @Override
     public boolean onTouchEvent(MotionEvent event) {

      // Drags are mapped by hand onto both scroll views so the table pans in two directions at
      // once.
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
                mx = event.getX();
                my = event.getY();
                break;
      // Finger moving from y=500 to y=480 gives scrollBy(0, 20), so content follows the finger;
      // the same delta goes to both views.
      case MotionEvent.ACTION_MOVE:
                curX = event.getX();
                curY = event.getY();
                sv.scrollBy((int) (mx - curX), (int) (my - curY));
                hsv.scrollBy((int) (mx - curX), (int) (my - curY));
                mx = curX;
                my = curY;
                break;
      // The final delta is applied, and mx/my are left as they are because the next ACTION_DOWN
      // resets them.
      case MotionEvent.ACTION_UP:
                curX = event.getX();
                curY = event.getY();
                sv.scrollBy((int) (mx - curX), (int) (my - curY));
                hsv.scrollBy((int) (mx - curX), (int) (my - curY));
                break;
      }
      // Every touch event is reported as consumed.
      return true;
     }
     
	 @Override
	 protected void onDestroy() 
	 {
	    // The ad view is destroyed and the helper closed only while dh is set, which onCreate
	    // always does.
	    if (dh != null) {
	       Log.i("On Destroy", "p&l account");	       
	       
		   adView.destroy();
		   super.onDestroy();
		   dh.close();
    	}
     }

	 /**
	  * Adds the report menu: export, detail toggle and change of period.
	  */
	 @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	      MenuInflater mi = getMenuInflater();
	      mi.inflate(R.menu.reports_menu, menu);	      
	      
	      return true;
	   }
	
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	      boolean flag = true;
	      switch (item.getItemId()) {
	      // Both export choices only show the upgrade dialog.
	      case R.id.export_as_pdf:
	    	  
	         showDialog(ALERT_DIALOG_UPGRADE);
	         break;
	      case R.id.export_as_csv:
	    	  
	    	  showDialog(ALERT_DIALOG_UPGRADE);
	         break;
	      
	      // Relaunches this activity with the other detail mode and the current range, then
	      // finishes this one so they do not pile up.
	      case R.id.detailed_or_condensed:
	    	  
	   	   	   Intent i=new Intent(DisplayPLTrading.this,DisplayPLTrading.class);
		   	   	
		   	   	// Only one of the two tests can match because detail does not change between them.
		   	   	if(detail==CONDENSED)
		   	   		i.putExtra("detail", DETAILED);
		   	   	
		   	   	if(detail==DETAILED)
		   	   		i.putExtra("detail", CONDENSED);

		   	   	// cl_month has already been pushed to a month end, so the new instance receives
		   	   	// the adjusted date.
		   	   	i.putExtra("to_date",cl_month);
		   	   	i.putExtra("from_date",op_month);
		   	   	
		   	   	startActivity(i);
		   	   	finish();
		   	   	break;
	      
	      // Starts the two-step date flow: start dialog, then end dialog from its callback.
	      case R.id.menu_change_period:
	    	  
	    	  Toast.makeText(this, getString(R.string.start_date), Toast.LENGTH_SHORT).show();
	    	  showDialog(DATE_DIALOG_ID_START);
	    	  break;

	    	  default:
	            flag = super.onOptionsItemSelected(item);
	      }
	      return flag;
	   }

		/**
		 * Builds the date and upgrade dialogs; since showDialog caches each id, a date picker
		 * opens at the range in force when it was first shown.
		 */
		protected Dialog onCreateDialog(int id) 
		{
		    Dialog dialog = null;
	    	AlertDialog.Builder builder;

			
		    switch (id) {
		        case DATE_DIALOG_ID_START:
		        	
					// Expects the year first, then month, then day, split on dashes; other formats
					// fail to parse here.
					String[] t1=op_month.split("-");
					// DatePicker months are zero-based, so a stored month of 03 becomes 2.
					mMonth=(Integer.valueOf(t1[1]))-1;
					mYear=Integer.valueOf(t1[0]);
					mDay=Integer.valueOf(t1[2]);
					                                    
		            // This is the date picker used in the application
		            dialog = new DatePickerDialog(this,mDateSetListenerStart,mYear,mMonth,mDay);
		            break;
		            
		        case DATE_DIALOG_ID_END:
		        	
					String[] t=cl_month.split("-");
					mMonth=(Integer.valueOf(t[1]))-1;
					mYear=Integer.valueOf(t[0]);
					mDay=Integer.valueOf(t[2]);
					
		            dialog = new DatePickerDialog(this,mDateSetListenerEnd,mYear,mMonth,mDay);
		            break;
		            
				// Non-cancelable upgrade notice; OK only dismisses it, and the buy button opens
				// the store page of the paid app through ACTION_VIEW.
				case ALERT_DIALOG_UPGRADE:
					
					builder = new AlertDialog.Builder(this);

					View v1 = getLayoutInflater().inflate(R.layout.upgrade_dialog, null);
	    		
					builder.setCancelable(false)
			       .setTitle(getString(R.string.upgrade_app))
			       .setIcon(R.drawable.ic_launcher_fa_pro)
			       .setMessage(getString(R.string.feature_locked))
			       .setView(v1)
    		
			       .setNegativeButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		               }
			       })
			       .setPositiveButton(getString(R.string.buy_fa_pro), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
	
	    		            Intent intent = new Intent(Intent.ACTION_VIEW);
	    		            intent.setData(Uri.parse("market://details?id=com.calverel.pro"));
	    		            startActivity(intent);
		               }
			       });
    		
					dialog = builder.create();
					break;
					                                
		    }
		    
		    return dialog;
		}

		   // the callback received when the user "sets" the date in the dialog
		   private DatePickerDialog.OnDateSetListener mDateSetListenerStart =
		            new DatePickerDialog.OnDateSetListener() {

		                // First step of the period change; the end dialog is offered only when
		                // this start date passes the check.
		                public void onDateSet(DatePicker view, int year,
		                                      int monthOfYear, int dayOfMonth) {
		                	
		                    mYear = year;
		                    mMonth = monthOfYear;
		                    mDay = dayOfMonth;

		                    // mMonth+1 turns the zero-based picker month back into a calendar
		                    // month.
		                    start_date=dh.returnDate(mYear, mMonth+1, mDay);
		                    Log.i("START DATE", start_date);
		                    
		                    // A result of 1 from compareDate is handled as a start date after
		                    // today; the flow stops there with a toast.
		                    if(dh.compareDate(start_date, dh.current_date())==1)
		    				{
		    					Toast.makeText(DisplayPLTrading.this, getString(R.string.from_less_today), Toast.LENGTH_SHORT).show();    		    					
		    				}   
		    				else
		    				{    
		    					Toast.makeText(DisplayPLTrading.this, getString(R.string.end_date), Toast.LENGTH_SHORT).show();
								showDialog(DATE_DIALOG_ID_END);
		    				}
		                }
		            };

		   /**
		    * Second step: it checks the end date against the current month's end, then checks
		    * start against end in checkDates.
		    */
		   private DatePickerDialog.OnDateSetListener mDateSetListenerEnd =
		            new DatePickerDialog.OnDateSetListener() {

		                public void onDateSet(DatePicker view, int year,
		                                      int monthOfYear, int dayOfMonth) {
		                	
		                    mYear = year;
		                    mMonth = monthOfYear;
		                    mDay = dayOfMonth;
		                    
		                    end_date=dh.returnDate(mYear, mMonth+1, mDay);
		                    Log.i("END DATE", end_date);
		                    
		                    // String compareTo matches date order only for fixed-width, year-first
		                    // strings such as the ones returnDate is expected to produce.
		                    if(end_date.compareTo(dh.getLastDateOfMonth(dh.current_date())) > 0)
		    				{
		                    	Toast.makeText(DisplayPLTrading.this, getString(R.string.to_less_last_date_month), Toast.LENGTH_SHORT).show();
		    				}
		                    else
		                    	checkDates();
		
		                }

				// Final check before reloading; a start later than the end shows a toast and keeps
				// the current report.
				private void checkDates() {
					if(dh.compareDate(start_date, end_date)==1)
					{
						Toast.makeText(DisplayPLTrading.this, getString(R.string.from_less_to), Toast.LENGTH_SHORT).show();    		    					
					}
					else
					{
						// Reuses the launching intent, so the current "detail" extra carries over
						// into the reloaded report.
						Intent i=getIntent();
		   			   	
						// The range is widened to whole months: first day of the start month to
						// last day of the end month.
						i.putExtra("from_date",dh.getFirstDateOfMonth(start_date));
						i.putExtra("to_date",dh.getLastDateOfMonth(end_date));
		   			   	
						// The current instance is finished and a fresh one built from the updated
						// intent; trading() reruns entirely in its onCreate.
						finish();
						
						startActivity(i);
					}
				}
		   
	   };
	      

}
