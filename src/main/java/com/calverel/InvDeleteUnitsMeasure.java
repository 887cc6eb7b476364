/*
 * Lets the user pick a unit of measure from a spinner filled from the database and delete it after
 * a yes/no confirmation. Pressing OK opens dialog 0, which is built in onCreateDialog. Its yes
 * handler refuses to delete when any item_measure row refers to the selected unit name. Otherwise
 * it deletes the matching units_measure row and closes the screen. The DataHelper opened in
 * onCreate is closed in onDestroy, together with the banner ad.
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

public class InvDeleteUnitsMeasure extends Activity {
	/**
	 * Database helper whose db handle is queried directly by the dialog's yes handler, so it must
	 * stay open until onDestroy.
	 */
	public DataHelper dh;
	// spinner of units of measure
	private Spinner units_name;
	private  AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.calverel.R.layout.inv_del_units);
		dh = new DataHelper(this);
		// initialize array from units of measure table from database
		units_name = (Spinner) findViewById(com.calverel.R.id.uname);
		// The spinner shows the list of unit names as loaded here; units added elsewhere later
		// appear only when the activity is created again.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dh.getUnitsOfMeasure());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		units_name.setAdapter(adapter);
		// find ok button
		Button b_ok = (Button) findViewById(com.calverel.R.id.ok);
		b_ok.setOnClickListener(ok);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	// if ok button is pressed
	private final View.OnClickListener ok = new View.OnClickListener() {
		public void onClick(View v) {
			// Android calls onCreateDialog with id 0 the first time and reuses that dialog on
			// later presses.
			showDialog(0);
		}

	};

	// handle dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(com.calverel.R.string.del_unit))
			.setCancelable(false).setPositiveButton(
					getString(com.calverel.R.string.yes),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// With no units the spinner has no selection, so getSelectedItem would
							// give nothing to delete; this check stops before it is used.
							if (dh.getUnitsOfMeasure().size()==0)
								Toast.makeText(getApplicationContext(),	getString(com.calverel.R.string.no_units_exist), Toast.LENGTH_SHORT).show();
							else
							{
								// check if selected unit is used by any item. if used then can't delete
								Cursor c = dh.db.query("item_measure", null,
										"units_name=?", new String[]{units_name.getSelectedItem().toString()},
										null, null, null);
								// moveToFirst returns false only when no item uses the unit, for
								// example a unit named "kg" that no item references.
								if (c.moveToFirst() == false)
								{
									// delete unit with selected unit name
									dh.db.delete("units_measure", "units_name=?", new String[]{units_name.getSelectedItem().toString()});
									Toast.makeText(getApplicationContext(),	getString(com.calverel.R.string.unit_deleted), Toast.LENGTH_SHORT).show();
									// The screen closes after a deletion, so the spinner never
									// keeps showing the removed name.
									InvDeleteUnitsMeasure.this.finish();
								}
								else
									Toast.makeText(getApplicationContext(),getString(com.calverel.R.string.unit_cant_be_deleted),Toast.LENGTH_SHORT).show();
								// The cursor is closed on both branches, whether or not the unit
								// was deleted.
								c.close();
							}
						}
					}).setNegativeButton(getString(com.calverel.R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertDialog = builder.create();
			break;
		default:
			// Only id 0 is handled; any other id yields no dialog.
			alertDialog = null;
		}
		return alertDialog;
	}

	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "create account");
			adView.destroy();
			super.onDestroy();
			// close database
			dh.close();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
