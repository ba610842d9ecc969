/*
 * Stand-in for Google Mobile Ads, which no registry serves: an empty FrameLayout that loads nothing,
 * so it measures to nothing and takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

class BaseAdView extends FrameLayout {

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
