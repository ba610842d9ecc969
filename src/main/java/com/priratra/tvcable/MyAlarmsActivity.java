/*
 * Lists the saved alarms and lets the user delete one with a long press. onCreate reads every
 * alarm row into listAlarms once and closes the cursor. The long-press listener stores the chosen
 * alarm and position in fields. The confirm button's callback then uses them to cancel the
 * scheduled broadcast, delete the row and rebuild the adapter. The list and the database stay in
 * step because both removals happen in that same callback.
 */
package com.priratra.tvcable;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyAlarmsActivity extends AppCompatActivity {

    ListView list;
    List<Alarm> listAlarms = new ArrayList<Alarm>();
    AlarmArrayAdapter adapter;
    Cursor cursor;
    DBHelper dbHelper;
    Vibrator vibrator;
    Alarm alarmDelete ;
    int positionDelete;

    /**
     * Scratch fields reused for each cursor row while building the alarm list.
     */
    int id;
    int programId;
    int channelId;
    int alarmId;

    String dateOut;
    String hour;
    String notification;
    String channelName;
    String programName;
    String description;
    String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.my_alarms);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Utility.trackPage(this, "Alarmas");
        GoogleAds.showBanner(this);

        list = (ListView) findViewById(R.id.listAlarms);
        TextView emptyView = (TextView) findViewById(R.id.emptyView);
        // The empty view is shown while the adapter has no alarms, including after the last one is
        // deleted.
        list.setEmptyView(emptyView);

        dbHelper = new DBHelper(this);
        cursor = dbHelper.getAllAlarms();

        // Columns are read by position: 0 id, 1 channel id, 2 program id, 3 date, 4 hour, 5
        // notification time, 6 channel name, 7 program name, 8 description; getAllAlarms must
        // return them in this order.
        while (cursor.moveToNext()) {
            id = cursor.getInt(0);
            channelId = cursor.getInt(1);
            programId = cursor.getInt(2);
            dateOut = cursor.getString(3);
            hour = cursor.getString(4);
            notification = cursor.getString(5);
            channelName = cursor.getString(6);
            programName = cursor.getString(7);
            description = cursor.getString(8);

            Alarm alarm = new Alarm(id, channelId, programId, dateOut, hour, notification, channelName, programName, description);
            listAlarms.add(alarm);
        }
        cursor.close();

        adapter = new AlarmArrayAdapter(this, R.layout.list_item_two_lines, listAlarms);
        list.setAdapter(adapter);
        dbHelper.close();



        AdapterView.OnItemLongClickListener listenerLong = new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Vibrates as feedback for the long press before the confirmation dialog appears.
                vibrator.vibrate(Utility.vibration);

                // Saved in fields because the dialog callback runs later; position indexes
                // listAlarms, which matches the adapter rows.
                alarmDelete = listAlarms.get(position);
                positionDelete = position;

                AlertDialog.Builder alert = new AlertDialog.Builder(MyAlarmsActivity.this);

                alert.setTitle(R.string.alarm);
                alert.setMessage(R.string.confirm_delete);

                alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(getString(R.string.var_alarm_id), alarmDelete.id);
                        intent.putExtras(bundle);
                        // Rebuilds an intent matching the one scheduled in ProgramActivity, with
                        // the same receiver class and the alarm id as request code, so
                        // AlarmManager.cancel finds and cancels it.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(MyAlarmsActivity.this, alarmDelete.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);

                        dbHelper = new DBHelper(MyAlarmsActivity.this);
                        dbHelper.deleteAlarm(alarmDelete.id);
                        dbHelper.close();

                        // Removes by index, so listAlarms must still match the rows shown when the
                        // dialog opened.
                        listAlarms.remove(positionDelete);
                        // A new adapter replaces the old one to redraw the shortened list.
                        adapter = new AlarmArrayAdapter(MyAlarmsActivity.this, R.layout.list_item_two_lines, listAlarms);
                        list.setAdapter(adapter);
                    }
                });

                alert.setNegativeButton(android.R.string.no, null);
                alert.create().show();
                // Returning false leaves the long press unconsumed; no item click listener is set
                // here.
                return false;
            }
        };

        list.setOnItemLongClickListener(listenerLong);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu0, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_item_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.menu_item_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
