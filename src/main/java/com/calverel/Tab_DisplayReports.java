/*
 * Shows a list of eight report rows. The first row shows the selected period and lets the user
 * change it. The other rows open report screens. onCreate reads from_date and to_date from the
 * launching intent, builds the rows through getCustomizeArrayList and binds them with
 * MyCustomBaseAdapter. Tapping row 0 opens a start-date picker, and its listener then opens an
 * end-date picker. The end listener checks both dates, then finishes this screen and starts
 * Tab_View with the period widened to whole months. The two pickers share mYear, mMonth and mDay,
 * and the end step reads the start_date field set by the start step.
 */
package com.calverel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class Tab_DisplayReports extends ListActivity{

	ListView lv;
	/**
	 * from_date and to_date hold the current period from the intent and are passed on to the
	 * reports. start_date and end_date hold the picker choices until checkDates uses them.
	 */
	String from_date = null, to_date = null, start_date=null, end_date=null;
	private DataHelper dh;
	static final int DATE_DIALOG_ID_START = 0;
	static final int DATE_DIALOG_ID_END = 1;
	/**
	 * These hold the date last seeded into or picked from a dialog. mMonth is zero-based, as
	 * DatePickerDialog uses, so the listeners add one before calling returnDate.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list_activity);
		dh = new DataHelper(this);
		
		// from_date and to_date stay null when the intent has no extras. getCustomizeArrayList and
		// onCreateDialog split both strings, so the launching screen must supply them as
		// dash-separated year-month-day values.
		Bundle extras = getIntent().getExtras();
        if (extras != null){
        	from_date = extras.getString("from_date");
        	to_date = extras.getString("to_date");
        }
        lv = getListView();
        ArrayList<customizeArrayList> arrayList = getCustomizeArrayList();
        
        lv.setFastScrollEnabled(true);
	    setListAdapter(new MyCustomBaseAdapter(this, arrayList));
				
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each position is the index of that row in the names array of
				// getCustomizeArrayList, so reordering one means reordering the other.
				switch(position) {
					case 0: {
				        Toast.makeText(Tab_DisplayReports.this, getString(R.string.start_date), Toast.LENGTH_SHORT).show();
						// The picker opens on from_date. showDialog builds it through
						// onCreateDialog only the first time, and later taps reuse that same
						// dialog.
						showDialog(DATE_DIALOG_ID_START);						
					}break;
					case 1: {
						Intent intent = new Intent(Tab_DisplayReports.this,
								DisplayBalanceSheet.class);
						intent.putExtra("from_date", from_date);
						intent.putExtra("to_date", to_date);
						intent.putExtra("detail", 0);
						startActivity(intent);
					}break;
					case 2: {
						Intent intent = new Intent(Tab_DisplayReports.this,
								DisplayPLTrading.class);
						intent.putExtra("from_date", from_date);
						intent.putExtra("to_date", to_date);
						intent.putExtra("detail", 0);
						startActivity(intent);
					}break;
					case 3: {
						Intent intent = new Intent(Tab_DisplayReports.this,
								DisplayDayBook.class);
						// The day book is the only report here started without period extras.
						startActivity(intent);
					}break;
					case 4: {
						Intent intent = new Intent(Tab_DisplayReports.this,
								DisplayTrialBalance.class);
						intent.putExtra("from_date", from_date);
						intent.putExtra("to_date", to_date);
						intent.putExtra("detail", 0);
						startActivity(intent);
					}break;
					case 5: {
						Intent intent = new Intent(Tab_DisplayReports.this,
								LedgerExpandableList.class);
						intent.putExtra("from_date", from_date);
						intent.putExtra("to_date", to_date);
						startActivity(intent);
					}break;
					case 6: {
						Intent intent = new Intent(Tab_DisplayReports.this,
								InvSummary.class);
						intent.putExtra("from_date", from_date);
						intent.putExtra("to_date", to_date);
						intent.putExtra("begn", false);
						startActivity(intent);
					}break;
					case 7: {
						Intent intent = new Intent(Tab_DisplayReports.this,
								DisplayTaxComputation.class);
						intent.putExtra("from_date", from_date);
						intent.putExtra("to_date", to_date);
						startActivity(intent);
					}break;
				}
			}
		});

	}

	private ArrayList<customizeArrayList> getCustomizeArrayList() {
    	ArrayList<customizeArrayList> results = new ArrayList<customizeArrayList>();
		customizeArrayList sr;
		
		// Builds the row-0 subtitle: both stored year-first dates are shown day first through
		// dateSqliteToNormal, joined by the localized "to" string.
		String tempString = dateSqliteToNormal(from_date).concat(" ").concat(getString(R.string.to)).concat(" ").concat(dateSqliteToNormal(to_date));
		
		// names and descriptions are paired by index and must keep the same length and order.
		String names[] = {getString(R.string.period_selected), getString(R.string.balance_sheet), getString(R.string.trading_profit_loss_acc),
							getString(R.string.day_book), getString(R.string.trial_balance), getString(R.string.ledger), getString(R.string.inv_summary),
							getString(R.string.tax_computation)};
		String descriptions[] = {tempString, getString(R.string.balance_sheet_desc), getString(R.string.trading_pl_desc),
							getString(R.string.day_book_desc), getString(R.string.trial_balance_desc), getString(R.string.ledger_desc),
							getString(R.string.inv_summary_desc), getString(R.string.tax_computation_desc)};

		// names[i] and descriptions[i] become one row, in array order, so row i matches click case
		// i.
		for (int i = 0; i < names.length; i++) {
			sr = new customizeArrayList();
			sr.setName(names[i]);
			sr.setDescription(descriptions[i]);
			results.add(sr);
		}
		return results;    	
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * t[0] is the year, t[1] the month and t[2] the day. The month is lowered by one because
     * GregorianCalendar counts months from zero, and formatting as dd-MM-yyyy raises it back, so a
     * month part of 03 prints as 03. Fewer than three parts throws ArrayIndexOutOfBoundsException,
     * and a non-numeric part throws NumberFormatException.
     */
    public String dateSqliteToNormal(String dateSqlite) {
		int m, yr, day;
		String t[] = dateSqlite.split("-");
		
		m = Integer.valueOf(t[1]);
		yr = Integer.valueOf(t[0]);
		day = Integer.valueOf(t[2]);
		
		DateFormat df = new DateFormat();
		GregorianCalendar c = new GregorianCalendar(yr, (m - 1), day);
		
		String date = df.format("dd-MM-yyyy", c).toString();
		
		return date;
	}
    
	/**
	 * Runs when a start date is picked. It stores the date through returnDate with a one-based
	 * month. If compareDate against current_date returns 1, it shows a toast and the flow stops;
	 * otherwise it chains to the end-date dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerStart =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year,
	                                  int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                start_date = dh.returnDate(mYear, mMonth+1, mDay);
	                Log.i("START DATE", start_date);
	                if(dh.compareDate(start_date, dh.current_date())==1)
	                	Toast.makeText(Tab_DisplayReports.this, getString(R.string.from_less_today), Toast.LENGTH_SHORT).show();
	                else {
	                    Toast.makeText(Tab_DisplayReports.this, getString(R.string.end_date), Toast.LENGTH_SHORT).show();
						showDialog(DATE_DIALOG_ID_END);
	                }
	            }
	        };

    /**
     * Runs when an end date is picked. The date is rejected with a toast when, compared as a
     * string, it is greater than getLastDateOfMonth of the current date; otherwise checkDates
     * tests the pair.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerEnd =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
            	mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                end_date = dh.returnDate(mYear, mMonth+1, mDay);
                Log.i("END DATE", end_date);
                if(end_date.compareTo(dh.getLastDateOfMonth(dh.current_date())) > 0)
                	Toast.makeText(Tab_DisplayReports.this, getString(R.string.to_less_last_date_month), Toast.LENGTH_SHORT).show();
                else
                    checkDates();
            }

            // Rejects the pair when compareDate(start_date, end_date) returns 1. Otherwise it
            // passes Tab_View the start rounded to its month's first date, the end rounded to its
            // month's last date, and change_date set to true. It then finishes this screen, so the
            // period shown comes from the new launch.
            private void checkDates() {
        		if(dh.compareDate(start_date, end_date)==1)
            		Toast.makeText(Tab_DisplayReports.this, getString(R.string.from_less_to), Toast.LENGTH_SHORT).show();
	         	else {
	         		Intent i = new Intent(getApplicationContext(), Tab_View.class);
	         		i.putExtra("from_date", dh.getFirstDateOfMonth(start_date));
	         		i.putExtra("to_date", dh.getLastDateOfMonth(end_date));
	         		i.putExtra("change_date", true);
	         		finish();
		            startActivity(i);	         		
	         	}
        	}
        };

	/**
	 * Row model pairing a title and a subtitle. Both default to empty strings until a setter is
	 * called.
	 */
	public class customizeArrayList {
		private String name = "";
		private String description = "";
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Adapts the row list to customize_list_item_description views. Item ids are just the
	 * positions.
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
			
	        // Only a new row is inflated and searched with findViewById. Its two TextViews are
	        // kept in a ViewHolder tag, so a recycled row only has its text reset.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.customize_list_item_description, null);
				
	            holder = new ViewHolder();
	            holder.txtName = (TextView) convertView.findViewById(R.id.name);

	            holder.txtDescription = (TextView) convertView.findViewById(R.id.description);
				
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			
	        holder.txtName.setText(ArrayListCustomize.get(position).getName());
			
	        holder.txtDescription.setText(ArrayListCustomize.get(position).getDescription());
	        return convertView;
	    }
		
	    class ViewHolder {
	    	TextView txtName;
	    	TextView txtDescription;
	    }
	    
	}
	
	@Override
   	protected Dialog onCreateDialog(int id) {
    	DatePickerDialog dialog;
       	String t[];
       	switch (id) {
       	case DATE_DIALOG_ID_START:
       		t = from_date.split("-");
    		mMonth = Integer.valueOf(t[1]) - 1;
    		mYear = Integer.valueOf(t[0]);
    		mDay = Integer.valueOf(t[2]);
           dialog = new DatePickerDialog(this,
                  mDateSetListenerStart, mYear, mMonth, mDay);
           break;
       	case DATE_DIALOG_ID_END:
       		t = to_date.split("-");
    		mMonth = Integer.valueOf(t[1]) - 1;
    		mYear = Integer.valueOf(t[0]);
    		mDay = Integer.valueOf(t[2]);
           dialog = new DatePickerDialog(this,
                   mDateSetListenerEnd, mYear, mMonth, mDay);
           break;
        default:
        	dialog = null;
       	}
       	return dialog;
   	}


	/**
	 * Closes the DataHelper opened in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "Tab_DisplayReports");
			super.onDestroy();
			dh.close();
		}
	}


}
