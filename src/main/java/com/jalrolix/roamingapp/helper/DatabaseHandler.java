/*
 * Stores the app's USSD log in one SQLite table, where each row holds a name, a number, a type and
 * a time. addContact inserts one row; getAllContacts returns the rows of one type, newest first.
 * Each method opens the database and closes it again before returning. Raising the version wipes
 * every stored entry.
 */
package com.jalrolix.roamingapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrolix.roamingapp.model.ContactObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own log of USSD callback calls (type "rCall") and SMS trips (type "rSms"), written by
 * Utils.saveLogCallUSSD / saveLogSmsUSSD and shown by HistoryFragment and HistorySMSFragment.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "contactsManager.db";
    /**
     * When this rises above the installed value, onUpgrade runs and drops the table, so every
     * stored log entry is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CONTACTS = "contacts";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PHONE = "phone_number";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TIME = "time";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // time is TEXT. Because yyyyMMddHHmmss strings all have the same width, ordering them as
        // text also orders them by time, and getAllContacts relies on that.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_NAME + " TEXT,"
                + KEY_PHONE + " TEXT,"
                + KEY_TYPE + " TEXT,"
                + KEY_TIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    /**
     * Stores one log entry: name, number, type and time (yyyyMMddHHmmss).
     */
    public void addContact(ContactObject contact) {
        // Opens a writable database for this one insert and closes it afterwards; no connection is
        // kept between calls.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PHONE, contact.getPhoneNumber());
        values.put(KEY_TYPE, contact.getType());
        values.put(KEY_TIME, contact.getTime());
        db.insert(TABLE_CONTACTS, null, values);
        db.close();
    }

    /**
     * Every entry of one type, newest first. The callers pass the type as an SQL literal with its
     * own quotes ("'rCall'", "'rSms'"); the quotes are dropped and the value is bound.
     */
    public List<ContactObject> getAllContacts(String type) {
        List<ContactObject> contactList = new ArrayList<ContactObject>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorting by time and then by id means entries logged in the same second still come out
        // latest insert first. With no matching rows, moveToFirst fails and the method returns an
        // empty list, never null.
        Cursor cursor = db.query(TABLE_CONTACTS,
                new String[]{KEY_NAME, KEY_PHONE, KEY_TYPE, KEY_TIME},
                KEY_TYPE + " = ?", new String[]{type.replace("'", "")},
                null, null, KEY_TIME + " DESC, " + KEY_ID + " DESC");
        if (cursor.moveToFirst()) {
            do {
                // The column indexes 0 to 3 follow the projection order above, which matches the
                // constructor's order of name, number, type, time.
                ContactObject contact = new ContactObject(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }
}
