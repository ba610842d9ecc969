/*
 * Stand-in for Google Mobile Ads' native ad: a plain, empty View that loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends BaseAdView {

	public NativeExpressAdView(Context context) {
		super(context);
	}
}
