/*
 * Shows a splash layout, applies the saved language, and fills the groups table with 26 default
 * groups when it has none yet. A background thread waits about two seconds and then opens either
 * Password_Login or Tab_View before finishing the splash. That thread and onDestroy both lock on
 * the activity, so the database is not closed while the thread is still reading it.
 */
package com.calverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class SplashScreen extends Activity {
	
	/**
	 * Used by onCreate and the splash thread and closed in onDestroy under the same lock the
	 * thread holds.
	 */
	DataHelper dh;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //initialize database
        dh = new DataHelper(this);
        
        // show the splash screen layout
        setContentView(R.layout.splash_screen);
        
        // Runs before the groups are seeded, so their names come from getString in the saved
        // language.
        setLocale(this.getBaseContext());
        
        /*inserts groups into the groups table, if the table is empty*/
        if(!dh.groups_table_is_filled())
		{
        	dh.insert_groups(getString(R.string.group_cash),     "d", "bs_a");
    		dh.insert_groups(getString(R.string.group_bank),     "d", "bs_a");
    		dh.insert_groups(getString(R.string.group_debtors),      "d", "bs_a");
    		dh.insert_groups(getString(R.string.group_creaditors),   "c", "bs_l");
    		dh.insert_groups(getString(R.string.group_purchases),    "d", "t_d" );
    		dh.insert_groups(getString(R.string.group_pr),           "c", "t_c" );
    		dh.insert_groups(getString(R.string.group_sales),        "c", "t_c" );
    		dh.insert_groups(getString(R.string.group_sr),           "d", "t_d" );
    		dh.insert_groups(getString(R.string.group_capital),      "c", "bs_l");
    		dh.insert_groups(getString(R.string.group_direct_expenses), "d", "t_d" );  
    		dh.insert_groups(getString(R.string.group_indirect_expenses),      "d", "pl_d");
    		dh.insert_groups(getString(R.string.group_direct_income),           "c", "t_c" );
    		dh.insert_groups(getString(R.string.group_indirect_income),         "c", "pl_c");
    		dh.insert_groups(getString(R.string.group_cur_assets),    "d", "bs_a");
    		dh.insert_groups(getString(R.string.group_cur_liabilities),      "c", "bs_l");
    		dh.insert_groups(getString(R.string.group_misc_expenses),  		"d",  "pl_d");
    		dh.insert_groups(getString(R.string.group_misc_income),     		"c",  "pl_c");
    		dh.insert_groups(getString(R.string.group_loan_liability),    "c",  "bs_l");
    		dh.insert_groups(getString(R.string.group_loans_advances),"d", "bs_a");
    		dh.insert_groups(getString(R.string.group_fixed_assets),"d", "bs_a");
    		dh.insert_groups(getString(R.string.group_investments),"d", "bs_a");
    		dh.insert_groups(getString(R.string.group_bank_od),"c", "bs_l");
    		dh.insert_groups(getString(R.string.group_deposists_assets),"d", "bs_a");
    		dh.insert_groups(getString(R.string.group_provisions),"c", "bs_l");
    		dh.insert_groups(getString(R.string.group_reserves_surplus),"c", "bs_l");
    		dh.insert_groups(getString(R.string.group_duties_taxes),"c", "bs_l");
		}
		
        // The thread to wait for splash screen events
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Twenty 100 ms sleeps make up the 2000 ms wait.
                    while (waited < 2000) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                	// an interrupted wait just ends the splash early
                } finally {
                	// A user who backed out during the wait has finished the splash, and onDestroy
                	// closes the database, so nothing is read or opened then.
                	synchronized (SplashScreen.this) {
                		// Taking the lock before reading dh makes onDestroy wait to close it until
                		// this check and any database read are finished.
                		if (!isFinishing()) {
                			boolean passwdPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    		.getBoolean("passwdPref", false);
    						// The login screen opens only when the preference is on and a password
    						// is stored; with the preference on but no password, Tab_View opens
    						// directly.
    						if (passwdPreference && dh.password_table_NonEmpty())
    						{
    							Intent i = new Intent(getBaseContext(), Password_Login.class);
    							startActivity(i);
    						}
    						else
    						{
    							Intent i = new Intent(getBaseContext(), Tab_View.class);
    							startActivity(i);
    						}
                    		// Finishing removes the splash from the back stack, so Back does not
                    		// return to it.
                    		finish();
                		}
                	}
                }
            }
        };
        splashThread.start();
    }
    
    protected void onDestroy()
	{
		if(dh != null)
		{
    		Log.i("On Destroy", "splash screen");
    		super.onDestroy();
    		// Holds the same lock as the splash thread, so dh is closed only when the thread is
    		// not inside its block.
    		synchronized (this) {
    			dh.close();
    		}
		}
	}
    
    /**
     * Reads languagePref with "en" as the default; an empty stored value skips the update.
     * Otherwise it sets the process default locale and updates the base context's resource
     * configuration.
     */
    private void setLocale(Context ctxt) {
    	Context context = getBaseContext();
    	Locale locale;
		Configuration config;
		String strLocale = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
		.getString("languagePref", "en");

		config = context.getResources().getConfiguration();
		if (strLocale.length() > 0) {
			locale = new Locale(strLocale);
			Locale.setDefault(locale);
			config.locale = locale;
			context.getResources().updateConfiguration(config,
					context.getResources().getDisplayMetrics());
			}
	}
}
