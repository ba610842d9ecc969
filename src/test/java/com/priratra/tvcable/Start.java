package com.priratra.tvcable;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (mvn -q test -Dtest=Start): runs MainActivity, the launcher, under Robolectric with
 * the listings server stand-in up, lets its work finish and prints what the laid-out screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Rule
	public Listings listings = new Listings(false);

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Listings.settle();

		System.out.println("[" + activity.getSupportActionBar().getTitle() + "]");
		for (int i = 0; i < activity.list.getChildCount(); i++) {
			System.out.println("  " + ((TextView) activity.list.getChildAt(i).findViewById(R.id.name)).getText());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
