/*
 * Robolectric tests for a channel's program grid. open() builds ChannelActivity from a Channel
 * extra and settles so the listings request completes, selectDay() switches the day, and
 * favouriteIcon() rebuilds the options menu to read which drawable the favourite item was given.
 * The tests cover the seven-day spinner and the program marked as airing now, the stored favourite
 * flag and its icon, the rate-the-app prompt counted by grid loads, and the error dialog when the
 * server is down.
 */
package com.priratra.tvcable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Rule
	public Listings listings = new Listings(true);

	Application app = RuntimeEnvironment.getApplication();

	static ChannelActivity open(int id, int idType, String name) {
		ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
				ScreensTest.with(ChannelActivity.class, "channel", new Channel(id, idType, name))).setup().get();
		Listings.settle();
		return activity;
	}

	static void selectDay(ChannelActivity activity, int day) {
		Spinner spinner = activity.findViewById(R.id.spinner);
		// Calls the spinner's listener directly with the day offset from today (0 is today, 1 is
		// tomorrow), then settles so the grid reload completes.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, day, day);
		Listings.settle();
	}

	static int favouriteIcon(ChannelActivity activity) {
		// A fresh RoboMenu each call, so the icon shows the state at the moment the menu is
		// rebuilt.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return shadowOf(menu.findItem(R.id.menu_item_favorite).getIcon()).getCreatedFromResId();
	}

	@Test
	public void gridOfTodayAndTheNextSixDaysMarksWhatAirsNow() {
		ChannelActivity activity = open(21, 2, "Deportes Uno");
		Spinner spinner = activity.findViewById(R.id.spinner);
		ListView list = activity.findViewById(R.id.listPrograms);

		assertEquals("Deportes Uno", activity.getSupportActionBar().getTitle());
		// Today plus the six following days, with item 0 formatted as today's date.
		assertEquals(7, spinner.getAdapter().getCount());
		assertEquals(Utility.dateFormatOut.format(new Date()), spinner.getAdapter().getItem(0));
		assertEquals(4, list.getAdapter().getCount());
		Program now = (Program) list.getAdapter().getItem(activity.currentProgram);
		assertTrue(now.isNowPlaying);
		TextView name = list.getAdapter().getView(activity.currentProgram, null, list).findViewById(R.id.name);
		// The row airing now is marked by drawing its name in colorPrimary.
		assertEquals(app.getResources().getColor(R.color.colorPrimary), name.getCurrentTextColor());
		Program first = (Program) list.getAdapter().getItem(0);
		assertEquals("Resumen deportivo", first.name);
		assertEquals("00:00 - 09:00", first.sTime + " - " + first.eTime);

		selectDay(activity, 1);
		assertEquals(4, list.getAdapter().getCount());
		// On another day nothing airs now, so currentProgram falls back to 0 and no row is
		// flagged.
		assertEquals(0, activity.currentProgram);
		for (int i = 0; i < 4; i++) {
			assertFalse(((Program) list.getAdapter().getItem(i)).isNowPlaying);
		}
		// 86400000 ms is 24 hours, so the rows of day 1 carry tomorrow's query date.
		assertEquals(Utility.dateFormatQuery.format(new Date(System.currentTimeMillis() + 86400000L)), ((Program) list.getAdapter().getItem(0)).dateMMDDYY);

		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("Fútbol de primera", ((Program) intent.getSerializableExtra("program")).name);
	}

	@Test
	public void favouriteMarkIsStoredAndSwapsTheIcon() {
		ChannelActivity activity = open(31, 3, "Cine Clásico");
		assertEquals(R.drawable.ic_favorite_border_white_24dp, favouriteIcon(activity));

		shadowOf(activity).clickMenuItem(R.id.menu_item_favorite);
		assertEquals(app.getString(R.string.channel_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_favorite_white_24dp, favouriteIcon(activity));
		// Column 3 of the channel row is the favourite flag, 1 once marked; a newly opened screen
		// reads it back and shows the filled icon.
		Cursor channel = new DBHelper(app).getChannel(31);
		channel.moveToNext();
		assertEquals(1, channel.getInt(3));
		assertEquals(R.drawable.ic_favorite_white_24dp, favouriteIcon(open(31, 3, "Cine Clásico")));

		// A second click unmarks the channel and returns the outlined icon.
		shadowOf(activity).clickMenuItem(R.id.menu_item_favorite);
		assertEquals(app.getString(R.string.channel_no_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_favorite_border_white_24dp, favouriteIcon(activity));
	}

	@Test
	public void rateAppAsksOnTheThirtiethGridLoadOnly() {
		// With the count preset to 28, the first load makes it 29 and asks nothing; the day-1 load
		// makes 30 and shows the prompt; the day-2 load makes 31 and adds no new prompt.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("startedCount", 28).commit();

		ChannelActivity activity = open(21, 2, "Deportes Uno");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		selectDay(activity, 1);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rateAppTitle), shadowOf(rate).getTitle());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Listings.settle();
		// The positive button opens the store listing for this package.
		assertEquals("market://details?id=com.priratra.tvcable", shadowOf(activity).getNextStartedActivity().getDataString());

		selectDay(activity, 2);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void failedRequestShowsHostError() {
		// Stopping the server before opening makes the grid request fail.
		listings.server.stop();

		open(21, 2, "Deportes Uno");

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.host_error), shadowOf(error).getMessage());
		assertTrue(error.isShowing());
	}
}
