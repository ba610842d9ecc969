/*
 * Robolectric tests for the program detail and search screens. program() builds a Program of
 * channel 21 dated day days from now with both its display date and query date, open() shows it in
 * ProgramActivity, and searchView() walks the view tree depth first to find the action bar's
 * SearchView. The tests cover the detail texts and image, a program the server does not know,
 * search results and their taps, and a second search that fails after the first.
 */
package com.priratra.tvcable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	@Rule
	public Listings listings = new Listings(true);

	Application app = RuntimeEnvironment.getApplication();

	/** A program of channel 21's grid, as ChannelActivity hands it on. */
	static Program program(int id, String name, String sTime, String eTime, long day) {
		// Adds whole days of 86400000 ms, so day 1 is this time tomorrow.
		Date date = new Date(System.currentTimeMillis() + day * 86400000L);
		Program program = new Program(id, name, 21, "Deportes Uno", Utility.dateFormatOut.format(date), sTime, eTime, null);
		// The query date is set after construction, as ChannelActivity does.
		program.dateMMDDYY = Utility.dateFormatQuery.format(date);
		return program;
	}

	static ProgramActivity open(Program program) {
		ProgramActivity activity = Robolectric.buildActivity(ProgramActivity.class, ScreensTest.with(ProgramActivity.class, "program", program)).setup().get();
		Listings.settle();
		return activity;
	}

	static SearchView searchView(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		// The instanceof test in the condition stops the loop at once for views that are not
		// groups; the first match in child order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchView found = searchView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void detailsShowTitleSubtitleDescriptionAndImage() {
		Program program = program(2103, "Fútbol de primera", "15:00", "21:00", 1);
		ProgramActivity activity = open(program);

		assertEquals("Fútbol de primera", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(program.date + ", 15:00 - 21:00 por Deportes Uno", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
		assertEquals("El partido de la fecha.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
		ImageView image = activity.findViewById(R.id.imageViewProgram);
		// Any drawable other than the launcher icon means a program image was loaded.
		assertNotEquals(R.mipmap.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(160, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void unknownProgramLeavesTheDescriptionEmpty() {
		// Id 9999 is unknown to the server: the description stays empty and the image falls back
		// to the launcher icon.
		ProgramActivity activity = open(program(9999, "Sin datos", "15:00", "21:00", 1));

		assertEquals("", ((TextView) activity.findViewById(R.id.description)).getText().toString());
		assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) activity.findViewById(R.id.imageViewProgram)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchFromTheActionBarListsNextAiringsAndOpensDetails() {
		ProgramSearchActivity activity = Robolectric.buildActivity(ProgramSearchActivity.class).setup().get();
		Listings.settle();
		ListView list = activity.findViewById(R.id.listPrograms);
		// Before any query the empty view shows no_programs.
		assertEquals(app.getString(R.string.no_programs), ((TextView) list.getEmptyView()).getText().toString());

		// Passing true submits the query as pressing search would.
		searchView(activity.getWindow().getDecorView()).setQuery("fútbol de", true);
		Listings.settle();

		assertEquals(3, list.getAdapter().getCount());
		Program first = (Program) list.getAdapter().getItem(0);
		assertEquals("Fútbol de primera", first.name);
		assertEquals("Deportes Uno", first.nameChannel);
		TextView detail = list.getAdapter().getView(0, null, list).findViewById(R.id.detail);
		// Search rows show the date, the start hour only and the channel.
		assertEquals(first.date + " 15:00 (Deportes Uno)", detail.getText().toString());
		assertTrue(first.dateMMDDYY.matches("\\d{6}"));

		// The third airing is on Fútbol Total HD.
		shadowOf(list).performItemClick(2);
		Program opened = (Program) shadowOf(activity).getNextStartedActivity().getSerializableExtra("program");
		assertEquals("Fútbol Total HD", opened.nameChannel);
	}

	@Test
	public void tapAfterASecondSearchFailedWhileTheFirstRanOpensTheRowShown() {
		ProgramSearchActivity activity = Robolectric.buildActivity(ProgramSearchActivity.class).setup().get();
		SearchView searchView = searchView(activity.getWindow().getDecorView());

		// The first search is made while the server runs, the second after it stops. After
		// settling, the error dialog shows, yet the list keeps the first search's rows, and a tap
		// on row 2 must open the program shown there.
		searchView.setQuery("fútbol de", true);
		listings.server.stop();
		searchView.setQuery("cine", true);
		Listings.settle();

		ListView list = activity.findViewById(R.id.listPrograms);
		assertEquals(app.getString(R.string.host_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(list).performItemClick(2);
		assertEquals("Fútbol Total HD", ((Program) shadowOf(activity).getNextStartedActivity().getSerializableExtra("program")).nameChannel);
	}
}
