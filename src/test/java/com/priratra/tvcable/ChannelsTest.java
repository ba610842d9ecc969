/*
 * Robolectric tests for the channel list of a category and the favourites list. sports() and
 * favourites() open each screen and settle its loads, rows() reads the adapter items as text with
 * the native ad row shown as "ad", and check() clicks a filter radio button. The tests cover a
 * row's now-airing detail, letter and progress bar, the HD/SD/all filter that one screen passes on
 * to the other, a channel with no schedule data, and the empty-favourites message.
 */
package com.priratra.tvcable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

	@Rule
	public Listings listings = new Listings(true);

	Application app = RuntimeEnvironment.getApplication();

	ChannelsActivity sports() {
		ChannelsActivity activity = Robolectric.buildActivity(ChannelsActivity.class,
				ScreensTest.with(ChannelsActivity.class, "category", new Category(2, "Deportes"))).setup().get();
		Listings.settle();
		return activity;
	}

	ChannelsFavoritesActivity favourites() {
		ChannelsFavoritesActivity activity = Robolectric.buildActivity(ChannelsFavoritesActivity.class).setup().get();
		Listings.settle();
		return activity;
	}

	/** The rows shown: channel names, and "ad" for the native ad row. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Channel items give their name through toString.
			rows.add(row instanceof NativeExpressAdView ? "ad" : row.toString());
		}
		return rows;
	}

	static void check(ListView list, int button) {
		// The radio buttons are found from the list's root view because they sit outside the list.
		list.getRootView().findViewById(button).performClick();
		Listings.settle();
	}

	@Test
	public void channelsOfACategoryShowWhatAirsNow() {
		ChannelsActivity activity = sports();
		ListView list = activity.findViewById(R.id.listChannels);

		assertEquals("Deportes", activity.getSupportActionBar().getTitle());
		assertEquals(List.of("Deportes Uno", "Deportes Uno HD", "Fútbol Total HD", "ad"), rows(list));
		View row = list.getAdapter().getView(0, null, list);
		String detail = ((TextView) row.findViewById(R.id.detail)).getText().toString();
		// The detail is "HH:MM - HH:MM" plus one of the grid's four programs, whichever airs when
		// the test runs.
		assertTrue(detail, detail.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d (Resumen deportivo|Tenis en vivo|Fútbol de primera|Mesa deportiva)"));
		assertEquals("D", ((TextView) row.findViewById(R.id.letter)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
		// The bar shows the item's progress value.
		assertEquals(((Item) list.getAdapter().getItem(0)).progress, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());

		// Row 2 is channel 23, which is handed on with its category 2.
		shadowOf(list).performItemClick(2);
		Channel channel = (Channel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("channel");
		assertEquals(23, channel.id);
		assertEquals(2, channel.idType);
	}

	@Test
	public void hdSdFilterIsSavedForBothListsAndKeepsTheAd() {
		// Channels 22 and 21 are marked favourite so the filter can be checked on the favourites
		// screen too.
		new DBHelper(app).updateChannel(22, 1);
		new DBHelper(app).updateChannel(21, 1);
		ListView list = sports().findViewById(R.id.listChannels);

		check(list, R.id.hdChannels);
		assertEquals(List.of("Deportes Uno HD", "Fútbol Total HD", "ad"), rows(list));
		// SD keeps the one name without HD, and the ad row stays at the end.
		check(list, R.id.sdChannels);
		assertEquals(List.of("Deportes Uno", "ad"), rows(list));

		ChannelsFavoritesActivity favourites = favourites();
		// The favourites screen opens with the SD choice made on the category screen and lists
		// only channel 21; this list has no ad row.
		assertTrue(((RadioButton) favourites.findViewById(R.id.sdChannels)).isChecked());
		assertEquals(List.of("Deportes Uno"), rows(favourites.findViewById(R.id.listChannels)));
		// Choosing all here also restores the category list to all three channels plus the ad.
		check(favourites.findViewById(R.id.listChannels), R.id.allChannels);
		assertEquals(List.of("Deportes Uno", "Deportes Uno HD"), rows(favourites.findViewById(R.id.listChannels)));
		assertEquals(List.of("Deportes Uno", "Deportes Uno HD", "Fútbol Total HD", "ad"), rows(sports().findViewById(R.id.listChannels)));
	}

	@Test
	public void channelMissingFromTheScheduleKeepsItsDotsAndTheOthersGetTheirs() {
		// Channel 29 is inserted by raw SQL into category 2 as a favourite, with no programs on
		// the listings server.
		new DBHelper(app).getWritableDatabase().execSQL("insert into channel (_id, name, id_type, favorite) values (?, ?, ?, ?)", new Object[] {29, "Canal Nuevo", 2, 1});
		new DBHelper(app).updateChannel(21, 1);

		// In both lists row 0 is channel 29 keeping "..."; row 1 must still get a real time range,
		// so one channel with no schedule does not stop the rest from being filled.
		for (ListView list : List.of((ListView) sports().findViewById(R.id.listChannels), favourites().findViewById(R.id.listChannels))) {
			assertEquals("...", ((Item) list.getAdapter().getItem(0)).detail);
			String detail = ((TextView) list.getChildAt(1).findViewById(R.id.detail)).getText().toString();
			assertTrue(detail, detail.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d .+"));
		}
	}

	@Test
	public void favouritesListTheMarkedChannelsOrSayThereAreNone() {
		ListView list = favourites().findViewById(R.id.listChannels);
		// A freshly installed database has no favourites, so the empty view shows no_favorites.
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(app.getString(R.string.no_favorites), ((TextView) list.getEmptyView()).getText().toString());

		// Marking channel 42 lists "Dibujos HD", whose tap hands on its category 4.
		new DBHelper(app).updateChannel(42, 1);
		ChannelsFavoritesActivity activity = favourites();
		list = activity.findViewById(R.id.listChannels);
		assertEquals(List.of("Dibujos HD"), rows(list));
		assertTrue(((Item) list.getAdapter().getItem(0)).detail.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d .+"));
		shadowOf(list).performItemClick(0);
		Channel channel = (Channel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("channel");
		assertEquals(4, channel.idType);
	}
}
