/*
 * Robolectric tests for the start screen and its database handling. The Listings rule here is
 * built with false, so nothing is installed beforehand and each test chooses its starting state.
 * start() opens MainActivity and settles, install() leaves an alarm and favourite channel 22, and
 * assertAlarmAndFavouriteKept() checks that both survive. The tests cover the category list and
 * its what's-new dialog, replacing the database with a newer published one, a download cut off
 * midway, a published version that is not newer, and a raise of the schema version.
 */
package com.priratra.tvcable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public Listings listings = new Listings(false);

	Application app = RuntimeEnvironment.getApplication();

	MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Listings.settle();
		return activity;
	}

	/** Leaves an installed database holding an alarm and the favourite channel 22. */
	void install() {
		Listings.install();
		DBHelper dbHelper = new DBHelper(app);
		dbHelper.saveAlarm(new Alarm(0, 21, 2103, "vie 18 dic", "15:00 - 18:00", "121826 14:55", "Deportes Uno", "Fútbol de primera", "El partido de la fecha."));
		dbHelper.updateChannel(22, 1);
		dbHelper.close();
	}

	void assertAlarmAndFavouriteKept() {
		DBHelper dbHelper = new DBHelper(app);
		Cursor alarms = dbHelper.getAllAlarms();
		assertTrue(alarms.moveToNext());
		// Column 7 is the program name; in the favourites cursor column 0 is the channel id.
		assertEquals("Fútbol de primera", alarms.getString(7));
		Cursor favourites = dbHelper.getChannelsFavorites();
		assertTrue(favourites.moveToNext());
		assertEquals(22, favourites.getInt(0));
		dbHelper.close();
	}

	@Test
	public void startListsFavouritesThenCategoriesWithIconsAndWhatsNew() {
		MainActivity activity = start();

		// Five rows: "Favoritos" first, then the categories from the database.
		assertEquals(5, activity.list.getAdapter().getCount());
		assertEquals("Favoritos", activity.list.getAdapter().getItem(0).toString());
		assertEquals("Deportes", activity.list.getAdapter().getItem(1).toString());
		ImageView icon = activity.list.getAdapter().getView(1, null, activity.list).findViewById(R.id.icon);
		// "Deportes", category 2, gets the drawable ic_2.
		assertEquals(R.drawable.ic_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The first dialog shown at start is the what's-new dialog.
		AlertDialog whatsNew = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Versión 5.8", shadowOf(whatsNew).getTitle());
		// The list has been laid out with all five rows as children, not just filled in its
		// adapter.
		assertTrue(activity.list.getHeight() > 0);
		assertEquals(5, activity.list.getChildCount());
		assertEquals("Deportes", ((TextView) activity.list.getChildAt(1).findViewById(R.id.name)).getText().toString());

		shadowOf(activity.list).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChannelsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Deportes", ((Category) intent.getSerializableExtra("category")).name);
		shadowOf(activity.list).performItemClick(0);
		assertEquals(ChannelsFavoritesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerPublishedDatabaseReplacesTheOldKeepingAlarmsAndFavourites() throws Exception {
		install();
		// A saved version of 1 against the server's 2 makes the app download the published
		// database.
		Utility.saveLocalVersion(app, 1);
		// Copies the bundled asset to a temporary file and renames type 1 so the replacement shows
		// up in row 1.
		File published = File.createTempFile("published", ".db");
		try (InputStream asset = app.getAssets().open("data.db.sqlite")) {
			Files.copy(asset, published.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(published.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update type set name = ? where _id = ?", new Object[] {"Actualidad", 1});
		db.close();
		listings.server.version = 2;
		listings.server.database = published;

		MainActivity activity = start();

		assertEquals("Actualidad", activity.list.getAdapter().getItem(1).toString());
		assertEquals("Programación actualizada", ShadowToast.getTextOfLatestToast());
		// The new version number is saved only after the replacement succeeded, and the alarm and
		// favourite are carried over.
		assertEquals(2, Utility.readLocalVersion(app));
		assertAlarmAndFavouriteKept();
	}

	@Test
	public void downloadBrokenOffKeepsTheOldDatabaseAndSaysSo() throws Exception {
		install();
		Utility.saveLocalVersion(app, 1);
		// A local HTTP server: the version request answers "2", while data.txt sends headers and
		// 4096 zero bytes, then throws before closing, so the client sees the body cut off.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean data = exchange.getRequestURI().getPath().endsWith("/data.txt");
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(data ? new byte[4096] : "2".getBytes());
			if (data) {
				exchange.getResponseBody().flush();
				throw new IOException("connection lost");
			}
			exchange.close();
		});
		server.start();
		// Overrides the URL set by the rule so the app talks to this server.
		Utility.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

		start();
		server.stop(0);

		assertEquals("No se pudo actualizar la programación", ShadowToast.getTextOfLatestToast());
		// The failure keeps version 1 and the old database with its alarm and favourite.
		assertEquals(1, Utility.readLocalVersion(app));
		assertAlarmAndFavouriteKept();
	}

	@Test
	public void publishedVersionNoNewerThanTheSavedOneDownloadsNothing() {
		Utility.saveLocalVersion(app, 1);

		start();

		// No toast means nothing was downloaded or reported.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void databaseVersionUpgradeKeepsAlarmsAndFavourites() {
		install();
		// Renames channel 11 and lowers the stored schema version by one, so initializeDatabase
		// treats the file as an upgrade.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DBHelper.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update channel set name = ? where _id = ?", new Object[] {"Viejo", 11});
		db.setVersion(DBHelper.DATABASE_VERSION - 1);
		db.close();

		new DBHelper(app).initializeDatabase();

		assertAlarmAndFavouriteKept();
		Cursor channel = new DBHelper(app).getChannel(11);
		assertTrue(channel.moveToNext());
		// The upgrade restores channel 11's bundled name while keeping the alarm and favourite.
		assertEquals("Noticias 24", channel.getString(1));
	}
}
