/*
 * Lets the user create or edit the company record, made of a name and a financial-year start date,
 * then opens Tab_View. onCreate loads an existing company row into the name field and the date
 * button, and picks the heading from whether a company exists. The date button opens a date
 * picker, and the chosen date is written back to the button as display text. On save that text is
 * converted back with dateNormalToSqlite, so the button's label is the only holder of the chosen
 * date between picking and saving.
 */
package com.calverel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class CompanyDetails extends Activity {

	private DataHelper dh;

	private EditText c_name;

	private Button fin_yr, save;

	/**
	 * Id passed to showDialog by the date button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	static final int PURCHASE_FA_PRO_DIALOG_ID = 1;

	/**
	 * Seed for the date picker: set to today at the end of onCreate and overwritten by each picked
	 * date. The month is zero-based, as Calendar and DatePicker use it.
	 */
	private int mYear;

	private int mMonth;

	private int mDay;

	/**
	 * Initializes activity, inflate the XML Configuration file
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_details);

		dh = new DataHelper(this);
		c_name = (EditText) findViewById(R.id.c_name);
		fin_yr = (Button) findViewById(R.id.fin_yr);
		save = (Button) findViewById(R.id.save);

		fin_yr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);

			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (c_name.getText().length() == 0) {
					Toast.makeText(CompanyDetails.this,
							getString(R.string.company_name_blank),
							Toast.LENGTH_SHORT).show();
				} else {
					// Inserts when no company row exists and otherwise updates the existing data.
					if (!dh.company_exists()) {
						long j = dh.insert_company(c_name.getText().toString()
								.trim(), dh.dateNormalToSqlite(fin_yr.getText()
								.toString()));
						// Only a positive row id counts as success. On failure no message is shown
						// and the screen stays open.
						if (j > 0) {
							Toast.makeText(CompanyDetails.this,
									getString(R.string.company_inserted),
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(CompanyDetails.this,
									Tab_View.class);
							startActivity(i);
							finish();

						}

					} else {
						ContentValues cv = new ContentValues();
						cv.put("c_name", c_name.getText().toString()
								.trim());
						cv.put("fin_yr", dh
								.dateNormalToSqlite(fin_yr.getText()
										.toString()));
						// The where clause is null, so every row of the company table is
						// rewritten. Only a positive row count leads on to Tab_View.
						int k = dh.db.update("company", cv, null, null);
						if (k > 0) {
							Toast.makeText(CompanyDetails.this,
									getString(R.string.company_updated),
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(CompanyDetails.this,
									Tab_View.class);
							startActivity(i);
							finish();

						}

					}
				}
			}
		});

		Cursor cursor = dh.db.query("company", null, null, null, null,
				null, null);

		// When the table is empty, both fields keep their layout defaults.
		if (cursor.moveToFirst()) {
			c_name.setText(cursor.getString(cursor
					.getColumnIndex("c_name")));
			fin_yr.setText(dh.dateSqliteToNormal(cursor.getString(cursor
					.getColumnIndex("fin_yr"))));
		}
		cursor.close();
		TextView tv_heading = (TextView) findViewById(R.id.heading);

		if (dh.company_exists()) {
			tv_heading.setText(getString(R.string.alter_company));
		} else {
			tv_heading.setText(getString(R.string.create_company));
		}

		// These run at the end of each creation, so they hold today's date before the user can tap
		// the date button.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Custom Dialog Created
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds the dialog once per id and reuses it afterwards, so the picker opens
		// on the date held when it was first created.
		Dialog dialog = null;
		switch (id) {

		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;

		}
		return dialog;
	}

	/**
	 * Set the date returned by date picker
	 */

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The day is always set to 1, so the financial year starts on the first of the chosen
			// month. For example, picking day 17 of month index 3 calls returnDate(year, 4, 1).
			fin_yr.setText(dh.dateSqliteToNormal(dh.returnDate(mYear, mMonth
					+ 1, 1)));
		}
	};

	@Override
	protected void onDestroy() {
		// dh is assigned early in onCreate, so it is non-null once creation has run; the database
		// helper is closed after the activity's own teardown.
		if (dh != null) {
			Log.i("On Destroy", "company details");
			super.onDestroy();
			dh.close();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
