package com.altadex.common.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the cameras of door stations in their own file, "doorcameras.db", one row per camera
 * (name and URL) tagged with the station's and the account's id. Each method opens the database
 * and closes it before returning.
 */
public class DBDoorCameraHelper extends SQLiteOpenHelper {

	// Table column names
	private static final String KEY_ID = "_id";
	private static final String KEY_DOORID = "doorId";
	private static final String KEY_AccountID = "accountId";
	private static final String KEY_URL = "url";
	private static final String KEY_NAME = "name";

	public DBDoorCameraHelper(Context context) {
		super(context, "doorcameras.db", null, 1);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS doorcameras("
			+ KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_DOORID + " INTEGER,"
			+ KEY_AccountID + " INTEGER,"
			+ KEY_URL + " TEXT,"
			+ KEY_NAME + " TEXT)");
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS doorcameras");
		onCreate(db);
	}

	/**
	 * The cameras of one door station of an account in the order they were added, which is the
	 * order of the camera pages. Never null.
	 */
	public ArrayList<DoorCameraData> readCameras(int doorId, int accountId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<DoorCameraData> cameras = new ArrayList<DoorCameraData>();
		try {
			Cursor cursor = db.query("doorcameras", null, KEY_DOORID + " = ? AND " + KEY_AccountID + " = ?",
				new String[]{String.valueOf(doorId), String.valueOf(accountId)}, null, null, KEY_ID);
			while (cursor.moveToNext()) {
				DoorCameraData data = new DoorCameraData();
				data.initWithData(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
					cursor.getString(3), cursor.getString(4));
				cameras.add(data);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return cameras;
	}

	public void insertDoortCameraData(DoorCameraData data) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			data.primaryKey = (int) db.insert("doorcameras", null, values(data));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Overwrites the row whose _id equals primaryKey; false when none matched.
	 */
	public boolean editDoorCameraData(DoorCameraData data) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			return db.update("doorcameras", values(data), KEY_ID + " = ?",
				new String[]{String.valueOf(data.primaryKey)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
	}

	public boolean deleteDoorCameraData(int _id) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			return db.delete("doorcameras", KEY_ID + " = ?", new String[]{String.valueOf(_id)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
	}

	private static ContentValues values(DoorCameraData data) {
		ContentValues args = new ContentValues();
		args.put(KEY_DOORID, data.doorId);
		args.put(KEY_AccountID, data.accountId);
		args.put(KEY_URL, data.url);
		args.put(KEY_NAME, data.name);
		return args;
	}
}
