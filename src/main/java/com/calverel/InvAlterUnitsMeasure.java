/*
 * Fills a spinner with the stored units of measure, and each selection loads that unit's name and
 * symbol into two edit fields. The alter button checks the fields with
 * InvCreateUnitsMeasure.checkAllFields. It then updates the units_measure row found by the
 * spinner's selected name. Only when that update changes a row does it rewrite item_measure from
 * the old name to the new one, toast and close. A name that collides with another unit's key
 * surfaces as SQLiteConstraintException and leaves both tables unchanged.
 */
package com.calverel;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Screen that renames a unit of measure and changes its symbol. The items that use the unit
 * (item_measure) follow the new name.
 */
public class InvAlterUnitsMeasure extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy; its db field is queried directly by both
	 * listeners.
	 */
	public DataHelper dh;
	private Spinner units_name_spinner;
	private EditText units_name, symbol;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inv_alter_units_measure);
		dh = new DataHelper(this);

		units_name = (EditText) findViewById(R.id.units_name);
		symbol = (EditText) findViewById(R.id.symbol);

		units_name_spinner = (Spinner) findViewById(R.id.units_name_spinner);
		// The unit list is read once, when the screen is created.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dh.getUnitsOfMeasure());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		units_name_spinner.setAdapter(adapter);
		// The spinner reports its initial selection as well, so the form opens filled with the
		// first unit.
		units_name_spinner.setOnItemSelectedListener(unit_select);

		Button b_alter = (Button) findViewById(R.id.alter_units);
		b_alter.setOnClickListener(alter_units);

		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Loads the chosen unit's name and symbol into the form.
	 */
	private AdapterView.OnItemSelectedListener unit_select = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Units are keyed by name, so at most one row matches. If none matches, the fields
			// keep whatever text they had.
			Cursor c = dh.db.query("units_measure", null, "units_name=?", new String[]{units_name_spinner.getSelectedItem().toString()}, null, null, null);
			if (c.moveToFirst()) {
				units_name.setText(c.getString(c.getColumnIndex("units_name")));
				symbol.setText(c.getString(c.getColumnIndex("symbol")));
			}
			c.close();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private final View.OnClickListener alter_units = new View.OnClickListener() {
		public void onClick(View v) {
			// With no units the spinner has no selection to alter.
			if (dh.getUnitsOfMeasure().size() == 0)
				Toast.makeText(InvAlterUnitsMeasure.this, getString(R.string.no_units_exist), Toast.LENGTH_SHORT).show();
			else if (InvCreateUnitsMeasure.checkAllFields(InvAlterUnitsMeasure.this, units_name, symbol)) {
				// The row to change comes from the spinner, not from the edited field. For
				// example, selecting Kilogram and typing Kilo turns the Kilogram row into Kilo.
				String old_name = units_name_spinner.getSelectedItem().toString();
				ContentValues cv = new ContentValues();
				cv.put("units_name", units_name.getText().toString().trim());
				cv.put("symbol", symbol.getText().toString().trim());
				try {
					// An update count of zero (the selected unit no longer exists) does nothing
					// and shows no toast. Because item_measure is only touched inside this branch,
					// a clash thrown here leaves it unchanged.
					if (dh.db.update("units_measure", cv, "units_name=?", new String[]{old_name}) > 0) {
						// The items of this unit follow the new name.
						ContentValues v1 = new ContentValues();
						v1.put("units_name", units_name.getText().toString().trim());
						// Items with other units are left alone, and a unit with no items simply
						// updates zero rows.
						dh.db.update("item_measure", v1, "units_name=?", new String[]{old_name});

						Toast.makeText(InvAlterUnitsMeasure.this, getString(R.string.unit_altered), Toast.LENGTH_SHORT).show();
						// Only success closes the screen; after a clash the form stays open for
						// another name.
						finish();
					}
				} catch (SQLiteConstraintException e) {
					// The new name is already the key of another unit.
					Toast.makeText(InvAlterUnitsMeasure.this, getString(R.string.units_of_measure) + " " + getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "inv alter units measure");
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
