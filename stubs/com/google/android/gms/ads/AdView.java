/*
 * Stand-in for Google Mobile Ads' banner: an empty layout that loads nothing
 * and takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

	public AdView(Context context) {
		super(context);
	}
}
