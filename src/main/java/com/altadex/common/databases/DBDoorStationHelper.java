/*
 * Stores door stations in a SQLite table in doorstations.db, one row per station with an
 * auto-assigned _id, an account id, a SIP id and a name. Every public method opens the writable
 * database, runs one statement or query, catches and prints any exception, and closes the database
 * in finally, so no connection is held between calls. Reads map cursor columns by position 0 to 3,
 * which depends on the column order fixed in onCreate. Failures are not thrown: reads fall back to
 * an empty, partial or default result, and writes report false or nothing.
 */
package com.altadex.common.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.altadex.common.commondefine;

import java.util.ArrayList;

public class DBDoorStationHelper extends SQLiteOpenHelper {
 
	// Table column names
	private static final String KEY_ID = "_id";
	private static final String KEY_AccountID = "accountId";
	private static final String KEY_SIPID = "sipid";
	private static final String KEY_NAME = "name";
 
	/**
	 * Version 1 with a null cursor factory, so the default cursor is used; raising the version
	 * would run onUpgrade and drop every stored station.
	 */
	public DBDoorStationHelper(Context context) {
		super(context,
					"doorstations.db",
					null,
					1);
	}
 
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// INTEGER PRIMARY KEY makes _id an alias of the SQLite rowid, so inserts that omit it
			// get a fresh id, usually one above the current largest.
			String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS doorstations("
				+ KEY_ID + " INTEGER PRIMARY KEY    ,"
				+ KEY_AccountID + " INTEGER,"
				+ KEY_SIPID + " TEXT," + KEY_NAME + " TEXT"+")";
			db.execSQL(CREATE_CONTACTS_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS doorstations");
 
		// Create tables again
		onCreate(db);
	}
 
	/**
	 * Read the door stations of an account
	 * */
	public ArrayList<DoorStationData> readDoorStations(int accountId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<DoorStationData> phoneBookData = new ArrayList<DoorStationData>();
		try {
			// The account id is an int, so concatenating it yields a numeric literal; an account
			// with no stations gives an empty list.
			String selectQuery = "SELECT  * FROM doorstations where accountId = " + accountId;
 
			Cursor cursor = db.rawQuery(selectQuery, null);
 
			try {
				if (cursor.moveToFirst()) {
					do {
						DoorStationData doorStationData = new DoorStationData();
						// Column 0 is read as text and parsed back to int; if parsing throws, the
						// outer catch returns the stations already added.
						int iId = Integer.parseInt(cursor.getString(0));
						int iAccountId = Integer.parseInt(cursor.getString(1));
						String iSIPId = cursor.getString(2);
						String iName = cursor.getString(3);
						doorStationData.initWithData(iId, iAccountId, iSIPId, iName);
						phoneBookData.add(doorStationData);
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return phoneBookData;
	}
	
	public void insertDoorStations(DoorStationData doorStationData) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String insertSQL = "INSERT INTO doorstations("
				+ KEY_AccountID + ", " + KEY_SIPID+ ", " + KEY_NAME 
				+ ") VALUES (?, ?, ?)";
			// _id is left out so SQLite assigns it; each value goes through String.valueOf, so a
			// null sipId or name is stored as the text null.
			db.execSQL(insertSQL, new Object[]{
				String.valueOf(doorStationData.accountId),
				String.valueOf(doorStationData.sipId),
				String.valueOf(doorStationData.name)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}	
	
	 public boolean deleteDoorstationsData(int _id) {
	        boolean Erfolg = false;

	        SQLiteDatabase database = this.getWritableDatabase();

	        try {
	            // Returns true only when a row with this _id was removed; an unknown id deletes
	            // nothing and yields false.
	            if (database.delete("doorstations",
	                    "_id = ?",
	                    new String[]{String.valueOf(_id)}) > 0) {
	                Erfolg = true;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            Erfolg = false;
	        } finally {
	        	database.close();
	        }
	        return Erfolg;
	    }
	 
	 public boolean editDoorstationDat(DoorStationData doorStationData) {
			boolean Erfolg = false;

			SQLiteDatabase database = this.getWritableDatabase();

			try {
				ContentValues args = new ContentValues();
				args.put(KEY_AccountID, Integer.toString(doorStationData.accountId));
				args.put(KEY_SIPID, doorStationData.sipId);
				args.put(KEY_NAME, doorStationData.name);
				String acc_id = Integer.toString(doorStationData.primaryKey);

	            if (commondefine.debug) Log.v("update", "primary key: " + acc_id);

	            int num = 0;
	            try {
		            // Overwrites accountId, sipid and name of the row whose _id equals primaryKey;
		            // a key with no row, or a caught SQLException, leaves num at 0, so the method
		            // reports false.
		            num = database.update("doorstations",
			        		args,
			        		KEY_ID + " = ?",
			        		new String[]{acc_id});
	            } catch (SQLException eSQL) {
	            	eSQL.printStackTrace();
        			Erfolg = false;            	
	            }
	            if (num > 0) {
	                Erfolg = true;
	            } else {
	            	Erfolg = false;
	            }
			} catch (Exception e) {
				e.printStackTrace();
				Erfolg = false;
			} finally {
				database.close();
			}
			return Erfolg;
		}
 
	 public void truncateTable() {
	        SQLiteDatabase database = this.getWritableDatabase();
	        // onUpgrade drops and recreates the table and ignores the version numbers, so this
	        // empties it of all stations.
	        this.onUpgrade(database, 0, 1);
	 }
	 
	 public DoorStationData getSingleDoorstation(int primaryKey) {
		 SQLiteDatabase db = this.getWritableDatabase();
			DoorStationData doorstationData = new DoorStationData();
			try {
				String selectQuery = "SELECT  * FROM doorstations where " + KEY_ID + " = " + primaryKey;
	 
				Cursor cursor = db.rawQuery(selectQuery, null);
	 
				try {
					// When no row has this key, the default DoorStationData built above is
					// returned instead of null.
					if (cursor.moveToFirst()) {
						DoorStationData doorStationData = new DoorStationData();
						int iId = Integer.parseInt(cursor.getString(0));
						int iAccountId = Integer.parseInt(cursor.getString(1));
						String iSIPId = cursor.getString(2);
						String iName = cursor.getString(3);
						doorStationData.initWithData(iId, iAccountId, iSIPId, iName);
						doorstationData = doorStationData;
					}
				} finally {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
        return doorstationData; 
    }
	 
	 public int getLastPK(int accountId1) {
		 int lastPK = 0;
	        SQLiteDatabase database = this.getWritableDatabase();
	        try {
	        	// Sorting by _id descending puts the largest key for the account first; with no
	        	// rows the result stays 0.
	        	String selectQuery = "SELECT  * FROM doorstations where " + KEY_AccountID + " = " + accountId1 + " order by " + KEY_ID + " desc";
		 
				Cursor cursor = database.rawQuery(selectQuery, null);
		 
				try {
					if (cursor.moveToFirst()) {
						lastPK = Integer.parseInt(cursor.getString(0));
					}
				} finally {
					cursor.close();
				}
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	        	database.close();
	        }
	        return lastPK;
	 }
}
