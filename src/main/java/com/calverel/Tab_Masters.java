/*
 * Shows a fixed menu of five account and master-data actions and opens the matching screen when a
 * row is tapped. getCustomizeArrayList turns the localized titles into row objects, and
 * MyCustomBaseAdapter shows each as a single-line item. The click listener maps the tapped
 * position to an activity and starts it with no extras.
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

public class Tab_Masters extends ListActivity {

	ListView lv;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_activity);
		lv = getListView();
		// The rows are built once here. The adapter keeps this list and reads it directly for
		// every view.
		ArrayList<customizeArrayList> arrayList = getCustomizeArrayList();
		lv.setFastScrollEnabled(true);
	    setListAdapter(new MyCustomBaseAdapter(this, arrayList));
				
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of names in getCustomizeArrayList, so both must change
				// together.
				switch(position) {
					case 0: {
						Intent intent = new Intent(Tab_Masters.this,
								CreateAccount.class);
						startActivity(intent);
					}break;
					case 1: {
						Intent intent = new Intent(Tab_Masters.this,
								Masters_Alter_Account.class);
						startActivity(intent);
					}break;
					case 2: {
						Intent intent = new Intent(Tab_Masters.this,
								Masters_Delete_Account.class);
						startActivity(intent);
					}break;
					case 3: {
						Intent intent = new Intent(Tab_Masters.this,
								InvInfo.class);
						startActivity(intent);
					}break;
					case 4: {
						Intent intent = new Intent(Tab_Masters.this,
								CreateTaxAccount.class);
						startActivity(intent);
					}break;
				}
			}
		});
	}

	/**
	 * Each entry of names becomes one row in the same order, so index 0 is create account and
	 * index 4 is create tax account, matching the click cases.
	 */
	private ArrayList<customizeArrayList> getCustomizeArrayList() {
    	ArrayList<customizeArrayList> results = new ArrayList<customizeArrayList>();
		customizeArrayList sr;
		
		String names[] = {getString(R.string.create_account), getString(R.string.alter_account), getString(R.string.delete_account), getString(R.string.inv_info), getString(R.string.create_tax_account)};

		for (int i = 0; i < names.length; i++) {
			sr = new customizeArrayList();
			sr.setName(names[i]);
			results.add(sr);
		}
		return results;    	
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Row model holding only a title, which defaults to an empty string, unlike the two-field row
     * in Tab_DisplayReports.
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

	/**
	 * Binds rows to customize_list_item views. getItemId returns the position, so ids only reflect
	 * the order.
	 */
	public class MyCustomBaseAdapter extends BaseAdapter {
	    
		private ArrayList<customizeArrayList> ArrayListCustomize;
		
		private LayoutInflater mInflater;
		
	    public MyCustomBaseAdapter(Context context, ArrayList<customizeArrayList> results) {
	        ArrayListCustomize = results;
	        mInflater = LayoutInflater.from(context);
	    }
		
	    @Override
	    public int getCount() {
	        return ArrayListCustomize.size();
	    }
		
	    @Override
	    public Object getItem(int position) {
	        return ArrayListCustomize.get(position);
	    }
		
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
			
	        // A new row is inflated and its name TextView cached in a ViewHolder tag. A recycled
	        // row reuses that cached view, so each call only resets the text.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.customize_list_item, null);
				
	            holder = new ViewHolder();
	            holder.txtName = (TextView) convertView.findViewById(R.id.name);
	            
				convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			
	        holder.txtName.setText(ArrayListCustomize.get(position).getName());
	        
	        return convertView;
	    }
		
	    class ViewHolder {
	    	TextView txtName;
	    }
	    
	}
}
