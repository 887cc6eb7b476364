/*
 * Reads a unit name and symbol, validates them with checkAllFields and inserts one units_measure
 * row. On success it toasts and closes the screen; on a duplicate name it toasts and stays open.
 * checkAllFields is static and takes the activity and both fields as parameters, so another
 * screen's form can reuse the same rules.
 */
package com.calverel;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Screen that creates a unit of measure (name and symbol) in units_measure. The name is the key,
 * so a repeated name is refused.
 */
public class InvCreateUnitsMeasure extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	public DataHelper dh;
	private EditText units_name, symbol;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inv_create_units_measure);
		dh = new DataHelper(this);

		units_name = (EditText) findViewById(R.id.units_name);
		symbol = (EditText) findViewById(R.id.symbol);

		Button b_create = (Button) findViewById(R.id.create_units);
		b_create.setOnClickListener(create_units);

		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Kept in a field and attached to the create button in onCreate.
	 */
	private final View.OnClickListener create_units = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkAllFields(InvCreateUnitsMeasure.this, units_name, symbol)) {
				ContentValues cv = new ContentValues();
				// Stored values are trimmed, so " kg " is saved as "kg". A whitespace-only entry
				// has already been refused by checkAllFields.
				cv.put("units_name", units_name.getText().toString().trim());
				cv.put("symbol", symbol.getText().toString().trim());
				try {
					// insertOrThrow is used because plain insert returns -1 on a conflict instead
					// of throwing, and then the duplicate would go unreported.
					dh.db.insertOrThrow("units_measure", null, cv);
					Toast.makeText(InvCreateUnitsMeasure.this, getString(R.string.units_of_measure) + " " + getString(R.string.created), Toast.LENGTH_SHORT).show();
					finish();
				} catch (SQLiteConstraintException e) {
					// units_name is the primary key of units_measure.
					Toast.makeText(InvCreateUnitsMeasure.this, getString(R.string.units_of_measure) + " " + getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Shows one toast per empty field; true only when both the name and the symbol are entered.
	 * InvAlterUnitsMeasure checks its form with it too.
	 */
	static boolean checkAllFields(Activity activity, EditText units_name, EditText symbol) {
		// The two checks are independent, so an empty form shows both toasts, one after the other.
		if (units_name.getText().toString().trim().length() == 0)
			Toast.makeText(activity, activity.getString(R.string.unit_not_entered), Toast.LENGTH_SHORT).show();
		if (symbol.getText().toString().trim().length() == 0)
			Toast.makeText(activity, activity.getString(R.string.symbol_not_entered), Toast.LENGTH_SHORT).show();

		// Re-reads the fields instead of keeping flags; whitespace-only text counts as empty here,
		// as it does for the toasts.
		return (units_name.getText().toString().trim().length() != 0 && symbol.getText().toString().trim().length() != 0);
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the database helper is closed.
		if (dh != null) {
			Log.i("On Destroy", "inv create units measure");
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
