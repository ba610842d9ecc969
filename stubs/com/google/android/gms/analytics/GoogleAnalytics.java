/*
 * Stand-in for Google Analytics, which no registry serves: its trackers write each hit to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * configResId names the tracker's XML configuration, which the stand-in does not read.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
