package com.calverel;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Menu of the voucher screens: enter a voucher and search the vouchers.
 */
public class Tab_Transactions extends ListActivity {

	ListView lv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_activity);
		lv = getListView();
		// Positions follow the order of this array, so both must change together.
		String names[] = {getString(R.string.create_voucher), getString(R.string.search_voucher)};
		setListAdapter(new ArrayAdapter<String>(this, R.layout.customize_list_item, R.id.name, names));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position) {
					case 0:
						startActivity(new Intent(Tab_Transactions.this, EnterVoucher.class));
						break;
					case 1:
						startActivity(new Intent(Tab_Transactions.this, SearchVoucher.class));
						break;
				}
			}
		});
	}
}
