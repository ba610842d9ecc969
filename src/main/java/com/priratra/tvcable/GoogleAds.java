/*
 * Static helpers that create Google Mobile Ads views, attach or return them, and start loading an
 * ad request. Loading finishes later, so callers must check its state before showing anything.
 */
package com.priratra.tvcable;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class GoogleAds {

	public static void showBanner(Activity activity) {
		
		AdView adView = new AdView(activity);
		adView.setAdUnitId(activity.getString(R.string.google_banner));
		adView.setAdSize(AdSize.SMART_BANNER);
		
		// The current content view must contain a LinearLayout with id layoutAdView, so
		// setContentView has to run first, as it does in the channel screens.
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layoutAdView);
		layout.addView(adView);
		
		AdRequest request = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();
		
		adView.loadAd(request);
	}
	
	
	public static InterstitialAd loadInterstitial(Context context, String unidadAddId) {
		
		InterstitialAd interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(unidadAddId);
		
		AdRequest request = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();
		
		interstitial.loadAd(request);
		
		// Returned while still loading; callers check isLoaded before calling show.
		return interstitial;
	}

	
	public static NativeExpressAdView loadNative(Activity activity) {
		
		NativeExpressAdView mNativeExpressAdView = new NativeExpressAdView(activity);
	    // Full screen width and 100 dp tall. The view is not attached here, so the caller must add
	    // it to a layout.
	    mNativeExpressAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 100));
	    mNativeExpressAdView.setAdUnitId(activity.getString(R.string.google_native));
	    
	    AdRequest request = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();

	    // Start loading the ad.
	    mNativeExpressAdView.loadAd(request);
	    
	    return mNativeExpressAdView;
	}
}
