/*
 * Static helpers used across the app: a connectivity check, dialogs and toasts, analytics screen
 * and event tracking, prompts driven by counters in the default SharedPreferences (rate the app,
 * what's new), the date formats and now-playing test used for schedules, the server URL templates
 * whose PARAM placeholders callers replace, and mapping between channel-filter radio ids and
 * stored tags. All state lives in static fields or in preferences, so nothing needs setting up
 * before use.
 */
package com.priratra.tvcable;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class Utility {
	public static int vibration = 50;
	/**
	 * The channel-filter preference stores these small tags, not view ids; saveShowChannels and
	 * getShowChannels translate between the two.
	 */
	public static final int TAG_ALL_CHANNELS = 1;
	public static final int TAG_HD_CHANNELS = 2;
	public static final int TAG_SD_CHANNELS = 3;
	/**
	 * No locale is given, so day and month names follow the device's default locale.
	 * dateTimeFormat is the query date followed by 24-hour time, for example "031524 21:30".
	 */
	public static SimpleDateFormat dateFormatOut = new SimpleDateFormat("EEE dd MMM");
	public static SimpleDateFormat dateFormatQuery = new SimpleDateFormat("MMddyy");
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMddyy HH:mm");

	/**
	 * Returns true as soon as any network reports CONNECTED. Returns false when the service or the
	 * network list is null, or when none is connected.
	 */
	public static boolean isConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i <info.length; i++) {
					NetworkInfo.State state = info[i].getState();

					if (state == NetworkInfo.State.CONNECTED) {
						return true;
					}

				}
			}
		}
		return false;
	}

	/**
	 * The accept button has no listener, so it only dismisses the dialog; the title is always the
	 * fixed error title.
	 */
	public static void error(Context c, String error) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(c);
		dialog.setTitle(R.string.title_error);
		dialog.setMessage(error);
		dialog.setPositiveButton(R.string.accept, null);
		dialog.create().show();
	}
	
	public static void alert(Context c, String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(c);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.accept, null);
		dialog.create().show();
	}

	public static void message(Context c, String message) {
		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The listener runs only on yes; no just closes the dialog.
	 */
	public static void confirm(Context c, int title, int message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(c);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(android.R.string.yes, onClickListener);
		dialog.setNegativeButton(android.R.string.no, null);
		dialog.create().show();
	}
	
	public static final String URL_WEB_STORE = "https://play.google.com/store/apps/details?id=";
	public static final String URL_APP_STORE = "market://details?id=";

	/**
	 * Counts every call in preferences and shows the prompt only when the count reaches exactly
	 * 30. For example, a stored 29 becomes 30 and the dialog shows; later calls give 31, 32 and so
	 * on, so it never shows again.
	 */
	public static void rateApp(final Context c) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		int appStartsCount = sharedPrefs.getInt(c.getString(R.string.startedCount), 0);
		appStartsCount++;
		editor.putInt(c.getString(R.string.startedCount), appStartsCount);
		editor.apply();

		if(appStartsCount == 30) {
			trackEvent(c, "Calificar", "Pregunta");
			AlertDialog.Builder dialog = new AlertDialog.Builder(c);
			dialog.setTitle(R.string.rateAppTitle);
			dialog.setMessage(R.string.rateAppDescription);

			dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					trackEvent(c, "Calificar", "Acepta");
					String packageName = c.getPackageName();
					// Tries the store app URI first. If no activity handles it, the
					// ActivityNotFoundException falls back to the web store page.
					try {
						c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_APP_STORE+packageName)));
					} catch (ActivityNotFoundException anfe) {
						c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_WEB_STORE+packageName)));
					}
				}
			});

			dialog.setNegativeButton(android.R.string.no, null);
			dialog.create().show();
		}
	}
	
	/**
	 * True only when the package manager finds the package; NameNotFoundException means it is not
	 * installed.
	 */
	public static boolean isAppInstalled(Context c, String packageName) {
	    PackageManager pm = c.getPackageManager();
	    boolean installed;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
	
	/**
	 * Shows the notes once per version increase by comparing the current versionCode with the
	 * saved one. On a fresh install the saved value defaults to 0, so the notes also show on first
	 * launch. If the version lookup throws, currentVersion stays 0 and nothing is shown. The new
	 * version is saved only after the dialog is shown.
	 */
	public static void showWhatsNewDialog(final Context c) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		int savedVersion = sharedPrefs.getInt("savedVersion", 0);
		
		int currentVersion = 0;
		
		try {
			currentVersion = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(currentVersion > savedVersion) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(c);
			dialog.setTitle("Versi\u00f3n "+c.getString(R.string.app_version));
			dialog.setMessage(R.string.whatsnew);
			dialog.setPositiveButton(R.string.accept, null);
			dialog.create().show();
			
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("savedVersion", currentVersion);
			editor.apply();
		}
	}
	
	/**
	 * Parses "date time" with dateTimeFormat for both ends and tests the current time against
	 * them. For example date "031524" and sTime "21:00" parse as 15 Mar 2024, 21:00.
	 */
	public static boolean isPlayingNow(String date, String sTime, String eTime) {
		Date now = new Date();
		Date sTimeD = null;
		Date eTimeD = null;

		try {
			sTimeD = dateTimeFormat.parse(date+" "+sTime);
			eTimeD = dateTimeFormat.parse(date+" "+eTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// A show ending before it starts runs past midnight
		if(eTimeD.before(sTimeD)) {
			// For example start 23:30 and end 00:30 on the same date: the end parses before the
			// start, so 86,400,000 ms (one day) is added, making the end 00:30 on the next day.
			eTimeD = new Date(eTimeD.getTime() + 86400000);
		}
		
		// Both bounds are strict, so the exact start or end instant counts as not playing.
		if(now.after(sTimeD) && now.before(eTimeD)) {
			return true;
		}
		
		return false;
	}

	public static String IC = "ic_";
	/**
	 * Builds a new tracker from the analytics XML config on every call, sets the screen name and
	 * sends one screen-view hit.
	 */
	public static void trackPage(Context c, String name) {
		// Get tracker.
        Tracker t = GoogleAnalytics.getInstance(c).newTracker(R.xml.analytics);
        // Set screen name.
        t.setScreenName(name);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public static void trackEvent(Context c, String category, String action) {
		// Sends one event hit with the given category and action, using a new tracker built from
		// the same config.
		GoogleAnalytics.getInstance(c).newTracker(R.xml.analytics).send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .build());
	}
	
	/**
	 * The other strings are paths appended to this base. Callers swap their PARAM placeholders
	 * with replaceAll; the search screen, for example, fills PARAMQUERY and PARAMCOUNTRY.
	 */
	public static String URL = "https://listings.example/";
	public static String URL_DB = "PARAMCOUNTRY/data.txt";
	public static String URL_DB_VERSION = "PARAMCOUNTRY/version.txt";
	public static String URL_NOW = "now.php?x=PARAMCOUNTRY";
	public static String URL_PROGRAM = "program.php?p=PARAMPROGRAM&x=PARAMCOUNTRY";
	public static String URL_CHANNEL = "channel.php?d=PARAMDATE&c=PARAMCHANNEL&x=PARAMCOUNTRY";
	public static String URL_SEARCH = "search.php?q=PARAMQUERY&x=PARAMCOUNTRY";
	
	/**
	 * Upper-cases with a Spanish locale. An empty name makes substring throw.
	 */
	public static String firstChar(String name) {
		return name.substring(0,1).toUpperCase(new Locale("ES"));
	}
	
	/**
	 * Stores the local data version under the db_version key; readLocalVersion returns 0 when
	 * nothing has been saved yet.
	 */
	public static void saveLocalVersion(Context c, int version) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(c.getString(R.string.db_version), version);
		editor.apply();
	}
	
	public static int readLocalVersion(Context c) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		return sharedPrefs.getInt(c.getString(R.string.db_version), 0);
	}
	
	public static void saveShowChannels(Context c, int typeChannels) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		int type = TAG_ALL_CHANNELS;
		// An unknown view id leaves the default TAG_ALL_CHANNELS, so something is always stored.
		switch (typeChannels) {
			case R.id.allChannels: type = TAG_ALL_CHANNELS; break;
			case R.id.hdChannels: type = TAG_HD_CHANNELS; break;
			case R.id.sdChannels: type = TAG_SD_CHANNELS; break;
		}
		editor.putInt(c.getString(R.string.var_channels), type);
		editor.apply();
	}
	
	public static int getShowChannels(Context c) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		int type = sharedPrefs.getInt(c.getString(R.string.var_channels), TAG_ALL_CHANNELS);
		int typeChannels = R.id.allChannels;
		
		// The reverse mapping; a missing or unknown stored tag gives the all-channels button id.
		switch(type) {
			case TAG_ALL_CHANNELS: typeChannels = R.id.allChannels; break;
			case TAG_HD_CHANNELS: typeChannels = R.id.hdChannels; break;
			case TAG_SD_CHANNELS: typeChannels = R.id.sdChannels; break;
		}
		
		return typeChannels;
	}
}
