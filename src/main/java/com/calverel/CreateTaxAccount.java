/*
 * Creates a tax scheme together with the ledger account that carries it. The user enters a scheme
 * name, a percentage and an opening balance, and chooses sale or purchase. For purchase only, the
 * user also answers whether the tax can be set off. The creation date is prefilled from the
 * company's fin_yr. On create, the trimmed inputs are copied into fields and checkAllFields
 * validates them all. The scheme row is then inserted, and if it is new, an account in the
 * duties-and-taxes group is added with its opening balance and creation date before the activity
 * finishes.
 */
package com.calverel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class CreateTaxAccount extends Activity {

	private DataHelper dh;
	private EditText etTaxSchemeName;
	private EditText etPercentage;
	private EditText etOpBalance;
	private TextView tvSetOff;
	private RadioButton radioYes;
	private RadioButton radioNo;
	private RadioButton radioTaxPurchase;
	private RadioButton radioTaxSale;
	private Button btCreateTaxAccount;
	/**
	 * Snapshots of the trimmed inputs, taken at the start of each create click. checkAllFields
	 * reads these rather than the views, so they must be set before it runs.
	 */
	private String taxSchemeName = null;
	private String percentage = null;
	private String opBalance = null;
	private Button btCreateTaxDate;
	static final int DATE_DIALOG = 0;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Company's financial-year start in its stored form, read in onCreate. checkAllFields compares
	 * the chosen date against it, so a company row is expected to exist.
	 */
	String fin_yr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_tax_account);

		dh = new DataHelper(this);

		etTaxSchemeName = (EditText) findViewById(R.id.tax_scheme_name);
		radioYes = (RadioButton) findViewById(R.id.radio_yes);
		radioNo = (RadioButton) findViewById(R.id.radio_no);
		radioTaxPurchase = (RadioButton) findViewById(R.id.radio_tax_purchase);
		// Both category radios share one listener, which shows or hides the set-off question.
		radioTaxPurchase.setOnClickListener(radioSetOff);
		radioTaxSale = (RadioButton) findViewById(R.id.radio_tax_sale);
		radioTaxSale.setOnClickListener(radioSetOff);
		etPercentage = (EditText) findViewById(R.id.percentage);
		etOpBalance = (EditText) findViewById(R.id.op_balance);

		tvSetOff = (TextView) findViewById(R.id.tv_set_off);

		btCreateTaxAccount = (Button) findViewById(R.id.bt_create_tax_account);
		btCreateTaxAccount.setOnClickListener(createTaxAccount);

		btCreateTaxDate = (Button) findViewById(R.id.create_tax_date);

		btCreateTaxDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);

			}
		});

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		Cursor cursor = dh.db.query("company", null, null, null, null,
				null, null);

		if (cursor.moveToFirst()) {

			fin_yr = cursor.getString(cursor
					.getColumnIndex("fin_yr"));

			// The button text starts at the financial-year start, so an untouched date passes the
			// date check in checkAllFields.
			btCreateTaxDate.setText(dh.dateSqliteToNormal(fin_yr));
		}
		cursor.close();

	}

	private View.OnClickListener radioSetOff = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String guiRadioOnClickString = ((RadioButton) v).getText()
					.toString();

			// Decides by the clicked radio's label text: the set-off question appears only when
			// that label equals the tax_on_purchase string.
			if (guiRadioOnClickString.equals(getString(R.string.tax_on_purchase))) {

				tvSetOff.setVisibility(View.VISIBLE);
				radioYes.setVisibility(View.VISIBLE);
				radioNo.setVisibility(View.VISIBLE);

			} else {

				tvSetOff.setVisibility(View.GONE);
				radioYes.setVisibility(View.GONE);
				radioNo.setVisibility(View.GONE);

			}
		}
	};

	private View.OnClickListener createTaxAccount = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			taxSchemeName = etTaxSchemeName.getText().toString().trim();
			percentage = etPercentage.getText().toString().trim();
			opBalance = etOpBalance.getText().toString().trim();

			if (checkAllFields()) {

				String setOff;
				String taxCategory;

				// Sale always records set-off as "yes". Purchase takes the answer from the yes/no
				// radios, which checkAllFields has already required to be answered.
				if (radioTaxSale.isChecked()) {
					setOff = "yes";
					taxCategory = "sale";
				} else {
					taxCategory = "purchase";
					if (radioYes.isChecked()) {
						setOff = "yes";
					} else {
						setOff = "no";
					}
				}

				// A negative id is read as an existing scheme of that name. parseFloat relies on
				// checkAllFields having rejected a percentage that is not a number.
				long tax_id = dh.insertIntoTaxTable(taxSchemeName, setOff,
						taxCategory, Float.parseFloat(percentage));

				if (tax_id < 0) {
					Toast.makeText(CreateTaxAccount.this,
							getString(R.string.tax_acc_exists),
							Toast.LENGTH_SHORT).show();
				} else {

					// Address and phone are both stored as "0", and the account is filed under the
					// duties-and-taxes group.
					dh.insert_account_detail(taxSchemeName, "0", "0",
							getString(R.string.group_duties_taxes));
					// Purchase tax opens as a debit ("d") and sale tax as a credit ("c").
					// opBalance has already passed isNumber, so parseFloat receives numeric text.
					if (radioTaxPurchase.isChecked())
						dh.insert_account_bal(taxSchemeName,
								Float.parseFloat(opBalance), "d");
					else
						dh.insert_account_bal(taxSchemeName,
								Float.parseFloat(opBalance), "c");

					dh.change_account_creation_date(taxSchemeName,
							dh.dateNormalToSqlite(btCreateTaxDate.getText()
									.toString()));

					Toast.makeText(CreateTaxAccount.this,
							getString(R.string.tax_acc_created),
							Toast.LENGTH_SHORT).show();

					// Finishes without setting a result. When the scheme already exists, the
					// screen stays open.
					finish();
				}

			}
		}
	};

	/**
	 * Runs every check instead of stopping at the first failure, so each problem gets its own
	 * toast and val ends false if any check failed.
	 */
	protected boolean checkAllFields() {

		boolean val = true;

		if (taxSchemeName.length() == 0) {
			val = false;
			Toast.makeText(this, getString(R.string.enter_tax_scheme_name),
					Toast.LENGTH_SHORT).show();
		}

		if (!DataHelper.isNumber(percentage)) {
			val = false;
			Toast.makeText(this, getString(R.string.enter_percentage),
					Toast.LENGTH_SHORT).show();
		}

		if (!DataHelper.isNumber(opBalance)) {
			val = false;
			Toast.makeText(this, getString(R.string.enter_op_bal),
					Toast.LENGTH_SHORT).show();
		}

		if (!(radioTaxPurchase.isChecked() || radioTaxSale.isChecked())) {
			val = false;
			Toast.makeText(this, getString(R.string.select_tax_category),
					Toast.LENGTH_SHORT).show();
		}

		// A set-off answer is required only for purchase tax, the one case where the question is
		// visible.
		if (radioTaxPurchase.isChecked()) {

			if (!(radioYes.isChecked() || radioNo.isChecked())) {
				val = false;
				Toast.makeText(
						this,
						getString(R.string.select_whether) + " "
								+ getString(R.string.set_off),
						Toast.LENGTH_SHORT).show();

			}

		}

		// Uses String.compareTo on the stored forms, so a negative value means the chosen date's
		// text sorts before fin_yr, and that date is rejected. If fin_yr is null, compareTo throws
		// NullPointerException.
		int compareDateMarashu_ippo_kodutha_date_vanthichu = dh
				.dateNormalToSqlite(btCreateTaxDate.getText().toString())
				.compareTo(fin_yr);

		if (compareDateMarashu_ippo_kodutha_date_vanthichu < 0) {
			Toast.makeText(this, getString(R.string.account_date_greater),
					Toast.LENGTH_LONG).show();
			val = false;
		}

		// A ' or " in the scheme name fails validation.
		if ((taxSchemeName.contains("'")) || (taxSchemeName.contains("\""))) {
			Toast.makeText(this, getString(R.string.account_contains_quotes),
					Toast.LENGTH_SHORT).show();
			val = false;
		}
		return val;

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
		// mMonth + 1 passes DatePicker's zero-based month as 1-based, so month index 11 becomes
		// 12, together with the picked day.
		btCreateTaxDate.setText(dh.dateSqliteToNormal(dh.returnDate(mYear,
				mMonth + 1, mDay)));
	}

	

	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "create tax account");
			super.onDestroy();
			dh.close();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	

}
