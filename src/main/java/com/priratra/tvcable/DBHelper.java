/*
 * Keeps a writable copy of a prepackaged SQLite database, the asset data.db.sqlite, and answers
 * the app's queries on categories, channels, alarms and favorites. Opening in the constructor lets
 * SQLiteOpenHelper call onCreate or onUpgrade, which only set flags; initializeDatabase must then
 * be called to act on them. On first install it copies the asset over the database file. On a
 * version change it first saves alarms and favorites into memory, deletes the old file, copies the
 * asset and writes the saved rows back. All queries run through mDb, the handle taken by open().
 */
package com.priratra.tvcable;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	private final Context mContext;

	public static final String DATABASE_NAME = "data.db";

	/**
	 * Raising this number makes the next open call onUpgrade, which leads initializeDatabase to
	 * replace the database with the asset copy while keeping alarms and favorites.
	 */
	public static final int DATABASE_VERSION = 14;

	private SQLiteDatabase mDb;

	/**
	 * Set by onCreate when no database file existed; read by initializeDatabase.
	 */
	private boolean mCreateDatabase = false;

	private boolean mUpgradeDatabase = false;
	
	/**
	 * In-memory copies filled by backupData and written back by restoreData; they are only
	 * appended to, so they hold every row backed up by this instance.
	 */
	List<Alarm> listAlarms = new ArrayList<Alarm>();
	
	List<Item> listChannels = new ArrayList<Item>();

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.mContext = context;

		// Create database file on storage if not already exists
		this.open();
	}

	public void initializeDatabase() {

		// Make sure we have a physical copy of database in writable location
		getWritableDatabase();

		if(mUpgradeDatabase) {

			// Backup data
			backupData();

			// Remove the old database version
			mContext.deleteDatabase(DATABASE_NAME);
		}

		if(mCreateDatabase || mUpgradeDatabase) {

			try {
				// Copy the initial database from assets
				copyDatabase();

				if(mUpgradeDatabase) {

					// Restore saved alarms and favorites
					restoreData();
				}

			} catch (IOException e) {

				// The IOException is rethrown as an unchecked Error, which propagates out of
				// initializeDatabase.
				throw new Error("Error copying database");
			}
		}
	}

	private void copyDatabase() throws IOException {

		// The helper's own connection is closed before the file under it is overwritten.
		this.close();

		// Open file stream for reading the assets (original read-only database)
		InputStream input = mContext.getAssets().open(DATABASE_NAME + ".sqlite");

		// Path to new database in the writeable storage
		String outfilename = mContext.getDatabasePath(DATABASE_NAME).getPath();

		// Open output stream and copy original database file to new location
		OutputStream output = new FileOutputStream(outfilename);

		// Copies in 1024-byte blocks until read returns -1 at end of stream; a 2500-byte asset,
		// for example, is written as 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		int length;

		while ((length = input.read(buffer)) > 0) {

			output.write(buffer, 0, length);
		}

		output.flush();
		output.close();
		input.close();

		// Make new writeable database get created properly, and point mDb at it
		open();
	}

	/**
	 * Refreshes mDb from getWritableDatabase and returns this, so calls can be chained.
	 */
	public DBHelper open() throws SQLException {

		mDb = getWritableDatabase();

		return this;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// No tables are created here; the schema comes from the asset copy made later in
		// initializeDatabase.
		mCreateDatabase = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The old and new version numbers are ignored; any version change leads to a full
		// replacement.
		mUpgradeDatabase = true;
	}

	// --------------
	// GENERAL
	// --------------

	public Cursor getAllCategories() throws SQLException {

		Cursor cursor = mDb.rawQuery("select _id, name from type order by name", null);

		return cursor;
	}

	public Cursor getChannel(long id) throws SQLException {

		// The column order is fixed as 0 _id, 1 name, 2 id_type, 3 favorite, because callers read
		// by index.
		Cursor cursor = mDb.rawQuery("select _id, name, id_type, favorite from channel where _id = " + id, null);

		return cursor;
	}

	public Cursor getChannelsByCategory(long id) throws SQLException {

		Cursor cursor = mDb.rawQuery("select _id, name, id_type, favorite from channel where id_type = " + id + " order by name", null);

		return cursor;
	}

	public Cursor getChannelsFavorites() throws SQLException {

		Cursor cursor = mDb.rawQuery("select _id, name, id_type, favorite from channel where favorite = 1 order by name", null);

		return cursor;
	}
	
	
	// --------------
	// ALARMAS
	// --------------

	public Cursor getAllAlarms() throws SQLException {

		// backupData reads columns 0 to 8 by index in this order; rows are sorted by the
		// notification text.
		Cursor cursor = mDb.rawQuery("select _id, id_channel, id_program, date, hour, notification, name_channel, name_program, description from alarm order by notification", null);

		return cursor;
	}

	public Cursor getAlarmById(long id) throws SQLException {

		// Unlike getAllAlarms this query omits _id, so each column index here is one lower.
		Cursor cursor = mDb.rawQuery("select id_channel, id_program, date, hour, notification, name_channel, name_program, description from alarm where _id = " + id, null);

		return cursor;
	}
	
	public int existsAlarm(Alarm alarm) throws SQLException {
		
		String sql = "select COUNT(*) from alarm where id_channel = ? and id_program = ? and date = ? and hour = ?";
		
        SQLiteStatement st = mDb.compileStatement(sql);
        st.bindLong(1, alarm.idChannel);
        st.bindLong(2, alarm.idProgram);
        st.bindString(3, alarm.date);
        st.bindString(4, alarm.hour);

        // Returns the number of alarms matching channel, program, date and hour; 0 means none, so
        // callers can skip a duplicate insert.
        return (int) st.simpleQueryForLong();
	}

	public long saveAlarm(Alarm alarm) throws SQLException {

		// _id is not bound, so each insert gets a new row id, which executeInsert returns.
		String sql = "insert into alarm (id_channel, id_program, date, hour, notification, name_channel, name_program, description) values (?, ?, ?, ?, ?, ?, ?, ?)";

		SQLiteStatement st = mDb.compileStatement(sql);
		st.bindLong(1, alarm.idChannel);
		st.bindLong(2, alarm.idProgram);
		st.bindString(3, alarm.date);
		st.bindString(4, alarm.hour);
		// bindString rejects null, so every text field of the Alarm must be non-null.
		st.bindString(5, alarm.notification);
		st.bindString(6, alarm.nameChannel);
		st.bindString(7, alarm.nameProgram);
		st.bindString(8, alarm.description);

		return st.executeInsert();
	}

	public void deleteAlarm(long id) throws SQLException {

		String sql = "delete from alarm where _id = ?";

		SQLiteStatement st = mDb.compileStatement(sql);
		st.bindLong(1, id);

		st.execute();
	}
	
	
	/**
	 * A favorite value of 1 makes the channel appear in getChannelsFavorites; any other value
	 * leaves it out.
	 */
	public void updateChannel(long id, long favorite) throws SQLException {

		String sql = "update channel set favorite = ? where _id = ?";

		SQLiteStatement st = mDb.compileStatement(sql);
		st.bindLong(1, favorite);
		st.bindLong(2, id);

		st.execute();
	}
	

	// --------------
	// BACKUP Y RESTORE
	// --------------

	public void backupData() {

		// Makes mDb the current connection before the reads.
		open();

		Cursor cursor;

		// Record
		int alarmId;
		int idChannel;
		int idProgram;

		String date;
		String hour;
		String notification;
		String nameChannel;
		String nameProgram;
		String description;

		
		cursor = getAllAlarms();
		
		while (cursor.moveToNext()) {

			// Obtenemos los datos
			alarmId = cursor.getInt(0);
			idChannel = cursor.getInt(1);
			idProgram = cursor.getInt(2);
			date = cursor.getString(3);
			hour = cursor.getString(4);
			notification = cursor.getString(5);
			nameChannel = cursor.getString(6);
			nameProgram = cursor.getString(7);
			description = cursor.getString(8);
			
			Alarm alarm = new Alarm(alarmId, idChannel, idProgram, date, hour, notification, nameChannel, nameProgram, description);

			listAlarms.add(alarm);
		}
		cursor.close();
	    
	    // Restore needs only the ids; name and type are kept alongside them.
	    cursor = getChannelsFavorites();
	    
	    while (cursor.moveToNext()) {

			// Obtenemos los datos
			int channelId = cursor.getInt(0);
			String channelName = cursor.getString(1);
			int idType = cursor.getInt(2);
			
			Item item = new Item(channelId, channelName, idType, null, -1);

			listChannels.add(item);
		}
		cursor.close();
	}

	public void restoreData() {

		// copyDatabase closed the earlier connection, so mDb is refreshed before writing.
		open();

		// Restore alarms
		for(int c=0; c < listAlarms.size(); c++) {
			
			// Alarms are reinserted with new row ids; the saved alarmId is not reused.
			saveAlarm(listAlarms.get(c));
		}
		
		// Restore favorites
		for(int c=0; c < listChannels.size(); c++) {
			
			// Favorites are reapplied by channel id; an id absent from the new copy updates no
			// row.
			updateChannel(listChannels.get(c).id, 1);
		}
	}
}
