/*
 * Shows the channels of one category, received in the launching intent, as a list loaded from the
 * local database. The list is filtered by an HD/SD/all choice kept in preferences and later filled
 * in with the program now airing on each channel, fetched from a web service. onCreate builds
 * listChannels from the cursor, hands it to the adapter, applies the saved filter, then starts
 * AsyncExecution. That task writes schedule text and progress into the same Item objects and asks
 * the adapter to redraw. Tapping a row opens ChannelActivity with a Channel built from the row and
 * this category, and may show an interstitial ad.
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

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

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

public class ChannelsActivity extends AppCompatActivity {

	/**
	 * Id of the category received in the intent; used both for the database query and as the
	 * second argument of every Channel opened from this list.
	 */
	int categoryId;
	
	String categoryName;

	DBHelper dbHelper;

	Cursor cursor;

	ChannelArrayAdapter adapter;

	/**
	 * Backing list shared by the adapter and the background task; it holds Object, so both the
	 * click handler and the task skip entries that are not Item with instanceof checks.
	 */
	List<Object> listChannels = new ArrayList<Object>();

	/**
	 * Schedule entries from the web response keyed by their channelId text; filled on the
	 * background thread and matched against String.valueOf(Item.id).
	 */
	Map<String, JSONObject> details = new HashMap<String, JSONObject>();

	RadioGroup radioGroup;

	NativeExpressAdView nativeExpressAdView;

	/**
	 * Starts loading in onCreate; it is shown only after a click, and only if loading has finished
	 * by then.
	 */
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.channels);

		// Tracker
		Utility.trackPage(this, "Canales");

		// Ads
		GoogleAds.showBanner(this);
		// The interstitial is requested now so it has time to load before the user taps a channel.
		interstitial = GoogleAds.loadInterstitial(this, getString(R.string.google_interstitial_channel));

		// Nombre
		Category category = (Category) getIntent().getExtras().getSerializable(getString(R.string.var_category));

		categoryId = category.id;
		categoryName = category.name;

		getSupportActionBar().setTitle(categoryName);

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Connectivity is checked on every tap because the next screen needs the network;
				// an offline tap only shows the message and opens nothing.
				if (!Utility.isConnected(ChannelsActivity.this)) {

					// Mensaje
					Utility.error(ChannelsActivity.this, getString(R.string.network_error));
				} else {

					// position counts rows in the adapter's current, possibly filtered, view, so
					// the item is taken from the adapter rather than from listChannels.
					Object obj = adapter.getItem(position);

					if (obj instanceof Item) {

						Item item = (Item) adapter.getItem(position);

						int channelId = item.id;

						String channelName = item.name;

						// The category id of this screen, not a per-row value, becomes the
						// channel's second field.
						Channel channel = new Channel(channelId, categoryId, channelName);

						Intent intent = new Intent(ChannelsActivity.this, ChannelActivity.class);

						// Agregamos cada argumento al bundle
						Bundle bundle = new Bundle();
						bundle.putSerializable(getString(R.string.var_channel), channel);
						intent.putExtras(bundle);
						startActivity(intent);

						// Shown after startActivity so it appears over the newly opened channel
						// screen; if it has not loaded yet, nothing is shown and nothing is
						// retried.
						if (interstitial != null && interstitial.isLoaded()) {

							interstitial.show();
						}
					}
				}
			}
		};

		ListView listView = (ListView) findViewById(R.id.listChannels);

		// Instanciamos el DBHelper
		dbHelper = new DBHelper(this);

		// Obtenemos el Cursor
		cursor = dbHelper.getChannelsByCategory(categoryId);

		// Column indexes follow the select in getChannelsByCategory: 0 is _id, 1 name, 2 id_type;
		// the favorite column is not read here.
		while (cursor.moveToNext()) {
			// Obtenemos los datos
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			int idType = cursor.getInt(2);
			
			// No icon, progress -1 and detail "..." until the background task writes the schedule
			// for this channel.
			Item item = new Item(id, name, idType, null, -1);
			item.detail = "...";
			
			listChannels.add(item);
		}
		cursor.close();

		// Native ad row after the channels
		nativeExpressAdView = GoogleAds.loadNative(this);
		listChannels.add(nativeExpressAdView);

		// Creamos el ArrayAdapter
		adapter = new ChannelArrayAdapter(ChannelsActivity.this, R.layout.list_item_detail, listChannels);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(listener);

		// Cerramos la base de datos
		dbHelper.close();

		// Filtro de canales
		int rid = Utility.getShowChannels(this);

		// Combo
		RadioButton rb = (RadioButton) findViewById(rid);
		// The button is checked before the group listener is attached, so this does not fire
		// onCheckedChanged or rewrite the preference; that is why doFilter is called directly
		// next.
		rb.setChecked(true);

		// Aplicar el filtro
		doFilter(rid);

		// Listener del combo
		RadioGroup.OnCheckedChangeListener listenerRadioGroup = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Guardar la opción elegida en las preferencias
				Utility.saveShowChannels(ChannelsActivity.this, checkedId);

				// Aplicar filtro
				doFilter(checkedId);
			}
		};

		// Asignamos el Listener al RadioGroup
		radioGroup = (RadioGroup) findViewById(R.id.showChannels);

		// From here on each change is first saved to preferences and then applied, so the choice
		// carries over to later channel lists.
		radioGroup.setOnCheckedChangeListener(listenerRadioGroup);
		
		// Tarea Asincrona
		new AsyncExecution().execute();
    	
    	// Tracker
    	Utility.trackEvent(this, "Categoría", categoryName);
	}

	/**
	 * Maps the checked button to filter text: hdChannels gives "HD", sdChannels gives "SD", and
	 * any other id gives an empty string; the text goes to the adapter's Filter, which runs
	 * asynchronously and then updates the visible rows.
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

		// Inflates the shared menu1 menu; its items are handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menu1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch(item.getItemId()) {


			// The action bar up arrow, enabled in onCreate, closes this screen and returns to the
			// previous one.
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

	/**
	 * Runs the network request off the main thread and returns null on success or a message string
	 * on failure; onPostExecute acts only on the null case.
	 */
	private class AsyncExecution extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {

		}

		protected String doInBackground(Void... params) {

			try {

				String urlData = Utility.URL + Utility.URL_NOW;
				// The country code from resources replaces every PARAMCOUNTRY marker in the
				// service address.
				urlData = urlData.replaceAll("PARAMCOUNTRY", getString(R.string.country_code));

				URL url = new URL(urlData);
				URLConnection conn = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				// Only the first line of the response is read, so the whole JSON array must arrive
				// on one line.
				String respuestaJson = in.readLine();
				in.close();

				JSONArray jsonArray = new JSONArray(respuestaJson);

				for(int c = 0; c < jsonArray.length(); c++) {

					JSONObject jsonObject = jsonArray.getJSONObject(c);
					String channelId = jsonObject.getString("channelId");

					details.put(channelId, jsonObject);
				}
                
				 // Items are changed in place and become visible after notifyDataSetChanged.
				 // Example: an Item with id 42 looks up key "42", and an entry with sTime 20:00,
				 // eTime 21:00 and name News gives the detail "20:00 - 21:00 News".
				 for(int c = 0; c < listChannels.size(); c++) {

					Object obj = listChannels.get(c);
					
					if(obj instanceof Item) {
						
						Item item = (Item) obj;
						
						// A listed channel with no entry keeps "..." and the loop goes on.
						JSONObject jsonObject = details.get(String.valueOf(item.id));
						if (jsonObject == null) {
							continue;
						}
		                item.detail = jsonObject.getString("sTime") + " - " + jsonObject.getString("eTime") + " " + jsonObject.getString("name");
		                item.progress = jsonObject.getInt("progress");
					}
	            }
			}

			catch(UnknownHostException e) {

				// An unknown host and a refused connection both map to host_error; any other
				// failure, including malformed JSON or a missing key, maps to unknown_error.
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
  
				// Runs on the main thread, so the list may be redrawn here; after an error no
				// redraw is requested, and rows keep their initial or partly written text.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
