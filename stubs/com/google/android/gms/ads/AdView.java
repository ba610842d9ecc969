/*
 * Stand-in for Google Mobile Ads' banner: a plain, empty View that loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

	public AdView(Context context) {
		super(context);
	}
}
