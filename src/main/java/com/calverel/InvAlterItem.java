/*
 * Lets the user edit an existing inventory item: its name, unit of measure, opening quantity, cost
 * per unit and opening date. Choosing an item in the spinner fills the form from item_measure and
 * from the item's opening purchases row (v_id '-1'). Submitting runs checkAllFields and then
 * Processing off the UI thread. Processing refuses the change if the opening date would fall after
 * the item's first purchase or sale, or if a lower quantity could not cover the recorded sales.
 * Otherwise it rewrites the opening row, copies out and removes the item's sale vouchers, and
 * renames the item in every table; messages gathered in toast_list are shown when the task ends.
 */
package com.calverel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InvAlterItem extends Activity 
{
	/**
	 * Opened in onCreate and closed in onDestroy; every query in this class goes straight through
	 * its db field.
	 */
	public DataHelper dh;
	private EditText item;
	/**
	 * The selection of item_name_spinner is the old item name that every query below filters by,
	 * while the item EditText holds the new name that Processing writes.
	 */
	Spinner units_spinner, item_name_spinner;
	private Button InvCreateDate;
	private EditText qty,cost_per_unit,value;
	/**
	 * Date last picked, with mMonth zero-based as Calendar and DatePicker use it; onCreate seeds
	 * it with today.
	 */
	private int mYear,mMonth,mDay;
    static final int DATE_DIALOG = 0;
    /**
     * Opening date in storage form as written to purchases; wherever it is set, it is one day
     * before the date shown on InvCreateDate, both when loaded from the database and when picked.
     */
    String temp_date;
    /**
     * Filled by the background task and drained in onPostExecute, so the toasts are shown from the
     * UI thread.
     */
    List<String>toast_list=new ArrayList<String>();
    
    private AdView adView;
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inv_alter_item);
        
        dh=new DataHelper(this);
       
		item=(EditText)findViewById(R.id.iname);
		units_spinner=(Spinner)findViewById(R.id.units_of_measure_spinner);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dh.getUnitsOfMeasure());
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        units_spinner.setAdapter(adapter1);
        
        item_name_spinner=(Spinner)findViewById(R.id.item_name_spinner);
    	// Built once; the list is not refreshed after a rename because a successful alteration
    	// finishes the activity.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, dh.getInventoryItemsList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        item_name_spinner.setAdapter(adapter);
        item_name_spinner.setOnItemSelectedListener(item_select);
		
		InvCreateDate=(Button)findViewById(R.id.inv_create_date);
		
		qty=(EditText)findViewById(R.id.qty);
		cost_per_unit=(EditText)findViewById(R.id.cost_per_unit);
		value=(EditText)findViewById(R.id.value);
		
		// Either watcher recomputes value as cost per unit times quantity, e.g. 2.5 and 4 give
		// "10.0"; if either field is empty or not yet a number, such as ".", the parse throws and
		// value keeps its old text.
		cost_per_unit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {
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
		});
		
		// Mirrors the cost watcher, so value follows whichever of the two fields changed last.
		qty.addTextChangedListener(new TextWatcher()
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
		});
        
        Button SubmitButton = (Button) findViewById(R.id.inv_alter_submit);

        SubmitButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// With no inventory items there is nothing to alter, so only a toast is shown and
				// no checks run.
				if(dh.getInventoryItemsList().size()!=0)
				{
					// checkAllFields shows its own toast for each failing rule; the database work
					// starts only when every rule passes.
					if(checkAllFields(InvAlterItem.this, dh, item, qty, cost_per_unit, value, InvCreateDate))
					{
						new Processing().execute();
					}
				}
				else
					Toast.makeText(InvAlterItem.this,getString(R.string.no_inv_item_exist), Toast.LENGTH_SHORT).show();
			}
     	});
        
        InvCreateDate.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View v) {
                showDialog(DATE_DIALOG);
            } 
        });
        
        // Managed dialogs from showDialog are built once per id, so these values only set where
        // the picker starts on its first opening.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    
        // Create the AdView, add it to the layout and load a request.
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID"); 
        LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);         
        layout.addView(adView);
        adView.loadAd(new AdRequest());
    }
	
	/**
	 * Only a lower quantity needs a replay of the sales: a new quantity at or above the stored
	 * opening units returns true at once, e.g. 10 to 12, while 10 to 6 goes to
	 * noOfUnitsCanBeDecreased. If no opening row is found, old_qty stays 0 and any non-negative
	 * quantity passes.
	 */
	protected boolean canUnitsBeChanged()
	{
		Cursor c=dh.db.query("purchases", null, "item=? AND v_id='-1'", new String[]{item_name_spinner.getSelectedItem().toString()}, null,null, null);
        float old_qty=0;
        if(c.moveToFirst())
        {
        	old_qty=c.getFloat(c.getColumnIndex("units"));
        }
		c.close();
		
		// checkAllFields has already refused a quantity that does not parse as a float.
		if(Float.valueOf(qty.getText().toString().trim())>=old_qty)
			return true;
		
		return noOfUnitsCanBeDecreased();
	}

	/**
	 * Finds the earliest date among the item's non-opening purchases and its sales, and allows the
	 * change only when the date shown on InvCreateDate is not later than it. Dates are compared as
	 * strings, which orders them correctly for the year-month-day form split elsewhere in this
	 * class. An item with neither purchases nor sales accepts any date.
	 */
	protected boolean openingDateCanBeChanged()
	{
		boolean flag=true;
		//purchases
		String min_p_date = null;
      
		// min(date) is an aggregate, so the cursor has one row whose value is null when nothing
		// matches; v_id!='-1' leaves out the opening row itself.
		Cursor p=dh.db.query("purchases", new String[]{"min(date)"},"item=? AND v_id!='-1'", new String[]{item_name_spinner.getSelectedItem().toString()}, null, null, null);
		if(p.moveToFirst())
    	{
			 min_p_date = p.getString(p.getColumnIndex("min(date)"));
    	}
		p.close();
		
		//sales
		String min_s_date = null;
      
		p=dh.db.query("sales", new String[]{"min(date)"},"item=?", new String[]{item_name_spinner.getSelectedItem().toString()}, null, null, null);
		if(p.moveToFirst())
    	{
			min_s_date = p.getString(p.getColumnIndex("min(date)"));
    	}
		p.close();
		
		if(min_p_date==null && min_s_date==null)
			return flag;
		
		String min_date; 
		// Takes the smaller of the two dates when both exist, otherwise whichever one is not null.
		if(min_p_date!=null && min_s_date!=null)
		{
			if(min_p_date.compareTo(min_s_date)<=0)
				min_date=min_p_date;
			else
				min_date=min_s_date;
		}
		else if(min_s_date!=null && min_p_date==null)
			min_date=min_s_date;
		else
			min_date=min_p_date;
		
		// The shown date, not temp_date, is compared: a shown date equal to the first transaction
		// passes, and the stored opening date, one day earlier, then comes before it.
		if(min_date.compareTo(dh.dateNormalToSqlite(InvCreateDate.getText().toString()))>=0)
			flag=true;
		else
			flag=false;
		
		return flag;
	}
	
	/**
	 * For every sale voucher that holds the item, copies the voucher and all its sale lines into
	 * temporary tables through DataHelper, gives each allocated unit back to the purchase lot it
	 * came from, and deletes the allocation, sales and voucher rows. Then rewrites the opening row
	 * with the new cost, quantity and date. All lookups use the old item name, so this must run
	 * before Processing renames the purchases and sales rows.
	 */
	protected void changeItemDetailsInPurchases() 
	{
		// Newest vouchers first; DISTINCT makes a voucher with several lines for the item come
		// back only once.
		Cursor cursor = dh.db.rawQuery("SELECT distinct(v_id) AS temp_v_id from sales where item=? ORDER BY date desc", new String[]{item_name_spinner.getSelectedItem().toString()});
		if (cursor.moveToFirst()) 
		{
			do 
			{
				Log.i("temp_v_id",cursor.getString(cursor.getColumnIndex("temp_v_id")));
				// Reading the id as an int turns it into plain integer text for the where
				// arguments.
				String temp_v_id=Integer.toString(cursor.getInt(cursor.getColumnIndex("temp_v_id")));
				
				Cursor v1=dh.db.query("vouchers", null, "v_id=?", new String[]{temp_v_id}, null, null, null, null);
				if(v1.moveToFirst())
				{
					String v1_debit=v1.getString(v1.getColumnIndex("debit"));
					String v1_credit=v1.getString(v1.getColumnIndex("credit"));
					String v1_date=v1.getString(v1.getColumnIndex("date"));
					String v1_amount=v1.getString(v1.getColumnIndex("amount"));
					String v1_narration=v1.getString(v1.getColumnIndex("narration"));
					String v1_type=v1.getString(v1.getColumnIndex("v_type"));
							
					// The voucher is copied here because it is deleted at the end of this
					// iteration.
					dh.insert_temp_sales_voucher(temp_v_id, v1_debit, v1_credit, v1_date, v1_amount, v1_narration, v1_type);
				}
				v1.close();
				
				// Every line of the voucher is copied and unallocated, including other items'
				// lines, since the whole voucher is deleted below.
				Cursor v2=dh.db.query("sales", null, "v_id=?", new String[]{temp_v_id}, null, null, null, null);
				if(v2.moveToFirst())
				{
					do
					{
						String v2_item=v2.getString(v2.getColumnIndex("item"));
						String v2_sp=v2.getString(v2.getColumnIndex("sp_per_unit"));
						String v2_units=v2.getString(v2.getColumnIndex("units"));
						String v2_s_v_id=v2.getString(v2.getColumnIndex("s_v_id"));
						Log.i("s_v_id",v2_s_v_id);
								
						dh.insert_temp_sales_inventory(temp_v_id, v2_item, v2_sp, v2_units);
						
						Cursor v3=dh.db.query("allocation",null, "s_v_id=?", new String[]{v2_s_v_id}, null,null,null,null);
						if(v3.moveToFirst())
						{
							do
							{
								// Adds the allocated units back to units_left of the lot
								// identified by p_v_id.
								String query="UPDATE purchases SET units_left = units_left + "+v3.getFloat(v3.getColumnIndex("units"))+" WHERE p_v_id = '"+v3.getInt(v3.getColumnIndex("p_v_id"))+"';";
								Log.i("allocation", v3.getInt(v3.getColumnIndex("p_v_id"))+"  "+v2_s_v_id);
								dh.db.execSQL(query);	
							}while(v3.moveToNext());
						}
						v3.close();
						
						// Allocation rows go only after their units are restored, so each unit is
						// returned once.
						dh.db.delete("allocation","s_v_id=?",new String[]{v2_s_v_id});
					}
					while(v2.moveToNext());
				}
				v2.close();
						
				// Sale lines are removed before their voucher, leaving no line that points at a
				// deleted voucher.
				dh.db.delete("sales","v_id=?",new String[]{temp_v_id});
				dh.delete_voucher(temp_v_id);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		
		// units_left is set equal to units because none of the item's sales remain to draw from
		// the opening lot.
		ContentValues cv =new ContentValues();
    	cv.put("cost_per_unit", cost_per_unit.getText().toString().trim());
    	cv.put("units", qty.getText().toString().trim());
    	cv.put("units_left", qty.getText().toString().trim());
    	cv.put("date", temp_date);
    	dh.db.update("purchases", cv, "item=? AND v_id='-1'", new String[]{item_name_spinner.getSelectedItem().toString()});
		
		dh.insertTempSales("0",0);
	}

	/**
	 * On each selection, fills the name, selects the stored unit and loads the opening row into
	 * the date, cost, quantity and value fields.
	 */
	private AdapterView.OnItemSelectedListener item_select = new AdapterView.OnItemSelectedListener()
    {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
		{
			 Cursor c=dh.db.query("item_measure",null,"item=?", new String[]{item_name_spinner.getSelectedItem().toString()},null,null,null);
		        if(c.moveToFirst())
		        {
		        	item.setText(c.getString(c.getColumnIndex("item")));
		    		String myString = c.getString(c.getColumnIndex("units_name")); //the value you want the position for

		    		ArrayAdapter myAdap = (ArrayAdapter) units_spinner.getAdapter(); //cast to an ArrayAdapter

		    		// getPosition returns -1 when the stored unit name is not among the adapter's
		    		// items.
		    		int spinnerPosition = myAdap.getPosition(myString);

		    		//set the default according to value
		    		units_spinner.setSelection(spinnerPosition);
		        }
		        c.close();
		        
		        //purchases
		        c=dh.db.query("purchases",null,"item=? AND v_id='-1'", new String[]{item_name_spinner.getSelectedItem().toString()},null,null,null);
		        if(c.moveToFirst())
		        {
		        	// The stored date splits as year, month, day; month minus one suits Calendar's
		        	// zero-based months, and adding one day shows the day after the stored date,
		        	// undoing onDateSet's subtraction. Calendar.add rolls month and year, so the
		        	// last day of a month shows as the first of the next.
		        	String temp[]=c.getString(c.getColumnIndex("date")).split("-");
					int yr=Integer.parseInt(temp[0]);
			        int m=Integer.parseInt(temp[1]);
			        int d=Integer.parseInt(temp[2]);
			        Calendar ca1=Calendar.getInstance();
			        ca1.set(yr, m-1, d);
			        ca1.add(Calendar.DATE, 1);
			        
			        temp_date=c.getString(c.getColumnIndex("date"));
		        	InvCreateDate.setText(dh.dateSqliteToNormal(dh.returnDate(ca1.get(Calendar.YEAR), ca1.get(Calendar.MONTH)+1, ca1.get(Calendar.DAY_OF_MONTH))));
		        	cost_per_unit.setText(c.getString(c.getColumnIndex("cost_per_unit")));
		        	qty.setText(c.getString(c.getColumnIndex("units")));
		        	// Set last, so it matches the loaded pair even after the watchers fired on
		        	// each setText above.
		        	value.setText(Float.toString(c.getFloat(c.getColumnIndex("cost_per_unit"))*c.getFloat(c.getColumnIndex("units"))));
		        }
		        c.close();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
			
		}
    };
	
    /**
     * Replays the item's sales against a scratch copy of its purchases with the new opening
     * quantity and returns false if any sale cannot be covered. Worked case: opening lowered to 4,
     * one purchase of 5, then sales of 8 and 6. The first sale takes 4 from the opening lot and 4
     * from the purchase, leaving 1; the second takes that 1, finds no further lot and sets flag
     * false. The real tables are not changed.
     */
    public boolean noOfUnitsCanBeDecreased()
    {
    	boolean flag=true;
    	
        // temp_purchases is the scratch copy; it is emptied at the end so the next call starts
        // fresh.
        dh.db.execSQL("INSERT INTO temp_purchases SELECT p_v_id,v_id,date,item,units,units_left FROM purchases WHERE item = ?", new Object[]{item_name_spinner.getSelectedItem().toString()});
        
        // Same voucher walk as changeItemDetailsInPurchases, but it only adds allocated units back
        // in temp_purchases, and the item filter leaves other items' lots untouched.
        Cursor cursor = dh.db.rawQuery("SELECT distinct(v_id) AS temp_v_id from sales where item=? ORDER BY date desc", new String[]{item_name_spinner.getSelectedItem().toString()});
		if (cursor.moveToFirst()) 
		{
			do 
			{
				Log.i("temp_v_id","In noOfUnitsCanBeDecreased() "+cursor.getString(cursor.getColumnIndex("temp_v_id")));
				
				String temp_v_id=Integer.toString(cursor.getInt(cursor.getColumnIndex("temp_v_id")));
				
				Cursor v2=dh.db.query("sales", null, "v_id=?", new String[]{temp_v_id}, null, null, null, null);
				if(v2.moveToFirst())
				{
					do
					{						
						String v2_s_v_id=v2.getString(v2.getColumnIndex("s_v_id"));
						Log.i("s_v_id",v2_s_v_id);
								
						Cursor v3=dh.db.query("allocation",null, "s_v_id=?", new String[]{v2_s_v_id}, null,null,null,null);
						if(v3.moveToFirst())
						{
							do
							{
								String query="UPDATE temp_purchases SET units_left = units_left + "+v3.getFloat(v3.getColumnIndex("units"))+" WHERE p_v_id = '"+v3.getInt(v3.getColumnIndex("p_v_id"))+"' AND item = ?;";
								Log.i("allocation", v3.getInt(v3.getColumnIndex("p_v_id"))+"  "+v2_s_v_id);
								dh.db.execSQL(query, new Object[]{item_name_spinner.getSelectedItem().toString()});	
							}while(v3.moveToNext());
						}
						v3.close();
					}
					while(v2.moveToNext());
				}
				v2.close();
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		
	    // Both units and units_left of the opening row take the new quantity, since every sale has
	    // been unallocated above.
	    String query="UPDATE temp_purchases SET units = "+Float.parseFloat(qty.getText().toString().trim())+" WHERE item = ? AND v_id='-1';";
		dh.db.execSQL(query, new Object[]{item_name_spinner.getSelectedItem().toString()});	
		query="UPDATE temp_purchases SET units_left = "+Float.parseFloat(qty.getText().toString().trim())+" WHERE item = ? AND v_id='-1';";
		dh.db.execSQL(query, new Object[]{item_name_spinner.getSelectedItem().toString()});	
		
		// Each sale line of the item in date order, oldest first, so earlier sales claim stock
		// before later ones.
		cursor = dh.db.rawQuery("SELECT date,item,units from sales where item=? ORDER BY date", new String[]{item_name_spinner.getSelectedItem().toString()});
		if (cursor.moveToFirst()) 
		{
			do
			{  
				String sale_date=cursor.getString(cursor.getColumnIndex("date"));
				String item_name=cursor.getString(cursor.getColumnIndex("item"));
				float sale_units=cursor.getFloat(cursor.getColumnIndex("units"));
				
				// Lots dated on or before the sale that still hold stock, oldest first; the cursor
				// keeps the values read at query time, and each lot is visited at most once per
				// sale.
				Cursor v1=dh.db.query("temp_purchases", null, "item = ? AND units_left!=0 AND date <= ?",new String[]{item_name,sale_date},null,null,"date");
				if(v1.moveToFirst())
				{
					// allocate the sale to the earliest purchases with units left
					while(sale_units!=0)
					{
						int p_v_id=v1.getInt(v1.getColumnIndex("p_v_id"));
						float units_left=v1.getFloat(v1.getColumnIndex("units_left"));
						
						if(units_left>=sale_units)
						{
							units_left-=sale_units;
						
							ContentValues value=new ContentValues();
							
							value.put("units_left", units_left);
							dh.db.update("temp_purchases", value, "p_v_id=? AND item=?", new String[]{Integer.toString(p_v_id),item_name_spinner.getSelectedItem().toString()});
							
							sale_units=0;
							// true&flag leaves flag unchanged, so a failure from an earlier sale
							// stays recorded.
							flag=true&flag;
							break;
						}
						else
						{
							sale_units-=units_left;
							units_left=0;
							
							ContentValues value=new ContentValues();
							
							value.put("units_left", units_left);
							dh.db.update("temp_purchases", value, "p_v_id=? AND item=?", new String[]{Integer.toString(p_v_id),item_name_spinner.getSelectedItem().toString()});
							
							// Running out of lots before sale_units reaches 0 refuses the change;
							// the remaining sales are still walked.
							if(v1.moveToNext()==false)
							{
								flag=false&flag;
								break;
							}
							else
								flag=true&flag;
							continue;
						}
					}
				}
				else
					// No lot at all is left to draw this sale from.
					flag=false;
				
				v1.close();
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
        
		// A null where clause deletes every row of the scratch table.
		dh.db.delete("temp_purchases", null, null);
    	
		return flag;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
      // Any id other than DATE_DIALOG yields null.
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
                    
                    Calendar ca1=Calendar.getInstance();
                    ca1.set(mYear, mMonth, mDay);
                    // temp_date is the picked day minus one, e.g. the first of a month stores the
                    // last day of the previous month.
                    ca1.add(Calendar.DATE, -1);
                    temp_date=dh.returnDate(ca1.get(Calendar.YEAR), ca1.get(Calendar.MONTH)+1, ca1.get(Calendar.DAY_OF_MONTH));
                    
                    InvCreateDate.setText(dh.dateSqliteToNormal(dh.returnDate(mYear, mMonth+1, mDay)));
                }
            };

	/**
	 * Shows one toast per failed rule, then checks them all again for the result. The opening date
	 * must lie from the fin_yr date up to today. InvCreateItem checks its form with the same rules.
	 */
	static boolean checkAllFields(Activity activity, DataHelper dh, EditText item, EditText qty, EditText cost_per_unit, EditText value, Button InvCreateDate) 
	{
	    // fin_yr comes from the first company row; the opening date may not precede it.
	    Cursor cursor=dh.db.query("company", null, null, null, null, null, null);
	    String fin_yr= null;
	    if(cursor.moveToFirst())
	    {
	    	fin_yr=cursor.getString(cursor.getColumnIndex("fin_yr"));
	    }
	    cursor.close();
		
		if(item.getText().toString().trim().length()==0) 
			Toast.makeText(activity,activity.getString(R.string.item_not_entered), Toast.LENGTH_SHORT).show();
		if(item.getText().toString().contains("'")||item.getText().toString().contains("\""))
			Toast.makeText(activity,activity.getString(R.string.item_contains_quotes), Toast.LENGTH_SHORT).show();
		if(dh.getUnitsOfMeasure().size()==0) 
			Toast.makeText(activity,activity.getString(R.string.no_units_exist), Toast.LENGTH_SHORT).show();
		if(!DataHelper.isNumber(qty.getText().toString())) 
			Toast.makeText(activity,activity.getString(R.string.qty)+" "+activity.getString(R.string.not_entered), Toast.LENGTH_SHORT).show();
		if(!DataHelper.isNumber(cost_per_unit.getText().toString())) 
			Toast.makeText(activity,activity.getString(R.string.cost_per_unit)+" "+activity.getString(R.string.not_entered), Toast.LENGTH_SHORT).show();
		if(value.getText().toString().length()==0) 
			Toast.makeText(activity,activity.getString(R.string.value)+" "+activity.getString(R.string.not_entered), Toast.LENGTH_SHORT).show();
		
		if(dh.dateNormalToSqlite(InvCreateDate.getText().toString()).compareTo(fin_yr)<0) 
			Toast.makeText(activity, activity.getString(R.string.inv_item_greater_fin),Toast.LENGTH_LONG).show();
		if(dh.dateNormalToSqlite(InvCreateDate.getText().toString()).compareTo(dh.current_date())>0) 
			Toast.makeText(activity, activity.getString(R.string.inv_item_less_to),Toast.LENGTH_LONG).show();
		
		return(item.getText().toString().trim().length()!=0 && dh.getUnitsOfMeasure().size()!=0 && DataHelper.isNumber(qty.getText().toString()) && DataHelper.isNumber(cost_per_unit.getText().toString()) && value.getText().toString().length()!=0 && dh.dateNormalToSqlite(InvCreateDate.getText().toString()).compareTo(fin_yr)>=0 && dh.dateNormalToSqlite(InvCreateDate.getText().toString()).compareTo(dh.current_date())<=0 && !item.getText().toString().contains("'") && !item.getText().toString().contains("\""));
	}

	protected void onDestroy() 
    {
    	if(dh!=null)
    	{
    		Log.i("On Destroy", "inv alter item");
    		adView.destroy();
    		super.onDestroy();
    		dh.close();
    	}
    }
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		   super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Runs the checks and the database changes off the UI thread behind a progress dialog, leaving
	 * its messages in toast_list.
	 */
	private class Processing extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Not cancelable, so the form cannot be touched while the changes run.
		 */
		private final ProgressDialog dialog = new ProgressDialog(InvAlterItem.this);
		
		// can use UI thread here
		@Override
		protected void onPreExecute() 
	    {
			dialog.setMessage(getString(R.string.in_progress));
			dialog.setCancelable(false);
	        dialog.show();
	    }
		@Override
		protected Boolean doInBackground(final String... args) 
		{
			// Both checks always run, so both refusal messages can be reported together.
			boolean flag_op_bal=true,flag_units=true;
			if(!openingDateCanBeChanged())
			{
				flag_op_bal=false;
				toast_list.add(getString(R.string.op_date_cant_changed));
			}
			if(!canUnitsBeChanged())
			{
				flag_units=false;
				toast_list.add(getString(R.string.no_of_units_cant_changed));
			}
			
			if(flag_op_bal && flag_units)
			{
				try
				{
					ContentValues v1 =new ContentValues();
					v1.put("item",item.getText().toString().trim());
					v1.put("units_name", units_spinner.getSelectedItem().toString());
					
		           // update returns the number of rows changed; the rest runs only when the old
		           // item_measure row matched.
		           if(dh.db.update("item_measure", v1, "item=?",new String[]{item_name_spinner.getSelectedItem().toString()})>0)
		           {
		        	   changeItemDetailsInPurchases();
		        	   
		        	    v1 =new ContentValues();
		    			v1.put("item",item.getText().toString().trim());
		    			dh.db.update("purchases", v1, "item=?", new String[]{item_name_spinner.getSelectedItem().toString()});
		    			
		    			v1 =new ContentValues();
		    			v1.put("item",item.getText().toString().trim());
		    			dh.db.update("sales", v1, "item=?", new String[]{item_name_spinner.getSelectedItem().toString()});
		    			
		    			toast_list.add(getString(R.string.inv_item_altered));
		   				finish();
		           }
				}
				catch(SQLiteConstraintException e)
				{
					// A constraint failure while renaming is reported as the item name already
					// existing.
					toast_list.add(getString(R.string.inv_item)+" "+getString(R.string.already_exists));
				}  
				
			}
			// The result is always true; onPostExecute does not read it.
			return true;
		}
		// can use UI thread here
		@Override
		protected void onPostExecute(final Boolean success)
		{
			try
			{
				if (dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				// Shows the messages in the order they were added and empties the list.
				while(!toast_list.isEmpty())
				{
					Toast.makeText(InvAlterItem.this,toast_list.remove(0), Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e)
			{
			}
		}
	}
}
