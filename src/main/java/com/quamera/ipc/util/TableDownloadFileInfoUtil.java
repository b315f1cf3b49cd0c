/*
 * SQLite table, at schema version 1, with one row per file name and its time. Each method opens
 * the database, runs one statement and closes the helper, so no connection stays open between
 * calls.
 */
package com.quamera.ipc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Record of the recordings downloaded into the album: file name and time.
 */
public class TableDownloadFileInfoUtil extends SQLiteOpenHelper {
	private static final String TABLE = "download_file_info";

	public TableDownloadFileInfoUtil(Context context) {
		super(context, "download_file_info.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// filename is the primary key, so a name appears at most once.
		db.execSQL("CREATE TABLE " + TABLE + " (filename TEXT PRIMARY KEY, time TEXT)");
	}

	/**
	 * The schema stays at version 1, so no upgrade steps run.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String filename, String time) {
		ContentValues values = new ContentValues();
		values.put("filename", filename);
		values.put("time", time);
		// On a name that already exists, the old row is replaced, so saving the same file again
		// only updates its time.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	/** The names of the downloaded files. */
	public ArrayList<String> query() {
		ArrayList<String> names = new ArrayList<String>();
		// No order is requested, so the names come back in whatever order SQLite returns.
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"filename"}, null, null, null, null, null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		close();
		return names;
	}

	/** Deletes the rows whose column (a column name of this table) holds value. */
	public void delete(String column, String value) {
		// The column name is joined into the clause while the value is bound as an argument. For
		// example, delete("filename", "a.mp4") runs filename=? with a.mp4 bound.
		getWritableDatabase().delete(TABLE, column + "=?", new String[] {value});
		close();
	}

	public boolean checkFileDownload(String filename) {
		Cursor c = getReadableDatabase().query(TABLE, null, "filename=?", new String[] {filename}, null, null, null);
		// The primary key keeps this count at 0 or 1.
		boolean found = c.getCount() > 0;
		c.close();
		close();
		return found;
	}
}
