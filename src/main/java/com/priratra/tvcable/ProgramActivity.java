/*
 * Shows one program's details, fetches its description and image in the background, and offers to
 * share it or set a reminder alarm. onCreate reads the Program from the intent extras, fills the
 * title and subtitle, wires the two buttons and starts AsyncExecution. That task's onPostExecute
 * fills in the image and description. The alarm flow checks the database for a duplicate and
 * computes the notification time from the chosen delay. It then saves the alarm and schedules a
 * broadcast to AlarmReceiver whose request code is the saved row id, which MyAlarmsActivity relies
 * on to cancel it.
 */
package com.priratra.tvcable;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ProgramActivity extends AppCompatActivity {

    Program program;
    Drawable programImage;
    /**
     * Loaded at start and shown only after an alarm is created, and only if it finished loading.
     */
    private InterstitialAd interstitial;

    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setContentView(R.layout.program);

        Utility.trackPage(this, "Programa");
        GoogleAds.showBanner(this);
        interstitial = GoogleAds.loadInterstitial(this, getString(R.string.google_interstitial_program));

        // The caller must put a Program under var_program; every listener and the background task
        // read this field.
        program = (Program) getIntent().getExtras().getSerializable(getString(R.string.var_program));

        TextView title = (TextView) findViewById(R.id.title);
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        title.setText(program.name);
        // The subtitle format takes date, time range and channel name in that order.
        subtitle.setText(String.format(getString(R.string.subtitle), program.date, program.sTime + " - " + program.eTime, program.nameChannel));

        Button btnAlarm = (Button) findViewById(R.id.btnAlarm);
        Button btnShare = (Button) findViewById(R.id.btnShare);

        View.OnClickListener listenerAlarm = new View.OnClickListener() {
            public void onClick(View v) {
                final String[] alarms = getResources().getStringArray(R.array.alarmTexts);
                AlertDialog.Builder alt_bld = new AlertDialog.Builder(ProgramActivity.this);
                // Reuses the main layout only for its ListView, which is filled here with the
                // reminder choices.
                View view = getLayoutInflater().inflate(R.layout.main, null);
                alt_bld.setView(view);
                alt_bld.setTitle(R.string.remember_me);
                final AlertDialog alert = alt_bld.create();
                ListView listView = (ListView) view.findViewById(R.id.listCategories);

                ArrayAdapter adapter = new ArrayAdapter(ProgramActivity.this, android.R.layout.simple_list_item_1, alarms);
                listView.setAdapter(adapter);

                AdapterView.OnItemClickListener listenerAlarm = new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // alarmValues runs parallel to alarmTexts, so the same position gives the
                        // delay in minutes for the chosen text.
                        int delay = getResources().getIntArray(R.array.alarmValues)[position];

                        // Parsed below by Utility.dateTimeFormat, so dateMMDDYY and sTime must
                        // match that pattern.
                        String dateTime = program.dateMMDDYY + " " + program.sTime;
                        String time = program.sTime + " - " + program.eTime;
                        Alarm alarm = new Alarm(0, program.idChannel, program.id, program.date, time, dateTime, program.nameChannel, program.name, program.description);

                        dbHelper = new DBHelper(ProgramActivity.this);
                        // A duplicate only shows a message; the dialog stays open for another
                        // choice.
                        if (dbHelper.existsAlarm(alarm) > 0) {
                            Utility.message(ProgramActivity.this, getString(R.string.alarm_exists));
                        } else {
                            try {
                                Date alarmDate = Utility.dateTimeFormat.parse(dateTime);
                                // Subtracts the delay in milliseconds: a delay of 15 gives 15 * 60
                                // * 1000 = 900000 ms, so a 21:00 start yields a notification at
                                // 20:45.
                                Date tmpDate = new Date(alarmDate.getTime() - (delay * 60 * 1000));

                                // A notification time already in the past is rejected, returning
                                // before tracking or closing the dialog.
                                if (tmpDate.before(new Date())) {
                                    Utility.message(ProgramActivity.this, getString(R.string.alarm_invalid));
                                    return;
                                } else {
                                    alarm.notification = Utility.dateTimeFormat.format(tmpDate);
                                }

                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(tmpDate);
                                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

                                Bundle bundle = new Bundle();
                                // The saved row id serves both as the extra read by the receiver
                                // and as the PendingIntent request code, keeping each alarm's
                                // intent distinct and cancellable by id.
                                long idAlarm = dbHelper.saveAlarm(alarm);
                                bundle.putInt(getString(R.string.var_alarm_id), (int) idAlarm);
                                intent.putExtras(bundle);

                                PendingIntent pendingIntent = PendingIntent.getBroadcast(ProgramActivity.this, (int) idAlarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                // RTC_WAKEUP fires at wall-clock time and can wake the device.
                                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                                if (interstitial != null && interstitial.isLoaded()) {
                                    interstitial.show();
                                }

                                Utility.alert(ProgramActivity.this, getString(R.string.alarm_created), getString(R.string.alarm_saved) + " " + alarms[position]);
                            } catch (Exception e) {
                                // Errors from parsing, saving or scheduling show a generic
                                // message, yet the event is still tracked and the dialog closed.
                                Utility.error(ProgramActivity.this, getString(R.string.unknown_error));
                            }
                            Utility.trackEvent(ProgramActivity.this, "Alarma", program.name);
                            alert.cancel();
                        }
                    }
                };

                listView.setOnItemClickListener(listenerAlarm);
                alert.show();
            }
        };

        View.OnClickListener listenerShare = new View.OnClickListener() {
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, program.name);
                // The share text joins name, date, start time and channel with the app link
                // string.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, program.name + " (" + program.date + " " + program.sTime + " por " + program.nameChannel + ") " + getString(R.string.app_link));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                Utility.trackEvent(ProgramActivity.this, "Compartir", program.name);
            }
        };

        btnAlarm.setOnClickListener(listenerAlarm);
        btnShare.setOnClickListener(listenerShare);

        Utility.trackEvent(this, "Programa", program.name);
        new AsyncExecution().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu1, menu);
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
            case R.id.menu_item_my_alarms:
                startActivity(new Intent(this, MyAlarmsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class AsyncExecution extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String sURL = Utility.URL + Utility.URL_PROGRAM;
                // Placeholders in the URL template are replaced with the program id and the
                // country code.
                sURL = sURL.replaceAll("PARAMPROGRAM", String.valueOf(program.id));
                sURL = sURL.replaceAll("PARAMCOUNTRY", getString(R.string.country_code));
                URL obj = new URL(sURL);
                URLConnection urlconnection = obj.openConnection();
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                // Only the first response line is parsed as the JSON object.
                String str = rd.readLine();
                rd.close();

                JSONObject json = new JSONObject(str);
                boolean result = json.getBoolean("result");
                // When result is false, description and image keep their earlier values and no
                // error is returned.
                if (result) {
                    program.description = json.getString("description");
                    program.image = json.getString("image");
                    // The image is fetched only for a non-empty URL; otherwise programImage stays
                    // null.
                    if (program.image != null && !"".equals(program.image)) {
                        URL myFileUrl = new URL(program.image);
                        InputStream image = (InputStream) myFileUrl.getContent();
                        programImage = Drawable.createFromStream(image, "");
                        image.close();
                    }
                }
            } catch (UnknownHostException e) {
                // Unreachable hosts and refused connections map to the host error text; the
                // general catch must come after these specific ones.
                return getString(R.string.host_error);
            } catch (ConnectException e) {
                return getString(R.string.host_error);
            } catch (Exception e) {
                return getString(R.string.unknown_error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            TextView description;

            ImageView imageProgram = (ImageView) findViewById(R.id.imageViewProgram);
            // Keeps the layout's default image when none was downloaded.
            if (programImage != null) {
                imageProgram.setImageDrawable(programImage);
            }
            description = (TextView) findViewById(R.id.description);
            if (error == null) {
                description.setText(program.description);
            } else {
                // On failure the error is shown and the description cleared, even if the Program
                // arrived with one.
                Utility.error(ProgramActivity.this, error);
                description.setText("");
            }
        }
    }

}
