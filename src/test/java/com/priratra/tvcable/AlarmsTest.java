/*
 * Robolectric tests for program reminders, each run with the database installed and the listings
 * server up through the Listings rule. remind() drives ProgramActivity's alarm button and
 * lead-time dialog. The tests then check the stored alarm rows, the schedule held by the
 * AlarmManager shadow, the notification that firing posts and the screens it opens. The fields
 * hold one application and one AlarmManager shadow per test instance, and every UI step is
 * followed by Listings.settle() so posted work has finished before anything is asserted.
 */
package com.priratra.tvcable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	@Rule
	public Listings listings = new Listings(true);

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the system AlarmManager: peekNextScheduledAlarm and getScheduledAlarms show what
	 * the app scheduled, and fireAlarm sends it, without real time passing.
	 */
	ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Tomorrow's 15:00 program, whose reminder is always ahead. */
	Program match = ProgramTest.program(2103, "Fútbol de primera", "15:00", "21:00", 1);

	/** Taps the alarm button of the program's screen and the lead time at that position. */
	static ProgramActivity remind(Program program, int position) {
		ProgramActivity activity = ProgramTest.open(program);
		activity.findViewById(R.id.btnAlarm).performClick();
		// The lead-time choices sit in a dialog list that reuses the listCategories id; the assert
		// pins position 2 to "15 minutos antes", so the positions passed by the tests keep their
		// meaning.
		ListView leadTimes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listCategories);
		assertEquals("15 minutos antes", leadTimes.getAdapter().getItem(2));
		shadowOf(leadTimes).performItemClick(position);
		Listings.settle();
		return activity;
	}

	/**
	 * Clicks share and unwraps the chooser to get the text that would be sent.
	 */
	static String sharedText(Activity activity) {
		activity.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * Fires the next due alarm, settles so the receiver's work runs, and requires exactly one
	 * posted notification, which it returns.
	 */
	Notification fire() {
		alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
		Listings.settle();
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		return notifications.get(0);
	}

	@Test
	public void reminderIsStoredAndScheduledAtTheLeadTimeOnce() throws Exception {
		remind(match, 2);

		assertEquals(app.getString(R.string.alarm_created), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Cursor alarm = new DBHelper(app).getAllAlarms();
		assertTrue(alarm.moveToNext());
		// Column 5 is the trigger time in the same date form plus the start less the lead time
		// (15:00 less 15 minutes gives 14:45); column 4 is the program's time range.
		assertEquals(match.dateMMDDYY + " 14:45", alarm.getString(5));
		assertEquals("15:00 - 21:00", alarm.getString(4));
		long start = Utility.dateTimeFormat.parse(match.dateMMDDYY + " 15:00").getTime();
		// The schedule uses the same instant: the 15:00 start minus 15 × 60 × 1000 = 900000 ms.
		assertEquals(start - 15 * 60 * 1000, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());

		// A second reminder for the same program is refused with a toast, and the schedule still
		// holds one alarm.
		remind(match, 2);
		assertEquals(app.getString(R.string.alarm_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, alarmManager.getScheduledAlarms().size());
	}

	@Test
	public void leadTimeReachingIntoThePastIsRefused() {
		// Today's 00:00 program: its start, less any lead time, already lies in the past, so
		// nothing is stored or scheduled.
		remind(ProgramTest.program(2101, "Resumen deportivo", "00:00", "09:00", 0), 0);

		assertEquals(app.getString(R.string.alarm_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(new DBHelper(app).getAllAlarms().moveToNext());
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
	}

	@Test
	public void shareSendsTheChooserWithTheProgram() {
		// The program screen shares only the start hour.
		assertEquals("Fútbol de primera (" + match.date + " 15:00 por Deportes Uno) (vía Guía de TV por cable)", sharedText(ProgramTest.open(match)));

		// A stored alarm keeps the whole "15:00 - 21:00" range, so AlarmActivity shares the range.
		Alarm alarm = new Alarm(1, 21, 2103, match.date, "15:00 - 21:00", "", "Deportes Uno", "Fútbol de primera", "El partido de la fecha.");
		AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, ScreensTest.with(AlarmActivity.class, "alarm", alarm)).setup().get();
		assertEquals("Fútbol de primera (" + match.date + " 15:00 - 21:00 por Deportes Uno) (vía Guía de TV por cable)", sharedText(activity));
	}

	@Test
	public void myAlarmsListsDeletesAndCancelsAfterConfirming() {
		remind(match, 1);
		MyAlarmsActivity activity = Robolectric.buildActivity(MyAlarmsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listAlarms);
		// Passing null forces the adapter to inflate a fresh row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Fútbol de primera", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(match.date + " 15:00 - 21:00 (Deportes Uno)", ((TextView) row.findViewById(R.id.detail)).getText().toString());

		// A long press only asks; deleting happens on the positive button, which also cancels the
		// scheduled alarm and leaves the empty view showing.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.confirm_delete), shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Listings.settle();

		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertFalse(new DBHelper(app).getAllAlarms().moveToNext());
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedReminderNotifiesWithTheAppSoundAndOpensTheProgram() {
		remind(match, 2);

		Notification notification = fire();

		assertEquals("Fútbol de primera", notification.extras.getString(Notification.EXTRA_TITLE));
		// With no "sound" preference set, the notification plays the app's raw sound and takes
		// only vibration from the defaults.
		assertEquals("android.resource://com.priratra.tvcable/raw/centuryfox", notification.sound.toString());
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
		// Firing consumes the reminder: its stored row is gone once the notification is posted.
		assertFalse(new DBHelper(app).getAllAlarms().moveToNext());
		// The tap intent saved in the PendingIntent shadow is used to open AlarmActivity as a tap
		// would.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, tap).setup().get();
		Listings.settle();
		assertEquals("Fútbol de primera", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(match.date + ", 15:00 - 21:00 por Deportes Uno", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
		assertEquals(160, ((ImageView) activity.findViewById(R.id.imageViewProgram)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void systemSoundChoiceMakesTheNotificationUseTheSystemSound() {
		// The "system" choice adds DEFAULT_SOUND to the defaults next to vibration.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sound", "system").commit();
		remind(match, 2);

		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, fire().defaults);
	}

	@Test
	public void bootSchedulesEveryStoredReminderAgainSkippingUnreadableOnes() throws Exception {
		DBHelper dbHelper = new DBHelper(app);
		// Three stored alarms; the second has an empty trigger time that cannot be parsed, so boot
		// must skip it and schedule the other two in their stored order.
		dbHelper.saveAlarm(new Alarm(0, 21, 2103, match.date, "15:00 - 21:00", match.dateMMDDYY + " 14:45", "Deportes Uno", "Fútbol de primera", ""));
		dbHelper.saveAlarm(new Alarm(0, 21, 2104, match.date, "21:00 - 00:00", "", "Deportes Uno", "Mesa deportiva", ""));
		dbHelper.saveAlarm(new Alarm(0, 31, 3104, match.date, "22:00 - 00:00", match.dateMMDDYY + " 21:30", "Cine Clásico", "Gran película", ""));

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Listings.settle();

		assertEquals(2, alarmManager.getScheduledAlarms().size());
		long time = Utility.dateTimeFormat.parse(match.dateMMDDYY + " 14:45").getTime();
		assertEquals(time, alarmManager.getScheduledAlarms().get(0).getTriggerAtMs());
		time = Utility.dateTimeFormat.parse(match.dateMMDDYY + " 21:30").getTime();
		assertEquals(time, alarmManager.getScheduledAlarms().get(1).getTriggerAtMs());
	}

	@Test
	public void bootBeforeTheDatabaseExistsInstallsItAndSchedulesNothing() {
		// With no database file the boot receiver installs one (categories exist afterwards) and,
		// having no alarms, schedules nothing.
		app.deleteDatabase(DBHelper.DATABASE_NAME);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Listings.settle();

		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
		assertTrue(new DBHelper(app).getAllCategories().moveToNext());
	}
}
