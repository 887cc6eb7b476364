/*
 * An Android screen that lists ledger vouchers between two dates as a table and lets the user
 * delete a voucher by tapping its number. onCreate reads the decimal precision and company name,
 * then display_voucher reads the dates, the account and narration filters and the detail mode from
 * the launching Intent, queries the vouchers table and builds one row per voucher. In detailed
 * mode it also adds the item lines from the purchases or sales table and the narration. The
 * voucher number tapped is kept in a field that the managed delete dialog reads. Deleting a
 * voucher or switching the detail mode restarts the screen, which rebuilds the table from the
 * database.
 */
package com.calverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class DisplayVouchers extends Activity {
	
	/**
	 * Dialog ids passed to showDialog. ALERT_DIALOG_ID_PDF has the same value as
	 * ALERT_DIALOG_UPGRADE, so onCreateDialog builds the upgrade dialog for it.
	 */
	static final int ALERT_DIALOG_ID = 1;
	static final int ALERT_DIALOG_UPGRADE = 2;
	static final int ALERT_DIALOG_ID_PDF = 2;
	/**
	 * Set by the voucher-number click listener and read by the delete dialog when it is built,
	 * prepared and confirmed.
	 */
	String voucher_no=null;
	TableLayout tl;
	private DataHelper dh;
	protected static final int DETAILED = 1;
	protected static final int CONDENSED = 0;
    /**
     * Holds DETAILED or CONDENSED. It is replaced by the Intent extra, and getInt returns 0, which
     * is CONDENSED, when the extra is missing.
     */
    int detail = CONDENSED;
    private String start_date = null;
    private String end_date = null;
    private String account = null;
    private ScrollView sv;
    private HorizontalScrollView hsv;
    /**
     * Finger positions used by onTouchEvent: mx and my hold the last point handled, and curX and
     * curY hold the current point.
     */
    private float curX, curY;
    private float mx,my;
    private AdView adView;
    private String narration = null;
    /**
     * Format pattern for amounts, units and rates. onCreate rebuilds it from the decimal-places
     * preference.
     */
    String decimalFormat = "%.2f";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		   

		dh = new DataHelper(this);

		// With a preference of "3", decimalFormat becomes "%.3f", so an amount of 12.5 is shown as
		// "12.500".
		String noOfDecimal = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("noOfDecimalPref", "2");
		decimalFormat = "%." + noOfDecimal + "f";
				
		// Only the first row of the company table is used. If the table is empty, the title stays
		// unchanged.
		Cursor cursor = dh.db.query("company", null, null, null, null, null, null);

		if (cursor.moveToFirst()) 
		{
			setTitle(cursor.getString(cursor.getColumnIndex("c_name")).toUpperCase());
		}

		cursor.close();

		// Must run before the ad layout lookup below, because display_voucher is what calls
		// setContentView. Before that call, findViewById(R.id.ad_layout) has no view to find.
		display_voucher();					
		
		//Create an ad.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		//Add the ad to the layout
		LinearLayout layout =  (LinearLayout)findViewById(R.id.ad_layout);        
		layout.addView(adView);

		//Initiate a request to load an ad.
		adView.loadAd(new AdRequest()); 
		
	}

	public void display_voucher() 
	{
		Bundle extras = getIntent().getExtras();    

		// Without extras, the filter fields keep their earlier values (null at first) and the mode
		// stays CONDENSED.
		if(extras != null)    
		{    				  
			start_date = extras.getString("from_date");
			end_date = extras.getString("to_date");
			account = extras.getString("account_name");
			narration = extras.getString("narration");
			detail = extras.getInt("detail");
		}    
		
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.scroll,null); 

		tl = (TableLayout)layout.findViewById(R.id.tab);
		tl.setOrientation(TableLayout.VERTICAL);
		
		// The first rows show the heading and the date range, one cell per row.
		TableRow tbrow0 = new TableRow(this);
		TextView tv0 = new TextView(this);
		tv0.setText(getString(R.string.v_details) + "     ");
		tv0.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow0.addView(tv0);
		tl.addView(tbrow0);		
		
		
		TableRow tbrow00 = new TableRow(this);
		TextView tv00 = new TextView(this);
		tv00.setText(dh.dateSqliteToNormal(start_date) + " " + getString(R.string.to ));
		tbrow00.addView(tv00);		
		tl.addView(tbrow00);		
		
		
		TableRow tbrow01 = new TableRow(this);
		TextView tv01 = new TextView(this);
		tv01.setText(dh.dateSqliteToNormal(end_date) +"   ");					
		tbrow01.addView(tv01);		
		tl.addView(tbrow01);
		
		
		TableRow tbrow02 = new TableRow(this);
		TextView tv02 = new TextView(this);
		tv02.setText(" ");					
		tbrow02.addView(tv02);		
		tl.addView(tbrow02);


		// Header row with six columns: date, debit, credit, type, number and amount. The voucher
		// rows below fill the same column positions.
		TableRow tbrow = new TableRow(this);
		tbrow.setBackgroundResource(R.color.backcolor);
		TextView t1v = new TextView(this);
		t1v.setText(getString(R.string.date)+"     ");
		t1v.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(t1v);

		TextView t2v = new TextView(this);
		t2v.setText(getString(R.string.debit)+"         ");
		t2v.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(t2v);

		TextView t3v = new TextView(this);
		t3v.setText(getString(R.string.credit)+"         ");
		t3v.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(t3v);

		TextView t4v = new TextView(this);
		t4v.setText(getString(R.string.v_type)+"   ");
		t4v.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(t4v);

		TextView t5v = new TextView(this);
		t5v.setText(getString(R.string.v_no)+" ");
		t5v.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(t5v);
		
		TextView t6v = new TextView(this);
		t6v.setText(getString(R.string.amount)+"     ");
		t6v.setGravity(Gravity.RIGHT);
		t6v.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(t6v);
		tl.addView(tbrow);

		
		// A row of six empty cells that separates the header from the data rows.
		TableRow tbrow1 = new TableRow(this);
		TextView spacer0 = new TextView(this);        
		tbrow1.addView(spacer0, 0);
		TextView spacer1 = new TextView(this);        
		tbrow1.addView(spacer1, 1);
		TextView spacer2 = new TextView(this);        
		tbrow1.addView(spacer2, 2);
		TextView spacer3 = new TextView(this);        
		tbrow1.addView(spacer3, 3);
		TextView spacer4 = new TextView(this);        
		tbrow1.addView(spacer4, 4);
		TextView spacer5 = new TextView(this);        
		tbrow1.addView(spacer5, 5);
		tl.addView(tbrow1);

		// Wraps the filter in SQL LIKE wildcards, so "rent" matches any narration that contains
		// "rent". The wrapped value is also what gets passed on when the mode is toggled. Wrapping
		// it again there gives "%%rent%%", which matches the same rows.
		if(narration!=null) {
			narration = "%" + narration + "%";
		}
		
		Cursor cursor1;
		
		// With no account, every voucher in the date range that has a debit or a credit side is
		// listed. With an account, only vouchers where that account is the debit or the credit
		// side are listed. Both queries sort by date.
		if(account == null)
		cursor1 = dh.db.query("vouchers", new String []{"v_id","debit","credit","amount","date", "narration", "v_type"},"date BETWEEN ? AND ? AND (debit is not null OR credit is not null) AND narration like ?", new String[]{start_date,end_date,  narration},
				null, null, "date", null);
		else
			cursor1 = dh.db.query("vouchers", new String []{"v_id","debit","credit","amount","date", "narration", "v_type"},"date BETWEEN ? AND ? AND ( debit = ? OR credit = ? ) AND narration like ?", new String[]{start_date,end_date,  account, account, narration},
					null, null, "date", null);
		
		if (cursor1.moveToFirst()) 
		{
			do {
				String voucher_date = cursor1.getString(cursor1.getColumnIndex("date"));
				String debit = cursor1.getString(cursor1.getColumnIndex("debit"));
				String credit = cursor1.getString(cursor1.getColumnIndex("credit"));
				int v_id=cursor1.getInt(cursor1.getColumnIndex("v_id"));
				float amount=cursor1.getFloat(cursor1.getColumnIndex("amount"));
				String v_type=cursor1.getString(cursor1.getColumnIndex("v_type"));
				String narration = cursor1.getString(cursor1.getColumnIndex("narration"));
				
				TableRow tbrow10 = new TableRow(this);

				TextView t1 = new TextView(this);
				t1.setText(dh.dateSqliteToNormal(voucher_date)+"     ");
				tbrow10.addView(t1);

				TextView t2 = new TextView(this);
				t2.setText(debit+"     ");
				tbrow10.addView(t2);

				TextView t3 = new TextView(this);
				t3.setText(credit+"     ");
				tbrow10.addView(t3);

				TextView t4 = new TextView(this);
				t4.setText(v_type+"     ");
				tbrow10.addView(t4);

				TextView t5 = new TextView(this);
				// The number cell is the tap target for deletion. Its text is the id followed by
				// padding, and the listener trims the padding away.
				t5.setText(Integer.toString(v_id)+"     ");
				//when clicked will call the function
				t5.setOnClickListener(voucher_delete);
				tbrow10.addView(t5);

				TextView t6 = new TextView(this);
				// Amounts are rounded to the chosen precision only for display.
				t6.setText(String.format(decimalFormat, amount)+"     ");
				t6.setGravity(Gravity.RIGHT);
				tbrow10.addView(t6);

				//Add row to TableLayout.
				
				tl.addView(tbrow10);

				// In detailed mode, purchase and sales-return vouchers list their lines from the
				// purchases table. Each line shows the item, units, unit symbol and cost per unit.
				if (detail == DETAILED && (v_type.equals(getString(R.string.v_type_purchase)) || v_type.equals(getString(R.string.v_type_sr))))
				{
					Cursor cursor3 = dh.db.query("purchases",
							new String[]{"item", "units", "cost_per_unit"},
							"v_id=?", new String[]{Integer.toString(v_id)},
							null, null, null, null);

					if (cursor3.moveToFirst()) {
						do {
							String item=cursor3.getString(cursor3.getColumnIndex("item"));
							float units=cursor3.getFloat(cursor3.getColumnIndex("units"));
							float cost_per_unit=cursor3.getFloat(cursor3.getColumnIndex("cost_per_unit"));						

							// The item text is the second cell added, after one spacer, so it sits
							// under the Debit column. The spacers added at indexes 2 to 5 fill the
							// remaining columns.
							TableRow tbrow20 = new TableRow(this);  
							TextView itemSpacer0 = new TextView(this);            
							tbrow20.addView(itemSpacer0, 0);
							TextView t20 = new TextView(this);
							t20.setText(item+": "+String.format(decimalFormat, units)+" " + dh.getSymbol(item) + " X " +String.format(decimalFormat, cost_per_unit) + "  ");
							tbrow20.addView(t20);
							TextView itemSpacer2 = new TextView(this);   
							tbrow20.addView(itemSpacer2, 2);
							TextView itemSpacer3 = new TextView(this);  
							tbrow20.addView(itemSpacer3,3);   
							TextView itemSpacer4 = new TextView(this);   
							tbrow20.addView(itemSpacer4, 4);
							TextView itemSpacer5 = new TextView(this);   
							tbrow20.addView(itemSpacer5, 5);
							tl.addView(tbrow20);
						}while (cursor3.moveToNext());		
					}
					cursor3.close();					
				}

				// In detailed mode, sales and purchase-return vouchers list their lines from the
				// sales table, using the selling price per unit.
				if (detail == DETAILED && (v_type.equals(getString(R.string.v_type_sales)) || v_type.equals(getString(R.string.v_type_pr))))
				{
					Cursor cursor3=dh.db.query("sales", new String []{"item","units","sp_per_unit"},"v_id=?", new String[]{Integer.toString(v_id)},
							null, null, null, null);

					if(cursor3.moveToFirst())
					{
						do
						{
							String item=cursor3.getString(cursor3.getColumnIndex("item"));
							float units=cursor3.getFloat(cursor3.getColumnIndex("units"));
							float sp_per_unit=cursor3.getFloat(cursor3.getColumnIndex("sp_per_unit"));
							//Create a TableRow
							TableRow tbrow20 = new TableRow(this);

							// Two leading spacers push the item text into the third cell, under
							// the Credit column.
							TextView itemSpacer0 = new TextView(this);							
							tbrow20.addView(itemSpacer0, 0);
							TextView itemSpacer1 = new TextView(this);
							tbrow20.addView(itemSpacer1, 1);
							TextView t20 = new TextView(this);
							t20.setText(item+": "+String.format(decimalFormat, units)+" " + dh.getSymbol(item) +" X "+ String.format(decimalFormat, sp_per_unit)+"");
							tbrow20.addView(t20);
							TextView itemSpacer3 = new TextView(this);
							tbrow20.addView(itemSpacer3, 3);
							TextView itemSpacer4 = new TextView(this);
							tbrow20.addView(itemSpacer4, 4);
							TextView itemSpacer5 = new TextView(this);
							tbrow20.addView(itemSpacer5, 5);
							tl.addView(tbrow20);

						}while (cursor3.moveToNext());
					}
					cursor3.close();					
				}
				// This narration is the row's own value, which hides the filter field. A stored
				// value of "0" is treated as having no narration and is not shown.
				if (detail == DETAILED && !narration.equals("0")) {
					
					TextView t7 = new TextView(this);
					t7.setText(getString(R.string.narration) + ": " + narration);
					tl.addView(t7);
					
				}
				// In detailed mode, an empty six-cell row separates one voucher's block from the
				// next.
				if (detail == DETAILED) {
					TableRow tbrow2 = new TableRow(this);
					TextView separator0 = new TextView(this);        
					tbrow2.addView(separator0, 0);
					TextView separator1 = new TextView(this);        
					tbrow2.addView(separator1, 1);
					TextView separator2 = new TextView(this);        
					tbrow2.addView(separator2, 2);
					TextView separator3 = new TextView(this);        
					tbrow2.addView(separator3, 3);
					TextView separator4= new TextView(this);        
					tbrow2.addView(separator4, 4);
					TextView separator5 = new TextView(this);        
					tbrow2.addView(separator5, 5);
					tl.addView(tbrow2);
				}
			}while (cursor1.moveToNext());
		}
		cursor1.close();
		// A blank row, then the note about tapping a number to delete, both after the last
		// voucher.
		TextView nt = new TextView(this);
		nt.setText(" ");
		TableRow nr = new TableRow(this);
		nr.addView(nt);
		tl.addView(nr);
		TextView noteDeleteVoucher = new TextView(this);
		noteDeleteVoucher.setText(getString(R.string.note_delete_voucher));
		tl.addView(noteDeleteVoucher);
		// The inflated layout is attached only after the table is filled. The scroll views are
		// looked up afterwards because they belong to this layout.
		setContentView(layout);
		
		sv = (ScrollView) findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView) findViewById(R.id.hScroll);
	}

	/**
	 * Shared by every voucher-number cell. It stores the tapped id and opens the managed delete
	 * dialog.
	 */
	private View.OnClickListener voucher_delete = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			voucher_no=((TextView) v).getText().toString().trim();

			showDialog(ALERT_DIALOG_ID);

		}
	};

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.voucher_details_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		switch(item.getItemId()) 
		{
		// Both export items show ALERT_DIALOG_ID_PDF, which has the same id as the upgrade dialog.
		case R.id.export_as_pdf:
			
			showDialog (ALERT_DIALOG_ID_PDF);
	    	break;
	    case R.id.export_as_csv:
	    	showDialog (ALERT_DIALOG_ID_PDF);	    	
	    	break;
	    case R.id.detailed_or_condensed:
	    	
	    	// Toggles the mode by starting a fresh copy of this screen with the opposite detail
	    	// value and the same filters, then finishing this one.
	    	Intent dv = new Intent(DisplayVouchers.this,DisplayVouchers.class);
	    	
	    	if (detail == CONDENSED)
	    		dv.putExtra("detail", DETAILED);
	    	
	    	if (detail == DETAILED)
	    		dv.putExtra("detail", CONDENSED);	    	
	    	
	    	dv.putExtra("from_date",start_date);    
			dv.putExtra("to_date",end_date);    
			dv.putExtra("account_name",account);
			dv.putExtra("narration", narration);
	    	
	    	startActivity(dv);
			finish();
	    	break;
	    	
	    default:
	        return super.onOptionsItemSelected(item);
	    }
		return true;
	}
	

		/**
		 * Managed dialogs are created once per id and then reused. The message is set again here
		 * each time the dialog is shown, so it names the voucher just tapped rather than the first
		 * one.
		 */
		@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	        {
	                switch (id) {
	                case ALERT_DIALOG_ID:
	                    ((AlertDialog) dialog).setMessage(getString(R.string.del_voucher)+" "+voucher_no+"?");
	                    break;
	                default:
	                    break;
	                }
	        }
	/**
	 * Builds the dialog for an id passed to showDialog. Ids it does not handle return null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
	    AlertDialog dialog = null;
	    switch (id) {
	        case ALERT_DIALOG_ID:
	            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            // The Yes handler picks how to delete by looking up the voucher's type. Sales and
	            // purchase-return vouchers go through deleteSalesVoucher. Purchase and
	            // sales-return vouchers go through deletePurchaseVoucher, but only if
	            // purchaseVoucherCanBeDeleted allows it. Every other type goes through
	            // delete_voucher. Each path first calls deleteFromVoucherTaxTable, passing whether
	            // the type is purchase return and whether it is sales return.
	            builder.setMessage(getString(R.string.del_voucher)+" "+voucher_no+"?")
	                    .setCancelable(false)
	                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
	                    {
	                        public void onClick(DialogInterface dialog, int id) 
	                        {
	                        	// Delete from voucher_tax_table
	                        	
	                        	if (dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sales)) || dh.getVoucherType(voucher_no).equals(getString(
	                        			R.string.v_type_pr)))
	                        	{
	                        				dh.deleteFromVoucherTaxTable (
	                        						voucher_no,
	                        						dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr)),
	                        						dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)) );
	                        				
	                        			   	dh.deleteSalesVoucher (voucher_no);
	                        	   
	                        	} else if (dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_purchase)) || dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr))) {
	                        	   // If the check refuses, nothing is deleted and a long toast
	                        	   // explains why. The screen is still restarted below.
	                        	   if (dh.purchaseVoucherCanBeDeleted (voucher_no)) {
	                        		   dh.deleteFromVoucherTaxTable (
	                        				   voucher_no,
	                        				   dh.getVoucherType(voucher_no).equals (getString(R.string.v_type_pr)),
	                        				   dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)));
	                        		   dh.deletePurchaseVoucher (voucher_no, 1); 
	                        	   } else {
	                        		   Toast.makeText(getApplicationContext(), getString(R.string.purchase_cant_be_deleted), Toast.LENGTH_LONG).show();
	                        	   }
	                        	}
	                        	else {
		                        			dh.deleteFromVoucherTaxTable (
		                        					voucher_no,
		                        					dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr)),
		                        					dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)));

		                        			dh.delete_voucher(voucher_no);
	                        	 }

	                            // Restarts this screen with the same Intent, so the table is
	                            // rebuilt from the database with the same filters and mode.
	                            Intent intent = getIntent();
	                            finish();
	                            startActivity(intent);

	                        }});

	            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                }
	            });
	            dialog = builder.create();
	            break;

	        // The upgrade dialog explains that the feature is locked. Its buy button opens the
	        // store listing through a market: URI.
	        case ALERT_DIALOG_UPGRADE:
	            AlertDialog.Builder upgradeBuilder = new AlertDialog.Builder(this);
	            View upgradeView = getLayoutInflater().inflate(R.layout.upgrade_dialog, null);
	            upgradeBuilder.setCancelable(false)
	                    .setTitle(getString(R.string.upgrade_app))
	                    .setIcon(R.drawable.ic_launcher_fa_pro)
	                    .setMessage(getString(R.string.feature_locked))
	                    .setView(upgradeView)
	                    .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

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
	            dialog = upgradeBuilder.create();
	            break;
	    }

	    return dialog;
	}
	
	/**
	 * Drags the content by hand. Both scroll views move by the finger's movement since the last
	 * event, with the point remembered in mx and my. For example, a finger going from x=100 to
	 * x=80 scrolls both views by +20 in x.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mx=event.getX();
			my=event.getY();
			break;
		// On release, the scroll is applied from the last point handled, but mx and my are not
		// updated. The next ACTION_DOWN resets them.
		case MotionEvent.ACTION_UP:
			curX=event.getX();
			curY=event.getY();
			sv.scrollBy((int)(mx-curX), (int)(my-curY));
			hsv.scrollBy((int)(mx-curX), (int)(my-curY));
			break;
		// Each move scrolls by the change since the previous event, then saves the current point,
		// so movement is never counted twice.
		case MotionEvent.ACTION_MOVE:
			curX=event.getX();
			curY=event.getY();
			sv.scrollBy((int)(mx-curX), (int)(my-curY));
			hsv.scrollBy((int)(mx-curX), (int)(my-curY));
			mx=curX;
			my=curY;
			break;
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		// adView is created in onCreate after dh, so both exist here whenever dh is set.
		if(dh!=null) {
			Log.i("On Destroy", "display vouchers");
			adView.destroy();
	        super.onDestroy();
	        dh.close();
		}
	}

}
