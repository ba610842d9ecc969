/*
 * Stand-in for Google Mobile Ads' native ad: an empty layout that loads nothing
 * and takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {

	public NativeExpressAdView(Context context) {
		super(context);
	}
}
