/*
 * Lists the inventory items in a spinner; the OK button asks for confirmation through dialog id 0,
 * which onCreateDialog builds. On yes, it re-queries the item list and reports when there are no
 * items. Otherwise it looks for the selected item's purchases rows other than the opening row and
 * for any of its sales rows. Only when both lookups are empty does it delete the item_measure row
 * and the opening purchase, toast and close. If either lookup finds a row, nothing is deleted and
 * a refusal toast is shown.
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

/**
 * Screen that deletes one inventory item (its item_measure row and its opening purchase row, v_id
 * -1), but only when no voucher buys or sells it.
 */
public class InvDeleteItem extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy.
	 */
	public DataHelper dh;
	// spinner of inventory items
	private Spinner item_name;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inv_del_item);
		dh = new DataHelper(this);
		item_name = (Spinner) findViewById(R.id.item_name_spinner);
		// The item list is read once, when the screen is created.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, dh.getInventoryItemsList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		item_name.setAdapter(adapter);
		Button b_ok = (Button) findViewById(R.id.ok);
		b_ok.setOnClickListener(ok);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	// if ok button is pressed
	private final View.OnClickListener ok = new View.OnClickListener() {
		public void onClick(View v) {
			// showDialog builds the dialog once per id and reuses it. Its listener reads the
			// spinner when clicked, so it always acts on the current selection.
			showDialog(0);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		switch (id) {
		// Matches the id passed by the OK listener.
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.del_inv_item))
			.setCancelable(false).setPositiveButton(
					getString(R.string.yes), new DialogInterface.OnClickListener() {
						// Runs in the yes button's listener, not when the screen opens.
						public void onClick(DialogInterface dialog, int id) {
							// With no items the spinner has no selected item to read.
							if (dh.getInventoryItemsList().size() == 0)
								Toast.makeText(getApplicationContext(), getString(R.string.no_inv_item_exist), Toast.LENGTH_SHORT).show();
							else
							{
								// The selected item is read only after the empty check, because an
								// empty spinner has no selection.
								String item = item_name.getSelectedItem().toString();
								// Purchase and sales return vouchers add purchases rows, sales and
								// purchase return vouchers add sales rows; only the opening row
								// (v_id -1) is not a voucher.
								Cursor p = dh.db.query("purchases", null, "item=? AND v_id!='-1'", new String[]{item}, null, null, null);
								Cursor s = dh.db.query("sales", null, "item=?", new String[]{item}, null, null, null);
								// moveToFirst returns false on an empty cursor. For example, an
								// item with one purchase row under v_id 3 leaves p non-empty and
								// is refused.
								if (!p.moveToFirst() && !s.moveToFirst())
								{
									// Both deletes match on the same item name; the second removes
									// only the opening row, which the check above already proved
									// is the item's only purchases row.
									dh.db.delete("item_measure", "item=?", new String[]{item});
									dh.db.delete("purchases", "item=? AND v_id='-1'", new String[]{item});
									Toast.makeText(getApplicationContext(), getString(R.string.inv_item_deleted), Toast.LENGTH_SHORT).show();
									InvDeleteItem.this.finish();
								}
								else
									Toast.makeText(getApplicationContext(), getString(R.string.inv_item_cant_be_deleted), Toast.LENGTH_SHORT).show();
								// Both cursors are closed on both branches.
								p.close();
								s.close();
							}
						}
					}).setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancel only dismisses the dialog; nothing is written.
							dialog.cancel();
						}
					});
			alertDialog = builder.create();
			break;
		default:
			// Any other id yields no dialog.
			alertDialog = null;
		}
		return alertDialog;
	}

	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "inv delete item");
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
