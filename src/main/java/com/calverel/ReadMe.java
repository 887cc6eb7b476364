package com.calverel;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Read Me tab: a page of notes on how the app is used.
 */
public class ReadMe extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readme);
	}
}
