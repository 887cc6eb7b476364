/*
 * Lists accounts that may be removed and, after confirmation, deletes the chosen one together with
 * all vouchers that name it. onCreate fills the spinner, leaving out accounts of the duties and
 * taxes group and the tax payable account, and the OK button opens the confirmation dialog. Its
 * positive button first asks canAccountBeDeleted, which blocks accounts used by sales, purchase
 * and their return vouchers, and only then calls delete_account.
 */
package com.calverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Iterator;
import java.util.List;

public class Masters_Delete_Account extends Activity{
	
	private Spinner account_name;
	public DataHelper dh;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.masters_delete_account);
	    dh = new DataHelper(this);
	    
	    account_name = (Spinner) findViewById(R.id.aname);          
        List<String> listAccounts=dh.getAccountList();
        
        // Each account costs one type lookup through the helper; removal goes through the iterator
        // so the loop stays valid.
        Iterator<String> i = listAccounts.iterator();
                
        while(i.hasNext()) {
        	String account=i.next();
        	if((dh.getAccountType(account).equals(getString(R.string.group_duties_taxes))) || account.equals(getString(R.string.tax_payable))){
        		i.remove();
        	}
        }
         
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		    	android.R.layout.simple_spinner_item, listAccounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        account_name.setAdapter(adapter);
		
	    Button b_ok=(Button)findViewById(R.id.ok);
	    b_ok.setOnClickListener(ok);

	    adView = new AdView(this, AdSize.BANNER, "a14eeb0bc114fd5");
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Id 0 is the confirmation dialog built in onCreateDialog.
	 */
	private View.OnClickListener ok=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showDialog(0);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
 
        Dialog dialog;
        
        switch(id) {
        
        case 0:
            	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	 builder.setMessage(getString(R.string.del_account))
            	        .setCancelable(false)
            	        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	
                            	// An empty account list or no selection ends here with a notice,
                            	// and nothing is deleted.
                            	if(dh.getAccountList().size()==0 || account_name.getSelectedItem()==null){
                                	Toast.makeText(getApplicationContext(), getString(R.string.no_account), Toast.LENGTH_SHORT).show();
                                }else{
                            		if(canAccountBeDeleted(account_name.getSelectedItem().toString())){
                                		delete_account(account_name.getSelectedItem().toString());
                                		Toast.makeText(getApplicationContext(), getString(R.string.account_deleted), Toast.LENGTH_SHORT).show();
                                    	// Finishes only after a deletion; a refusal keeps the
                                    	// screen open.
                                    	finish();                                    	
                                	}else{
                                		Toast.makeText(getApplicationContext(), getString(R.string.account_cant_del), Toast.LENGTH_SHORT).show();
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
	
	/**
	 * Scans every voucher where the account is on either side and returns false at the first one
	 * whose type matches v_type_sales, v_type_pr, v_type_purchase or v_type_sr; the cursor is
	 * closed on both exits. An account with no vouchers, or with only other voucher types, returns
	 * true.
	 */
	public Boolean canAccountBeDeleted(String name){
		
		Cursor cursor = dh.db.query("vouchers",new String[] {"v_id"}, "debit=? OR credit=?", new String[] {name,name}, null, 
         					null, "date desc", null);
		
		if (cursor.moveToFirst()) {
				do {
					int id=cursor.getInt(cursor.getColumnIndex("v_id"));
						
							if(dh.getVoucherType(Integer.toString(id)).equals(getString(R.string.v_type_sales)) || dh.getVoucherType(Integer.toString(id)).equals(getString(R.string.v_type_pr)) || dh.getVoucherType(Integer.toString(id)).equals(getString(R.string.v_type_purchase)) || dh.getVoucherType(Integer.toString(id)).equals(getString(R.string.v_type_sr))) {
								cursor.close();
								return false;
							}
					 	} while (cursor.moveToNext());         				
					}
				cursor.close();
		
		return true;
	}
	
	/**
	 * Deletes each voucher naming the account, newest first, removing its voucher tax rows before
	 * the voucher itself; the two flags tell the helper whether the voucher is of the v_type_pr or
	 * v_type_sr type. Returns 1 only when both account rows were deleted; the && means account_bal
	 * is not touched when no account_detail row matched.
	 */
	public int delete_account(String name){
		
		Cursor cursor = dh.db.query("vouchers",new String[] {"v_id"}, "debit=? OR credit=?", new String[] {name,name}, null, 
         					null, "date desc", null);
		
		if (cursor.moveToFirst()) {
				do {
					int v_id=cursor.getInt(cursor.getColumnIndex("v_id"));
												
						String v_type=dh.getVoucherType(Integer.toString(v_id));													
						dh.deleteFromVoucherTaxTable(Integer.toString(v_id), v_type.equals(getString(R.string.v_type_pr)), v_type.equals(getString(R.string.v_type_sr)));
						dh.delete_voucher(Integer.toString(v_id));
							
					 } while (cursor.moveToNext());         				
				}
		cursor.close();
		
		if(dh.db.delete("account_detail", "aname=?", new String[]{name})>0 && dh.db.delete("account_bal", "aname=?", new String[]{name})>0)
			return 1;
		
		return 0;		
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
