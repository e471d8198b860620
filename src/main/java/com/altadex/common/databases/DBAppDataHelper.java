package com.altadex.common.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the app settings in "appdata.db": one row holding the screen orientation mode and the
 * phonebook choice. The row is created with both values 0 together with the table.
 */
public class DBAppDataHelper extends SQLiteOpenHelper {

	// Table column names
	private static final String KEY_ORIENTATIONMODE = "orientationmode";
	private static final String KEY_INAPPPHONEBOOK = "inappphonebook";

	public DBAppDataHelper(Context context) {
		super(context, "appdata.db", null, 3);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS appdata("
			+ KEY_ORIENTATIONMODE + " INTEGER,"
			+ KEY_INAPPPHONEBOOK + " INTEGER)");
		ContentValues args = new ContentValues();
		args.put(KEY_ORIENTATIONMODE, 0);
		args.put(KEY_INAPPPHONEBOOK, 0);
		db.insert("appdata", null, args);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS appdata");
		onCreate(db);
	}

	/**
	 * The stored settings; never null.
	 */
	public AppData readAppData() {
		SQLiteDatabase db = this.getWritableDatabase();
		AppData appData = new AppData();
		try {
			Cursor cursor = db.query("appdata", null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				appData.orientationMode = cursor.getInt(0);
				appData.inAppPhonebook = cursor.getInt(1);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return appData;
	}

	/**
	 * Overwrites the settings; false when the row could not be written.
	 */
	public boolean updateValues(int orientationMode, int inAppPhonebook) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues args = new ContentValues();
			args.put(KEY_ORIENTATIONMODE, orientationMode);
			args.put(KEY_INAPPPHONEBOOK, inAppPhonebook);
			return db.update("appdata", args, null, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
	}
}
