/*
 * Handles a scheduled alarm broadcast: it looks up the stored alarm by the id in the Intent extras
 * and builds an Alarm from that row. It then posts a notification whose tap opens AlarmActivity
 * with that Alarm. The notification sound follows the "sound" preference. After posting, the alarm
 * row is deleted from the database.
 */
package com.priratra.tvcable;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver  {
	
	DBHelper dbHelper;
	Cursor cursor;
	Alarm alarm;
	
	int channelId;
	int programId;	
	String dateOut;
	String hour;
	String channelName;
	String programName;
	String description;
	String date;	

	@Override
	public void onReceive(Context context, Intent intent) {
				
		Bundle bundle = intent.getExtras();
		// This id is the value BootReceiver stores under the same key, and it also serves as the
		// PendingIntent request code and the notification id.
		int alarmId = bundle.getInt(context.getString(R.string.var_alarm_id));	
		
		alarm = null;
		
		dbHelper = new DBHelper(context);		
		cursor = dbHelper.getAlarmById(alarmId);
		
		// Columns are read by position and column 4 is skipped; if no row has this id, alarm stays
		// null and is passed on as null.
		while (cursor.moveToNext())
		{
			channelId = cursor.getInt(0);
			programId = cursor.getInt(1);
			dateOut = cursor.getString(2);
			hour = cursor.getString(3);			
			channelName = cursor.getString(5);
			programName = cursor.getString(6);
			description = cursor.getString(7);
			
			alarm = new Alarm(alarmId, channelId, programId, dateOut, hour, "", channelName, programName, description);
		}		
		cursor.close();
		dbHelper.close();		
		
		Intent alarmIntent = new Intent(context, AlarmActivity.class);
		bundle = new Bundle();
        bundle.putSerializable(context.getString(R.string.var_alarm), alarm);
        alarmIntent.putExtras(bundle);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Using alarmId as the request code keeps the pending intents of different alarms apart,
		// and FLAG_CANCEL_CURRENT replaces an earlier one with the same id so its extras are
		// current.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmId, alarmIntent , PendingIntent.FLAG_CANCEL_CURRENT);
		
		Notification notification;
			
		notification = new NotificationCompat.Builder(context)
			.setContentTitle(programName)
			.setContentText(dateOut + " " + hour)
			.setSmallIcon(R.mipmap.ic_launcher)
			.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "centuryfox"))
			.setLights(Color.RED, 100, 3000)
			.setContentIntent(pendingIntent)
			.build();			
			
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// With the default "app" value, defaults add only vibration, so the custom sound set above
		// plays; any other value adds DEFAULT_SOUND, which makes the system default sound play
		// instead.
		if ("app".equals(sharedPreferences.getString("sound", "app")))
		{
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		else
		{
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}		
		
		// Posting under alarmId replaces any earlier notification with the same id.
		notificationManager.notify(alarmId, notification);		 
		
		// A new helper is opened because the one used for reading was closed above.
		dbHelper = new DBHelper(context);		
		dbHelper.deleteAlarm(alarmId);		
		dbHelper.close();
			
	}
	
}
