/*
 * Lets the user pick an existing account, loads its stored details into editable fields, and on
 * confirmation writes the edits back and renames every reference to it. onCreate fills both
 * spinners and wires the listeners. Choosing an account fills the form from account_detail and
 * account_bal and records the old name in account. The submit button opens a confirmation dialog;
 * its positive button validates with checkAllFields and then runs a chain of updates keyed on that
 * old name, so account must keep the pre-edit name until every update has run.
 */
package com.calverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class Masters_Alter_Account extends Activity{
	private Spinner account_type;
	public DataHelper dh;
	EditText e_name,e_address,e_phone,e_opening_balance;
	Button e_date_creation,b_submit,b_cancel;
	TextView t_new_address,t_new_phone;
	private AdView adView;
	Spinner auto_account_name;
	/**
	 * Name of the account as it was when selected; every update in the confirmation dialog matches
	 * rows on this value. It stays null until the spinner reports a selection, and checkAllFields
	 * treats null as no account chosen.
	 */
	String account=null;
	
	/**
	 * Date used by the picker, with mMonth zero-based as Calendar returns it; set to today in
	 * onCreate and overwritten by each date the user sets.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int ALERT_DIALOG_ID = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.masters_alter_account);
	    
	    dh = new DataHelper(this);
	    
	    t_new_address = (TextView)findViewById(R.id.new_address_text);
	    t_new_phone = (TextView)findViewById(R.id.new_phone_text);
	    
	    e_name = (EditText)findViewById(R.id.new_name);
	    e_address = (EditText)findViewById(R.id.new_address);
	    e_phone = (EditText)findViewById(R.id.new_phone);
	    e_opening_balance= (EditText)findViewById(R.id.new_opening_balance);
	    
		e_date_creation = (Button)findViewById(R.id.date_display);
		
		account_type = (Spinner) findViewById(R.id.atype);
    	// Group names from the helper become the account type choices; the selection listener
    	// later looks up positions in this same adapter.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, dh.getGroups());
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	account_type.setAdapter(adapter);
    	
    	List<String> listAccounts=dh.getAccountList();
		// Drops the tax payable account from the choices so it cannot be picked for altering;
		// removing through the iterator keeps the loop valid while the list shrinks.
		Iterator<String> i = listAccounts.iterator();
		while(i.hasNext()){
			String temp=i.next();
			if(temp.equals(getString(R.string.tax_payable)))
				i.remove();
		}
	
		auto_account_name = (Spinner) findViewById(R.id.spinner_account_name);		
		ArrayAdapter<String> adapter1=new ArrayAdapter<String>(this, R.layout.list_item, listAccounts);
		auto_account_name.setAdapter(adapter1);
		auto_account_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Runs on each selection, including the initial one Android spinners report after
				// layout, so the form starts filled with the first listed account.
				account=auto_account_name.getSelectedItem().toString().trim();
				e_name.setText(account);
				
				// If several rows share the name, the loop leaves the fields holding the last
				// row's values.
				Cursor cursor = dh.db.query("account_detail",new String[] {"address","phone","date_created","a_type"}, 
                        "aname=?", new String[] {account} , null, null, null, null);
				
				if (cursor.moveToFirst()) {
					do {
						e_address.setText(cursor.getString(cursor
								.getColumnIndex("address")));
						e_phone.setText(cursor.getString(cursor
								.getColumnIndex("phone")));
						e_date_creation.setText(dh.dateSqliteToNormal(cursor.getString(cursor
								.getColumnIndex("date_created"))));
						
						String myString = cursor.getString(cursor.getColumnIndex("a_type")); 
						// Selects the stored type in the type spinner by finding its position in
						// the group adapter set up in onCreate.
						ArrayAdapter myAdap = (ArrayAdapter) account_type.getAdapter();
						int spinnerPosition = myAdap.getPosition(myString); 
						account_type.setSelection(spinnerPosition); 						
					}	while (cursor.moveToNext());
				}
				cursor.close();
				
				// Address and phone are shown only for accounts in the debtors or creditors group;
				// for any other type the labels and fields are hidden together.
				if(!(account_type.getSelectedItem().toString().equals(getString(R.string.group_debtors))) && !(account_type.getSelectedItem().toString().equals(getString(R.string.group_creaditors)))){
					t_new_address.setVisibility(View.GONE);
					t_new_phone.setVisibility(View.GONE);	
					e_address.setVisibility(View.GONE);
					e_phone.setVisibility(View.GONE);
				}else{
					t_new_address.setVisibility(View.VISIBLE);
					t_new_phone.setVisibility(View.VISIBLE);	
					e_address.setVisibility(View.VISIBLE);
					e_phone.setVisibility(View.VISIBLE);		
				}
				
				// The opening balance is read for the month of the creation date just written into
				// e_date_creation, so this query must follow the account_detail read. The date
				// text is turned back into the stored format before the month is taken from it.
				cursor=dh.db.query("account_bal", new String[]{"op_bal"}, 
						"aname = ? AND month = ?", 
								new String[]{account,dh.getMonth(dh.dateNormalToSqlite(e_date_creation.getText().toString()))}, null, null, null, null);
				
				if (cursor.moveToFirst()) {
					do {
						e_opening_balance.setText(cursor.getString(cursor
								.getColumnIndex("op_bal")));
					}	while (cursor.moveToNext());
				}
				cursor.close();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
	    b_submit=(Button)findViewById(R.id.submit);
	    b_cancel=(Button)findViewById(R.id.cancel);
	    b_submit.setOnClickListener(submit);
	    b_cancel.setOnClickListener(cancel);
	    
	    e_date_creation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    showDialog(DATE_DIALOG_ID);
            }
    });
	    
	    // The picker starts on the current day until a date is chosen.
	    final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // Adds a banner ad below the form and requests its first ad.
        adView = new AdView(this, AdSize.BANNER, "a14eeb0bc114fd5");
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Stores the chosen date and writes it to the date button.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                            int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
            }
    };

    private void updateDisplay() {
            // Calendar months are zero-based, hence the +1: a picked month index of 2 is passed to
            // returnDate as 3 before being formatted for display.
            e_date_creation.setText(dh.dateSqliteToNormal(dh.returnDate(mYear,mMonth+1, mDay)));
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
 
        Dialog dialog;
        
        // Managed dialogs are built once per id and then reused by showDialog, so the date picker
        // opens on the values current at its first use.
        switch(id) {
        case DATE_DIALOG_ID:
        	dialog=new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);
        	break;
        case ALERT_DIALOG_ID:
        		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	 builder.setMessage(getString(R.string.make_changes))
            	        .setCancelable(false)
            	        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            	        	
							public void onClick(DialogInterface dialog, int id) {
            	            	
            	            	// Nothing is written when validation fails; checkAllFields has
            	            	// already shown the reasons.
            	            	if(checkAllFields()){
            	            		ContentValues args2 = new ContentValues();
            	 		        	args2.put("aname",e_name.getText().toString().trim());
            	 		        	args2.put("address",e_address.getText().toString().trim());
            	 		        	args2.put("phone",e_phone.getText().toString().trim());
            	 		        	args2.put("a_type",account_type.getSelectedItem().toString());
            	 		        	
            	 		        try{
            	 		        	// Every follow-up update runs only when an account_detail row
            	 		        	// matched the old name. A clash caused by the new name
            	 		        	// surfaces as SQLiteConstraintException and is reported as an
            	 		        	// existing account.
            	 		        	if(dh.db.update("account_detail", args2,"aname = ?" , new String[]{account})>0){            	 		        	
            	 		        		String g_type=null;
            	 		        	// The group's g_type is copied onto the balance rows along
            	 		        	// with the new name; if the group is not found, g_type stays
            	 		        	// null and null is stored.
            	 		        	Cursor cursor = dh.db.query("groups",new String[] {"g_type"},"g_name = ?", new String[]{account_type.getSelectedItem().toString()}, null, 
            	         					null, null, null);
            	         			if (cursor.moveToFirst()) {
            	             				do {
            	             					g_type=cursor.getString(cursor.getColumnIndex("g_type"));
            	         					}	while (cursor.moveToNext());            	
            	         			}
            	         			cursor.close();
            	         			
            	         			ContentValues args3 = new ContentValues();
            	         			args3.put("aname",e_name.getText().toString().trim());
            	 		        	args3.put("type",g_type);
            	         			dh.db.update("account_bal", args3, "aname = ?", new String[]{account});
            	         			
            	         			// Date and balance are changed under the new name, because
            	         			// account_bal was renamed just above.
            	         			int temp = dh.change_account_creation_date(e_name.getText().toString().trim(), dh.dateNormalToSqlite(e_date_creation.getText().toString()));
            	         			dh.change_opening_balance(e_name.getText().toString().trim(), Float.valueOf(e_opening_balance.getText().toString().trim()));         			

            	         			ContentValues args4 = new ContentValues();
            	         			// Voucher sides, tax schemes and voucher tax rows that named
            	         			// the old account are repointed to the new one. Debit and
            	         			// credit are updated separately because a voucher may match on
            	         			// either side.
            	         			args4.put("debit",e_name.getText().toString().trim());
            	         			dh.db.update("vouchers", args4, "debit = ?", new String[]{account});
            	         			
            	         			ContentValues args5= new ContentValues();
            	         			args5.put("credit",e_name.getText().toString().trim());
            	         			dh.db.update("vouchers", args5 ,"credit = ?", new String[]{account});
            	         			
            	         			ContentValues args6= new ContentValues();
            	         			args6.put("scheme_name",e_name.getText().toString().trim());
            	         			dh.db.update("tax", args6,"scheme_name = ?", new String[]{account});
            	         			dh.db.update("voucher_tax", args6,"scheme_name = ?", new String[]{account});
            	         			
            	         			// A result of 2 and a result of 1 each add their own notice
            	         			// before the general altered message; any other result adds
            	         			// none.
            	         			if(temp==2)
            	         				Toast.makeText(getApplicationContext(), getString(R.string.new_greater_original),Toast.LENGTH_SHORT).show();
            	         			
            	         			if(temp==1)
            	         				Toast.makeText(getApplicationContext(), getString(R.string.account_date_changed),Toast.LENGTH_SHORT).show();
            	         			
            	         			Toast.makeText(getApplicationContext(), getString(R.string.account_altered), Toast.LENGTH_SHORT).show();
										// Returns to the tab view and finishes, so this screen is
										// not left on the back stack.
										Intent intent = new Intent(Masters_Alter_Account.this,Tab_View.class);
										startActivity(intent);
	    				    			finish();
												
            	 		        		}
            	 		        	}catch(SQLiteConstraintException sqlce){
            	 		        		Toast.makeText(Masters_Alter_Account.this, getString(R.string.account_exists),Toast.LENGTH_SHORT ).show();
            	 		        	}
            	 		                               	            	        		
            	            	}
            	            }
            	        })
            	        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog, int id) {
            	                dialog.cancel();
            	            }
            	        		});
            	 dialog=builder.create();
            	 break;
            default: dialog = null;
        }
        return dialog;
	}
    
    private View.OnClickListener submit=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the date field is checked here; the remaining checks run after the user
			// confirms.
			if(e_date_creation.getText().toString().length()==0)
				Toast.makeText(getApplicationContext(), getString(R.string.enter_valid_account), Toast.LENGTH_SHORT).show();
			else	
			showDialog(ALERT_DIALOG_ID);
		}
	};
	
	private View.OnClickListener cancel=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Discards any edits and goes back to the tab view.
			Intent intent = new Intent(Masters_Alter_Account.this,Tab_View.class);
			startActivity(intent);
			finish();
		}
	}; 

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Shows a toast for each failed check, so several may appear in turn. It then returns true
	 * only when an account was selected, the name is non-empty and free of single and double
	 * quotes, and the opening balance passes DataHelper.isNumber.
	 */
	public boolean checkAllFields(){		
        if(account==null){
			Toast.makeText(this, getString(R.string.select_account_alter), Toast.LENGTH_LONG).show();    		
    		}

		if(e_name.getText().toString().contains("'") || e_name.getText().toString().contains("\"")){
			Toast.makeText(this,getString(R.string.account_contains_quotes), Toast.LENGTH_SHORT).show();
		}
		
    	if(e_name.getText().length()==0){
    			Toast.makeText(this, getString(R.string.account_not_entered), Toast.LENGTH_SHORT).show();    		
    	}    	
        
    	if(!DataHelper.isNumber(e_opening_balance.getText().toString())){
    			Toast.makeText(this, getString(R.string.op_bal_not_entered), Toast.LENGTH_SHORT).show();    		
    	}
    	 
        return !(account==null || e_name.getText().length()==0 || !DataHelper.isNumber(e_opening_balance.getText().toString()) || e_name.getText().toString().contains("'") || e_name.getText().toString().contains("\""));
	}
	
	@Override
	protected void onDestroy() {
		// Releases the ad view and closes the helper.
		if (dh != null) {
			Log.i("On Destroy", "create account");
			adView.destroy();
			super.onDestroy();
			dh.close();
		}
	}
	
}
