/*
 * Shows the category list with a favorites row on top, and on start checks a published database
 * version number, replacing the local database file when the online one is newer. onCreate
 * initializes the database, fills the list through getData and starts VersionAsyncExecution when
 * connected. That task's onPostExecute may start DownloadAsyncExecution, whose success path calls
 * getData again. The cursor field is shared between getData and the click listener, so list
 * positions map onto cursor rows offset by one. The dialog and versionOnline fields are shared by
 * both tasks, which run one after the other.
 */
package com.priratra.tvcable;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

	/**
	 * Progress dialog of whichever update task is running; each task's onPreExecute replaces it.
	 */
	ProgressDialog dialog;
	List<Item> listCategories;
	ItemArrayAdapter adapter;
	ListView list;
	Cursor cursor;
	DBHelper dbHelper;
	/**
	 * Version number read from the server; it stays 0 until a fetch succeeds.
	 */
	int versionOnline;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		GoogleAds.showBanner(this);

		Utility.trackPage(this, "Categorías");

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Row 0 is the favorites entry that getData adds first, so it has no cursor row.
				if (position == 0) {
					Intent i = new Intent(MainActivity.this, ChannelsFavoritesActivity.class);
					startActivity(i);
				} else {
					// Category rows sit one after the favorites row: position 3 moves to the first
					// row, then two forward, reaching the third category.
					cursor.moveToFirst();
					cursor.move(position - 1);
					int categoryId = cursor.getInt(0);
					String categoryName = cursor.getString(1);
					Category category = new Category(categoryId, categoryName);
					Intent i = new Intent(MainActivity.this, ChannelsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(getString(R.string.var_category), category);
					i.putExtras(bundle);
					startActivity(i);
				}
			}
		};

		list = (ListView) findViewById(R.id.listCategories);
		list.setOnItemClickListener(listener);

		dbHelper = new DBHelper(this);
		// The database is initialized before getData queries it.
		dbHelper.initializeDatabase();
		dbHelper.close();

		getData();

		Utility.showWhatsNewDialog(this);

		// Consulta la versión de la BD publicada y, si es más nueva, la descarga
		if (Utility.isConnected(this)) {
			new VersionAsyncExecution().execute();
		}

	} // End onCreate

	private void getData() {
		dbHelper = new DBHelper(this);
		// Closes the previous query before replacing it, since getData also runs again after a
		// download.
		if (cursor != null) {
			cursor.close();
		}
		// Kept in the field and left open because the click listener reads category id and name
		// from it by position.
		cursor = dbHelper.getAllCategories();
		int id;
		String name;
		int i;
		Drawable imageDrawable = getResources().getDrawable(R.drawable.ic_0);

		Item item0 = new Item(0, getString(R.string.title_activity_channels_favorites), 0, imageDrawable, -1);
		listCategories = new ArrayList<Item>();
		listCategories.add(item0);
		while (cursor.moveToNext()) {
			id = cursor.getInt(0);
			name = cursor.getString(1);
			// Looks up a drawable whose name is Utility.IC followed by the category id, so every
			// category id needs a matching image resource.
			i=getResources().getIdentifier(Utility.IC+id, "drawable", getPackageName());
			imageDrawable = getResources().getDrawable(i);
			Item item = new Item(id, name, 0, imageDrawable, -1);
			listCategories.add(item);
		}
		adapter = new ItemArrayAdapter(this, R.layout.list_item_icon, listCategories);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		dbHelper.close();
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor that getData kept for the click listener.
		cursor.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_about:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		case R.id.menu_item_help:
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		case R.id.menu_item_my_alarms:
			startActivity(new Intent(this, MyAlarmsActivity.class));
			return true;
		case R.id.menu_item_search:
			startActivity(new Intent(this, ProgramSearchActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Gestiona la actualización de datos
	private class VersionAsyncExecution extends AsyncTask<Void, Void, Void> {

		// Antes de lanzar el proceso
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage(getString(R.string.newDBLoading));
			dialog.setCancelable(false);
			dialog.show();
		}

		// Tarea en segundo plano
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String url = Utility.URL + Utility.URL_DB_VERSION;
				url=url.replaceAll("PARAMCOUNTRY", getString(R.string.country_code));
				URL obj = new URL(url);
				URLConnection con = obj.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine = in.readLine();
				in.close();
				// Only the first line of the response is parsed; a failure anywhere leaves
				// versionOnline unchanged.
				versionOnline = Integer.parseInt(inputLine);
			} catch (Exception e) {
				// Si falla, se conserva la versión actual
			}
			return null;
		}

		// Una vez terminado el proceso
		@Override
		protected void onPostExecute(Void params) {
			dialog.dismiss();
			int versionLocal = Utility.readLocalVersion(MainActivity.this);

			// If the fetch failed, versionOnline still holds 0 or an earlier value, so normally no
			// download starts.
			if (versionOnline > versionLocal) {
				new DownloadAsyncExecution().execute();
			}
		}
	}

	// Thread que descarga la nueva BD
	private class DownloadAsyncExecution extends AsyncTask<Void, Void, String> {

		// Antes de lanzar el proceso
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage(getString(R.string.newDBDownloading));
			dialog.setCancelable(false);
			dialog.show();
		}

		// Tarea en segundo plano
		@Override
		protected String doInBackground(Void... params) {
			try {
				// Ruta donde se encuentra la base de datos
				String path = getDatabasePath("data.db").getPath();
				String url = Utility.URL + Utility.URL_DB;
				url=url.replaceAll("PARAMCOUNTRY", getString(R.string.country_code));
				URL objURL = new URL(url);
				URLConnection con = objURL.openConnection();
				InputStream in = con.getInputStream();

				// Guarda los datos del usuario
				dbHelper = new DBHelper(MainActivity.this);
				// User data is saved from the old database before that database is deleted, and
				// restoreData puts it back after the swap.
				dbHelper.backupData();

				// Crea el nuevo archivo de BD aparte, para no perder la vieja si falla la descarga
				OutputStream out = new FileOutputStream(path + ".new");
				byte[] buff = new byte[1024];
				int n;
				// Copies the response in 1024-byte chunks until read returns no more bytes.
				while ((n = in.read(buff)) > 0) {
					out.write(buff, 0, n);
				}
				out.flush();
				out.close();
				in.close();

				// Borra la base de datos vieja y pone la nueva en su lugar
				deleteDatabase("data.db");
				new File(path + ".new").renameTo(new File(path));

				// Opens the swapped-in file once through the helper and closes it before
				// restoreData writes the saved user data.
				dbHelper.getWritableDatabase().close();

				// Recupera los datos del usuario
				dbHelper.restoreData();
			} catch (Exception e) {
				// The exception message becomes the result; onPostExecute treats null as success.
				return e.getMessage();
			} finally {
				dbHelper.close();
			}
			return null;
		}

		// Una vez terminado el proceso
		@Override
		protected void onPostExecute(String error) {
			if (error == null) {
				// Reloads categories from the new database, then records versionOnline as the
				// local version so the same version is not downloaded again.
				getData();
				Utility.saveLocalVersion(MainActivity.this, versionOnline);
				Utility.message(MainActivity.this, getString(R.string.newDBOK));
			} else {
				Utility.message(MainActivity.this, getString(R.string.newDBError));
			}
			dialog.dismiss();
		}
	}
}
