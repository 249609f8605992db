/*
 * Serves the contacts, call log and SMS content URIs from one in-memory SQLite database for
 * Robolectric tests. install must run first: it creates the four tables and registers this
 * provider under the three authorities. After that, contact, call and sms add rows and count
 * checks the results. query maps a URI to a table through table, or joins contacts and phones for
 * a number lookup, then copies the rows into a MatrixCursor.
 */
package com.jalrolix.roamingapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's own providers for the tests: contacts (contacts, data/phones, phone_lookup), call_log/calls
 * and sms, kept in one in-memory database. Cursors are handed out as MatrixCursors, whose column
 * lookup ignores case as the cross-process cursors of a device do.
 */
public class PhoneProviders extends ContentProvider {

    private static SQLiteDatabase db;

    public static void install() {
        // A null path gives an in-memory database, and each install replaces the one before it, so
        // earlier rows are gone.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE phones(_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, address TEXT, person TEXT, date INTEGER, body TEXT, type INTEGER)");
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(PhoneProviders.class, authority);
        }
    }

    /**
     * Each contact gets exactly one phone row linked by contact_id, and has_phone_number and
     * photo_id take their defaults.
     */
    public static void contact(long id, String name, String number) {
        db.execSQL("INSERT INTO contacts(_id, display_name) VALUES(?, ?)", new Object[]{id, name});
        db.execSQL("INSERT INTO phones(contact_id, data1) VALUES(?, ?)", new Object[]{id, number});
    }

    public static void call(String number, int type, long date) {
        db.execSQL("INSERT INTO calls(number, type, date) VALUES(?, ?, ?)", new Object[]{number, type, date});
    }

    public static void sms(String address, String body, int type, long date) {
        db.execSQL("INSERT INTO sms(address, body, type, date) VALUES(?, ?, ?, ?)", new Object[]{address, body, type, date});
    }

    /**
     * where is a SQL condition without the WHERE keyword, and null counts every row.
     */
    public static long count(String table, String where) {
        return DatabaseUtils.queryNumEntries(db, table, where);
    }

    private static String table(Uri uri) {
        String path = String.valueOf(uri.getPath());
        if ("sms".equals(uri.getAuthority())) return "sms";
        if (path.startsWith("/calls")) return "calls";
        if (path.startsWith("/data/phones")) return "phones";
        if (path.startsWith("/contacts")) return "contacts";
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Cursor c;
        if (String.valueOf(uri.getPath()).startsWith("/phone_lookup/")) {
            // numbers match as on a phone: +84 and 0 are the same prefix, spaces don't count
            String same = "replace(replace(replace(%s, ' ', ''), '+84', '0'), '+', '')";
            c = db.rawQuery("SELECT c.display_name FROM contacts c JOIN phones p ON p.contact_id = c._id WHERE "
                    + String.format(same, "p.data1") + " = " + String.format(same, "?"), new String[]{uri.getLastPathSegment()});
        } else {
            c = db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }
        MatrixCursor out = new MatrixCursor(c.getColumnNames());
        while (c.moveToNext()) {
            Object[] row = new Object[c.getColumnCount()];
            // Every value is copied as text, so getLong or getInt on these columns parses that
            // text back.
            for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
            out.addRow(row);
        }
        c.close();
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (String.valueOf(uri.getPath()).startsWith("/sent")) values.put("type", 2);
        // The returned URI ends with the new row id, or -1 if SQLite rejected the row.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is deleted or changed, and callers always see zero rows affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
