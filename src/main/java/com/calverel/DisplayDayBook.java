/*
 * Shows a day book, meaning every voucher dated on one day, as a table built row by row in code
 * from the vouchers table. In detailed mode it also shows item lines and narration. onCreate picks
 * the date, fills the table and adds an ad banner. The date is the latest voucher date, or today,
 * unless the launching intent's extras supply one. Changing the date or switching between
 * condensed and detailed view starts a new instance of this activity with new extras and finishes
 * the current one, so all state is rebuilt in onCreate. Tapping a voucher number stores it in
 * voucher_no and opens a confirmation dialog; its yes button deletes through DataHelper and
 * restarts the activity.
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

public class DisplayDayBook extends Activity{
	TableLayout tl;
	/**
	 * Ids passed to showDialog. onCreateDialog builds one dialog per id, and onPrepareDialog
	 * updates the delete prompt each time it is shown.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int ALERT_DIALOG_ID = 1;
	static final int ALERT_DIALOG_UPGRADE = 2;
	private DataHelper dh;
	/**
	 * The two values of detail, carried between instances in the intent extra "detail".
	 */
	protected static final int CONDENSED = 0;
	protected static final int DETAILED = 1;
	/**
	 * Kept in the format stored in the vouchers date column, because it is used directly as the
	 * query argument; dateSqliteToNormal converts it only for display.
	 */
	String start_date;
	/**
	 * Seed values for the date picker, taken from today's date in onCreate rather than from
	 * start_date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Voucher id read from the tapped cell's text; both dialog callbacks use it.
	 */
	String voucher_no = null;
	int detail;
	/**
	 * Format string for amounts and units. A preference of "3" gives "%.3f", so 12.5 shows as
	 * 12.500.
	 */
	String decimalFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detail = CONDENSED;
		decimalFormat = "%.2f";
		dh = new DataHelper(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String noOfDecimal = prefs.getString("noOfDecimalPref", "2");
		decimalFormat = "%."+noOfDecimal+"f";
		// The first company row, if one exists, sets the window title in upper case; with no row
		// the default title stays.
		Cursor companyCursor = dh.db.query("company", null, null, null, null, null, null);
		if(companyCursor.moveToFirst()){
			String c_name = companyCursor.getString(companyCursor.getColumnIndex("c_name"));
			setTitle(c_name.toUpperCase());
		}
		companyCursor.close();
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Default date is the latest voucher date, or current_date when getMaxVoucherDate returns
		// null.
		if (dh.getMaxVoucherDate() != null){
			start_date = dh.getMaxVoucherDate();
		}
		else{
			start_date = dh.current_date();
		}
		// Extras override both defaults. Bundle.getInt returns 0 for a missing "detail" key, and 0
		// is CONDENSED.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			start_date = extras.getString("day_book_date");
			detail = extras.getInt("detail");
		}
		LayoutInflater layoutInflater = getLayoutInflater();
		// Rows go into the table inside the inflated layout; it only becomes the content view at
		// the end of onCreate.
		View v = layoutInflater.inflate(R.layout.scroll, null);
		tl = (TableLayout) v.findViewById(R.id.tab);
		tl.setOrientation(TableLayout.VERTICAL);
		// Heading block: the title, the formatted date, then a blank spacer row.
		TableRow tbrow = new TableRow(this);
		TextView tv = new TextView(this);
		tv.setText(getString(R.string.day_book).toUpperCase()+"     ");
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow.addView(tv);
		tl.addView(tbrow);
		TableRow tbrow1 = new TableRow(this);
		TextView tv1 = new TextView(this);
		tv1.setText(dh.dateSqliteToNormal(start_date)+"   ");
		tbrow1.addView(tv1);
		tl.addView(tbrow1);
		TableRow tbrowPlain = new TableRow(this);
		TextView tvPlain = new TextView(this);
		tvPlain.setText(" ");
		tbrowPlain.addView(tvPlain);
		tl.addView(tbrowPlain);
		// Header row with six columns; every later row follows this column order.
		TableRow tbrow2 = new TableRow(this);
		tbrow2.setBackgroundResource(R.color.backcolor);
		TextView tv4 = new TextView(this);
		tv4.setText(getString(R.string.date)+"     ");
		tv4.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv4);
		TextView tv5 = new TextView(this);
		tv5.setText(getString(R.string.debit)+"         ");
		tv5.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv5);
		TextView tv6 = new TextView(this);
		tv6.setText(getString(R.string.credit)+"         ");
		tv6.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv6);
		TextView tv7 = new TextView(this);
		tv7.setText(getString(R.string.v_type)+"   ");
		tv7.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv7);
		TextView tv8 = new TextView(this);
		tv8.setText(getString(R.string.v_no)+" ");
		tv8.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv8);
		TextView tv9 = new TextView(this);
		tv9.setText(getString(R.string.amount)+"     ");
		tv9.setGravity(Gravity.RIGHT);
		tv9.setTypeface(Typeface.DEFAULT_BOLD);
		tbrow2.addView(tv9);
		tl.addView(tbrow2);
		// Row of six empty cells that spaces the header from the first voucher.
		TableRow tbrow9 = new TableRow(this);
		TextView t91 = new TextView(this);
		tbrow9.addView(t91, 0);
		TextView t92 = new TextView(this);
		tbrow9.addView(t92, 1);
		TextView t93 = new TextView(this);
		tbrow9.addView(t93, 2);
		TextView t94 = new TextView(this);
		tbrow9.addView(t94, 3);
		TextView t95 = new TextView(this);
		tbrow9.addView(t95, 4);
		TextView t96 = new TextView(this);
		tbrow9.addView(t96, 5);
		tl.addView(tbrow9);
		// Every voucher whose date equals start_date. There is no ORDER BY, so rows appear in
		// whatever order the query returns them.
		Cursor voucherCursor = dh.db.query("vouchers", new String[]{"v_id", "debit", "credit", "amount", "date", "v_type", "narration"},
				"date = ?", new String[]{start_date}, null, null, null, null);
		if(voucherCursor.moveToFirst()){
			do {
				String voucher_date = voucherCursor.getString(voucherCursor.getColumnIndex("date"));
				String debit = voucherCursor.getString(voucherCursor.getColumnIndex("debit"));
				String credit = voucherCursor.getString(voucherCursor.getColumnIndex("credit"));
				int v_id = voucherCursor.getInt(voucherCursor.getColumnIndex("v_id"));
				float amount = voucherCursor.getFloat(voucherCursor.getColumnIndex("amount"));
				String v_type = voucherCursor.getString(voucherCursor.getColumnIndex("v_type"));
				String narration = voucherCursor.getString(voucherCursor.getColumnIndex("narration"));
				TableRow tbrow3 = new TableRow(this);
				TextView t1 = new TextView(this);
				t1.setText(dh.dateSqliteToNormal(voucher_date)+"     ");
				tbrow3.addView(t1);
				TextView t2 = new TextView(this);
				t2.setText(debit+"     ");
				tbrow3.addView(t2);
				TextView t3 = new TextView(this);
				t3.setText(credit+"     ");
				tbrow3.addView(t3);
				TextView t34 = new TextView(this);
				t34.setText(v_type+"     ");
				tbrow3.addView(t34);
				// The only clickable cell in each row. Its text, trailing spaces included, is what
				// voucher_delete reads back.
				TextView t4 = new TextView(this);
				t4.setText(Integer.toString(v_id)+"     ");
				t4.setOnClickListener(voucher_delete);
				tbrow3.addView(t4);
				TextView t5 = new TextView(this);
				// For example, 1500 with "%.2f" shows as 1500.00.
				t5.setText(String.format(decimalFormat, amount));
				t5.setGravity(Gravity.RIGHT);
				tbrow3.addView(t5);
				tl.addView(tbrow3);
				// Vouchers of type v_type_purchase or v_type_sr list their lines from the
				// purchases table. The item text is appended at column index 1, after an empty
				// cell at 0. For example, 2 units at 40 with "%.2f" read "item: 2.00 symbol X
				// 40.00".
				if(detail == DETAILED && (v_type.equals(getString(R.string.v_type_purchase)) || v_type.equals(getString(R.string.v_type_sr)))){
					Cursor itemCursor = dh.db.query("purchases", new String[]{"item", "units", "cost_per_unit"}, "v_id=?", new String[]{Integer.toString(v_id)}, null, null, null, null);
					if(itemCursor.moveToFirst()){
						do {
							String item = itemCursor.getString(itemCursor.getColumnIndex("item"));
							float units = itemCursor.getFloat(itemCursor.getColumnIndex("units"));
							float cost_per_unit = itemCursor.getFloat(itemCursor.getColumnIndex("cost_per_unit"));
							TableRow tbrow4 = new TableRow(this);
							TextView t16 = new TextView(this);
							tbrow4.addView(t16, 0);
							TextView t6 = new TextView(this);
							t6.setText(item+": "+String.format(decimalFormat, units)+" "+dh.getSymbol(item)+" X "+String.format(decimalFormat, cost_per_unit)+"  ");
							tbrow4.addView(t6);
							TextView t71 = new TextView(this);
							tbrow4.addView(t71, 2);
							TextView t72 = new TextView(this);
							tbrow4.addView(t72, 3);
							TextView t73 = new TextView(this);
							tbrow4.addView(t73, 4);
							TextView t74 = new TextView(this);
							tbrow4.addView(t74, 5);
							tl.addView(tbrow4);
						} while(itemCursor.moveToNext());
					}
					itemCursor.close();
				}
				// Vouchers of type v_type_sales or v_type_pr read their lines from the sales
				// table. The text is appended after empty cells at 0 and 1, so it lands in column
				// index 2, one column further right than purchase lines.
				if(detail == DETAILED && (v_type.equals(getString(R.string.v_type_sales)) || v_type.equals(getString(R.string.v_type_pr)))){
					Cursor itemCursor = dh.db.query("sales", new String[]{"item", "units", "sp_per_unit"}, "v_id=?", new String[]{Integer.toString(v_id)}, null, null, null, null);
					if(itemCursor.moveToFirst()){
						do {
							String item = itemCursor.getString(itemCursor.getColumnIndex("item"));
							float units = itemCursor.getFloat(itemCursor.getColumnIndex("units"));
							float sp_per_unit = itemCursor.getFloat(itemCursor.getColumnIndex("sp_per_unit"));
							TableRow tbrow4 = new TableRow(this);
							TextView t16 = new TextView(this);
							tbrow4.addView(t16, 0);
							TextView t81 = new TextView(this);
							tbrow4.addView(t81, 1);
							TextView t6 = new TextView(this);
							t6.setText(item+": "+String.format(decimalFormat, units)+" "+dh.getSymbol(item)+" X "+String.format(decimalFormat,sp_per_unit));
							tbrow4.addView(t6);
							TextView t72 = new TextView(this);
							tbrow4.addView(t72, 3);
							TextView t73 = new TextView(this);
							tbrow4.addView(t73, 4);
							TextView t74 = new TextView(this);
							tbrow4.addView(t74, 5);
							tl.addView(tbrow4);
						} while(itemCursor.moveToNext());
					}
					itemCursor.close();
				}
				// A narration of "0" is treated as none. The TextView is added straight to the
				// TableLayout rather than inside a TableRow, so it is laid out outside the column
				// grid.
				if(detail == DETAILED && !narration.equals("0")){
					TextView t7 = new TextView(this);
					t7.setText(getString(R.string.narration)+": "+narration);
					tl.addView(t7);
				}
				// In detailed mode, a blank six-cell row separates each voucher from the next.
				if(detail == DETAILED){
					TableRow tbrow6 = new TableRow(this);
					TextView t30 = new TextView(this);
					tbrow6.addView(t30, 0);
					TextView t31 = new TextView(this);
					tbrow6.addView(t31, 1);
					TextView t32 = new TextView(this);
					tbrow6.addView(t32, 2);
					TextView t33 = new TextView(this);
					tbrow6.addView(t33, 3);
					TextView t36 = new TextView(this);
					tbrow6.addView(t36, 4);
					TextView t35 = new TextView(this);
					tbrow6.addView(t35, 5);
					tl.addView(tbrow6);
				}
			} while(voucherCursor.moveToNext());
		}
		voucherCursor.close();
		TextView tv91= new TextView(this);
		tv91.setText(" ");
		TableRow t48 = new TableRow(this);
		t48.addView(tv91);
		tl.addView(t48);
		// Footer note below a spacer row, telling the user how deletion works.
		TextView t47 = new TextView(this);
		t47.setText(getString(R.string.note_delete_voucher));
		tl.addView(t47);
		// The table is complete before it is shown. The scroll views are looked up only after this
		// call, because findViewById on the activity searches the content view.
		setContentView(v);
		sv = (ScrollView) findViewById(R.id.vScroll);
		hsv = (HorizontalScrollView) findViewById(R.id.hScroll);
		// Banner created in code and appended to the ad_layout container, then a load is
		// requested.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	/**
	 * One listener shared by every voucher-number cell.
	 */
	private View.OnClickListener voucher_delete = new View.OnClickListener() {
		public void onClick(View v) {
			// Trimming removes the padding added when the cell was filled, so "17     " becomes
			// "17".
			voucher_no = ((TextView)v).getText().toString().trim();
			showDialog(ALERT_DIALOG_ID);
		}
	};
	private ScrollView sv;
	private HorizontalScrollView hsv;
	private float mx;
	private float my;
	private float curX;
	private float curY;
	// Dragging scrolls both the vertical and the horizontal scroll view.
	public boolean onTouchEvent(MotionEvent event) {
	    // mx and my hold the last touch point. Each MOVE scrolls by the finger's travel since that
	    // point and then resets it, so a drag from x=100 to x=60 scrolls by +40. Both scroll views
	    // receive the same deltas.
	    switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            mx = event.getX();
	            my = event.getY();
	            break;

	        // On release, any travel since the last MOVE is applied.
	        case MotionEvent.ACTION_UP:
	            curX = event.getX();
	            curY = event.getY();            
	            sv.scrollBy((int)(mx - curX), (int)(my - curY));
	            hsv.scrollBy((int)(mx - curX), (int)(my - curY));
	            break;

	        case MotionEvent.ACTION_MOVE:
	            curX = event.getX();
	            curY = event.getY();
	            sv.scrollBy((int)(mx - curX), (int)(my - curY));
	            hsv.scrollBy((int)(mx - curX), (int)(my - curY));
	            mx = curX;
	            my = curY;
	            break;
	    }

	    // Returns true for every action, including ones the switch ignores.
	    return true;
	}
	private AdView adView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.day_book_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// Both export items, handled below, show the same upgrade dialog and export nothing.
		case R.id.menu_change_date:
			showDialog(DATE_DIALOG_ID);
			return true;
		case R.id.export_as_pdf:
			showDialog(ALERT_DIALOG_UPGRADE);
			return true;
		case R.id.export_as_csv:
			showDialog(ALERT_DIALOG_UPGRADE);
			return true;
		// Switches mode by relaunching with the opposite detail value and the same date. The
		// second if cannot fire as well, because detail is read from this instance's field, which
		// the first branch does not change. finish() drops the old instance from the back stack.
		case R.id.detailed_or_condensed:
			Intent intent = new Intent(this, DisplayDayBook.class);
			if(detail == CONDENSED){
				intent.putExtra("detail", DETAILED);
			}
			if(detail == DETAILED){
				intent.putExtra("detail", CONDENSED);
			}
			intent.putExtra("day_book_date", start_date);
			startActivity(intent); 
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * The picker's month is zero-based, so one is added before building the date: picking 5 March
	 * gives monthOfYear 2 and returnDate(year, 3, 5). The relaunch keeps the current detail mode.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    Intent intent = new Intent(DisplayDayBook.this, DisplayDayBook.class);
        			intent.putExtra("day_book_date", dh.returnDate(mYear, mMonth+1, mDay));
        			intent.putExtra("detail", detail);
        			startActivity(intent);
        			finish();
                }
            };
            /**
             * Managed dialogs are created once per id and reused, so the message set in
             * onCreateDialog would keep the first voucher number. This sets it again each time the
             * dialog is shown.
             */
            protected void onPrepareDialog(int id, Dialog dialog) {
            	switch (id) {
            	case ALERT_DIALOG_ID:
            		((AlertDialog)dialog).setMessage(getString(R.string.del_voucher)+" "+voucher_no+"?");
            		break;
            	}
            }
            /**
             * Called once per id by showDialog; later calls reuse the returned dialog.
             */
            protected Dialog onCreateDialog(int id) {
            	switch (id) {
            	case DATE_DIALOG_ID:
            		// Opens at the mYear, mMonth and mDay set in onCreate (today), not at the
            		// displayed start_date.
            		return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            	case ALERT_DIALOG_ID:

            		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            		builder.setMessage(getString(R.string.del_voucher)+" "+voucher_no+"?")
            		.setCancelable(false)
            		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int id) {
            				// Vouchers of type v_type_sales or v_type_pr have their tax rows
            				// removed, then go through deleteSalesVoucher. The two flags passed
            				// say whether the type equals v_type_pr and whether it equals
            				// v_type_sr.
            				if(dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sales)) || dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr))){
            					dh.deleteFromVoucherTaxTable(voucher_no, dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr)), 
            							dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)));
            					dh.deleteSalesVoucher(voucher_no);
            				}else if(dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_purchase)) || dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr))){
            					// Vouchers of type v_type_purchase or v_type_sr are deleted only
            					// if purchaseVoucherCanBeDeleted allows it. Otherwise a toast
            					// appears and nothing is removed.
            					if(dh.purchaseVoucherCanBeDeleted(voucher_no)){
            						dh.deleteFromVoucherTaxTable(voucher_no, dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr)), 
                							dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)));
            						dh.deletePurchaseVoucher(voucher_no,1);
            					}else{
            						Toast.makeText(getApplicationContext(), getString(R.string.purchase_cant_be_deleted), Toast.LENGTH_LONG).show();
            					}
            				}else{
            					// All other voucher types lose their tax rows and are then removed
            					// with delete_voucher.
            					dh.deleteFromVoucherTaxTable(voucher_no, dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_pr)), 
            							dh.getVoucherType(voucher_no).equals(getString(R.string.v_type_sr)));
            					dh.delete_voucher(voucher_no);
            				}
            				// Relaunching with the same intent rebuilds the table from the
            				// database. This also happens when a purchase deletion was refused.
            				Intent intent = getIntent();
            				finish();
            				startActivity(intent);
            			}
            		})
            		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int id) {
            				// Cancelling leaves the voucher untouched.
            				dialog.cancel();
            			}
            		});
            		return builder.create();
            	// Shown for locked features. Its positive button opens a store listing through an
            	// ACTION_VIEW intent, and OK just dismisses it.
            	case ALERT_DIALOG_UPGRADE:
            		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            		LayoutInflater inflater = getLayoutInflater();
            		View v = inflater.inflate(R.layout.upgrade_dialog, null);
            		builder1
            		.setCancelable(false)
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
            				Intent intent = new Intent(Intent.ACTION_VIEW);
            	    		intent.setData(Uri.parse("market://details?id=com.calverel.pro"));
            	    		startActivity(intent);
            			}
            		});
            		return builder1.create();
            	}
            	// Ids not handled above get no dialog.
            	return null;
            }
            /**
             * Destroys the ad view and then closes the database helper; all of this runs only when
             * dh was set in onCreate.
             */
            protected void onDestroy() {
            	if(dh != null) {
            	Log.i("On Destroy", "day book");
            	adView.destroy();
            	super.onDestroy();
            	dh.close();
            	}
            }
}
