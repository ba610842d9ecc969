/*
 * Shows a fired alarm on the layout used for program details, filling title, subtitle and
 * description from an Alarm passed in the launching Intent. A share button sends a plain-text
 * summary through a chooser. An AsyncTask started at the end of onCreate fetches the program
 * record from the web service. When that record carries an image URL, the task loads the image
 * into the screen's ImageView. The alarm field must be set before the task starts because the
 * request URL is built from its program id.
 */
package com.priratra.tvcable;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * Este Activity tiene el layout program porque es similar 
 * a la pantalla que muestra la informacion de un programa
 *
 */
public class AlarmActivity extends AppCompatActivity {
	
	/**
	 * Set in onCreate from the Intent extras; read by the share listener and by the background
	 * task.
	 */
	Alarm alarm;
	/**
	 * Written by the background task and read in onPostExecute; stays null when no image was
	 * downloaded.
	 */
	Drawable programImage;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);	
		
		setContentView(R.layout.program);  

		Utility.trackPage(this, "Alarma");	
		
		GoogleAds.showBanner(this);
		
		// Get the alarm
		alarm = (Alarm) getIntent().getExtras().getSerializable(getString(R.string.var_alarm));
		
		getSupportActionBar().setTitle(alarm.nameProgram);
		getSupportActionBar().setSubtitle(alarm.nameChannel);
		((TextView) findViewById(R.id.title)).setText(alarm.nameProgram);
		((TextView) findViewById(R.id.subtitle)).setText(String.format(getString(R.string.subtitle), alarm.date, alarm.hour, alarm.nameChannel));
		((TextView) findViewById(R.id.description)).setText(alarm.description);
		
		Button btnAlarm = (Button) findViewById(R.id.btnAlarm);
		Button btnShare = (Button) findViewById(R.id.btnShare);
			
		// Button Alarm
		btnAlarm.setOnClickListener(new View.OnClickListener() {
			@Override  
            public void onClick(View view) {
				
			}
		});	
		
		// Button Share
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");               
               
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, alarm.nameProgram);
                // For program P on date D at hour H on channel C, the text is "P (D H por C) "
                // followed by the app link string.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, alarm.nameProgram + " (" + alarm.date + " " + alarm.hour + " por " + alarm.nameChannel + ") " + getString(R.string.app_link));

                startActivity(Intent.createChooser(intent, getString(R.string.share)));
                
				Utility.trackEvent(AlarmActivity.this, "Compartir", alarm.nameProgram);
			}
		});
		
		new AsyncExecution().execute();  
	}
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
		switch (item.getItemId()) {
		case android.R.id.home:  
			finish();				
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }
	
	private class AsyncExecution extends AsyncTask<Void, Void, String>{  
          
        @Override  
        protected void onPreExecute() {    
            
        }

		@Override  
        protected String doInBackground(Void... params) {
			try {
				
				// The PARAMPROGRAM and PARAMCOUNTRY placeholders in the template are replaced by
				// the alarm's program id and the country code resource; replaceAll treats each
				// placeholder as a regular expression.
				String urlString = (Utility.URL + Utility.URL_PROGRAM).replaceAll("PARAMPROGRAM", String.valueOf(alarm.idProgram)).replaceAll("PARAMCOUNTRY",getString(R.string.country_code));
				URL urlService = new URL(urlString);
				URLConnection service = urlService.openConnection();
				BufferedReader reader = new BufferedReader(new InputStreamReader(service.getInputStream()));

				// Only the first line of the response is read, so the whole JSON object is
				// expected on one line.
				String response = reader.readLine();
				reader.close();
				
				JSONObject json = new JSONObject(response);
				
				// An image is looked for only when the service reports result true; otherwise
				// programImage stays null.
				if (json.getBoolean("result"))
				{		
					String imageUrl = json.getString("image");
					
					if ((imageUrl != null) && (!"".equals(imageUrl)))
					{
						// The URL's content is opened as a stream and decoded into a Drawable, and
						// the stream is closed after decoding.
						InputStream image = (InputStream) new URL(imageUrl).getContent();
						programImage = Drawable.createFromStream(image, "");
						image.close();
					}					
				}				
				
			} catch (UnknownHostException e) {
				// Host lookup and connection failures return the host_error text, any other
				// exception (JSON errors included) returns unknown_error, and null means success.
				return getString(R.string.host_error);				
			} catch (ConnectException e){
				return getString(R.string.host_error);				
			} catch (Exception e) {
				return getString(R.string.unknown_error);
			}	
			
			return null;
		}

		@Override  
        protected void onPostExecute(String error) {
			
			// Runs on the UI thread, so the view is touched here and not in doInBackground;
			// without a downloaded image the ImageView keeps what the layout gave it.
			ImageView imageView = (ImageView) findViewById(R.id.imageViewProgram);			
			
			if (programImage != null)
			{
				imageView.setImageDrawable(programImage);
			}
			
        }
    }
	
}
