/*
 * Keeps phone book contacts in a SQLite table in phonebook.db, each row holding an auto-assigned
 * _id, an account id, first and last name and a phone number. Each public method opens the
 * writable database for one statement or query and closes it in finally, after closing any cursor
 * that was opened, so callers hold no connection. Rows become Phonebook objects by reading columns
 * 0 to 4 by position, which relies on the column order set in onCreate. Errors are printed rather
 * than thrown, so reads return an empty, partial or default result and writes return false or
 * nothing.
 */
package com.altadex.common.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBPhonebookHelper extends SQLiteOpenHelper {

    // Contacts Table Columns names
    private static final String KEY_ID = "_id";
    private static final String KEY_ACCCOUNTID = "accountId";
    private static final String KEY_FIRSTNAME = "firstName";
    private static final String KEY_LASTNAME = "lastName";
    private static final String KEY_PHONENUMBER = "phoneNumber";

    public DBPhonebookHelper(Context context) {
        // Version 1; a higher version would trigger onUpgrade, which drops the table and all
        // contacts.
        super(context,
                "phonebook.db",
                null,
                1);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // _id is INTEGER PRIMARY KEY, an alias of the rowid, so SQLite fills it in when an
            // insert leaves it out.
            String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS phonebook("
                + KEY_ID + " INTEGER PRIMARY KEY    ,"
                + KEY_ACCCOUNTID + " INTEGER,"
                + KEY_FIRSTNAME+ " TEXT,"
                + KEY_LASTNAME + " TEXT,"
                + KEY_PHONENUMBER + " TEXT"
                +")";
            db.execSQL(CREATE_CONTACTS_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS phonebook");

        // Create tables again
        onCreate(db);
    }

    /**
     * Read contacts
     * */
    public ArrayList<Phonebook> readPhonebook() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Phonebook> phoneBookData = new ArrayList<Phonebook>();
        // Declared before the try so the finally block can close it; it stays null if rawQuery
        // throws.
        Cursor cursor = null;
        try {
            // Contacts of every account come back, sorted by first name ascending; the account id
            // is not filtered here.
            String selectQuery = "SELECT  * FROM phonebook order by " + KEY_FIRSTNAME + " ASC";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    Phonebook phoneBuchData = new Phonebook();
                    // A parse failure on the id or account id jumps to the catch, and the contacts
                    // read up to that point are returned.
                    int iId = Integer.parseInt(cursor.getString(0));
                    int iAccountId = Integer.parseInt(cursor.getString(1));
                    String iFirstName = cursor.getString(2);
                    String iLastName = cursor.getString(3);
                    String iPhoneNumber = cursor.getString(4);
                    phoneBuchData.initWithData(iId, iAccountId, iFirstName, iLastName, iPhoneNumber);
                    phoneBookData.add(phoneBuchData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return phoneBookData;
    }

    public Phonebook getNameForPhoneNumber(String phoneNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returned unchanged when no contact has the number, so callers get an empty Phonebook
        // rather than null.
        Phonebook phoneBuchData = new Phonebook();
        Cursor cursor = null;
        try {
            // The number is bound as an argument and must match the stored text exactly; only the
            // first matching row is used.
            String selectQuery = "SELECT  * FROM phonebook where " + KEY_PHONENUMBER + " = ?";
            cursor = db.rawQuery(selectQuery, new String[]{phoneNumber});

            if (cursor.moveToFirst()) {
                Phonebook phoneBuchData2 = new Phonebook();
                int iId = Integer.parseInt(cursor.getString(0));
                int iAccountId = Integer.parseInt(cursor.getString(1));
                String iFirstName = cursor.getString(2);
                String iLastName = cursor.getString(3);
                String iPhoneNumber = cursor.getString(4);
                phoneBuchData2.initWithData(iId, iAccountId, iFirstName, iLastName, iPhoneNumber);
                phoneBuchData = phoneBuchData2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return phoneBuchData;
    }

    public void insertContactToPhonebook(Phonebook phoneBuchData) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String insertSQL = "INSERT INTO phonebook("
                + KEY_ACCCOUNTID + "," + KEY_FIRSTNAME + "," + KEY_LASTNAME + "," + KEY_PHONENUMBER
                + ") VALUES (?, ?, ?, ?)";
            // The values are bound in the order accountId, firstName, lastName, phoneNumber;
            // String.valueOf turns a null field into the text null.
            db.execSQL(insertSQL, new Object[]{
                String.valueOf(phoneBuchData.accountId),
                String.valueOf(phoneBuchData.firstName),
                String.valueOf(phoneBuchData.lastName),
                String.valueOf(phoneBuchData.phoneNumber)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public boolean deleteContactFromPhonebook(int _id) {
        boolean Erfolg = false;

        SQLiteDatabase database = this.getWritableDatabase();

        try {
            // True only when a row with the given _id was deleted; an unknown id gives false.
            if (database.delete("phonebook",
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

    public boolean editContactInPhonebook(Phonebook phoneBuchData) {
        boolean Erfolg = false;

        SQLiteDatabase database = this.getWritableDatabase();

        try {
            ContentValues args = new ContentValues();
            args.put(KEY_ACCCOUNTID, Integer.toString(phoneBuchData.accountId));
            args.put(KEY_FIRSTNAME, phoneBuchData.firstName);
            args.put(KEY_LASTNAME, phoneBuchData.lastName);
            args.put(KEY_PHONENUMBER, phoneBuchData.phoneNumber);
            String acc_id = Integer.toString(phoneBuchData.primaryKey);

            int num = 0;
            try {
                // Rewrites all four data columns of the row whose _id is primaryKey; if the key
                // matches no row, or an SQLException is caught, num stays 0 and false is returned.
                num = database.update("phonebook",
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
        // onUpgrade ignores its version arguments and drops and recreates the table, which removes
        // every contact.
        this.onUpgrade(database, 0, 1);
        database.close();
    }
}
