/*
 * Robolectric tests that start the app's screens and check the settings screen, the help text and
 * each screen's options menu. Screens that need an object to show get it as an intent extra built
 * by with(). assertMenu fills a RoboMenu through onCreateOptionsMenu, taps the listed items and
 * matches each started screen against OPENS.
 */
package com.priratra.tvcable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Rule
	public Listings listings = new Listings(false);

	/**
	 * Category, Channel, Program and Alarm all go through this parameter, so each must implement
	 * Serializable for these calls to compile.
	 */
	static Intent with(Class<?> screen, String key, java.io.Serializable value) {
		return new Intent().setClassName("com.priratra.tvcable", screen.getName()).putExtra(key, value);
	}

	/**
	 * Map.of gives an immutable map. An id passed to assertMenu that is missing here makes
	 * OPENS.get return null, and the check below throws NullPointerException.
	 */
	static final Map<Integer, Class<?>> OPENS = Map.of(R.id.menu_item_search, ProgramSearchActivity.class,
			R.id.menu_item_my_alarms, MyAlarmsActivity.class, R.id.menu_item_help, HelpActivity.class, R.id.menu_item_about, AboutActivity.class);

	/** Inflates the screen's menu, taps each of the given items and checks the screen that it opens; the up arrow closes it. */
	static void assertMenu(AppCompatActivity activity, int size, int... items) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// size counts every inflated item, including ones not tapped. For example, ChannelActivity
		// expects 4 items but only 3 are tapped.
		assertEquals(size, menu.size());
		for (int id : items) {
			// clickMenuItem returns true only when the activity handled the item.
			assertTrue(shadowOf(activity).clickMenuItem(id));
			// getNextStartedActivity removes the started intent from the queue, so each tap is
			// checked against its own intent and not an earlier one.
			assertEquals(OPENS.get(id).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// MainActivity is exempt from the up-arrow check; every other screen must close on
		// android.R.id.home.
		if (!(activity instanceof MainActivity)) {
			assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void aboutHoldsTheAlarmSoundChoiceAndTheVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		ListPreference sound = (ListPreference) about.findPreference("sound");
		assertEquals(Arrays.asList("app", "system"), Arrays.asList(sound.getEntryValues()));
		assertEquals("app", sound.getValue());
		// Preference index 1 is taken as the version entry, so reordering the screen breaks this
		// check.
		assertEquals("5.8", about.getPreferenceScreen().getPreference(1).getSummary());
		sound.setValue("system");
		// The fallback "app" equals the old value, so this only passes if setValue really wrote
		// "system" to the default shared preferences.
		assertEquals("system", PreferenceManager.getDefaultSharedPreferences(about).getString("sound", "app"));
	}

	@Test
	public void helpShowsTheHelpTextAndTheUpArrowClosesIt() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

		// The casts rely on the layout being a ScrollView as the content's first child, with the
		// TextView as its first child.
		ScrollView scroll = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		TextView text = (TextView) scroll.getChildAt(0);
		assertEquals(help.getString(R.string.help_text), text.getText().toString());
		assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
		assertTrue(help.isFinishing());
	}

	@Test
	public void everyScreenHasItsMenuAndUpArrow() {
		assertMenu(Robolectric.buildActivity(MainActivity.class).setup().get(), 4, R.id.menu_item_search, R.id.menu_item_my_alarms, R.id.menu_item_help, R.id.menu_item_about);
		assertMenu(Robolectric.buildActivity(MyAlarmsActivity.class).setup().get(), 2, R.id.menu_item_help, R.id.menu_item_about);
		// The ids chain together: channel 21 is in category 2, program 2103 airs on channel 21,
		// and the alarm points at both.
		Category category = new Category(2, "Deportes");
		assertMenu(Robolectric.buildActivity(ChannelsActivity.class, with(ChannelsActivity.class, "category", category)).setup().get(), 3, R.id.menu_item_my_alarms, R.id.menu_item_help, R.id.menu_item_about);
		assertMenu(Robolectric.buildActivity(ChannelsFavoritesActivity.class).setup().get(), 3, R.id.menu_item_my_alarms, R.id.menu_item_help, R.id.menu_item_about);
		Channel channel = new Channel(21, 2, "Deportes Uno");
		assertMenu(Robolectric.buildActivity(ChannelActivity.class, with(ChannelActivity.class, "channel", channel)).setup().get(), 4, R.id.menu_item_my_alarms, R.id.menu_item_help, R.id.menu_item_about);
		Program program = new Program(2103, "Fútbol de primera", 21, "Deportes Uno", "vie 18 dic", "15:00", "18:00", null);
		assertMenu(Robolectric.buildActivity(ProgramActivity.class, with(ProgramActivity.class, "program", program)).setup().get(), 3, R.id.menu_item_my_alarms, R.id.menu_item_help, R.id.menu_item_about);
		assertMenu(Robolectric.buildActivity(ProgramSearchActivity.class).setup().get(), 4, R.id.menu_item_my_alarms, R.id.menu_item_help, R.id.menu_item_about);
		Alarm alarm = new Alarm(1, 21, 2103, "vie 18 dic", "15:00 - 18:00", "", "Deportes Uno", "Fútbol de primera", "");
		// No items are tapped because the alarm screen's menu must be empty, but its up arrow is
		// still checked.
		assertMenu(Robolectric.buildActivity(AlarmActivity.class, with(AlarmActivity.class, "alarm", alarm)).setup().get(), 0);
	}
}
