/*
 * Shows a menu list of six inventory actions and starts the matching screen when a row is tapped.
 * getCustomizeArrayList wraps each localized label in a customizeArrayList object.
 * MyCustomBaseAdapter renders those labels with a recycled row layout. The click listener maps
 * each list position to an activity class, so the label order in names must match the case order
 * in the switch.
 */
package com.calverel;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class InvInfo extends ListActivity {
	ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_activity);
		lv = getListView();
		// The list is built once here and is not changed afterwards, so the adapter's count stays
		// at six.
		ArrayList<customizeArrayList> arrayList = getCustomizeArrayList();
		lv.setFastScrollEnabled(true);
		setListAdapter(new MyCustomBaseAdapter(this, arrayList));
		// set on item click listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Position follows the names array order: 0 is create item and 5 is delete units
				// of measure. A position outside 0 to 5 does nothing.
				switch (position) {
				case 0:
					intent = new Intent(InvInfo.this, InvCreateItem.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(InvInfo.this, InvCreateUnitsMeasure.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(InvInfo.this, InvAlterItem.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(InvInfo.this,InvAlterUnitsMeasure.class);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(InvInfo.this, InvDeleteItem.class);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(InvInfo.this,InvDeleteUnitsMeasure.class);
					startActivity(intent);
					break;
				}

			}
		});
	}

	/**
	 * Builds one row object per label, keeping the order of the names array that the click switch
	 * depends on.
	 */
	private ArrayList<customizeArrayList> getCustomizeArrayList() {
		ArrayList<customizeArrayList> results = new ArrayList<customizeArrayList>();

		// add list of information for inventory.
		String names[] = { getString(R.string.create_inv_item),
				getString(R.string.create_units_of_measure),
				getString(R.string.alter_inv_item),
				getString(R.string.alter_units_of_measure),
				getString(R.string.delete_inv_item),
				getString(R.string.delete_units_of_measure) };
		// create custom object
		for (int i = 0; i < names.length; i++) {
			customizeArrayList item = new customizeArrayList();
			item.setName(names[i]);
			results.add(item);
		}

		return results;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Adapter that reads labels straight from the shared list, with no copy.
	 */
	public class MyCustomBaseAdapter extends BaseAdapter {
		private ArrayList<customizeArrayList> ArrayListCustomize;
		private LayoutInflater mInflater;

		public MyCustomBaseAdapter(Context context,
				ArrayList<customizeArrayList> results) {
			ArrayListCustomize = results;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return ArrayListCustomize.size();
		}

		public Object getItem(int position) {
			return ArrayListCustomize.get(position);
		}

		public long getItemId(int position) {
			// The row id is just its position, which the click listener also uses.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its TextView is cached in a ViewHolder tag only when there
			// is no view to recycle; recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.customize_list_item,	null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtName.setText(ArrayListCustomize.get(position).getName());

			return convertView;
		}

		/**
		 * Holds the row's TextView so that recycled rows can reach it through the view tag.
		 */
		class ViewHolder {
			TextView txtName;
		}
	}

	/**
	 * Row model holding only a display name; the name starts as an empty string until setName is
	 * called.
	 */
	public class customizeArrayList {
		private String name = "";

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
