/*
 * Stand-in for Google Mobile Ads, which no registry serves: a plain, empty View that loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

class BaseAdView extends View {

	BaseAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}
}
