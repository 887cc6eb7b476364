/*
 * Builds the settings screen from the preferences resource and ties a password checkbox to two
 * dependent entries: one opens a dialog that creates or changes the stored password, and one sends
 * that password through a mail chooser. A third entry copies the app database file to external
 * storage on a background task and then returns to Tab_View. The DataHelper opened in onCreate is
 * shared by every listener, the dialog and the export check, and is closed in onDestroy. The
 * dialog's create-or-change mode depends on whether DataHelper reports a stored password.
 */
package com.calverel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Preferences extends PreferenceActivity {
	/**
	 * Opened in onCreate and closed in onDestroy; the listeners and the password dialog all read
	 * and write passwords through it.
	 */
	DataHelper dh;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int ALERT_DIALOG_PASSWORD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		dh = new DataHelper(this);
		
		final Preference createChangePasswdPref = findPreference("createChangePasswdPref");
		final Preference backupPasswdPref = findPreference("backupPasswdPref");
		final CheckBoxPreference passwdPref = (CheckBoxPreference) findPreference("passwdPref");
		final Preference exportToFAProPref = findPreference("exportToFAProPref");
		
		// Same check that onCreateDialog uses to choose between change mode and create mode, so
		// the entry's title matches the dialog it opens.
		if (dh.password_table_NonEmpty())
		{
			createChangePasswdPref.setTitle(getString(R.string.change_password));
			createChangePasswdPref.setSummary(getString(R.string.change_passwd));
		}
		else
		{
			createChangePasswdPref.setTitle(getString(R.string.create_password));
			createChangePasswdPref.setSummary(getString(R.string.create_passwd));
		}

		
		// Sets the starting state from the stored checkbox value; the change listener below keeps
		// the two entries in step afterwards.
		if (passwdPref.isChecked())
		{
			createChangePasswdPref.setEnabled(true);
			backupPasswdPref.setEnabled(true);
		}
		else
		{
			createChangePasswdPref.setEnabled(false);
			backupPasswdPref.setEnabled(false);
		}

		passwdPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// newValue arrives as a Boolean, so its string form is compared with "true".
				if(newValue.toString().equals("true"))
				{
					createChangePasswdPref.setEnabled(true);
					backupPasswdPref.setEnabled(true);
				}
				else
				{
					createChangePasswdPref.setEnabled(false);
					backupPasswdPref.setEnabled(false);
				}
				// Returning true lets the checkbox save the new value; false would reject the
				// change and leave the entries out of step with it.
				return true;
			}
		});

		createChangePasswdPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				
				// The platform builds a managed dialog once through onCreateDialog and reuses it,
				// so its mode is fixed on first show; a successful save finishes this activity, so
				// a later open comes from a new instance.
				showDialog(ALERT_DIALOG_PASSWORD);
				
				return true;
			}
		});
		
		backupPasswdPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				  
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FA Pro password");
				// The mail body carries the stored password as returned by get_password at the
				// moment of the click.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Financial Accounting Pro login password: " + dh.get_password());	
                
				startActivity(Intent.createChooser(emailIntent, "Send mail via"));
				
				return true;
			}
		});
		
		exportToFAProPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Exports only when storage is mounted; otherwise it shows a toast made of two
				// strings and nothing is copied.
				if (isExternalStorageAvail())
					new ExportFASProFileTask().execute();
				else
					Toast.makeText(Preferences.this, getString(R.string.extern_storage_not_available) + " " + getString(R.string.unable_backup), Toast.LENGTH_LONG).show();
				return true;
			}
		});

	}
	
	@Override
	protected void onDestroy()
	{
		if (dh != null)
		{
			Log.i("On Destroy", "preference activity");
			super.onDestroy();
    		dh.close();
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case ALERT_DIALOG_PASSWORD:

			LayoutInflater passwd_inflater = getLayoutInflater();
			// Inflated with no parent because the view is handed to the dialog builder.
			View v = passwd_inflater.inflate(R.layout.password_change, null);

			final EditText oldPasswd = (EditText) v.findViewById(R.id.old_password);
			final TextView tvOldPasswd = (TextView) v.findViewById(R.id.tv_old_password);
			final EditText newPasswd = (EditText) v.findViewById(R.id.new_password);
			final EditText confirmPasswd = (EditText) v.findViewById(R.id.confirm_password);
			// Captured once when the dialog is built: true means change mode, false means create
			// mode, which hides the old-password field and its label.
			final boolean passNonEmpty = dh.password_table_NonEmpty();

			if(passNonEmpty)
				Log.i("password","change");
			else
			{
				Log.i("password","new");
				oldPasswd.setVisibility(View.GONE);
				tvOldPasswd.setVisibility(View.GONE);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// Not cancelable, so only the two buttons close the dialog.
			builder.setView(v)
			.setCancelable(false)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					dialog.dismiss();
				}
			})

			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					boolean status;
					// Each helper shows its own toast when a check fails and returns false, so
					// this listener only acts on success.
					if(passNonEmpty)
						status = changePasswdListener(oldPasswd.getText().toString(), newPasswd.getText().toString(), confirmPasswd.getText().toString());   
					else
						status = createPasswdListener(newPasswd.getText().toString(), confirmPasswd.getText().toString());
					// On success the fields are cleared and the whole settings screen closes; on
					// failure the fields keep what was typed.
					if (status){
						dialog.dismiss();
						oldPasswd.setText("");
						confirmPasswd.setText("");
						newPasswd.setText("");
						Preferences.this.finish();
					}
				}
			});

			if(passNonEmpty)
				builder.setTitle(getString(R.string.change_password));
			else
				builder.setTitle(getString(R.string.create_password));

			dialog = builder.create();
			break;

		}

		return dialog;

	}

	/**
	 * Returns true only when both fields are non-empty, they match, and insert_password returns a
	 * positive result; for example "abc" and "abd" give the no-match toast and false. The success
	 * toast shows the new password.
	 */
	private boolean createPasswdListener(String newPasswd,
			String confirmPasswd) {


		boolean status = false;
		if ( (newPasswd.length() == 0)|| (confirmPasswd.length() == 0))
		{
			Toast.makeText(this, getString(R.string.enter_pass), Toast.LENGTH_SHORT).show();

		}
		else if(!newPasswd.equals(confirmPasswd))
		{
			Toast.makeText(this, getString(R.string.pass_no_match), Toast.LENGTH_SHORT).show();
		}
		else{
			long status_db = dh.insert_password(newPasswd);
			if (0 < status_db)
			{
				status = true;
				Toast.makeText(this, getString(R.string.pass_created) + " " + newPasswd, Toast.LENGTH_SHORT).show();

			}
		}

		return status;


	}
		/**
		 * Checks run in order: any empty field, then new versus confirm, then old versus the
		 * stored password, so the database is read only after the form checks pass. True is
		 * returned only when change_password then returns a positive result.
		 */
		private boolean changePasswdListener(String oldPasswd, String newPasswd,
				String confirmPasswd) {

			boolean status = false;
			if ((oldPasswd.length() == 0) || (confirmPasswd.length() == 0) || (newPasswd.length() == 0))
			{
				Toast.makeText(this, getString(R.string.enter_pass) , Toast.LENGTH_SHORT).show();

			}
			else if(!newPasswd.equals(confirmPasswd))
			{
				Toast.makeText(this, getString(R.string.pass_no_match), Toast.LENGTH_SHORT).show();
			}
			else{
				if(oldPasswd.equals( dh.get_password()))
				{
					long status_db = dh.change_password(oldPasswd, newPasswd);
					if (0 < status_db)
					{
						status = true;
						Toast.makeText(this, getString(R.string.pass_changed), Toast.LENGTH_SHORT).show();

					}
				}
				else
				{
					Toast.makeText(this, getString(R.string.incorrect_old), Toast.LENGTH_SHORT).show();

				}
			}

			return status;


	}

		private boolean isExternalStorageAvail() {
			// MEDIA_MOUNTED is the state in which external storage can be read and written.
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		
		/**
		 * onPreExecute and onPostExecute run on the UI thread around doInBackground, which does
		 * the file copy off the UI thread.
		 */
		private class ExportFASProFileTask extends AsyncTask<String, Void, Boolean>{
			/**
			 * Built with the activity as its context when the task object is created, before
			 * execute is called.
			 */
			private final ProgressDialog dialog = new ProgressDialog(Preferences.this);
			
			@Override
			protected void onPreExecute() {
				this.dialog.setMessage(getString(R.string.exporting));
				this.dialog.show();
			}

			@Override
			protected Boolean doInBackground(String... args) {
				// Source is the app's private database file and the target is always
				// FinancialAccountingPro/fas_pro.db on external storage.
				File dbFile = getDatabasePath("fas.db");
				
				File exportDir = new File(Environment.getExternalStorageDirectory(), "FinancialAccountingPro");
				if (!exportDir.exists())
				{
					// If the directory cannot be made, createNewFile below throws an IOException
					// and the task reports failure.
					exportDir.mkdirs();
				}
				File file = new File(exportDir, "fas_pro.db");
				
				try {
					// createNewFile just returns false when the file already exists;
					// FileOutputStream in copyFile then truncates it, so an earlier export is
					// overwritten.
					file.createNewFile();
					copyFile(dbFile, file);
					return true;
				} catch (IOException e) {
					Log.e("TAG", e.getMessage(), e);
					// Any IOException becomes a false result, which onPostExecute shows as the
					// failure toast.
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(final Boolean success) {

				if (this.dialog.isShowing()) {
					this.dialog.dismiss();
				}

				if (success) {
					Toast.makeText(Preferences.this, getString(R.string.export_successful), Toast.LENGTH_LONG).show();
					Intent MainIntent = new Intent(Preferences.this, Tab_View.class);
					// CLEAR_TOP drops activities that sit above an existing Tab_View instance, and
					// finish closes this screen as well.
					MainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(MainIntent);
			        Preferences.this.finish();
				} else {
					Toast.makeText(Preferences.this, getString(R.string.export_failed), Toast.LENGTH_SHORT).show();
				}
			}
			
			void copyFile(File src, File dst) throws IOException {
			    // The input channel is opened first; closing each channel also closes the stream
			    // it came from.
			    FileChannel inChannel = new FileInputStream(src).getChannel();
			    FileChannel outChannel = new FileOutputStream(dst).getChannel();
			    try
			    {
			        // Transfers the source from offset 0 for its full size as measured when the
			        // copy starts.
			        inChannel.transferTo(0, inChannel.size(), outChannel);
			    }
			    finally
			    {
			        if (inChannel != null)
			            inChannel.close();
			        if (outChannel != null)
			            outChannel.close();
			    }
			}
		}

}
