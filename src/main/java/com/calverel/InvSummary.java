/*
 * Builds a scrollable inventory report for either an opening or a closing date. Each item that
 * still has units on hand gets a row with its quantity, average rate per unit and value, and a
 * grand total follows. onCreate reads the dates and mode from the launching intent, queries
 * DataHelper for every item, and fills a TableLayout before showing it. Tapping an item name opens
 * its detail screen for the same date range, and the change-date menu relaunches this activity
 * with a new closing date. Touch drags are forwarded to both scroll views so the table pans in two
 * directions.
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

import java.util.Calendar;

public class InvSummary extends Activity {
	/**
	 * Last touch position (mx, my) and current touch position (curX, curY), used by onTouchEvent
	 * to compute the drag distance between events.
	 */
	private float mx, my, curX, curY;
	private ScrollView sv;
	private HorizontalScrollView hsv;
	private AdView adView;
	private DataHelper dh;
	TableLayout tl;
	/**
	 * Dates in the form DataHelper stores them, taken from the launching intent; from_date is the
	 * opening date and to_date the closing date.
	 */
	String from_date = null, to_date = null;
	boolean begn = false;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dh = new DataHelper(this);
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The number of decimals is read from preferences as a string and defaults to "2"; with
		// "3" the format becomes "%.3f" and 1.5 prints as 1.500.
		String noOfDecimal = prefs.getString("noOfDecimalPref", "2");
		decimalFormat = "%."+noOfDecimal+"f";
        Bundle extras = getIntent().getExtras(); 
        // Mode for this screen: true shows opening inventory as on from_date, false shows closing
        // inventory as on to_date; it stays false when the intent carries no extras.
        boolean begn = false;
		if(extras !=null)
		{
			begn = extras.getBoolean("begn");
			from_date = extras.getString("from_date");
			to_date = extras.getString("to_date");
		}
		
		// The table is built inside the inflated view before setContentView, so the scroll views
		// can only be looked up with findViewById after setContentView below.
		View v = getLayoutInflater().inflate(R.layout.scroll, null);
	    tl = (TableLayout)v.findViewById(R.id.tab);
	    tl.setOrientation(TableLayout.VERTICAL);
	    
	    
        TextView tv = new TextView(this);
        if(begn)
        	tv.setText(getString(R.string.op_inv).toUpperCase()+" "+getString(R.string.as_on)+" "+dh.dateSqliteToNormal(from_date));
        if(!begn)
        	tv.setText(getString(R.string.cl_inv).toUpperCase()+" "+getString(R.string.as_on)+" "+dh.dateSqliteToNormal(to_date));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tl.addView(tv);
		// Row with a single blank cell, used as a spacer between the heading and the column
		// headers.
		TableRow tbrow = new TableRow(this);
		TextView tv1 = new TextView(this);
		tv1.setText(" ");
		tbrow.addView(tv1);
		tl.addView(tbrow);
		// Header row; the leading and trailing spaces in the labels pad the columns apart.
		TableRow tbrow1 = new TableRow(this);
		tbrow1.setBackgroundResource(R.color.backcolor);
		TextView tv2 = new TextView(this);
		tv2.setText(getString(R.string.name)+"     ");
		tv2.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow1.addView(tv2);
		TextView tv3 = new TextView(this);
		tv3.setText("    "+getString(R.string.no_of_units));
		tv3.setGravity(Gravity.RIGHT);
		tv3.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow1.addView(tv3);
		TextView tv4 = new TextView(this);
		tv4.setText("     "+getString(R.string.rate_per_unit));
		tv4.setGravity(Gravity.RIGHT);
		tv4.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow1.addView(tv4);
		TextView tv5 = new TextView(this);
		tv5.setText("         "+getString(R.string.value));
		tv5.setGravity(Gravity.RIGHT);
		tv5.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow1.addView(tv5);
		tl.addView(tbrow1);
		// total_value sums the value of every listed item for the final total row.
		float no_of_units, value, total_value = 0;
		
		// One pass over item_measure ordered by item name; the cursor is closed after the loop.
		Cursor i = dh.db.query("item_measure", new String [] {"item"}, null, null, null, null, "item");
		if (i.moveToFirst())
        {
			do {
				String item_name = i.getString(i.getColumnIndex("item"));
				if(begn)
	        		no_of_units = dh.getItemUnitsLeft(item_name,from_date,true);
	        	else
	        		no_of_units = dh.getItemUnitsLeft(item_name,to_date,false);
				// Items with zero units on hand get no row, which also keeps the rate column below
				// from dividing by zero.
				if(no_of_units != 0.0f)
				{
					if(begn)
						value = dh.getItemInvValue(item_name,from_date,true);
					else
						value = dh.getItemInvValue(item_name,to_date,false);
					TableRow tbrow2 = new TableRow(this);
					TextView tv6 = new TextView(this);
					tv6.setText(item_name+"     ");
					tbrow2.addView(tv6);
					// The handler reads the item name back from the cell text, trimming the
					// padding spaces appended above, and shows a message instead of opening
					// details when from_date compares greater than to_date.
					tv6.setOnClickListener(new OnClickListener() 
					{
						public void onClick(View v) 
						{
							Intent i = new Intent(InvSummary.this, InvItemDetails.class);
							if(from_date.compareTo(to_date)>0)
								Toast.makeText(getApplicationContext(),
										getString(R.string.from_less_to), Toast.LENGTH_SHORT).show();
							else
						    {
								i.putExtra("from_date", from_date);
								i.putExtra("to_date", to_date);
								i.putExtra("item", ((TextView) v).getText().toString().trim());
								startActivity(i);
							}
						}
					});
					TextView tv7 = new TextView(this);
					// Quantity followed by the item's unit symbol from DataHelper.
					tv7.setText(String.format(decimalFormat, no_of_units)+" "+dh.getSymbol(item_name));
					tv7.setGravity(Gravity.RIGHT);
					tbrow2.addView(tv7);
					
					TextView tv8 = new TextView(this);
					// Rate is the average value per unit: for example, a value of 250 over 4 units
					// prints 62.50 with two decimals.
					tv8.setText(String.format(decimalFormat,(value/no_of_units)));
					tv8.setGravity(Gravity.RIGHT);
					tbrow2.addView(tv8);
					
					TextView tv9 = new TextView(this);
					tv9.setText(String.format(decimalFormat, value));
					total_value += value;
					tv9.setGravity(Gravity.RIGHT);
					tbrow2.addView(tv9);
					tl.addView(tbrow2);
				}
			}while(i.moveToNext());
        }
		i.close();
		
		// Empty four-cell row used as a spacer before the total.
		TableRow tbrow2 = new TableRow(this);
		tbrow2.addView(new TextView(this),0);    
		tbrow2.addView(new TextView(this),1);    
		tbrow2.addView(new TextView(this),2);    
		tbrow2.addView(new TextView(this),3);    
		tl.addView(tbrow2);
		
		// Total row: the label goes in the first column, two empty cells follow, and the sum sits
		// in the fourth column so it lines up under the value column.
		TableRow tbrow3 = new TableRow(this);
		tbrow3.setBackgroundResource(R.color.backcolor);
		TextView tv6 = new TextView(this);
		tv6.setText(getString(R.string.total_value));
		tbrow3.addView(tv6, 0);    
		tbrow3.addView(new TextView(this),1); 
		tbrow3.addView(new TextView(this),2);
		TextView tv7 = new TextView(this);
		tv7.setText(String.format(decimalFormat, total_value));
		tv7.setGravity(Gravity.RIGHT);
		tbrow3.addView(tv7, 3);
		tl.addView(tbrow3);
		
		// Today's date seeds the date picker's initial selection.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		setContentView(v);
		sv = (ScrollView)findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView)findViewById(R.id.hScroll);
		// An ad banner is appended into ad_layout and loaded once per screen.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater mi = getMenuInflater();
	    mi.inflate(R.menu.inv_summary_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean result = true;
	    // Both export options show the upgrade prompt and do not export anything.
	    switch (item.getItemId()) {
	        case R.id.menu_change_date:
	        	showDialog(DATE_DIALOG_ID);
	        	break;
	        case R.id.export_as_pdf:
	        	showDialog(ALERT_DIALOG_UPGRADE);
	        	break;
	        case R.id.export_as_csv:
	        	showDialog(ALERT_DIALOG_UPGRADE);
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
	    }
        return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    AlertDialog.Builder builder;
	    switch(id) {
        case DATE_DIALOG_ID:
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
        case ALERT_DIALOG_UPGRADE:
			builder = new AlertDialog.Builder(this);
			View v = getLayoutInflater().inflate(R.layout.upgrade_dialog, null);
			  builder.setCancelable(false).setTitle(getString(R.string.upgrade_app))
			   .setIcon(R.drawable.ic_launcher_fa_pro)
			   .setMessage(getString(R.string.feature_locked))
			   .setView(v)
		       .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id){
					   dialog.dismiss();
				   }
		       })
			   .setPositiveButton(getString(R.string.buy_fa_pro), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id){
					   Intent intent = new Intent(Intent.ACTION_VIEW);
				       // The positive button opens the store listing through a market URI.
				       intent.setData(Uri.parse("market://details?id=com.calverel.pro"));
				       startActivity(intent);
				   }
			   });
		       dialog = builder.create();
			break;
	    }
		return dialog;
	}
	
	/**
	 * Current date picker selection; the month is zero-based, as in Calendar and DatePicker.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	static final int DATE_DIALOG_ID = 0;
	static final int ALERT_DIALOG_UPGRADE = 1;
	/**
	 * When a date is picked, this activity restarts with that date as to_date, the same from_date
	 * and closing mode, and the current instance finishes. The month is made one-based for
	 * dh.returnDate, so picking March gives monthOfYear 2 and passes 3.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    Intent i = new Intent(InvSummary.this, InvSummary.class);
                    i.putExtra("to_date", dh.returnDate(mYear, mMonth+1, mDay));
                	i.putExtra("from_date", from_date);
                	i.putExtra("begn", false);
                	startActivity(i);
                	finish();
                }
            };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each move scrolls both views by the distance since the last event, so a finger moving 10
        // pixels right scrolls 10 pixels left; then the reference point becomes the current
        // position. Returning true consumes every event.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mx = event.getX();
                my = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                curX = event.getX();
                curY = event.getY();
                sv.scrollBy((int)(mx-curX), (int)(my-curY));
                hsv.scrollBy((int)(mx-curX), (int)(my-curY));
                mx = curX;
                my = curY;
                break;
            // On release, the last delta is applied without updating the reference point, because
            // the next ACTION_DOWN resets it anyway.
            case MotionEvent.ACTION_UP:
                curX = event.getX();
                curY = event.getY();
                sv.scrollBy((int)(mx-curX), (int)(my-curY));
                hsv.scrollBy((int)(mx-curX), (int)(my-curY));
                break;
        }
        return true;
    }
    
    /**
     * The initializer runs before onCreate, which then replaces this value with the format built
     * from the decimal-places preference.
     */
    String decimalFormat = "%.2f";
    
    @Override
    protected void onDestroy() {
    	// Cleanup runs only when dh was created; the ad view is destroyed before the helper is
    	// closed.
    	if(dh != null)
    	{
    		Log.i("On Destroy", "create account");
    		adView.destroy();
    		super.onDestroy();
    		dh.close();
    	}
    }
}
