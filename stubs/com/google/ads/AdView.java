/*
 * Stand-in for the AdMob banner view (com.google.ads), which is an ad service and is not
 * rebuilt here. It is an empty View that takes no space and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setVisibility(GONE);
	}

	/** Loads nothing: no ad is ever requested. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
