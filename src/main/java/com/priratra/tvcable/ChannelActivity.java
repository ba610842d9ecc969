/*
 * Shows one channel's program schedule for today and the next six days. onCreate builds seven day
 * labels and query dates, reads the channel's favorite flag from the local database and starts a
 * load. Picking another day in the spinner stores that day's date in currentDate and starts a new
 * load. Each load is an AsyncTask that fetches the day's programs as JSON and builds a new
 * adapter; on success it installs the adapter and scrolls to the program airing now. The favorite
 * menu item toggles the flag in the database, and tapping a program opens ProgramActivity.
 */
package com.priratra.tvcable;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Permite ver la parrilla de programacion de un canal para 
 * los proximos 7 dias
 * 
 */
public class ChannelActivity extends AppCompatActivity {

	Cursor cursor;
	/**
	 * Opened in onCreate and kept open until onDestroy, because the favorite toggle also writes
	 * through it.
	 */
	DBHelper dbHelper;
	
	Spinner spinner;
	ListView list;
	
	int categoryId;
	int channelId;
	/**
	 * 1 when the channel is a favorite and 0 otherwise; it decides the menu icon and the toggle
	 * message.
	 */
	int isFavorite;
	
	String channelName;
	
	/**
	 * Index of the program airing now in today's list, used to scroll the list; it stays 0 for
	 * other days.
	 */
	int currentProgram;	
	/**
	 * The label and service-format date of the day being shown; both start at today.
	 */
	String currentDateOut;
	String currentDate;	
	
	List<Program> listPrograms;
	
	ProgramArrayAdapter adapter;
	
	Date date;	
	
