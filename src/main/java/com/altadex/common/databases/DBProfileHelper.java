/*
 * Stores account profiles in a profile table in profile.db, holding server login data, SIP
 * settings and flags for reload on startup, selection and default account. Flags are written as
 * the text true or false and read back with Boolean.parseBoolean, and ports are stored so that
 * readProfileData can parse them with Integer.parseInt. Lookups such as readSingleProfileData,
 * getCheckedProfileData and getDefaultAccountPrimaryKey load every profile through readProfileData
 * and scan the list in memory, while writes go through insertProfileData, editProfileData and
 * deleteProfileData. The public methods open the writable database for their own work and close it
 * afterwards, so calls that loop over profiles open and close it once per profile.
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
import java.util.List;

public class DBProfileHelper extends SQLiteOpenHelper  {
	
    // Profile Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Column names shared by onCreate, the onUpgrade migration, inserts and updates; the primary
     * key column here is id, and tables that still have an _id column are migrated in onUpgrade.
     */
    private static final String KEY_MODE = "mode";
    private static final String KEY_NAME = "name";
    private static final String KEY_LOGINNAME = "loginname";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SERVERIP = "serverip";
    private static final String KEY_PORT = "port";
    private static final String KEY_RELOADONSTARTUP = "reloadonstartup";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_DEFAULTACCOUNT = "defaultaccount";
    private static final String KEY_SIPSERVER = "sipserver";
    private static final String KEY_SIPUSER = "sipuser";
    private static final String KEY_SIPPWD = "sippwd";
	private static final String KEY_SIPPORT = "sipport";
	private static final String KEY_USESIP = "usesip";
 
    public DBProfileHelper(Context context) {
        // Version 5; opening a database created with a lower version runs onUpgrade, which adds
        // missing columns and migrates the key column.
        super(context,
        		"profile.db",
        		null,
        		5);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	try {
			// sipport defaults to 5060, so a row written without that column still reads back as a
			// port.
			String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS profile("
			        + KEY_ID + " INTEGER PRIMARY KEY    ,"
			        + KEY_MODE + " INTEGER,"
			        + KEY_NAME + " TEXT,"
			        + KEY_LOGINNAME + " TEXT,"
			        + KEY_PASSWORD + " TEXT,"
			        + KEY_SERVERIP + " TEXT,"
			        + KEY_PORT + " INTEGER,"
			        + KEY_RELOADONSTARTUP + " INTEGER,"
			        + KEY_SELECTED + " INTEGER,"
			        + KEY_DEFAULTACCOUNT + " INTEGER,"
			        + KEY_SIPSERVER + " TEXT,"
			        + KEY_SIPUSER + " TEXT,"
			        + KEY_SIPPWD + " TEXT,"
			        + KEY_SIPPORT + " INTEGER DEFAULT 5060,"
			        + KEY_USESIP + " INTEGER"
					+")";
		    db.execSQL(CREATE_CONTACTS_TABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
         }
 
	// Update database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if (commondefine.debug) Log.d("database", "we are here at onUpgrade");
    	// Add new columns to the profile table.
        if (!existsColumnInTable(db, "profile", KEY_SIPPORT)) {
        	  db.execSQL("ALTER TABLE profile ADD COLUMN " + KEY_SIPPORT + " INTEGER DEFAULT 5060");
        }
        
        if (!existsColumnInTable(db, "profile", KEY_MODE)) {
        	  // Existing rows take the default given here, so their mode reads back as 0; the TEXT
        	  // columns added below start as NULL, which readProfileData turns into null strings
        	  // or, for usesip, false.
        	  db.execSQL("ALTER TABLE profile ADD COLUMN " + KEY_MODE + " INTEGER DEFAULT 0");
        }
        
        if (!existsColumnInTable(db, "profile", KEY_SIPSERVER)) {
      	  	db.execSQL("ALTER TABLE profile ADD COLUMN " + KEY_SIPSERVER + " TEXT");
        }
        
        if (!existsColumnInTable(db, "profile", KEY_SIPUSER)) {
      	  	db.execSQL("ALTER TABLE profile ADD COLUMN " + KEY_SIPUSER + " TEXT");
        }
        
        if (!existsColumnInTable(db, "profile", KEY_SIPPWD)) {
      	  	db.execSQL("ALTER TABLE profile ADD COLUMN " + KEY_SIPPWD + " TEXT");
        }
        
        if (!existsColumnInTable(db, "profile", KEY_USESIP)) {
      	  	db.execSQL("ALTER TABLE profile ADD COLUMN " + KEY_USESIP + " TEXT");
        }
        
        // Migrate the primary key column from _id to id
        if (existsColumnInTable(db, "profile", "_id")) {
        	//old table name
        	db.execSQL("ALTER TABLE profile RENAME TO TMP");
        	
        	//new table
        	String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS profile("
			        + KEY_ID + " INTEGER PRIMARY KEY    ,"
			   	    + KEY_MODE + " INTEGER,"
			        + KEY_NAME + " TEXT,"
			        + KEY_LOGINNAME + " TEXT,"
			        + KEY_PASSWORD + " TEXT,"
			        + KEY_SERVERIP + " TEXT,"
			        + KEY_PORT + " INTEGER,"
			        + KEY_RELOADONSTARTUP + " INTEGER,"
			        + KEY_SELECTED + " INTEGER,"
			        + KEY_DEFAULTACCOUNT + " INTEGER,"
			        + KEY_SIPSERVER + " TEXT,"
			        + KEY_SIPUSER + " TEXT,"
			        + KEY_SIPPWD + " TEXT,"
			        + KEY_SIPPORT + " INTEGER DEFAULT 5060,"
			        + KEY_USESIP + " INTEGER"
					+")";
		    // The new table has the current layout with id as primary key; this runs after the
		    // ALTER steps above, so TMP already holds every column the copy below selects.
		    db.execSQL(CREATE_CONTACTS_TABLE);
		    
		    // Copies every column except the key by name; the two lists match position for
		    // position, with usesip before sipport in both, and id is left out so SQLite assigns
		    // new keys to the copied rows.
		    db.execSQL("INSERT INTO profile(" + KEY_MODE
		    							+ ", " + KEY_NAME 
		    							+ ", " + KEY_LOGINNAME 
		    							+ ", " + KEY_PASSWORD 
		    							+ "," + KEY_SERVERIP 
		    							+ ", " + KEY_PORT 
		    							+ ", " + KEY_RELOADONSTARTUP 
		    							+ ", " + KEY_SELECTED 
		    							+ ", " + KEY_DEFAULTACCOUNT 
		    							+ ", " + KEY_SIPSERVER 
		    							+ ", " + KEY_SIPUSER 
		    							+ ", " + KEY_SIPPWD 
		    							+ ", " + KEY_USESIP 
		    							+ ", " + KEY_SIPPORT
		    							+ ") SELECT " + KEY_MODE
		    							+ ", " + KEY_NAME 
		    							+ ", " + KEY_LOGINNAME 
		    							+ ", " + KEY_PASSWORD 
		    							+ ", " + KEY_SERVERIP 
		    							+ ", " + KEY_PORT 
		    							+ ", " + KEY_RELOADONSTARTUP 
		    							+ ", " + KEY_SELECTED 
		    							+ ", " + KEY_DEFAULTACCOUNT 
		    							+ ", " + KEY_SIPSERVER 
		    							+ ", " + KEY_SIPUSER 
		    							+ ", " + KEY_SIPPWD 
		    							+ ", " + KEY_USESIP 
		    							+ ", " + KEY_SIPPORT
		    							+ "  FROM TMP");
		    db.execSQL("DROP TABLE TMP");	    
        }
		        
    }
    
    /**
     * Checks a column name against the layout of a query that returns no rows; any exception, such
     * as a missing table, is reported as false after an optional debug log.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
          // query no rows, only the column layout
          mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

          // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
          if (mCursor.getColumnIndex(columnToCheck) != -1)
                  return true;
          else
                  return false;
        } catch (Exception Exp) {
            // something went wrong. Missing the database? The table?
            if (commondefine.debug) Log.d("..- existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return false;
        } finally {
            if (mCursor != null) mCursor.close();
        }
    }
    
	/**
	 * Loads every profile and returns the first whose primaryKey equals _id, or null if none
	 * matches.
	 */
	public ProfileData readSingleProfileData(int _id) {
		ProfileData singleProfileData = null;
		List<ProfileData> profileData = readProfileData();
        for (ProfileData iProfileData : profileData) {
        	if (iProfileData.primaryKey == _id) {
        		singleProfileData = iProfileData;
        		break;
        	}
        }
        return singleProfileData;
	}
	
	/**
	 * Every profile is cleared, the one whose primaryKey equals profileId is marked selected, and
	 * each is written back with editProfileData. With profiles 1, 2 and 3 and profileId 2, only
	 * profile 2 ends up selected; with an id that matches none, all three are unselected and null
	 * is returned.
	 */
	public ProfileData overwriteCheckProfile(int profileId) {
			ProfileData profileData = null;
        	List<ProfileData> mProfileData1 = readProfileData();
            for (ProfileData iProfileData : mProfileData1) {
            	iProfileData.isSelected = false;
            	if (iProfileData.primaryKey == profileId) {
            		iProfileData.isSelected = true;
            		profileData = iProfileData;
            	}
            	editProfileData(iProfileData);
            }
        return profileData;
        
	}
 
    /**
     * Read all profiles
     * */
        public List<ProfileData> readProfileData() {
        SQLiteDatabase db = this.getWritableDatabase();
        List<ProfileData> profileData = new ArrayList<ProfileData>();
        Cursor cursor = null;
        try {
        	// The explicit column list fixes the cursor indexes used below regardless of the
        	// physical column order, which ALTER TABLE can change by appending columns; usesip is
        	// index 13 and sipport index 14.
        	String selectQuery = "SELECT id,mode,name,loginname,password,serverip,port,reloadonstartup,selected,defaultaccount,sipserver,sipuser,sippwd,usesip,sipport FROM profile";

            cursor = db.rawQuery(selectQuery, null);

            // A NULL or non-numeric id, mode, port or sipport throws out of the loop, and the
            // catch returns the profiles read so far.
            if (cursor.moveToFirst()) {
                do {
                        ProfileData iProfileData = new ProfileData();

                        int iId = Integer.parseInt(cursor.getString(0));
                        int iMode = Integer.parseInt(cursor.getString(1));
                        String iName = cursor.getString(2);
                        String iLoginName = cursor.getString(3);
                        String iPassword = cursor.getString(4);
                        String iServerIP = cursor.getString(5);
                        int  iPort  = Integer.parseInt(cursor.getString(6));
                        // Flags are stored as the text true or false; parseBoolean returns true
                        // only for true in any letter case, so NULL or any other text reads as
                        // false.
                        boolean iIsReloadOnStartup = Boolean.parseBoolean(cursor.getString(7));
                        boolean iIsSelected = Boolean.parseBoolean(cursor.getString(8));
                        boolean iIsDefault = Boolean.parseBoolean(cursor.getString(9));
                        String iSipserver = cursor.getString(10);
                        String iSipuser = cursor.getString(11);
                        String iSippwd = cursor.getString(12);
                        boolean iUseSip = Boolean.parseBoolean(cursor.getString(13));
                        int iSipport  = Integer.parseInt(cursor.getString(14));

                        iProfileData.initWithData(iId, iMode, iName, iLoginName, iPassword, iServerIP, iPort, iIsReloadOnStartup, iIsSelected, iIsDefault, iSipserver, iSipuser, iSippwd, iSipport, iUseSip);
                        profileData.add(iProfileData);

                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
         	if (cursor != null) cursor.close();
         	db.close();
        }
        return profileData;
    }
 
    
    
    public void insertProfileData(ProfileData localprofileData) {

            SQLiteDatabase db = this.getWritableDatabase();
        try {
			String insertSQL = "INSERT INTO profile("
					+ KEY_MODE + ", " + KEY_NAME + ", " + KEY_LOGINNAME + ", " + KEY_PASSWORD
					+ "," + KEY_SERVERIP + ", " + KEY_PORT + ", " + KEY_RELOADONSTARTUP + ", " + KEY_SELECTED + ", " + KEY_DEFAULTACCOUNT + ", " + KEY_SIPSERVER + ", " + KEY_SIPUSER + ", " + KEY_SIPPWD + ", " + KEY_SIPPORT + ", " + KEY_USESIP
					+ ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        		// id is omitted so SQLite assigns it; the values follow the column list above,
        		// with sipport before usesip. Flags become the text true or false, ports are cast
        		// to int so their text parses with Integer.parseInt, and a null string field is
        		// stored as the text null.
        		db.execSQL(insertSQL, new Object[]{
					String.valueOf(localprofileData.mode),
					String.valueOf(localprofileData.title),
					String.valueOf(localprofileData.loginName),
					String.valueOf(localprofileData.password),
					String.valueOf(localprofileData.serverIP),
					String.valueOf((int) localprofileData.port),
					String.valueOf(localprofileData.isReloadOnStartup),
					String.valueOf(localprofileData.isSelected),
					String.valueOf(localprofileData.isDefault),
					String.valueOf(localprofileData.sipServer),
					String.valueOf(localprofileData.sipUser),
					String.valueOf(localprofileData.sipPwd),
					String.valueOf((int) localprofileData.sipPort),
					String.valueOf(localprofileData.useSip)});
         } catch (Exception e) {
			e.printStackTrace();
		} finally {
		 	db.close();
		}
        
    }
    
    public boolean deleteProfileData(int _id) {
        boolean Erfolg = false;

        SQLiteDatabase database = this.getWritableDatabase();

        try {
            // True only when a profile with this id was deleted; an unknown id deletes nothing and
            // gives false.
            if (database.delete("profile",
                                KEY_ID + " = ?",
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
    
    /**
     * Returns the primaryKey of the first profile flagged as default in query order, or -1 when
     * none is.
     */
    public int getDefaultAccountPrimaryKey() {
    	int accountId = -1;
    	List<ProfileData> profileData =  readProfileData();
           for (ProfileData iProfileData : profileData) {
           	if (iProfileData.isDefault) {
           		accountId = iProfileData.primaryKey;
           		break;
           	}
           }

    	return accountId;
    }
    
	/**
	 * Returns the first profile whose selected flag reads as true, or null when none is selected.
	 */
	public ProfileData getCheckedProfileData() {
		ProfileData accountData = null;
		List<ProfileData> mProfileData = readProfileData();
        for (ProfileData iProfileData : mProfileData) {
        	if (iProfileData.isSelected) {
        		accountData = iProfileData;
        		break;
        	}
        }
        return accountData;
	}

			public boolean editProfileData(ProfileData iProfileData) {
			boolean Erfolg = false;

			SQLiteDatabase database = this.getWritableDatabase();

			try {
				ContentValues args = new ContentValues();
				// Every column is rewritten, so the object must carry all fields; flags are
				// written with String.valueOf to match the true or false text that readProfileData
				// parses, while sipport is put as an Integer.
				args.put(KEY_MODE, Integer.toString(iProfileData.mode));
				args.put(KEY_NAME, iProfileData.title);
				if (commondefine.debug) Log.v("update", iProfileData.title );
				args.put(KEY_LOGINNAME, iProfileData.loginName);
				args.put(KEY_PASSWORD, iProfileData.password);
				args.put(KEY_SERVERIP, iProfileData.serverIP);
				args.put(KEY_PORT, String.valueOf(iProfileData.port));
				args.put(KEY_RELOADONSTARTUP, String.valueOf(iProfileData.isReloadOnStartup));
				args.put(KEY_SELECTED, String.valueOf(iProfileData.isSelected));
				args.put(KEY_DEFAULTACCOUNT, String.valueOf(iProfileData.isDefault));
				args.put(KEY_SIPSERVER, iProfileData.sipServer);
				args.put(KEY_SIPUSER, iProfileData.sipUser);
				args.put(KEY_SIPPWD, iProfileData.sipPwd);
				args.put(KEY_SIPPORT, Integer.valueOf(iProfileData.sipPort));
				args.put(KEY_USESIP, String.valueOf(iProfileData.useSip));

	            if (commondefine.debug) Log.v("update", "useSip: " + String.valueOf(iProfileData.useSip));
				String acc_id = Integer.toString(iProfileData.primaryKey);
	            if (commondefine.debug) Log.v("update", "primary key: " + acc_id);

	            int num = 0;
	            try {
	            	// Only the row whose id equals primaryKey changes; a key with no row, or a
	            	// caught SQLException, leaves num at 0 and the method returns false.
	            	num = database.update("profile",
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
    
    
    public int getLastPK() {
        int lastPK = 0;
    	List<ProfileData> lstProfileData = new ArrayList<ProfileData>();
    	SQLiteDatabase database = this.getWritableDatabase();
    	Cursor cursor = null;
        try {
        	// Sorted by id descending, the first row carries the largest key; an empty table
        	// leaves the result at 0.
        	String selectQuery = "SELECT  * FROM profile ORDER BY id DESC";
        	cursor = database.rawQuery(selectQuery, null);
	 
			if (cursor.moveToFirst()) {
	                ProfileData iProfileData = new ProfileData();
	                lastPK = Integer.parseInt(cursor.getString(0));

			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if (cursor != null) cursor.close();
        	database.close();
        }
    	
    	return lastPK;
    }
    
		public void refreshProfileDatabase(List<ProfileData> iProfileData) {
				// Each profile is updated on its own, opening and closing the database per call;
				// profiles whose key has no row are not inserted, and the result of each update is
				// only logged.
				for (ProfileData iProfileData1 : iProfileData) {
					boolean ding = editProfileData(iProfileData1);
		            if (commondefine.debug) Log.v("update", "update was: " + ding );
				}
		}
		
	    public void truncateTable() {
            SQLiteDatabase database = this.getWritableDatabase();
            // onUpgrade ignores its version arguments and only adds missing columns or migrates
            // the key, so the table is kept; the delete with a null where clause then removes
            // every row.
            this.onUpgrade(database, 0, 1);
            database.delete("profile", null, null);
            database.close();
    }
    
}
