/*
 * Shows accounts grouped under their group names in an expandable list, each with its closing
 * balance for the month of to_date, and opens the ledger for an account when it is tapped.
 * onCreate takes the date range from the intent, builds parallel group and child lists from
 * DataHelper, expands all groups, and passes the same range on to DisplayLedger. Both list
 * builders call dh.getGroups separately, so child list i matches group i only as long as both
 * calls return the groups in the same order.
 */
package com.calverel;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LedgerExpandableList extends ExpandableListActivity 
{
	private DataHelper dh;
	/**
	 * Date range from the launching intent, forwarded unchanged to DisplayLedger.
	 */
	String from_date = null, to_date = null;
	
	public void onCreate(Bundle icicle) 
	{
	        super.onCreate(icicle);
	        setContentView(R.layout.account_expandable_list);
	        dh = new DataHelper(this);
	        Bundle extras = getIntent().getExtras(); 
			if(extras !=null)
			{
				from_date = extras.getString("from_date");
				to_date = extras.getString("to_date");
			}
			// The title shows the last day of the month that contains to_date, matching the
			// month-end balances listed below.
			setTitle(getString(R.string.closing_balance)+
	        		" "+getString(R.string.as_on)+" "+dh.dateSqliteToNormal(dh.getLastDateOfMonth(to_date)));
	        // Group rows bind the "groupName" key to the childname view; child rows bind "accName"
	        // and "accBalance" to the name and balance views.
	        final SimpleExpandableListAdapter expListAdapter =
	            new SimpleExpandableListAdapter(
	                    this,
	                    createGroupList(),
	                    R.layout.group_row,
	                    new String[] { "groupName" },
	                    new int[] { R.id.childname },
	                    createChildList(),
	                    R.layout.child_row,
	                    new String[] {"accName", "accBalance" },
	                    new int[] { R.id.childname, R.id.balance }
	                    );
	        setListAdapter(expListAdapter);
	        
	        Log.i("size of list",Integer.toString(expListAdapter.getGroupCount()));
	        
	        //expand all groups
			for(int i1=0;i1<expListAdapter.getGroupCount();i1++)
			{
				getExpandableListView().expandGroup(i1);
			}
			
	        getExpandableListView().setOnChildClickListener(new OnChildClickListener(){

	            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
	                    int childPosition, long id) {

	            	// Each child entry is a HashMap built in createChildList, so the account name
	            	// is read back under the same "accName" key.
	            	String accName = ((Map<String, String>) expListAdapter.getChild(groupPosition, childPosition)).get("accName");
	            	
	            	Log.i("account selected", accName);
	            	
	            	Intent intent = new Intent(LedgerExpandableList.this, DisplayLedger.class);
	            	intent.putExtra("from_date", from_date);
	           		intent.putExtra("to_date", to_date);
	           		intent.putExtra("account_name", accName);
	           		LedgerExpandableList.this.startActivity(intent);
	                return true;
	            }
	        });
	}

	/**
	 * One map per group holding its name under "groupName", in the order dh.getGroups returns
	 * them.
	 */
	private List<HashMap<String, String >> createGroupList() {

	ArrayList<HashMap<String, String >> result = new ArrayList<HashMap<String, String>>();
	List<String> groupList = dh.getGroups();
	for( int i = 0 ; i < groupList.size() ; ++i ) {
		   HashMap<String, String > m = new HashMap<String, String >();
		   m.put( "groupName", groupList.get(i) );
		   result.add( m );
		}
	return result ;
	}

	/**
	 *creates the child list.
	 *values are set into the child as its added.
	*/
	private List<ArrayList<HashMap<String, String >>> createChildList() {

		ArrayList<ArrayList<HashMap<String, String >>> result = new ArrayList<ArrayList<HashMap<String, String >>>();
		List<String> groupList = dh.getGroups();
		List<String> accountList = null;
		// For each group, getGroupList gives its accounts. Each account becomes a map with its
		// name and its closing balance for to_date's month. The balance is always formatted with
		// two decimals, ignoring the decimal-places preference that InvSummary uses, so 1234.5
		// gives "1234.50".
		for( int i = 0 ; i < groupList.size() ; ++i ) {
			// add a new child array to the result array
			ArrayList<HashMap<String, String>> secList = new ArrayList<HashMap<String, String>>();
			accountList = dh.getGroupList(new String[] { groupList.get(i) });
		for( int n = 0 ; n < accountList.size() ; ++n ) {
			    // create a hashmap to store keys and corresponding values           
			    HashMap<String, String> child = new HashMap<String, String>();
			    String accName = accountList.get(n);
			    String clBal = String.format("%.2f",dh.getClosingBalanceGivenMonth(accName, dh.getMonth(to_date)));
			    child.put( "accName", accName );
			    child.put("accBalance", clBal );
			    secList.add( child );
			    
			}
			result.add( secList );
		}
		return result ;
	}
	
	@Override
    protected void onDestroy() {
    	// Closes the helper opened in onCreate, but only if it was created.
    	if(dh != null)
    	{
    		Log.i("On Destroy", "ledger expandable list");
    		super.onDestroy();
    		dh.close();
    	}
    }
}