	/**
	 * Index x of these arrays is today plus x days, so a spinner position maps directly onto them.
	 */
	Date[] dates = new Date[7];
	String[] stringDatesOut = new String[7];
	String[] stringDatesQuery = new String[7];
	
	
	/**
	 * Reloaded at the start of each load and shown on the next day change if it has finished
	 * loading.
	 */
	private InterstitialAd interstitial;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.channel);
		
		Utility.trackPage(this, "Canal");		
		
		GoogleAds.showBanner(this);
		
		spinner = (Spinner) findViewById(R.id.spinner);		
		list = (ListView) findViewById(R.id.listPrograms);
		list.setEmptyView(findViewById(R.id.emptyView)); 
		
		// The launching Intent must carry a Channel under var_channel.
		Channel channel = (Channel) getIntent().getExtras().getSerializable(getString(R.string.var_channel));
		
		channelId = channel.id;
		channelName = channel.name;
		categoryId = channel.idType;					
		
		// Array with the dates		
		date = new Date();
		long time = date.getTime();
		
		for (int x = 0; x < dates.length; x++)
		{
			// Days are added as fixed steps of 86,400,000 ms; the largest offset, at x = 6, is
			// 518,400,000 ms, which still fits the int product.
			Date day = new Date(time + (x * 24 * 60 * 60 * 1000));
			dates[x] = day;
			stringDatesOut[x] = Utility.dateFormatOut.format(day);
			stringDatesQuery[x] = Utility.dateFormatQuery.format(day);
		}	
		
		currentDateOut = stringDatesOut[0];
		currentDate = stringDatesQuery[0];		
		
		getSupportActionBar().setTitle(channelName);
				
		dbHelper = new DBHelper(this);		
		cursor = dbHelper.getChannel(channelId);
			
		// The channel row must exist, and column 3 is read as the favorite flag.
		cursor.moveToNext();
		isFavorite = cursor.getInt(3);
		cursor.close();
		
		// Spinner Event Handler
		
		ArrayAdapter<String> adapterDates = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, stringDatesOut);
		adapterDates.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		spinner.setAdapter(adapterDates);
		
		AdapterView.OnItemSelectedListener listenerSpinner = new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// If the spinner reports position 0 on setup, that matches currentDate and starts
				// no second load; only a real change of day reloads.
				if (!currentDate.equals(stringDatesQuery[position]))
				{
					Utility.trackEvent(ChannelActivity.this, "Cambia fecha", channelName);	
					
					// Shows the interstitial loaded by the previous load's onPreExecute, and only
					// if it finished loading.
					if (interstitial != null)
					{						
						if (interstitial.isLoaded()) {
							interstitial.show();
						}						
					}
					
					currentDateOut = stringDatesOut[position];
					currentDate = stringDatesQuery[position];					
					new AsyncExecution().execute();
				}				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}			
		};
		
		spinner.setOnItemSelectedListener(listenerSpinner);
		
		// List Selection
		
		AdapterView.OnItemClickListener listenerList = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// Without a connection only an error is shown and ProgramActivity is not opened.
				if (!Utility.isConnected(ChannelActivity.this))
				{
					Utility.error(ChannelActivity.this, getString(R.string.network_error));
				}
				else
				{
					Program program = (Program) parent.getItemAtPosition(position);
					Intent intent = new Intent(ChannelActivity.this, ProgramActivity.class);				
					Bundle bundle = new Bundle();
					bundle.putSerializable(getString(R.string.var_program), program);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}			
		};
		
		list.setOnItemClickListener(listenerList);			
		
		Utility.trackEvent(this, "Canal", channelName);
		
		new AsyncExecution().execute();
	}

	@Override
	protected void onDestroy() {
		dbHelper.close();
		super.onDestroy();
	}

	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        getMenuInflater().inflate(R.menu.menu4, menu);
        
        MenuItem item = menu.findItem(R.id.menu_item_favorite);
                
        // This runs again after supportInvalidateOptionsMenu, so the icon follows the toggled
        // flag.
        if (isFavorite == 1)
        {        	
        	item.setIcon(R.drawable.ic_favorite_white_24dp);        
        }
        else
        {
        	item.setIcon(R.drawable.ic_favorite_border_white_24dp);        	
        }		
        
        return true;
    }	
	  
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
		switch (item.getItemId()) {	      		
		case R.id.menu_item_favorite:
			Utility.trackEvent(this, "Favorito", channelName);
			
			if (isFavorite == 1)
	        {   
				isFavorite = 0;
				Utility.message(this, getString(R.string.channel_no_favorite));
	        }
	        else
	        {	
	        	isFavorite = 1;
	        	Utility.message(this, getString(R.string.channel_favorite));	        	
	        }
			
			// The new flag is saved first, and then the menu is rebuilt to change the icon.
			dbHelper.updateChannel(channelId, isFavorite);
			supportInvalidateOptionsMenu();
			
			return true;
			
		case R.id.menu_item_my_alarms:					
			startActivity(new Intent(this, MyAlarmsActivity.class));
			return true;
		case R.id.menu_item_help:					
			startActivity(new Intent(this, HelpActivity.class));  
			return true;
		case R.id.menu_item_about:					
			startActivity(new Intent(this, AboutActivity.class));
			return true;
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
            
        	// Clearing the adapter shows the empty view while the new day loads.
        	list.setAdapter(null);
        	
        	interstitial = GoogleAds.loadInterstitial(ChannelActivity.this, getString(R.string.google_interstitial_date));
        }  
          
        @Override  
        protected String doInBackground(Void... params) {
			try {	
				
				// A fresh list is built for each load. Item clicks take the program from the adapter
				// that the list shows, so a later load doesn't change what a click opens.
				listPrograms = new ArrayList<Program>();
				
				// PARAMDATE, PARAMCHANNEL and PARAMCOUNTRY in the template are replaced by the day
				// being shown, the channel id and the country code.
				String urlString = (Utility.URL + Utility.URL_CHANNEL).replaceAll("PARAMDATE", currentDate).replaceAll("PARAMCHANNEL", String.valueOf(channelId)).replaceAll("PARAMCOUNTRY", getString(R.string.country_code));
				URL urlService = new URL(urlString);
				URLConnection service = urlService.openConnection();
				BufferedReader reader = new BufferedReader(new InputStreamReader(service.getInputStream()));

				// Only the first line is read, so the JSON object must arrive on a single line.
				String response = reader.readLine();
				reader.close();
				JSONObject json = new JSONObject(response);
				JSONArray array = json.getJSONArray("programs");				
				
				currentProgram = 0;				
            				
				for (int x = 0; x < array.length(); x++)
				{		
					JSONObject object = array.getJSONObject(x);
				
					// The id arrives as a string and is parsed here; a non-numeric id ends the
					// load with unknown_error.
					int id = Integer.parseInt(object.getString("id"));          
		            String name = object.getString("name");		            
		            String date = object.getString("date");
		            String sTime = object.getString("sTime");
		            String eTime = object.getString("eTime");
		            
		            Program program = new Program(id, name, channelId, channelName, date, sTime, eTime, null);
		            
		            program.dateMMDDYY = currentDate;  
		            
		            // Now-playing is checked only for today's list, and if several programs match,
		            // the last one sets currentProgram.
		            if (currentDate.equals(stringDatesQuery[0]))
		            {		            	
		            	program.isNowPlaying = Utility.isPlayingNow(stringDatesQuery[0], program.sTime, program.eTime);
		            	
		            	if (program.isNowPlaying)
		            	{
		            		currentProgram = x;
		            	}
		            }            
		            
		            listPrograms.add(program);  
				}
				
				// The adapter is built here but installed in onPostExecute, because views may only
				// be touched on the UI thread.
				adapter = new ProgramArrayAdapter(ChannelActivity.this, R.layout.list_item_two_lines, listPrograms);
				
			} catch (UnknownHostException e) {
				// A null return means success; any returned message is shown in onPostExecute.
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
			
			if (error == null)
			{		            
	            list.setAdapter(adapter);	
	            // If, for example, program 12 of today's list is airing, the list scrolls to row
	            // 12.
	            list.setSelection(currentProgram);
			}
			else
			{
				Utility.error(ChannelActivity.this, error);
			}	
			
			// Runs after every load, whether it succeeded or failed.
			Utility.rateApp(ChannelActivity.this);
        }
    }
	
}
