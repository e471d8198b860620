package com.altadex.common.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the DTMF codes of door stations in their own file, "doordtmf.db", one row per code tagged
 * with the station's and the account's id. Each method opens the database and closes it before
 * returning.
 */
public class DBDoorDTMFHelper extends SQLiteOpenHelper {

	// Table column names
	private static final String KEY_ID = "_id";
	private static final String KEY_DOORID = "doorId";
	private static final String KEY_AccountID = "accountId";
	private static final String KEY_DTMF = "dtmf";

	public DBDoorDTMFHelper(Context context) {
		super(context, "doordtmf.db", null, 1);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS doordtmf("
			+ KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_DOORID + " INTEGER,"
			+ KEY_AccountID + " INTEGER,"
			+ KEY_DTMF + " TEXT)");
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS doordtmf");
		onCreate(db);
	}

	/**
	 * The codes of one door station of an account, oldest first. Never null.
	 */
	public ArrayList<DoorDTMFData> readDtmfs(int doorId, int accountId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<DoorDTMFData> dtmfs = new ArrayList<DoorDTMFData>();
		try {
			Cursor cursor = db.query("doordtmf", null, KEY_DOORID + " = ? AND " + KEY_AccountID + " = ?",
				new String[]{String.valueOf(doorId), String.valueOf(accountId)}, null, null, KEY_ID);
			while (cursor.moveToNext()) {
				DoorDTMFData data = new DoorDTMFData();
				data.initWithData(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
				dtmfs.add(data);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return dtmfs;
	}

	public void insertDoorDMTFs(DoorDTMFData data) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			data.primaryKey = (int) db.insert("doordtmf", null, values(data));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Overwrites the row whose _id equals primaryKey; false when none matched.
	 */
	public boolean editDoorDTMFs(DoorDTMFData data) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			return db.update("doordtmf", values(data), KEY_ID + " = ?",
				new String[]{String.valueOf(data.primaryKey)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
	}

	public boolean deleteDoorDtmfs(int _id) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			return db.delete("doordtmf", KEY_ID + " = ?", new String[]{String.valueOf(_id)}) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
	}

	private static ContentValues values(DoorDTMFData data) {
		ContentValues args = new ContentValues();
		args.put(KEY_DOORID, data.doorId);
		args.put(KEY_AccountID, data.accountId);
		args.put(KEY_DTMF, data.dtmf);
		return args;
	}
}
