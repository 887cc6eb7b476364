/*
 * Asks for the stored password in a dialog on launch and opens the tab view only when the entry
 * matches. onCreate shows the dialog, records the launch with AppRater and shows the splash layout
 * behind it. The dialog's button compares the text with dh.get_password() and, on a match, starts
 * Tab_View and finishes this activity.
 */
package com.calverel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Password_Login extends Activity{
	
	private static final int ALERT_DIALOG_PASSWORD = 0;
	DataHelper dh;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The dialog is requested before dh is created; this works because the button handler
		// reads dh only when pressed, after onCreate has finished.
		showDialog(ALERT_DIALOG_PASSWORD);
		
	    super.onCreate(savedInstanceState);
	    
	    AppRater.app_launched(this);
	    
	    setContentView(R.layout.splash_screen);
	    dh=new DataHelper(this);
		}	
	
	@Override
	protected void onDestroy() {
		if (dh != null) {
			Log.i("On Destroy", "password login");
			super.onDestroy();
			dh.close();
		}
	}
		
	// The login dialog is shown here directly, so nothing is handed back to the activity.
	@Override
	protected Dialog onCreateDialog(int id) {
		
		switch(id) {
		
		case ALERT_DIALOG_PASSWORD:
			 final Dialog dialog = new Dialog(this);
			 dialog.setContentView(R.layout.password_login);
			 dialog.setTitle(getString(R.string.fas_login));
			 final EditText password=(EditText)dialog.findViewById(R.id.password);
			 Button dialogButton = (Button) dialog.findViewById(R.id.btLogin);
		 
			 dialogButton.setOnClickListener(new View.OnClickListener() {
		 
		 	@Override
		 	public void onClick(View v) {
			 		// An empty entry is rejected without reading the stored password; a wrong one
			 		// clears the field for another try.
			 		if(password.getText().toString().length()==0)
			 			Toast.makeText(Password_Login.this, getString(R.string.enter_pass), Toast.LENGTH_SHORT).show();
			 		else if(password.getText().toString().equals(dh.get_password())){
			 			Intent myIntent = new Intent(Password_Login.this, Tab_View.class);
			 			dialog.dismiss();
				 		startActivity(myIntent);
				 		finish();
				 		Toast.makeText(Password_Login.this, getString(R.string.login_suc), Toast.LENGTH_SHORT).show();			 	
		 			}
		 			else{
		 				Toast.makeText(Password_Login.this, getString(R.string.incorrect_pass), Toast.LENGTH_SHORT).show();
		 				password.setText("");
		 			}
			 	}
			});
			 dialog.show();
			 break;
		}
		return null;
	}
}
