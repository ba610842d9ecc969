/*
 * Re-registers stored alarms with AlarmManager when its broadcast arrives, since AlarmManager
 * keeps no alarms across a reboot. Each row whose date parses becomes an RTC_WAKEUP alarm whose
 * broadcast reaches AlarmReceiver with that row's id.
 */
package com.priratra.tvcable;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {

	 DBHelper dbHelper;
	 Cursor cursor;

	@Override
	public void onReceive(Context context, Intent intent) {		

		dbHelper = new DBHelper(context);
		dbHelper.initializeDatabase();
		
		cursor = dbHelper.getAllAlarms();
		
		while (cursor.moveToNext())
		{			
			try
			{
				int alarmId = cursor.getInt(0);
				String strDate = cursor.getString(5);				
				// Column 5 holds the alarm time in Utility.dateTimeFormat; a row that fails to
				// parse is skipped by the catch below, and the loop goes on to the next row.
				Date date = Utility.dateTimeFormat.parse(strDate);
				Calendar calendar = Calendar.getInstance();		
				calendar.setTime(date);						
				
				Intent alarmIntent = new Intent(context, AlarmReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putInt(context.getString(R.string.var_alarm_id), alarmId);
				alarmIntent.putExtras(bundle);  
				// The request code and extra key match what AlarmReceiver reads, and
				// FLAG_UPDATE_CURRENT reuses an existing pending intent for the same id.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);	
			}
			catch (Exception e)
			{
			}			
		}		
		cursor.close();
		dbHelper.close();
	}

}
