/*
 * Collects a date range, an optional account picked from suggestions, and narration text, then
 * opens DisplayVouchers with both dates converted to the SQLite form. The two date buttons share
 * one date-set listener, and the flag field records which button opened the picker so that the
 * listener and updateDisplay update the right date. Before the search launches, the from date must
 * not be later than the to date, and neither may be later than today. A banner ad is loaded into
 * the layout and destroyed with the activity.
 */
package com.calverel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;
import java.util.List;

public class SearchVoucher extends Activity{
	
	/**
	 * Added to ad_layout in onCreate and destroyed in onDestroy.
	 */
	private AdView adView;
	
	AutoCompleteTextView account_name;
	
	private DataHelper dh;
	private int mYear_from;
    private int mMonth_from;
    private int mDay_from;
    
    private int mYear_to;
    private int mMonth_to;
    private int mDay_to;
    
    private Button PickFromDate;
    private Button PickToDate;
    private Button Search;
    
    /**
     * 0 means the from date is being picked and 1 the to date; a button sets it before showDialog
     * and the date listener reads it.
     */
    private int flag = 0;

    /**
     * Set only when a suggestion is clicked, so text typed by hand never sets it.
     */
    String name = null;
    
    EditText narration;
    
    static final int DATE_DIALOG_ID_FROM = 0;
    static final int DATE_DIALOG_ID_TO = 1;
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.search_voucher);	
	    
	    dh = new DataHelper(this);
	    
	    // Loaded once, so accounts added while this screen is open do not appear in the
	    // suggestions.
	    final List<String> ac_list = dh.getAccountList();
	    
	    account_name = (AutoCompleteTextView) findViewById(R.id.account_select);
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, ac_list);
	    account_name.setAdapter(adapter);
	    
	    account_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				name = account_name.getText().toString().trim();
				//AS THE ACCOUNT IS NOW SELECTED. ITS NAME CAN BE ACCESSED FROM 'name'
				Toast.makeText(getApplicationContext(), getString(R.string.account_selected) + " " + name, Toast.LENGTH_SHORT).show();

			}	    	
	    });
	    
	    PickFromDate = (Button) findViewById(R.id.from);
	    PickToDate = (Button) findViewById(R.id.to);
	    
	    /* get the current date */
	    final Calendar c = Calendar.getInstance();
	    // Both dates start at today; Calendar months count from 0, which updateDisplay offsets by
	    // one.
	    mYear_from = c.get(Calendar.YEAR);
        mMonth_from = c.get(Calendar.MONTH);
        mDay_from = c.get(Calendar.DAY_OF_MONTH);
	    
        mYear_to = c.get(Calendar.YEAR);
        mMonth_to = c.get(Calendar.MONTH);
        mDay_to = c.get(Calendar.DAY_OF_MONTH);
	    
	    /* display the current date */
	    PickFromDate.setText(dh.dateSqliteToNormal(dh.current_date()));
	    PickToDate.setText(dh.dateSqliteToNormal(dh.current_date()));
	    
	    /* add click listeners for the date buttons */
	    PickFromDate.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	flag = 0;
	        	
	            showDialog(DATE_DIALOG_ID_FROM);
	        }
	    });
	    
	    PickToDate.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	flag = 1;
	        	
	            showDialog(DATE_DIALOG_ID_TO);
	        }
	    });
	    
	    Search = (Button) findViewById(R.id.search_button);
	    Search.setOnClickListener(search_voucher);
	    
	    narration = (EditText) findViewById(R.id.details);
	    
	    adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout=(LinearLayout)findViewById(R.id.ad_layout);
	    layout.addView(adView);
	    adView.loadAd(new AdRequest());
	    
	}
    
    private View.OnClickListener search_voucher = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each check blocks the search with its own message when compareDate returns 1; with
			// from set after to, only the first message appears even if later checks would also
			// fail.
			if (dh.compareDate(dh.dateNormalToSqlite(PickFromDate.getText().toString()), dh.dateNormalToSqlite(PickToDate.getText().toString()))==1)
				Toast.makeText(SearchVoucher.this, getString(R.string.from_less_to), Toast.LENGTH_SHORT).show();
			else if (dh.compareDate(dh.dateNormalToSqlite(PickFromDate.getText().toString()), dh.current_date())==1)
				Toast.makeText(SearchVoucher.this, getString(R.string.from_less_today), Toast.LENGTH_SHORT).show();
			else if (dh.compareDate(dh.dateNormalToSqlite(PickToDate.getText().toString()), dh.current_date())==1)
				Toast.makeText(SearchVoucher.this, getString(R.string.to_less_today), Toast.LENGTH_SHORT).show();
			else
			{
				Intent intent = new Intent(SearchVoucher.this, DisplayVouchers.class);
				intent.putExtra("from_date", dh.dateNormalToSqlite(PickFromDate.getText().toString()));
				intent.putExtra("to_date", dh.dateNormalToSqlite(PickToDate.getText().toString()));
				// A picked account counts only while the field still holds its name.
				intent.putExtra("account_name", account_name.getText().toString().trim().equals(name) ? name : null);
				// Trimmed, and sent as an empty string when nothing was typed.
				intent.putExtra("narration", narration.getText().toString().trim());
				startActivity(intent);
			}
		}
	};

	@Override
    protected Dialog onCreateDialog(int id) {
        // The platform creates each id's dialog once and reuses it, so the stored year, month and
        // day only seed the first show; later shows keep the date last picked in that dialog.
        DatePickerDialog dialog = null;
        switch (id) {
	        case DATE_DIALOG_ID_FROM:
	            dialog = new DatePickerDialog(this, mDateSetListener, mYear_from,
	                    mMonth_from, mDay_from);
	            break;
	        case DATE_DIALOG_ID_TO:
	            dialog = new DatePickerDialog(this, mDateSetListener, mYear_to,
	                    mMonth_to, mDay_to);
	            break;
        }
        return dialog;
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
    		new DatePickerDialog.OnDateSetListener() 
    		{
                    public void onDateSet(DatePicker view, int year, 
                                          int monthOfYear, int dayOfMonth) 
                    	{
                    		// flag is set before showDialog and is still unchanged here, so only
                    		// the matching set of fields is updated and shown.
                    		if(flag == 0) {
	                    		mYear_from = year;
			                    mMonth_from = monthOfYear;
			                    mDay_from = dayOfMonth;
			                    updateDisplay();
                    		}
			                if(flag == 1) {
	                    		mYear_to = year;
			                    mMonth_to = monthOfYear;
			                    mDay_to = dayOfMonth;			      
			                    updateDisplay();
			                }
                    	}
                };
                
	private void updateDisplay() {
	// DatePicker months count from 0, so picking March gives monthOfYear 2, which is passed to
	// returnDate as 3.
	if(flag == 0) PickFromDate.setText(dh.dateSqliteToNormal(dh.returnDate(mYear_from, mMonth_from+1, mDay_from)));
	if(flag == 1) PickToDate.setText(dh.dateSqliteToNormal(dh.returnDate(mYear_to, mMonth_to+1, mDay_to)));
    }
	
	protected void onDestroy()
	{
		if(dh != null)
		{
    		Log.i("On Destroy", "create account");
    		// The ad view is destroyed before super.onDestroy, and the database is closed after
    		// it.
    		adView.destroy();
    		super.onDestroy();
    		dh.close();
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
	    // Passes the change to the superclass and does nothing else, so the current views and
	    // field values stay as they are.
	    super.onConfigurationChanged(newConfig);
	}

}
