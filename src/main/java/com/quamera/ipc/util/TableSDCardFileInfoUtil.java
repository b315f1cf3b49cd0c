/*
 * Caches device card listings in SQLite, one row per file tagged with the device id. insert
 * appends a whole listing in one transaction. query reads one device's rows back into FileItem
 * objects. delete empties the table for all devices. Each call closes the helper when it finishes.
 */
package com.quamera.ipc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrenor.sdk.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the file listing of devices' cards, so the player need not ask the device each time.
 */
public class TableSDCardFileInfoUtil extends SQLiteOpenHelper {
	private static final String TABLE = "sdcard_file_info";

	public TableSDCardFileInfoUtil(Context context) {
		super(context, "sdcard_file_info.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key or unique constraint, so storing the same listing twice keeps both
		// copies. Clear the table with delete before inserting a fresh listing.
		db.execSQL("CREATE TABLE " + TABLE + " (deviceid TEXT, filename TEXT, create_time TEXT,"
				+ " full_filename TEXT, filesize INTEGER, filetype INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(FileItem[] items, String deviceId) {
		SQLiteDatabase db = getWritableDatabase();
		// The whole array is written in one transaction, so the rows go in together instead of one
		// commit per row.
		db.beginTransaction();
		for (FileItem item : items) {
			ContentValues values = new ContentValues();
			values.put("deviceid", deviceId);
			values.put("filename", item.filename);
			values.put("create_time", item.create_time);
			values.put("full_filename", item.full_filename);
			values.put("filesize", item.filesize);
			values.put("filetype", item.filetype);
			db.insert(TABLE, null, values);
		}
		db.setTransactionSuccessful();
		// endTransaction commits only because setTransactionSuccessful ran first. Without that
		// call, the rows would be rolled back.
		db.endTransaction();
		close();
	}

	/** The cached files of a device, in the order they were listed. */
	public List<FileItem> query(String deviceId) {
		List<FileItem> items = new ArrayList<FileItem>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"filename", "create_time", "full_filename",
				"filesize", "filetype"}, "deviceid=?", new String[] {deviceId}, null, null, "rowid");
		while (c.moveToNext()) {
			FileItem item = new FileItem();
			// Column indexes 0 to 4 follow the order of the projection array above.
			item.filename = c.getString(0);
			item.create_time = c.getString(1);
			item.full_filename = c.getString(2);
			item.filesize = c.getInt(3);
			item.filetype = c.getInt(4);
			items.add(item);
		}
		c.close();
		close();
		return items;
	}

	/** Empties the cache, of every device. */
	public void delete() {
		getWritableDatabase().delete(TABLE, null, null);
		close();
	}
}
