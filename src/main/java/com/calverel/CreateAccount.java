/*
 * Form for adding a ledger account, made of a name, a group from a spinner, an opening balance and
 * a creation date, plus an address and phone number for the debtor and creditor groups. onCreate
 * fills the spinner from DataHelper.getGroups, reads the company's fin_yr to prefill the date
 * button and attaches a banner ad. On create, the fields and the date are validated. Then the
 * account detail row, its opening balance row and its creation date are written through
 * DataHelper, in that order. Once validation passes, the activity always ends with result code 1,
 * whether or not the insert succeeded.
 */
package com.calverel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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

import java.util.ArrayList;
import java.util.Calendar;

public class CreateAccount extends Activity {

	private DataHelper dh;

	private EditText account_name, address, phone_no, opening_balance;

	private Spinner account_type;

	private Button CreateAccountButton, Date;

	/**
	 * Label of the spinner's current group, refreshed by MyOnItemSelectedListener on each
	 * selection.
	 */
	String account = null;

	private TextView t_address, t_phone;

	ArrayList<String> debit_list = new ArrayList<String>();

	static final int DATE_DIALOG = 0;

	private int mYear;

	private int mMonth;

	private int mDay;

	private AdView adView;

	/**
	 * Company's financial-year start in its stored form, read in onCreate. It stays null when the
	 * company table has no row. checkAccountCreationDate compares the chosen date against it.
	 */
	String fin_yr;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);

		dh = new DataHelper(this);
		t_address = (TextView) findViewById(R.id.text_address);
		t_phone = (TextView) findViewById(R.id.phone_no);
		account_name = (EditText) findViewById(R.id.aname);
		address = (EditText) findViewById(R.id.address);
		phone_no = (EditText) findViewById(R.id.phone);
		opening_balance = (EditText) findViewById(R.id.op_balance);

		CreateAccountButton = (Button) findViewById(R.id.a_create_button);
		CreateAccountButton.setOnClickListener(create_account);

		account_type = (Spinner) findViewById(R.id.atype);

		// Only the first 25 groups are offered. subList throws IndexOutOfBoundsException if
		// getGroups returns fewer than 25.
		ArrayAdapter<String> type_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dh.getGroups().subList(0,
						25));
		type_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		account_type.setAdapter(type_adapter);

		Date = (Button) findViewById(R.id.create_date);

		Date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);

			}
		});

		account_type.setOnItemSelectedListener(new MyOnItemSelectedListener());

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		Cursor cursor = dh.db.query("company", null, null, null, null,
				null, null);

		// With no company row, the date button keeps its layout text and fin_yr stays null.
		if (cursor.moveToFirst()) {
			fin_yr = cursor.getString(cursor
					.getColumnIndex("fin_yr"));
			Date.setText(dh.dateSqliteToNormal(fin_yr));

		}
		cursor.close();

		// Create the adView
		adView = new AdView(this, AdSize.BANNER,
				"YOUR_AD_UNIT_ID");

		// Banner container
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);

		// Add the adView to it
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

	}

	private View.OnClickListener create_account = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each check shows its own toasts. Because of &&, the date check is skipped when a
			// field check has already failed.
			if ((checkAllFields()) && (checkAccountCreationDate())) {
				float op_bal;
				// The text is parsed only after checkAllFields has required isNumber to accept it;
				// otherwise Float.valueOf would throw NumberFormatException.
				op_bal = Float.valueOf(opening_balance.getText().toString()
						.trim());

				// A blank phone number is stored as "0". Address and phone are read even while
				// hidden, so text typed under a debtor or creditor group is still saved after
				// switching to another group.
				long j = dh.insert_account_detail(account_name.getText()
						.toString().trim(), address.getText().toString().trim(),
						phone_no.getText().toString().trim().length() != 0 ? phone_no
								.getText().toString().trim()
								: "0", account_type.getSelectedItem()
								.toString());

				// A non-positive id is reported as an existing account, and no balance or date is
				// written.
				if (j > 0) {

					// The selected group decides whether the opening balance is recorded as debit
					// or credit, and that side is passed along with the amount.
					String drcr = dh.isAccountDebitOrCredit(account_type
							.getSelectedItem().toString());

					long k = dh.insert_account_bal(account_name.getText()
							.toString().trim(), op_bal, drcr);

					if (k > 0) {
						Toast.makeText(
								CreateAccount.this,
								getString(R.string.account_created)
										+ account_name.getText().toString()
												.trim(), Toast.LENGTH_SHORT)
								.show();

					} else {
						Toast.makeText(CreateAccount.this,
								getString(R.string.account_exists),
								Toast.LENGTH_SHORT).show();
					}
					// Runs whether or not the balance insert succeeded. It stores the date
					// button's text converted back to the stored form.
					dh.change_account_creation_date(account_name
							.getText().toString().trim(), dh
							.dateNormalToSqlite(Date.getText().toString()));

				} else {
					Toast.makeText(CreateAccount.this,
							getString(R.string.account_exists),
							Toast.LENGTH_SHORT).show();
				}
				// Reached after success and after either failure toast, so the caller receives
				// result code 1 with its own intent in every case.
				Intent gn = CreateAccount.this.getIntent();
				CreateAccount.this.setResult(1, gn);
				CreateAccount.this.finish();

			}

		}

		private boolean checkAccountCreationDate() {
			boolean stat = true;

			// A compareDate result of 2 for the chosen date against fin_yr rejects the date; any
			// other result lets creation go ahead.
			if (dh.compareDate(dh.dateNormalToSqlite(Date.getText().toString()),
					fin_yr) == 2) {
				Toast.makeText(CreateAccount.this,
						getString(R.string.account_date_greater),
						Toast.LENGTH_LONG).show();
				stat = false;
			}

			return stat;
		}

	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

		case DATE_DIALOG:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;

		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();

		}
	};

	private void updateDisplay() {
		// mMonth + 1 passes DatePicker's zero-based month as a 1-based number, so month index 0
		// becomes 1. The formatted result on the button is the only copy that create_account later
		// reads.
		Date.setText(dh.dateSqliteToNormal(dh.returnDate(mYear, mMonth + 1,
				mDay)));
	}

	public boolean checkAllFields() {
		boolean field = true;

		// Each problem raises its own toast here, while the return value is computed separately
		// below. A quote in the name therefore warns and also fails validation.
		if ((account_name.getText().toString().contains("'"))
				|| (account_name.getText().toString().contains("\""))) {
			Toast.makeText(this, getString(R.string.account_contains_quotes),
					Toast.LENGTH_SHORT).show();
		}
		if (account_name.getText().length() == 0) {
			Toast.makeText(this, getString(R.string.account_not_entered),
					Toast.LENGTH_SHORT).show();
		}
		if (!DataHelper.isNumber(opening_balance.getText().toString())) {
			Toast.makeText(this, getString(R.string.op_bal_not_entered),
					Toast.LENGTH_SHORT).show();
		}
		// True only for a non-empty name containing neither ' nor " and an opening balance that
		// isNumber accepts.
		field = ((account_name.getText().length() != 0)
				&& (DataHelper.isNumber(opening_balance.getText().toString()))
				&& (!account_name.getText().toString().contains("'")) && (!account_name
				.getText().toString().contains("\"")));

		return field;
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			account = account_type.getSelectedItem().toString();

			// Labels are compared against string resources. The address and phone fields and their
			// captions show only for the debtors and creditors groups, and every other group hides
			// them.
			if (account.equals(getString(R.string.group_debtors))
					|| account.equals(getString(R.string.group_creaditors))) {

				t_address.setVisibility(View.VISIBLE);
				t_phone.setVisibility(View.VISIBLE);
				address.setVisibility(View.VISIBLE);
				phone_no.setVisibility(View.VISIBLE);

			} else {
				t_address.setVisibility(View.GONE);
				t_phone.setVisibility(View.GONE);
				address.setVisibility(View.GONE);
				phone_no.setVisibility(View.GONE);

			}

		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}

	}

	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "create account");
			// The ad view is destroyed first, then the activity teardown runs, and the database
			// helper is closed last.
			adView.destroy();
			super.onDestroy();
			dh.close();
		}
	}
}
