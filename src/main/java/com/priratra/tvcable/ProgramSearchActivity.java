/*
 * Puts a search field in the action bar and, on each submitted query, fetches matching programs
 * from the listings server in a background task, parses the JSON array into Program objects and
 * lists them; tapping a row opens ProgramActivity with that program. The query, the result list
 * and the adapter are fields shared by the UI thread and the AsyncTask. onQueryTextSubmit stores
 * the query before starting the task, doInBackground fills listPrograms and builds the adapter,
 * and onPostExecute attaches the adapter only when no error string came back. The empty view also
 * serves as a status line, switching between a loading message and a no-results message.
 */
package com.priratra.tvcable;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    ListView list;
	List<Program> listPrograms;
	TextView emptyView;
	ProgramSearchArrayAdapter adapter;
	/**
	 * Written by onQueryTextSubmit and read by the background task when it builds the request URL.
	 */
	String query;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.channel);
		// Records this screen view under the given screen name.
		Utility.trackPage(this, "B\u00fasqueda");
		GoogleAds.showBanner(this);
		
		// When no network is connected, shows an error instead of opening the detail screen. The
		// row is taken from the adapter that the list shows, which a later search doesn't change.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!Utility.isConnected(ProgramSearchActivity.this)) {
					Utility.error(ProgramSearchActivity.this, getString(R.string.network_error));
				} else {
					Program program = (Program) parent.getItemAtPosition(position);
					Intent intent = new Intent(ProgramSearchActivity.this, ProgramActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(getString(R.string.var_program), program);			
					intent.putExtras(bundle);
					ProgramSearchActivity.this.startActivity(intent);
				}
			}
		};
		
		emptyView = (TextView) findViewById(R.id.emptyView);
		emptyView.setText(R.string.no_programs);
		
		list = (ListView) findViewById(R.id.listPrograms);
		list.setOnItemClickListener(itemClickListener);
		// The empty view shows whenever the list has no adapter or no rows, so it also shows while
		// loading, after onPreExecute clears the adapter.
		list.setEmptyView(emptyView);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu2, menu);

        // Created from the action bar's themed context so it uses the bar's styling. It is then
        // installed as the search item's action view and expanded at once, so the field is open as
        // soon as the menu appears.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        
        MenuItem menuItem = menu.findItem(R.id.menu_item_search);
        searchView.setQueryHint(getString(R.string.search_program));
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setActionView(menuItem, searchView);
        MenuItemCompat.expandActionView(menuItem);
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home (up) closes this screen; the other items open their screens on top of it.
	    switch (item.getItemId()) {
            case android.R.id.home:
                finish();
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
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Must be stored before execute() because doInBackground reads this field instead of
		// taking a parameter.
		this.query = query;
		new AsyncExecution().execute();
		// Returning false leaves the submit to SearchView's default handling.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone never starts a search; only a submitted query does.
		return false;
	}

	private class AsyncExecution extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			emptyView.setText(R.string.loading);
			// Removing the adapter hides the previous results so the empty view can show the
			// loading text.
			list.setAdapter(null);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				listPrograms = new ArrayList<>();
				String _url = Utility.URL+Utility.URL_SEARCH;
				// Fills the placeholders of the search URL template. The query is URL-encoded as
				// UTF-8, so "los simpson" becomes "los+simpson".
				_url = _url.replaceAll("PARAMQUERY", URLEncoder.encode(query, "UTF-8"));
				_url = _url.replaceAll("PARAMCOUNTRY", getString(R.string.country_code));
				URL url = new URL(_url);
				URLConnection conn = url.openConnection();
				// Only the first line of the response is read, so the whole JSON array must arrive
				// on that one line.
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = br.readLine();
				br.close();
				JSONArray jsonSearch = new JSONArray(line);
				
				// Ids arrive as strings and are parsed to ints, so a non-numeric id throws and
				// ends in the generic error below. date2 is kept separately as dateMMDDYY
				// alongside the display date.
				for(int i=0; i<jsonSearch.length(); i++) {
					JSONObject jsonProgram = jsonSearch.getJSONObject(i);
					int idC = Integer.parseInt(jsonProgram.getString("idC"));
					String nameC = jsonProgram.getString("nameC");
					int id = Integer.parseInt(jsonProgram.getString("id"));
					String name = jsonProgram.getString("name");
					String date = jsonProgram.getString("date");
					String sTime = jsonProgram.getString("sTime");
					String eTime = jsonProgram.getString("eTime");
					Program program = new Program(id, name, idC, nameC, date, sTime, eTime, null);
					program.dateMMDDYY = jsonProgram.getString("date2");
					listPrograms.add(program);
				}
				// Built here off the UI thread, but attached to the list only in onPostExecute.
				adapter = new ProgramSearchArrayAdapter(ProgramSearchActivity.this, R.layout.list_item_detail, listPrograms);
			} catch(UnknownHostException | ConnectException e) {
				return getString(R.string.host_error);
			} catch(Exception e) {
				return getString(R.string.unknown_error);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error) {
			// Puts back the no-results text in both outcomes, so an empty but successful result
			// reads correctly.
			emptyView.setText(R.string.no_programs);
			if(error == null) {
				list.setAdapter(adapter);
			} else {
				Utility.error(ProgramSearchActivity.this, error);
			}
		}
	}
}
