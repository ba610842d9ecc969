/*
 * Lists the channels marked as favorites in the local database across all categories, with the
 * same HD/SD/all filter and now-airing schedule lookup as the per-category screen. onCreate loads
 * the favorite rows into Items and attaches them to the adapter together with an empty-state view.
 * It then applies the saved filter and starts AsyncExecution. That task fills each Item's detail
 * and progress from the web service and triggers a redraw. When a network is present, a tap opens
 * ChannelActivity for the chosen channel.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelsFavoritesActivity extends AppCompatActivity {

	DBHelper dbHelper;

	Cursor cursor;

	ChannelArrayAdapter adapter;

	List<Object> listChannels = new ArrayList<Object>();
	
	/**
	 * Web schedule entries keyed by channelId text, filled in the background and matched by
	 * String.valueOf(Item.id).
	 */
	Map<String, JSONObject> details = new HashMap<String, JSONObject>();

	RadioGroup radioGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.channels);

		// Tracker
		Utility.trackPage(this, "Favoritos");
		
		// Ads
		GoogleAds.showBanner(this);
		
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (!Utility.isConnected(ChannelsFavoritesActivity.this)) {

					// Mensaje
					Utility.error(ChannelsFavoritesActivity.this, getString(R.string.network_error));

				} else {

					// The position refers to the adapter's filtered view, so the item is taken
					// from the adapter, not from listChannels.
					Item item = (Item) adapter.getItem(position);

					int channelId = item.id;

					String channelName = item.name;

					int idType = item.idType;

					// Favorites span categories, so each channel gets the id_type from its own row
					// instead of one screen-wide category id.
					Channel channel = new Channel(channelId, idType, channelName);

					Intent intent = new Intent(ChannelsFavoritesActivity.this, ChannelActivity.class);

					// Agregamos cada argumento al bundle
					Bundle bundle = new Bundle();
					bundle.putSerializable(getString(R.string.var_channel), channel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};

		ListView listView = (ListView) findViewById(R.id.listChannels);

		// Instanciamos el DBHelper
		dbHelper = new DBHelper(this);

		// Obtenemos el Cursor
		cursor = dbHelper.getChannelsFavorites();
		
		// Columns follow the select in getChannelsFavorites: 0 _id, 1 name, 2 id_type.
		while (cursor.moveToNext()) {
			// Obtenemos los datos
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			int idType = cursor.getInt(2);
			
			// Detail "..." and progress -1 mark a row whose schedule has not arrived yet.
			Item item = new Item(id, name, idType, null, -1);
			item.detail = "...";
						
			listChannels.add(item);
		}
		cursor.close();

		// Creamos el ArrayAdapter
		adapter = new ChannelArrayAdapter(ChannelsFavoritesActivity.this, R.layout.list_item_detail, listChannels);

		listView.setAdapter(adapter);

		// When there are no favorite rows, the emptyView text is shown in place of the list.
		listView.setEmptyView(findViewById(R.id.emptyView));

		listView.setOnItemClickListener(listener);

		// Cerramos la base de datos
		dbHelper.close();

		// Filtro de canales
		int rid = Utility.getShowChannels(this);

		// Combo
		RadioButton rb = (RadioButton) findViewById(rid);
		// Checked before the listener is attached, so the saved choice is not written back and the
		// filter has to be applied by the explicit doFilter call.
		rb.setChecked(true);

		// Aplicar el filtro
		doFilter(rid);

		// Listener del combo
		RadioGroup.OnCheckedChangeListener listenerRadioGroup = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Guardar la opción elegida en las preferencias
				Utility.saveShowChannels(ChannelsFavoritesActivity.this, checkedId);

				// Aplicar filtro
				doFilter(checkedId);
			}
		};

		// Asignamos el Listener al RadioGroup
		radioGroup = (RadioGroup) findViewById(R.id.showChannels);

		// Each later change is stored through the same Utility call the category screen uses, then
		// applied.
		radioGroup.setOnCheckedChangeListener(listenerRadioGroup);
		
		// Tarea Asincrona
		new AsyncExecution().execute();
    	
    	// Tracker
    	Utility.trackEvent(this, "Categoría", "Favoritos");
	}

	/**
	 * hdChannels maps to "HD", sdChannels to "SD", and any other button to an empty string, which
	 * is passed to the adapter's filter.
	 */
	private void doFilter(int rid) {

		String filterText = "";

		if(rid == R.id.hdChannels) {
			filterText = "HD";
		} else if(rid == R.id.sdChannels) {
			filterText = "SD";
		}

		// Aplicar el filtro del arrayAdapter
		adapter.getFilter().filter(filterText);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch(item.getItemId()) {

			// The up arrow closes this screen.
			case android.R.id.home:
				// back button
				finish();
				return true;

			case R.id.menu_item_about:
				startActivity(new Intent(this, AboutActivity.class));
				return true;

			case R.id.menu_item_my_alarms:
				startActivity(new Intent(this, MyAlarmsActivity.class));
				return true;

			case R.id.menu_item_help:
				startActivity(new Intent(this, HelpActivity.class));
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private class AsyncExecution extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {

		}

		protected String doInBackground(Void... params) {

			try {

				String urlData = Utility.URL + Utility.URL_NOW;
				// The PARAMCOUNTRY marker is replaced by the country code resource.
				urlData = urlData.replaceAll("PARAMCOUNTRY", getString(R.string.country_code));

				URL url = new URL(urlData);
				URLConnection conn = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// The whole JSON array is expected on the first response line.
				String respuestaJson = in.readLine();
				in.close();

				JSONArray jsonArray = new JSONArray(respuestaJson);

				for(int c = 0; c < jsonArray.length(); c++) {

					JSONObject jsonObject = jsonArray.getJSONObject(c);
					String channelId = jsonObject.getString("channelId");

					details.put(channelId, jsonObject);
				}
				
				for(int c = 0; c < listChannels.size(); c++) {

					// Every entry is cast to Item. A channel missing from the response keeps
					// "..." and the loop goes on.
					Item item = (Item) listChannels.get(c);
					
					JSONObject jsonObject = details.get(String.valueOf(item.id));
					if (jsonObject == null) {
						continue;
					}
	                item.detail = jsonObject.getString("sTime") + " - " + jsonObject.getString("eTime") + " " + jsonObject.getString("name");
	                item.progress = jsonObject.getInt("progress");
	            }
			}

			catch(UnknownHostException e) {

				// host_error is returned for an unknown host or a refused connection; other
				// failures, such as bad JSON, yield unknown_error.
				return getString(R.string.host_error);

			} catch(ConnectException e) {

				return getString(R.string.host_error);

			} catch(Exception e) {

				return getString(R.string.unknown_error);
			}

			return null;
		}

		protected void onPostExecute(String error) {

			if(error == null) {
  
				// This redraw on the main thread shows the details written by the task; on error
				// no redraw is requested.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
