package com.calverel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;

/**
 * Screen that creates an inventory item: its item_measure row (item, units_name) and its opening
 * row in purchases (v_id -1), stored with the day before the date shown, as InvAlterItem reads it.
 */
public class InvCreateItem extends Activity 
{
	public DataHelper dh;
	private EditText item;
	Spinner units_spinner;
	private Button InvCreateDate;
	private EditText qty,cost_per_unit,value;
	private int mYear,mMonth,mDay;
    static final int DATE_DIALOG = 0;
    String temp_date;
    
    private AdView adView;
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inv_create_item);
        
        dh=new DataHelper(this);
       
		item=(EditText)findViewById(R.id.iname);
		units_spinner=(Spinner)findViewById(R.id.units_of_measure_spinner);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dh.getUnitsOfMeasure());
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        units_spinner.setAdapter(adapter1);
		
		InvCreateDate=(Button)findViewById(R.id.inv_create_date);
		
		qty=(EditText)findViewById(R.id.qty);
		cost_per_unit=(EditText)findViewById(R.id.cost_per_unit);
		value=(EditText)findViewById(R.id.value);
		
		// value = cost_per_unit × qty whenever either changes; an empty or non-numeric field leaves
		// value as it was.
		TextWatcher value_watcher=new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) 
			{
				try
				{
					value.setText(Float.toString(Float.valueOf(cost_per_unit.getText().toString().trim())*Float.valueOf(qty.getText().toString().trim())));
				}
				catch (NumberFormatException nfe) 
				{
				
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 
			{
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{
				
			}
		};
		cost_per_unit.addTextChangedListener(value_watcher);
		qty.addTextChangedListener(value_watcher);
        
        Button SubmitButton = (Button) findViewById(R.id.inv_create_submit);

        SubmitButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// The same rules as InvAlterItem's form.
				if(InvAlterItem.checkAllFields(InvCreateItem.this, dh, item, qty, cost_per_unit, value, InvCreateDate))
				{
					ContentValues v1 =new ContentValues();
					v1.put("item",item.getText().toString().trim());
					v1.put("units_name", units_spinner.getSelectedItem().toString());
					try
					{
						// item is the primary key of item_measure, so a repeated name throws here
						// and no opening row is written.
						dh.db.insertOrThrow("item_measure", null, v1);
						
						ContentValues cv =new ContentValues();
						cv.put("v_id", -1);
						cv.put("date", temp_date);
						cv.put("item", item.getText().toString().trim());
				    	cv.put("cost_per_unit", cost_per_unit.getText().toString().trim());
				    	cv.put("units", qty.getText().toString().trim());
				    	cv.put("units_left", qty.getText().toString().trim());
				    	dh.db.insert("purchases", null, cv);
				    	
				    	Toast.makeText(InvCreateItem.this,getString(R.string.inv_item)+" "+getString(R.string.created), Toast.LENGTH_SHORT).show();
				    	finish();
					}
					catch(SQLiteConstraintException e)
					{
						Toast.makeText(InvCreateItem.this,getString(R.string.inv_item)+" "+getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
					}
				}
			}
     	});
        
        InvCreateDate.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View v) {
                showDialog(DATE_DIALOG);
            } 
        });
        
        // The date picker opens on today until a date is picked.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // The date shown defaults to the financial-year start, as for a new account; temp_date,
        // the stored form, is the day before.
        Cursor cursor=dh.db.query("company", null, null, null, null, null, null);
	    if(cursor.moveToFirst())
	    {
	    	String fin_yr=cursor.getString(cursor.getColumnIndex("fin_yr"));
	    	String temp[]=fin_yr.split("-");
	    	setDate(Integer.parseInt(temp[0]), Integer.parseInt(temp[1])-1, Integer.parseInt(temp[2]));
	    }
	    cursor.close();
    
        // Create the AdView, add it to the layout and load a request.
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID"); 
        LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);         
        layout.addView(adView);
        adView.loadAd(new AdRequest());
    }
    
    /**
     * Shows the given date (month 0 to 11) and keeps the day before it in temp_date. Picking
     * 1 April 2012 stores 2012-03-31.
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth)
    {
    	Calendar ca1=Calendar.getInstance();
        ca1.set(year, monthOfYear, dayOfMonth);
        ca1.add(Calendar.DATE, -1);
        temp_date=dh.returnDate(ca1.get(Calendar.YEAR), ca1.get(Calendar.MONTH)+1, ca1.get(Calendar.DAY_OF_MONTH));
        
        InvCreateDate.setText(dh.dateSqliteToNormal(dh.returnDate(year, monthOfYear+1, dayOfMonth)));
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
      Dialog dialog=null;
      switch (id) 
      {
      case DATE_DIALOG:
           dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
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
                	mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    setDate(mYear, mMonth, mDay);
                }
            };

	protected void onDestroy() 
    {
    	if(dh!=null)
    	{
    		Log.i("On Destroy", "inv create item");
    		adView.destroy();
    		super.onDestroy();
    		dh.close();
    	}
    }
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		   super.onConfigurationChanged(newConfig);
	}
}
