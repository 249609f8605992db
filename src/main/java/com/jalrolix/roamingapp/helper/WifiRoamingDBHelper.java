/*
 * Keeps the app's package usage, a main and an additional package list, configuration entries and
 * general description rows in one local SQLite file, and converts rows to and from the model
 * objects. One shared helper comes from getInstance, and building it creates all five tables from
 * the column arrays declared by the model classes. Each read, insert, update and delete opens the
 * writable database, does its work, and closes the database in a finally block, so no CRUD method
 * holds a connection between calls. Readers take a language code and choose between base and _EN
 * text columns, while writers fill both sets from the model. SQLiteException raised inside a CRUD
 * method reaches the caller unchanged.
 */
package com.jalrolix.roamingapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrolix.roamingapp.model.AppConfigItem;
import com.jalrolix.roamingapp.model.PackageDescItem;
import com.jalrolix.roamingapp.model.PackageItem;
import com.jalrolix.roamingapp.model.PackageUsageItem;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.TagUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * All table access goes through the inherited getWritableDatabase. Opening and closing the
 * database on every call keeps each method independent of the others, at the cost of reopening the
 * file each time.
 */
public class WifiRoamingDBHelper extends SQLiteOpenHelper {

    /**
     * Tag passed to AppLogger when createTable logs each generated CREATE statement.
     */
    private static final String TAG = TagUtil.tag(WifiRoamingDBHelper.class);

    /**
     * Schema version handed to SQLiteOpenHelper. When an existing file records a lower version,
     * the next open calls onUpgrade, which drops every table and so discards all stored data.
     */
    private static final int dbVersion = 1;

    /**
     * File name SQLiteOpenHelper opens inside the app's database directory. Every table in this
     * class lives in this one file.
     */
    private static final String dbName = "wifi_roaming.db";

    /**
     * createTable compares each column name, lower-cased, against this value; an exact match
     * becomes the autoincrement primary key.
     */
    private static final String COLUMN_ID_TEXT = "id";

    /**
     * Substring test in createTable that gives a non-key column INTEGER type. It holds the same
     * text as COLUMN_ID_TEXT, so the exact-match test runs first and only longer names that
     * contain it reach this rule.
     */
    private static final String COLUMN_REF_ID_TEXT = "id";

    /**
     * Last non-null context passed to getInstance. It is overwritten on every such call, while the
     * singleton keeps the application context it was built with.
     */
    private static Context context;

    /**
     * Static, so one value is shared by every helper in the process. It becomes true only after
     * createTable has run all five statements, so a failed attempt leaves it false and the next
     * construction tries again; a new process starts with false.
     */
    private static boolean tableCreated = false;

    /**
     * Lazily built singleton handed out by getInstance; it stays null until the first call with a
     * non-null context.
     */
    private static WifiRoamingDBHelper instance = null;

    /**
     * Table names in a fixed order. Index i here pairs with index i of tableColumns, and the named
     * fields below copy fixed slots, so a reorder has to be made in all three places at once.
     */
    private final String[] tables = {"currentUsageInfo", "mainPackageList", "additionalPackageList", "appConfig",
            "generalInfo"};

    /**
     * Named aliases for the entries of tables, set in the constructor, so the CRUD methods never
     * index the array themselves.
     */
    private final String currentUsageInfoTable;

    private final String mainPackageListTable;

    private final String additionalPackageListTable;

    private final String appConfigTable;

    private final String generalInfoTable;

    /**
     * Column lists per table, aligned with tables. The main and additional package lists both use
     * PackageItem.columns, so those two tables always get identical layouts and the same row
     * mapping.
     */
    private final String[][] tableColumns;

    /**
     * Public, so callers can bypass getInstance and build more helpers on the same file. Because
     * tableCreated is static, only the first successful construction in a process runs the CREATE
     * statements.
     */
    public WifiRoamingDBHelper(Context c) {
        // SQLiteOpenHelper only records the name and version here. The file is first opened by
        // getWritableDatabase inside initalTable, and that open is what runs onCreate for a new
        // file or onUpgrade for an older version.
        super(c, dbName, null, dbVersion);
        this.currentUsageInfoTable = tables[0];
        this.mainPackageListTable = tables[1];
        this.additionalPackageListTable = tables[2];
        this.appConfigTable = tables[3];
        this.generalInfoTable = tables[4];
        // Must list the column arrays in the same order as tables, because createTable pairs the
        // two arrays by index.
        this.tableColumns = new String[][]{
                PackageUsageItem.columns,
                PackageItem.columns,
                PackageItem.columns,
                AppConfigItem.columns,
                PackageDescItem.columns
        };
        // Runs last, after every field above is assigned. createTable reads tables and
        // tableColumns, so calling it earlier would find tableColumns still null.
        initalTable();
    }

    /**
     * Returns null for a null context instead of throwing. The first non-null call builds the
     * helper on the application context rather than the caller's own context; every later call
     * returns that same object, whatever context it passes.
     */
    public static WifiRoamingDBHelper getInstance(Context c) {
        if (c == null) {
            return null;
        }
        // Stored even when the instance already exists, so this field always reflects the most
        // recent caller.
        context = c;
        if (instance == null) {
            instance = new WifiRoamingDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Skips the CREATE statements once the static flag shows they have already run in this
     * process.
     */
    private void initalTable() {
        if (!isTableExist()) {
            createTable();
        }
    }

    /**
     * Reports only the in-memory flag, not whether the tables exist in the file. After a process
     * restart it is false again and createTable runs once more, which the IF NOT EXISTS clauses
     * make harmless.
     */
    private Boolean isTableExist() {
        return tableCreated;
    }

    /**
     * Public and repeatable, because every statement uses IF NOT EXISTS and an existing schema is
     * left unchanged. Getting the writable database here is also what triggers onCreate or
     * onUpgrade, and that happens before any CREATE statement below runs.
     */
    public void createTable() {
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.execSQL("PRAGMA encoding = 'UTF-8'");
            for (int i = 0; i < tables.length; i++) {
                // Builds one statement per table from its column array, in the order the arrays
                // are listed.
                String sql = "CREATE TABLE IF NOT EXISTS " + tables[i] + "(";
                String[] columns = tableColumns[i];
                for (String column : columns) {
                    // An exact match of "id" in any letter case, such as "ID" or "Id", becomes the
                    // key column. It is tested first because the contains test below would also
                    // match it and give it plain INTEGER instead.
                    if (column.toLowerCase().equals(COLUMN_ID_TEXT)) {
                        sql += column + " INTEGER PRIMARY KEY AUTOINCREMENT,";
                    } else if (column.toLowerCase().contains(COLUMN_REF_ID_TEXT)
                            || (column.toLowerCase().equals("orderno"))) {
                        // Names that contain "id" anywhere, and the exact name "orderno", get
                        // INTEGER. For example "refId" lower-cases to "refid" and "orderNo" to
                        // "orderno", so both are declared INTEGER.
                        sql += column + " INTEGER,";
                    } else {
                        // Every other column is declared TEXT. With TEXT affinity, SQLite stores
                        // numeric values written into such a column as text.
                        sql += column + " TEXT,";
                    }
                }
                // Cuts the separator comma left after the last column. For columns
                // {"id","name","orderNo"} on generalInfo the result is "CREATE TABLE IF NOT EXISTS
                // generalInfo(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,orderNo INTEGER)".
                // Each column array must be non-empty, because the cut assumes the last character
                // is a comma.
                sql = sql.substring(0, sql.length() - 1);
                sql += ")";
                // A failure here jumps to the catch below, skipping the rest of the tables and
                // leaving tableCreated false.
                sqLiteDatabase.execSQL(sql);
                AppLogger.debug(TAG, sql);
            }
            // Closing here means every CRUD method opens the database again through
            // getWritableDatabase.
            sqLiteDatabase.close();
            // Set only after all five statements have succeeded.
            tableCreated = true;
        } catch (Exception e) {
            // The error is printed, not rethrown, so construction still completes. Later CRUD
            // calls against a table that was not created then fail with their own SQLiteException.
            e.printStackTrace();
        }
    }

    /**
     * Called inside getWritableDatabase when the file's stored version is below dbVersion. It
     * discards all data instead of migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // IF EXISTS lets the loop finish even when some of the tables were never created.
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            // The createTable call whose open triggered this upgrade rebuilds the tables on the
            // same connection once the open returns.
        } catch (Exception e) {
            // A failed drop is only printed, so the open still completes and SQLiteOpenHelper
            // records the new version.
            e.printStackTrace();
        }
    }

    /**
     * Left empty because createTable builds the tables after the open that calls this method;
     * SQLiteOpenHelper still requires the override.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    //public base methods
    public int delete(String table, String where, String[] values) throws SQLiteException {
        // Shared by the truncate and single-row delete helpers. The where clause and values go
        // straight to SQLiteDatabase.delete, so a null where clause removes every row, and the
        // method returns the count that call reports.
        int rowAffected;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            db.close();
            return 0;
        }
        try {
            rowAffected = db.delete(table, where, values);
        } catch (SQLiteException e) {
            throw e;
        } finally {
            // Closes the connection SQLiteOpenHelper caches, so the next call from any method
            // opens it again. This runs whether the delete succeeded or threw.
            db.close();
        }
        return rowAffected;
    }

    //CRUD methods - PackageUsageItem
    public List<PackageUsageItem> getPackageUsage(String lang) throws SQLiteException {
        // Returns every usage row as a model object; an empty table gives an empty list, never
        // null. Rows are sorted by the base PACKAGE_NAME column whatever lang is, so with a
        // language other than "vi" the names shown come from PACKAGE_NAME_EN but the order follows
        // the base names.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<PackageUsageItem> packageUsageItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            // distinct is false and no selection, grouping, having or limit is passed, so the
            // query returns the whole table.
            cursor = sqLiteDatabase.query(false, currentUsageInfoTable, PackageUsageItem.columns, null, null, null, null,
                    PackageUsageItem.PACKAGE_NAME, null);
            // moveToFirst returns false on an empty result, which skips the loop and leaves the
            // list empty.
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    PackageUsageItem packageUsageItem = new PackageUsageItem();
                    try {
                        // Text in LAST_UPDATE that AppConfig.DATE_FORMAT cannot parse is ignored,
                        // and the model keeps its default last-update value.
                        packageUsageItem.setLastUpdate(
                                AppConfig.DATE_FORMAT.parse(cursor.getString(cursor.getColumnIndex(PackageUsageItem.LAST_UPDATE))));
                    } catch (ParseException pe) {
                        // do nothing
                    }
                    packageUsageItem.setPackageCode(cursor.getString(cursor.getColumnIndex(PackageUsageItem.PACKAGE_CODE)));
                    // Only "vi", in any letter case, selects the base name column. Any other code,
                    // including null (which equalsIgnoreCase treats as unequal), reads
                    // PACKAGE_NAME_EN.
                    if ("vi".equalsIgnoreCase(lang)) {
                        packageUsageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageUsageItem.PACKAGE_NAME)));
                    } else {
                        // Only packageName is set, from one of the two columns; the reader never
                        // calls an En setter, and the insert and update methods write
                        // PACKAGE_NAME_EN from getPackageNameEn.
                        packageUsageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageUsageItem.PACKAGE_NAME_EN)));
                    }
                    try {
                        String startDate = cursor.getString(cursor.getColumnIndex(PackageUsageItem.START_DATE));
                        // A NULL START_DATE, which the insert and update methods write when the
                        // model has no start date, is skipped, so the model field stays unset.
                        if (startDate != null) {
                            packageUsageItem.setStartDate(AppConfig.DATE_FORMAT.parse(startDate));
                        }
                    } catch (ParseException pe) {
                        // do nothing
                    }
                    try {
                        // Same rule as the start date: NULL or unparsable text leaves the end date
                        // unset.
                        String endDate = cursor.getString(cursor.getColumnIndex(PackageUsageItem.END_DATE));
                        if (endDate != null) {
                            packageUsageItem.setEndDate(AppConfig.DATE_FORMAT.parse(endDate));
                        }
                    } catch (ParseException pe) {
                        // do nothing
                    }
                    // The row ID is read back so updatePackageUsage can select this exact row
                    // later.
                    packageUsageItem.setPackageUsageItemId(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.ID)));
                    // Remaining amounts are read as doubles, the same type the write methods put
                    // for them.
                    packageUsageItem.setRemainSmsIn(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_SMS_IN)));
                    packageUsageItem.setRemainSmsOut(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_SMS_OUT)));
                    packageUsageItem.setRemainVoiceIn(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_VOICE_IN)));
                    packageUsageItem.setRemainVoiceOut(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_VOICE_OUT)));
                    packageUsageItem.setRemainDay(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_DAY)));
                    packageUsageItem.setRemainData(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_DATA)));
                    // Maximum amounts are read with getInt, although the insert and update methods
                    // put them boxed as Double values.
                    packageUsageItem.setMaxSmsIn(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_SMS_IN)));
                    packageUsageItem.setMaxSmsOut(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_SMS_OUT)));
                    packageUsageItem.setMaxVoiceIn(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_VOICE_IN)));
                    packageUsageItem.setMaxVoiceOut(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_VOICE_OUT)));
                    packageUsageItem.setMaxDay(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_DAY)));
                    packageUsageItem.setMaxData(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_DATA)));
                    packageUsageItems.add(packageUsageItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            // The cursor is closed before the database, so it never outlives the connection it
            // reads from.
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return packageUsageItems;
    }

    public List<PackageUsageItem> getPackageUsage(String lang, String packageCode) throws SQLiteException {
        // Maps rows exactly like getPackageUsage(String) but keeps only rows whose PACKAGE_CODE
        // equals packageCode. Several rows can share a code, so a list is returned, and a code
        // with no rows gives an empty list.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<PackageUsageItem> packageUsageItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The code is bound as a ? argument rather than concatenated into the clause, so any
            // quotes or other characters in it are matched literally.
            cursor = sqLiteDatabase.query(false, currentUsageInfoTable, PackageUsageItem.columns,
                    PackageUsageItem.PACKAGE_CODE + "=?", new String[]{packageCode}, null, null,
                    PackageUsageItem.PACKAGE_NAME, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    PackageUsageItem packageUsageItem = new PackageUsageItem();
                    try {
                        packageUsageItem.setLastUpdate(
                                AppConfig.DATE_FORMAT.parse(cursor.getString(cursor.getColumnIndex(PackageUsageItem.LAST_UPDATE))));
                    } catch (ParseException pe) {
                        // do nothing
                    }
                    packageUsageItem.setPackageCode(cursor.getString(cursor.getColumnIndex(PackageUsageItem.PACKAGE_CODE)));
                    if ("vi".equalsIgnoreCase(lang)) {
                        packageUsageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageUsageItem.PACKAGE_NAME)));
                    } else {
                        packageUsageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageUsageItem.PACKAGE_NAME_EN)));
                    }
                    try {
                        String startDate = cursor.getString(cursor.getColumnIndex(PackageUsageItem.START_DATE));
                        if (startDate != null) {
                            packageUsageItem.setStartDate(AppConfig.DATE_FORMAT.parse(startDate));
                        }
                    } catch (ParseException pe) {
                        // do nothing
                    }
                    try {
                        String endDate = cursor.getString(cursor.getColumnIndex(PackageUsageItem.END_DATE));
                        if (endDate != null) {
                            packageUsageItem.setEndDate(AppConfig.DATE_FORMAT.parse(endDate));
                        }
                    } catch (ParseException pe) {
                        // do nothing
                    }
                    // Reading the ID here too lets a result of this lookup be passed straight to
                    // updatePackageUsage.
                    packageUsageItem.setPackageUsageItemId(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.ID)));
                    packageUsageItem.setRemainSmsIn(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_SMS_IN)));
                    packageUsageItem.setRemainSmsOut(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_SMS_OUT)));
                    packageUsageItem.setRemainVoiceIn(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_VOICE_IN)));
                    packageUsageItem.setRemainVoiceOut(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_VOICE_OUT)));
                    packageUsageItem.setRemainDay(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_DAY)));
                    packageUsageItem.setRemainData(cursor.getDouble(cursor.getColumnIndex(PackageUsageItem.REMAIN_DATA)));
                    packageUsageItem.setMaxSmsIn(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_SMS_IN)));
                    packageUsageItem.setMaxSmsOut(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_SMS_OUT)));
                    packageUsageItem.setMaxVoiceIn(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_VOICE_IN)));
                    packageUsageItem.setMaxVoiceOut(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_VOICE_OUT)));
                    packageUsageItem.setMaxDay(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_DAY)));
                    packageUsageItem.setMaxData(cursor.getInt(cursor.getColumnIndex(PackageUsageItem.MAX_DATA)));
                    packageUsageItems.add(packageUsageItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return packageUsageItems;
    }

    public int insertPackageUsage(List<PackageUsageItem> packageUsageItems) throws SQLiteException {
        // Counts the rows SQLite accepted. insert returns the new row id, or -1 when the row could
        // not be written, so r ends as the number of successful inserts out of the list size; an
        // empty list returns 0.
        int r = 0;
        // One connection serves the whole list, but no transaction is opened, so each insert
        // commits by itself and rows written before a thrown exception stay in the table.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (PackageUsageItem packageUsageItem : packageUsageItems) {
                // No ID is put, so a column created as INTEGER PRIMARY KEY AUTOINCREMENT receives
                // a fresh value from SQLite for each row.
                ContentValues values = new ContentValues();
                // getLastUpdate must return a date here, because it is formatted without the null
                // check used for the start and end dates below.
                values.put(PackageUsageItem.LAST_UPDATE, AppConfig.DATE_FORMAT.format(packageUsageItem.getLastUpdate()));
                values.put(PackageUsageItem.PACKAGE_CODE, packageUsageItem.getPackageCode());
                values.put(PackageUsageItem.PACKAGE_NAME, packageUsageItem.getPackageName());
                values.put(PackageUsageItem.PACKAGE_NAME_EN, packageUsageItem.getPackageNameEn());
                // A missing date is stored as SQL NULL, which the readers recognise and skip.
                values.put(PackageUsageItem.START_DATE,
                        packageUsageItem.getStartDate() != null ? AppConfig.DATE_FORMAT.format(packageUsageItem.getStartDate())
                                : null);
                values.put(PackageUsageItem.END_DATE,
                        packageUsageItem.getEndDate() != null ? AppConfig.DATE_FORMAT.format(packageUsageItem.getEndDate()) : null);
                values.put(PackageUsageItem.REMAIN_SMS_IN, packageUsageItem.getRemainSmsIn());
                values.put(PackageUsageItem.REMAIN_SMS_OUT, packageUsageItem.getRemainSmsOut());
                values.put(PackageUsageItem.REMAIN_VOICE_IN, packageUsageItem.getRemainVoiceIn());
                values.put(PackageUsageItem.REMAIN_VOICE_OUT, packageUsageItem.getRemainVoiceOut());
                values.put(PackageUsageItem.REMAIN_DAY, packageUsageItem.getRemainDay());
                values.put(PackageUsageItem.REMAIN_DATA, packageUsageItem.getRemainData());
                // The maximum values are boxed as Double before put, so ContentValues hands SQLite
                // floating-point numbers for them.
                values.put(PackageUsageItem.MAX_SMS_IN, Double.valueOf(packageUsageItem.getMaxSmsIn()));
                values.put(PackageUsageItem.MAX_SMS_OUT, Double.valueOf(packageUsageItem.getMaxSmsOut()));
                values.put(PackageUsageItem.MAX_VOICE_IN, Double.valueOf(packageUsageItem.getMaxVoiceIn()));
                values.put(PackageUsageItem.MAX_VOICE_OUT, Double.valueOf(packageUsageItem.getMaxVoiceOut()));
                values.put(PackageUsageItem.MAX_DAY, Double.valueOf(packageUsageItem.getMaxDay()));
                values.put(PackageUsageItem.MAX_DATA, Double.valueOf(packageUsageItem.getMaxData()));
                if (sqLiteDatabase.insert(currentUsageInfoTable, null, values) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int insertPackageUsage(PackageUsageItem packageUsageItem) throws SQLiteException {
        // Single-row form of the list insert, with the same column mapping. It returns 1 when
        // SQLite reports a row id and 0 when insert reports -1.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(PackageUsageItem.LAST_UPDATE, AppConfig.DATE_FORMAT.format(packageUsageItem.getLastUpdate()));
            values.put(PackageUsageItem.PACKAGE_CODE, packageUsageItem.getPackageCode());
            values.put(PackageUsageItem.PACKAGE_NAME, packageUsageItem.getPackageName());
            values.put(PackageUsageItem.PACKAGE_NAME_EN, packageUsageItem.getPackageNameEn());
            values.put(PackageUsageItem.START_DATE,
                    packageUsageItem.getStartDate() != null ? AppConfig.DATE_FORMAT.format(packageUsageItem.getStartDate())
                            : null);
            values.put(PackageUsageItem.END_DATE,
                    packageUsageItem.getEndDate() != null ? AppConfig.DATE_FORMAT.format(packageUsageItem.getEndDate()) : null);
            values.put(PackageUsageItem.REMAIN_SMS_IN, packageUsageItem.getRemainSmsIn());
            values.put(PackageUsageItem.REMAIN_SMS_OUT, packageUsageItem.getRemainSmsOut());
            values.put(PackageUsageItem.REMAIN_VOICE_IN, packageUsageItem.getRemainVoiceIn());
            values.put(PackageUsageItem.REMAIN_VOICE_OUT, packageUsageItem.getRemainVoiceOut());
            values.put(PackageUsageItem.REMAIN_DAY, packageUsageItem.getRemainDay());
            values.put(PackageUsageItem.REMAIN_DATA, packageUsageItem.getRemainData());
            values.put(PackageUsageItem.MAX_SMS_IN, Double.valueOf(packageUsageItem.getMaxSmsIn()));
            values.put(PackageUsageItem.MAX_SMS_OUT, Double.valueOf(packageUsageItem.getMaxSmsOut()));
            values.put(PackageUsageItem.MAX_VOICE_IN, Double.valueOf(packageUsageItem.getMaxVoiceIn()));
            values.put(PackageUsageItem.MAX_VOICE_OUT, Double.valueOf(packageUsageItem.getMaxVoiceOut()));
            values.put(PackageUsageItem.MAX_DAY, Double.valueOf(packageUsageItem.getMaxDay()));
            values.put(PackageUsageItem.MAX_DATA, Double.valueOf(packageUsageItem.getMaxData()));
            // The finally block still closes the database after this return value is computed.
            return sqLiteDatabase.insert(currentUsageInfoTable, null, values) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

    public int truncatePackageUsage() throws SQLiteException {
        // Passes a null where clause, which removes every usage row and keeps the table itself.
        return delete(currentUsageInfoTable, null, null);
    }

    public int deletePackageUsage(String id) throws SQLiteException {
        // The ID is bound as text. Against an integer key column SQLite converts the argument to a
        // number, so "7" matches the row whose ID is 7.
        return delete(currentUsageInfoTable, PackageUsageItem.ID + "=?", new String[]{id});
    }

    public int deletePackageUsage(List<String> ids) throws SQLiteException {
        // Counts every id whose delete call returns normally. delete returns the number of rows
        // removed, which is zero or more, so an id that matches no row still counts: ids
        // {"3","99"} with only row 3 present gives r = 2 and removes one row.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (String id: ids) {
                if (sqLiteDatabase.delete(currentUsageInfoTable, PackageUsageItem.ID + "=?", new String[]{id}) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updatePackageUsage(List<PackageUsageItem> packageUsageItems) throws SQLiteException {
        // Overwrites every data column of each row selected by the item's ID; the ID is used only
        // in the where clause and never changes. An item whose ID matches no row still adds one to
        // r, because update returns a row count that is never below zero, and no row is inserted
        // for it.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (PackageUsageItem packageUsageItem : packageUsageItems) {
                ContentValues values = new ContentValues();
                // Same last-update precondition as the inserts: the date must be present, because
                // it is formatted directly.
                values.put(PackageUsageItem.LAST_UPDATE, AppConfig.DATE_FORMAT.format(packageUsageItem.getLastUpdate()));
                values.put(PackageUsageItem.PACKAGE_CODE, packageUsageItem.getPackageCode());
                values.put(PackageUsageItem.PACKAGE_NAME, packageUsageItem.getPackageName());
                values.put(PackageUsageItem.PACKAGE_NAME_EN, packageUsageItem.getPackageNameEn());
                values.put(PackageUsageItem.START_DATE,
                        packageUsageItem.getStartDate() != null ? AppConfig.DATE_FORMAT.format(packageUsageItem.getStartDate())
                                : null);
                values.put(PackageUsageItem.END_DATE,
                        packageUsageItem.getEndDate() != null ? AppConfig.DATE_FORMAT.format(packageUsageItem.getEndDate()) : null);
                values.put(PackageUsageItem.REMAIN_SMS_IN, packageUsageItem.getRemainSmsIn());
                values.put(PackageUsageItem.REMAIN_SMS_OUT, packageUsageItem.getRemainSmsOut());
                values.put(PackageUsageItem.REMAIN_VOICE_IN, packageUsageItem.getRemainVoiceIn());
                values.put(PackageUsageItem.REMAIN_VOICE_OUT, packageUsageItem.getRemainVoiceOut());
                values.put(PackageUsageItem.REMAIN_DAY, packageUsageItem.getRemainDay());
                values.put(PackageUsageItem.REMAIN_DATA, packageUsageItem.getRemainData());
                values.put(PackageUsageItem.MAX_SMS_IN, Double.valueOf(packageUsageItem.getMaxSmsIn()));
                values.put(PackageUsageItem.MAX_SMS_OUT, Double.valueOf(packageUsageItem.getMaxSmsOut()));
                values.put(PackageUsageItem.MAX_VOICE_IN, Double.valueOf(packageUsageItem.getMaxVoiceIn()));
                values.put(PackageUsageItem.MAX_VOICE_OUT, Double.valueOf(packageUsageItem.getMaxVoiceOut()));
                values.put(PackageUsageItem.MAX_DAY, Double.valueOf(packageUsageItem.getMaxDay()));
                values.put(PackageUsageItem.MAX_DATA, Double.valueOf(packageUsageItem.getMaxData()));
                if (sqLiteDatabase
                        .update(currentUsageInfoTable, values, (PackageUsageItem.ID + "=?"),
                                new String[]{ String.valueOf(packageUsageItem.getPackageUsageItemId()) }) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updatePackageUsage(PackageUsageItem packageUsageItem) throws SQLiteException {
        // Returns 1 whenever update returns normally, even when it changed no row, since a row
        // count cannot be -1.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(PackageUsageItem.LAST_UPDATE, AppConfig.DATE_FORMAT.format(packageUsageItem.getLastUpdate()));
            values.put(PackageUsageItem.PACKAGE_CODE, packageUsageItem.getPackageCode());
            values.put(PackageUsageItem.PACKAGE_NAME, packageUsageItem.getPackageName());
            values.put(PackageUsageItem.PACKAGE_NAME_EN, packageUsageItem.getPackageNameEn());
            values.put(PackageUsageItem.START_DATE,
                    packageUsageItem.getStartDate() != null ? AppConfig.DATE_FORMAT.format(packageUsageItem.getStartDate())
                            : null);
            values.put(PackageUsageItem.END_DATE,
                    packageUsageItem.getEndDate() != null ? AppConfig.DATE_FORMAT.format(packageUsageItem.getEndDate()) : null);
            values.put(PackageUsageItem.REMAIN_SMS_IN, packageUsageItem.getRemainSmsIn());
            values.put(PackageUsageItem.REMAIN_SMS_OUT, packageUsageItem.getRemainSmsOut());
            values.put(PackageUsageItem.REMAIN_VOICE_IN, packageUsageItem.getRemainVoiceIn());
            values.put(PackageUsageItem.REMAIN_VOICE_OUT, packageUsageItem.getRemainVoiceOut());
            values.put(PackageUsageItem.REMAIN_DAY, packageUsageItem.getRemainDay());
            values.put(PackageUsageItem.REMAIN_DATA, packageUsageItem.getRemainData());
            values.put(PackageUsageItem.MAX_SMS_IN, Double.valueOf(packageUsageItem.getMaxSmsIn()));
            values.put(PackageUsageItem.MAX_SMS_OUT, Double.valueOf(packageUsageItem.getMaxSmsOut()));
            values.put(PackageUsageItem.MAX_VOICE_IN, Double.valueOf(packageUsageItem.getMaxVoiceIn()));
            values.put(PackageUsageItem.MAX_VOICE_OUT, Double.valueOf(packageUsageItem.getMaxVoiceOut()));
            values.put(PackageUsageItem.MAX_DAY, Double.valueOf(packageUsageItem.getMaxDay()));
            values.put(PackageUsageItem.MAX_DATA, Double.valueOf(packageUsageItem.getMaxData()));
            return sqLiteDatabase
                    .update(currentUsageInfoTable, values, (PackageUsageItem.ID + "=?"),
                            new String[]{ String.valueOf(packageUsageItem.getPackageUsageItemId()) }) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

    //CRUD methods - Main packages
    public List<PackageItem> getMainPackages(String lang) throws SQLiteException {
        // Reads every row of the main package list, sorted by the base NAME column. The language
        // code only decides which text set fills the model.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<PackageItem> packageItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(false, mainPackageListTable, PackageItem.columns, null,
                    null, null, null, PackageItem.NAME, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    PackageItem packageItem = new PackageItem();
                    // ID, code, duration, price and type do not depend on the language and are
                    // read for every lang.
                    packageItem.setPackageId(cursor.getInt(cursor.getColumnIndex(PackageItem.ID)));
                    packageItem.setPackageCode(cursor.getString(cursor.getColumnIndex(PackageItem.CODE)));
                    packageItem.setDuration(cursor.getDouble(cursor.getColumnIndex(PackageItem.DURATION)));
                    // Price is read as a float, while the insert and update methods box it as a
                    // Double before storing it.
                    packageItem.setPrice(cursor.getFloat(cursor.getColumnIndex(PackageItem.PRICE)));
                    packageItem.setType(cursor.getString(cursor.getColumnIndex(PackageItem.TYPE)));
                    // With "vi", in any case, all five text fields come from the base columns;
                    // otherwise all five come from the _EN columns, so one model never mixes the
                    // two sets.
                    if ("vi".equalsIgnoreCase(lang)) {
                        packageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageItem.NAME)));
                        packageItem.setDescription(cursor.getString(cursor.getColumnIndex(PackageItem.DESCRIPTION)));
                        packageItem.setBasicInfo(cursor.getString(cursor.getColumnIndex(PackageItem.BASIC_INFO)));
                        packageItem.setDetailInfo(cursor.getString(cursor.getColumnIndex(PackageItem.DETAIL_INFO)));
                        packageItem.setNote(cursor.getString(cursor.getColumnIndex(PackageItem.NOTE)));
                    } else {
                        // The reader calls none of the En setters. The update methods write both
                        // the base and the _EN columns from the model's getters, so values to keep
                        // in the _EN columns have to be set on the model before it is passed to an
                        // update.
                        packageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageItem.NAME_EN)));
                        packageItem.setDescription(cursor.getString(cursor.getColumnIndex(PackageItem.DESCRIPTION_EN)));
                        packageItem.setBasicInfo(cursor.getString(cursor.getColumnIndex(PackageItem.BASIC_INFO_EN)));
                        packageItem.setDetailInfo(cursor.getString(cursor.getColumnIndex(PackageItem.DETAIL_INFO_EN)));
                        packageItem.setNote(cursor.getString(cursor.getColumnIndex(PackageItem.NOTE_EN)));
                    }
                    packageItems.add(packageItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return packageItems;
    }

    public List<PackageItem> getMainPackages(String lang, String packageCode) throws SQLiteException {
        // Keeps only main packages whose CODE equals packageCode, bound as an argument, and maps
        // them exactly like getMainPackages(String). A code with no rows gives an empty list.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<PackageItem> packageItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorting by NAME only matters when several rows share the code.
            cursor = sqLiteDatabase.query(false, mainPackageListTable, PackageItem.columns,
                    PackageItem.CODE + "=?", new String[]{packageCode}, null, null, PackageItem.NAME,
                    null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    PackageItem packageItem = new PackageItem();
                    packageItem.setPackageId(cursor.getInt(cursor.getColumnIndex(PackageItem.ID)));
                    packageItem.setPackageCode(cursor.getString(cursor.getColumnIndex(PackageItem.CODE)));
                    packageItem.setDuration(cursor.getDouble(cursor.getColumnIndex(PackageItem.DURATION)));
                    packageItem.setPrice(cursor.getFloat(cursor.getColumnIndex(PackageItem.PRICE)));
                    packageItem.setType(cursor.getString(cursor.getColumnIndex(PackageItem.TYPE)));
                    if ("vi".equalsIgnoreCase(lang)) {
                        packageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageItem.NAME)));
                        packageItem.setDescription(cursor.getString(cursor.getColumnIndex(PackageItem.DESCRIPTION)));
                        packageItem.setBasicInfo(cursor.getString(cursor.getColumnIndex(PackageItem.BASIC_INFO)));
                        packageItem.setDetailInfo(cursor.getString(cursor.getColumnIndex(PackageItem.DETAIL_INFO)));
                        packageItem.setNote(cursor.getString(cursor.getColumnIndex(PackageItem.NOTE)));
                    } else {
                        packageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageItem.NAME_EN)));
                        packageItem.setDescription(cursor.getString(cursor.getColumnIndex(PackageItem.DESCRIPTION_EN)));
                        packageItem.setBasicInfo(cursor.getString(cursor.getColumnIndex(PackageItem.BASIC_INFO_EN)));
                        packageItem.setDetailInfo(cursor.getString(cursor.getColumnIndex(PackageItem.DETAIL_INFO_EN)));
                        packageItem.setNote(cursor.getString(cursor.getColumnIndex(PackageItem.NOTE_EN)));
                    }
                    packageItems.add(packageItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return packageItems;
    }

    public int insertMainPackages(List<PackageItem> packageItems) throws SQLiteException {
        // Writes code, duration, price, type and both text sets from each model. r counts the
        // inserts that did not report -1, so with an empty list it stays 0.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (PackageItem packageItem : packageItems) {
                ContentValues values = new ContentValues();
                values.put(PackageItem.CODE, packageItem.getPackageCode());
                values.put(PackageItem.NAME, packageItem.getPackageName());
                values.put(PackageItem.DURATION, packageItem.getDuration());
                // Price is boxed as a Double before it is stored.
                values.put(PackageItem.PRICE, Double.valueOf(packageItem.getPrice()));
                values.put(PackageItem.DESCRIPTION, packageItem.getDescription());
                values.put(PackageItem.BASIC_INFO, packageItem.getBasicInfo());
                values.put(PackageItem.DETAIL_INFO, packageItem.getDetailInfo());
                values.put(PackageItem.NOTE, packageItem.getNote());
                values.put(PackageItem.TYPE, packageItem.getType());
                values.put(PackageItem.NAME_EN, packageItem.getPackageNameEn());
                values.put(PackageItem.DESCRIPTION_EN, packageItem.getDescriptionEn());
                values.put(PackageItem.BASIC_INFO_EN, packageItem.getBasicInfoEn());
                values.put(PackageItem.DETAIL_INFO_EN, packageItem.getDetailInfoEn());
                values.put(PackageItem.NOTE_EN, packageItem.getNoteEn());
                if (sqLiteDatabase.insert(mainPackageListTable, null, values) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int insertMainPackage(PackageItem packageItem) throws SQLiteException {
        // Single-row form of insertMainPackages with the same mapping. It returns 1 on a new row
        // id and 0 when insert reports -1.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(PackageItem.CODE, packageItem.getPackageCode());
            values.put(PackageItem.NAME, packageItem.getPackageName());
            values.put(PackageItem.DURATION, packageItem.getDuration());
            values.put(PackageItem.PRICE, Double.valueOf(packageItem.getPrice()));
            values.put(PackageItem.DESCRIPTION, packageItem.getDescription());
            values.put(PackageItem.BASIC_INFO, packageItem.getBasicInfo());
            values.put(PackageItem.DETAIL_INFO, packageItem.getDetailInfo());
            values.put(PackageItem.NOTE, packageItem.getNote());
            values.put(PackageItem.TYPE, packageItem.getType());
            values.put(PackageItem.NAME_EN, packageItem.getPackageNameEn());
            values.put(PackageItem.DESCRIPTION_EN, packageItem.getDescriptionEn());
            values.put(PackageItem.BASIC_INFO_EN, packageItem.getBasicInfoEn());
            values.put(PackageItem.DETAIL_INFO_EN, packageItem.getDetailInfoEn());
            values.put(PackageItem.NOTE_EN, packageItem.getNoteEn());
            return sqLiteDatabase.insert(mainPackageListTable, null, values) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

    public int truncateMainPackages() throws SQLiteException {
        // Empties only the main list; the additional list has its own table, built from the same
        // columns.
        return delete(mainPackageListTable, null, null);
    }

    public int deleteMainPackage(String id) throws SQLiteException {
        // Removes the main-list row whose ID equals the given text and returns the number of rows
        // deleted.
        return delete(mainPackageListTable, PackageItem.ID + "=?", new String[]{id});
    }

    public int deleteMainPackages(List<String> ids) throws SQLiteException {
        // Same counting as deletePackageUsage(List): each id processed without an exception adds
        // one, whether or not a row matched.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (String id: ids) {
                if (sqLiteDatabase.delete(mainPackageListTable, PackageItem.ID + "=?", new String[]{id}) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updateMainPackages(List<PackageItem> packageItems) throws SQLiteException {
        // Matches each row by getPackageId and overwrites code, duration, price, type and every
        // text column. The key is not among the values, so it never changes, and an item whose ID
        // matches no row is counted without a row being added.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (PackageItem packageItem : packageItems) {
                ContentValues values = new ContentValues();
                values.put(PackageItem.CODE, packageItem.getPackageCode());
                values.put(PackageItem.NAME, packageItem.getPackageName());
                values.put(PackageItem.DURATION, packageItem.getDuration());
                values.put(PackageItem.PRICE, Double.valueOf(packageItem.getPrice()));
                values.put(PackageItem.DESCRIPTION, packageItem.getDescription());
                values.put(PackageItem.BASIC_INFO, packageItem.getBasicInfo());
                values.put(PackageItem.DETAIL_INFO, packageItem.getDetailInfo());
                values.put(PackageItem.NOTE, packageItem.getNote());
                values.put(PackageItem.TYPE, packageItem.getType());
                values.put(PackageItem.NAME_EN, packageItem.getPackageNameEn());
                values.put(PackageItem.DESCRIPTION_EN, packageItem.getDescriptionEn());
                values.put(PackageItem.BASIC_INFO_EN, packageItem.getBasicInfoEn());
                values.put(PackageItem.DETAIL_INFO_EN, packageItem.getDetailInfoEn());
                values.put(PackageItem.NOTE_EN, packageItem.getNoteEn());
                if (sqLiteDatabase
                        .update(mainPackageListTable, values, (PackageItem.ID + "=?"),
                                new String[]{ String.valueOf(packageItem.getPackageId()) }) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updateMainPackage(PackageItem packageItem) throws SQLiteException {
        // Single-row update by getPackageId. It returns 1 whenever update returns normally,
        // including when no row matched.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(PackageItem.CODE, packageItem.getPackageCode());
            values.put(PackageItem.NAME, packageItem.getPackageName());
            values.put(PackageItem.DURATION, packageItem.getDuration());
            values.put(PackageItem.PRICE, Double.valueOf(packageItem.getPrice()));
            values.put(PackageItem.DESCRIPTION, packageItem.getDescription());
            values.put(PackageItem.BASIC_INFO, packageItem.getBasicInfo());
            values.put(PackageItem.DETAIL_INFO, packageItem.getDetailInfo());
            values.put(PackageItem.NOTE, packageItem.getNote());
            values.put(PackageItem.TYPE, packageItem.getType());
            values.put(PackageItem.NAME_EN, packageItem.getPackageNameEn());
            values.put(PackageItem.DESCRIPTION_EN, packageItem.getDescriptionEn());
            values.put(PackageItem.BASIC_INFO_EN, packageItem.getBasicInfoEn());
            values.put(PackageItem.DETAIL_INFO_EN, packageItem.getDetailInfoEn());
            values.put(PackageItem.NOTE_EN, packageItem.getNoteEn());
            return sqLiteDatabase
                    .update(mainPackageListTable, values, (PackageItem.ID + "=?"),
                            new String[]{ String.valueOf(packageItem.getPackageId()) }) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

    //CRUD methods - Additional packages
    public List<PackageItem> getAdditionalPackages(String lang) throws SQLiteException {
        // Same reading as getMainPackages(String), over the additional list table. Both tables
        // share PackageItem.columns, so every column read here exists.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<PackageItem> packageItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(false, additionalPackageListTable, PackageItem.columns, null,
                    null, null, null, PackageItem.NAME, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    PackageItem packageItem = new PackageItem();
                    packageItem.setPackageId(cursor.getInt(cursor.getColumnIndex(PackageItem.ID)));
                    packageItem.setPackageCode(cursor.getString(cursor.getColumnIndex(PackageItem.CODE)));
                    packageItem.setDuration(cursor.getDouble(cursor.getColumnIndex(PackageItem.DURATION)));
                    packageItem.setPrice(cursor.getFloat(cursor.getColumnIndex(PackageItem.PRICE)));
                    packageItem.setType(cursor.getString(cursor.getColumnIndex(PackageItem.TYPE)));
                    if ("vi".equalsIgnoreCase(lang)) {
                        packageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageItem.NAME)));
                        packageItem.setDescription(cursor.getString(cursor.getColumnIndex(PackageItem.DESCRIPTION)));
                        packageItem.setBasicInfo(cursor.getString(cursor.getColumnIndex(PackageItem.BASIC_INFO)));
                        packageItem.setDetailInfo(cursor.getString(cursor.getColumnIndex(PackageItem.DETAIL_INFO)));
                        packageItem.setNote(cursor.getString(cursor.getColumnIndex(PackageItem.NOTE)));
                    } else {
                        packageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageItem.NAME_EN)));
                        packageItem.setDescription(cursor.getString(cursor.getColumnIndex(PackageItem.DESCRIPTION_EN)));
                        packageItem.setBasicInfo(cursor.getString(cursor.getColumnIndex(PackageItem.BASIC_INFO_EN)));
                        packageItem.setDetailInfo(cursor.getString(cursor.getColumnIndex(PackageItem.DETAIL_INFO_EN)));
                        packageItem.setNote(cursor.getString(cursor.getColumnIndex(PackageItem.NOTE_EN)));
                    }
                    packageItems.add(packageItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return packageItems;
    }

    public List<PackageItem> getAdditionalPackages(String lang, String packageCode) throws SQLiteException {
        // Additional packages whose CODE equals packageCode, sorted by NAME and mapped like the
        // unfiltered reader.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<PackageItem> packageItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase
                    .query(false, additionalPackageListTable, PackageItem.columns, PackageItem.CODE + "=?", new String[]{packageCode},
                            null, null, PackageItem.NAME, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    PackageItem packageItem = new PackageItem();
                    packageItem.setPackageId(cursor.getInt(cursor.getColumnIndex(PackageItem.ID)));
                    packageItem.setPackageCode(cursor.getString(cursor.getColumnIndex(PackageItem.CODE)));
                    packageItem.setDuration(cursor.getDouble(cursor.getColumnIndex(PackageItem.DURATION)));
                    packageItem.setPrice(cursor.getFloat(cursor.getColumnIndex(PackageItem.PRICE)));
                    packageItem.setType(cursor.getString(cursor.getColumnIndex(PackageItem.TYPE)));
                    if ("vi".equalsIgnoreCase(lang)) {
                        packageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageItem.NAME)));
                        packageItem.setDescription(cursor.getString(cursor.getColumnIndex(PackageItem.DESCRIPTION)));
                        packageItem.setBasicInfo(cursor.getString(cursor.getColumnIndex(PackageItem.BASIC_INFO)));
                        packageItem.setDetailInfo(cursor.getString(cursor.getColumnIndex(PackageItem.DETAIL_INFO)));
                        packageItem.setNote(cursor.getString(cursor.getColumnIndex(PackageItem.NOTE)));
                    } else {
                        packageItem.setPackageName(cursor.getString(cursor.getColumnIndex(PackageItem.NAME_EN)));
                        packageItem.setDescription(cursor.getString(cursor.getColumnIndex(PackageItem.DESCRIPTION_EN)));
                        packageItem.setBasicInfo(cursor.getString(cursor.getColumnIndex(PackageItem.BASIC_INFO_EN)));
                        packageItem.setDetailInfo(cursor.getString(cursor.getColumnIndex(PackageItem.DETAIL_INFO_EN)));
                        packageItem.setNote(cursor.getString(cursor.getColumnIndex(PackageItem.NOTE_EN)));
                    }
                    packageItems.add(packageItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return packageItems;
    }

    public int insertAdditionalPackages(List<PackageItem> packageItems) throws SQLiteException {
        // Inserts into the additional list, never the main one, with the same column mapping as
        // insertMainPackages; r counts rows SQLite accepted.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (PackageItem packageItem : packageItems) {
                ContentValues values = new ContentValues();
                values.put(PackageItem.CODE, packageItem.getPackageCode());
                values.put(PackageItem.NAME, packageItem.getPackageName());
                values.put(PackageItem.DURATION, packageItem.getDuration());
                values.put(PackageItem.PRICE, Double.valueOf(packageItem.getPrice()));
                values.put(PackageItem.DESCRIPTION, packageItem.getDescription());
                values.put(PackageItem.BASIC_INFO, packageItem.getBasicInfo());
                values.put(PackageItem.DETAIL_INFO, packageItem.getDetailInfo());
                values.put(PackageItem.NOTE, packageItem.getNote());
                values.put(PackageItem.TYPE, packageItem.getType());
                values.put(PackageItem.NAME_EN, packageItem.getPackageNameEn());
                values.put(PackageItem.DESCRIPTION_EN, packageItem.getDescriptionEn());
                values.put(PackageItem.BASIC_INFO_EN, packageItem.getBasicInfoEn());
                values.put(PackageItem.DETAIL_INFO_EN, packageItem.getDetailInfoEn());
                values.put(PackageItem.NOTE_EN, packageItem.getNoteEn());
                if (sqLiteDatabase.insert(additionalPackageListTable, null, values) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int insertAdditionalPackage(PackageItem packageItem) throws SQLiteException {
        // Single-row insert into the additional list, returning 1 on success and 0 when insert
        // reports -1.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(PackageItem.CODE, packageItem.getPackageCode());
            values.put(PackageItem.NAME, packageItem.getPackageName());
            values.put(PackageItem.DURATION, packageItem.getDuration());
            values.put(PackageItem.PRICE, Double.valueOf(packageItem.getPrice()));
            values.put(PackageItem.DESCRIPTION, packageItem.getDescription());
            values.put(PackageItem.BASIC_INFO, packageItem.getBasicInfo());
            values.put(PackageItem.DETAIL_INFO, packageItem.getDetailInfo());
            values.put(PackageItem.NOTE, packageItem.getNote());
            values.put(PackageItem.TYPE, packageItem.getType());
            values.put(PackageItem.NAME_EN, packageItem.getPackageNameEn());
            values.put(PackageItem.DESCRIPTION_EN, packageItem.getDescriptionEn());
            values.put(PackageItem.BASIC_INFO_EN, packageItem.getBasicInfoEn());
            values.put(PackageItem.DETAIL_INFO_EN, packageItem.getDetailInfoEn());
            values.put(PackageItem.NOTE_EN, packageItem.getNoteEn());
            return sqLiteDatabase.insert(additionalPackageListTable, null, values) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

    public int truncateAdditionalPackages() throws SQLiteException {
        // Empties only the additional list and leaves the main list as it is.
        return delete(additionalPackageListTable, null, null);
    }

    public int deleteAdditionalPackage(String id) throws SQLiteException {
        // Removes the additional-list row with the given ID, bound as text.
        return delete(additionalPackageListTable, PackageItem.ID + "=?", new String[]{id});
    }

    public int deleteAdditionalPackages(List<String> ids) throws SQLiteException {
        // Counts every id processed without an exception, not the number of rows actually removed.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (String id: ids) {
                if (sqLiteDatabase.delete(additionalPackageListTable, PackageItem.ID + "=?", new String[]{id}) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updateAdditionalPackages(List<PackageItem> packageItems) throws SQLiteException {
        // Updates additional-list rows chosen by getPackageId. Items taken from getMainPackages
        // carry IDs from the other table, and those IDs select rows here only by coincidence of
        // value.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (PackageItem packageItem : packageItems) {
                ContentValues values = new ContentValues();
                values.put(PackageItem.CODE, packageItem.getPackageCode());
                values.put(PackageItem.NAME, packageItem.getPackageName());
                values.put(PackageItem.DURATION, packageItem.getDuration());
                values.put(PackageItem.PRICE, Double.valueOf(packageItem.getPrice()));
                values.put(PackageItem.DESCRIPTION, packageItem.getDescription());
                values.put(PackageItem.BASIC_INFO, packageItem.getBasicInfo());
                values.put(PackageItem.DETAIL_INFO, packageItem.getDetailInfo());
                values.put(PackageItem.NOTE, packageItem.getNote());
                values.put(PackageItem.TYPE, packageItem.getType());
                values.put(PackageItem.NAME_EN, packageItem.getPackageNameEn());
                values.put(PackageItem.DESCRIPTION_EN, packageItem.getDescriptionEn());
                values.put(PackageItem.BASIC_INFO_EN, packageItem.getBasicInfoEn());
                values.put(PackageItem.DETAIL_INFO_EN, packageItem.getDetailInfoEn());
                values.put(PackageItem.NOTE_EN, packageItem.getNoteEn());
                if (sqLiteDatabase
                        .update(additionalPackageListTable, values, (PackageItem.ID + "=?"),
                                new String[]{ String.valueOf(packageItem.getPackageId()) }) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updateAdditionalPackage(PackageItem packageItem) throws SQLiteException {
        // Single-row update in the additional list. It returns 1 whenever update returns normally,
        // even when no row matched the ID.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(PackageItem.CODE, packageItem.getPackageCode());
            values.put(PackageItem.NAME, packageItem.getPackageName());
            values.put(PackageItem.DURATION, packageItem.getDuration());
            values.put(PackageItem.PRICE, Double.valueOf(packageItem.getPrice()));
            values.put(PackageItem.DESCRIPTION, packageItem.getDescription());
            values.put(PackageItem.BASIC_INFO, packageItem.getBasicInfo());
            values.put(PackageItem.DETAIL_INFO, packageItem.getDetailInfo());
            values.put(PackageItem.NOTE, packageItem.getNote());
            values.put(PackageItem.TYPE, packageItem.getType());
            values.put(PackageItem.NAME_EN, packageItem.getPackageNameEn());
            values.put(PackageItem.DESCRIPTION_EN, packageItem.getDescriptionEn());
            values.put(PackageItem.BASIC_INFO_EN, packageItem.getBasicInfoEn());
            values.put(PackageItem.DETAIL_INFO_EN, packageItem.getDetailInfoEn());
            values.put(PackageItem.NOTE_EN, packageItem.getNoteEn());
            return sqLiteDatabase
                    .update(additionalPackageListTable, values, (PackageItem.ID + "=?"),
                            new String[]{ String.valueOf(packageItem.getPackageId()) }) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

    //CRUD methods - App config
    public List<AppConfigItem> getAppConfig(String lang) throws SQLiteException {
        // Returns every configuration entry, sorted by CODE. No ID is read; entries are told apart
        // by TYPE and CODE together, which is also how updateAppConfig and deleteAppConfig(type,
        // code) select them.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<AppConfigItem> appConfigItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase
                    .query(false, appConfigTable, AppConfigItem.columns, null, null, null, null,
                            AppConfigItem.CODE, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    AppConfigItem appConfigItem = new AppConfigItem();
                    appConfigItem.setCode(cursor.getString(cursor.getColumnIndex(AppConfigItem.CODE)));
                    appConfigItem.setType(cursor.getString(cursor.getColumnIndex(AppConfigItem.TYPE)));
                    appConfigItem.setValue(cursor.getString(cursor.getColumnIndex(AppConfigItem.VALUE)));
                    // Only the display name depends on the language; code, type and value are the
                    // same for both. The reader calls setName but never setNameEn.
                    if ("vi".equalsIgnoreCase(lang)) {
                        appConfigItem.setName(cursor.getString(cursor.getColumnIndex(AppConfigItem.NAME)));
                    } else {
                        appConfigItem.setName(cursor.getString(cursor.getColumnIndex(AppConfigItem.NAME_EN)));
                    }
                    appConfigItems.add(appConfigItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return appConfigItems;
    }

    public List<AppConfigItem> getAppConfig(String lang, String type) throws SQLiteException {
        // Keeps the entries of one TYPE, bound as an argument, sorted by CODE; an unknown type
        // gives an empty list.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<AppConfigItem> appConfigItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase
                    .query(false, appConfigTable, AppConfigItem.columns, AppConfigItem.TYPE + "=?", new String[]{type}, null, null, AppConfigItem.CODE,
                            null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    AppConfigItem appConfigItem = new AppConfigItem();
                    appConfigItem.setCode(cursor.getString(cursor.getColumnIndex(AppConfigItem.CODE)));
                    appConfigItem.setType(cursor.getString(cursor.getColumnIndex(AppConfigItem.TYPE)));
                    appConfigItem.setValue(cursor.getString(cursor.getColumnIndex(AppConfigItem.VALUE)));
                    if ("vi".equalsIgnoreCase(lang)) {
                        appConfigItem.setName(cursor.getString(cursor.getColumnIndex(AppConfigItem.NAME)));
                    } else {
                        appConfigItem.setName(cursor.getString(cursor.getColumnIndex(AppConfigItem.NAME_EN)));
                    }
                    appConfigItems.add(appConfigItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return appConfigItems;
    }

    public List<AppConfigItem> getAppConfig(String lang, String type, String code) throws SQLiteException {
        // The two conditions are joined with "and" and bound in the order {type, code}. A list is
        // returned because the schema has no unique constraint on the pair, so more than one row
        // can match.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<AppConfigItem> appConfigItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase
                    .query(false, appConfigTable, AppConfigItem.columns, AppConfigItem.TYPE + "=? and " + AppConfigItem.CODE + "=?", new String[]{type, code}, null,
                            null, AppConfigItem.CODE, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    AppConfigItem appConfigItem = new AppConfigItem();
                    appConfigItem.setCode(cursor.getString(cursor.getColumnIndex(AppConfigItem.CODE)));
                    appConfigItem.setType(cursor.getString(cursor.getColumnIndex(AppConfigItem.TYPE)));
                    appConfigItem.setValue(cursor.getString(cursor.getColumnIndex(AppConfigItem.VALUE)));
                    if ("vi".equalsIgnoreCase(lang)) {
                        appConfigItem.setName(cursor.getString(cursor.getColumnIndex(AppConfigItem.NAME)));
                    } else {
                        appConfigItem.setName(cursor.getString(cursor.getColumnIndex(AppConfigItem.NAME_EN)));
                    }
                    appConfigItems.add(appConfigItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return appConfigItems;
    }

    public int insertAppConfig(List<AppConfigItem> appConfigItems) throws SQLiteException {
        // Inserts without checking for an existing entry with the same TYPE and CODE, so inserting
        // an entry twice leaves two rows. r counts the inserts that did not report -1.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (AppConfigItem appConfigItem : appConfigItems) {
                ContentValues values = new ContentValues();
                values.put(AppConfigItem.TYPE, appConfigItem.getType());
                values.put(AppConfigItem.CODE, appConfigItem.getCode());
                values.put(AppConfigItem.NAME, appConfigItem.getName());
                values.put(AppConfigItem.NAME_EN, appConfigItem.getNameEn());
                values.put(AppConfigItem.VALUE, appConfigItem.getValue());
                if (sqLiteDatabase.insert(appConfigTable, null, values) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int insertAppConfig(AppConfigItem appConfigItem) throws SQLiteException {
        // Single-row form of the list insert; it returns 1 on a new row id and 0 on -1.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(AppConfigItem.TYPE, appConfigItem.getType());
            values.put(AppConfigItem.CODE, appConfigItem.getCode());
            values.put(AppConfigItem.NAME, appConfigItem.getName());
            values.put(AppConfigItem.NAME_EN, appConfigItem.getNameEn());
            values.put(AppConfigItem.VALUE, appConfigItem.getValue());
            return sqLiteDatabase.insert(appConfigTable, null, values) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

    public int truncateAppConfig() throws SQLiteException {
        // Removes every configuration entry of every type.
        return delete(appConfigTable, null, null);
    }

    public int deleteAppConfig(String type) throws SQLiteException {
        // Removes every entry of the given type, whatever its code, and returns the number of rows
        // deleted.
        return delete(appConfigTable, AppConfigItem.TYPE + "=?", new String[]{type});
    }

    public int deleteAppConfig(String type, String code) throws SQLiteException {
        // Removes only the entries matching both the type and the code, bound in that order.
        return delete(appConfigTable, AppConfigItem.TYPE + "=? and " + AppConfigItem.CODE + "=?", new String[]{type, code});
    }

    public int deleteAppConfig(List<String> types) throws SQLiteException {
        // Each element is a TYPE, not an ID, so all rows of each listed type are removed. r counts
        // the types processed, not the rows: types {"A","B"}, where A has three rows and B has
        // none, gives r = 2.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (String type: types) {
                if (sqLiteDatabase.delete(appConfigTable, AppConfigItem.TYPE + "=?", new String[]{type}) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updateAppConfig(List<AppConfigItem> appConfigItems) throws SQLiteException {
        // Selects each row by the item's own TYPE and CODE and writes those same two values back,
        // so this method changes name, English name and value but cannot rename an entry. An item
        // with no matching row still adds one to r, and nothing is inserted for it.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (AppConfigItem appConfigItem : appConfigItems) {
                ContentValues values = new ContentValues();
                values.put(AppConfigItem.TYPE, appConfigItem.getType());
                values.put(AppConfigItem.CODE, appConfigItem.getCode());
                values.put(AppConfigItem.NAME, appConfigItem.getName());
                values.put(AppConfigItem.NAME_EN, appConfigItem.getNameEn());
                values.put(AppConfigItem.VALUE, appConfigItem.getValue());
                if (sqLiteDatabase
                        .update(appConfigTable, values, (AppConfigItem.TYPE + "=? and " + AppConfigItem.CODE + "=?"),
                                new String[]{ appConfigItem.getType(), appConfigItem.getCode() }) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    //CRUD methods - Package general info
    public List<PackageDescItem> getGeneralInfo(String type) throws SQLiteException {
        // Returns the rows of one type, sorted by the ORDER column. type must be non-null, because
        // it is upper-cased before binding.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        List<PackageDescItem> packageDescItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Matching uses type.toUpperCase() under the default locale, so "abc" looks for "ABC".
            // insertGeneralInfo stores getType() unchanged, so a row must have been stored with an
            // upper-case type for this method to find it.
            cursor = sqLiteDatabase.query(false, generalInfoTable, PackageDescItem.columns,
                    PackageDescItem.TYPE + "=?", new String[]{type.toUpperCase()}, null, null,
                    PackageDescItem.ORDER, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    PackageDescItem packageDescItem = new PackageDescItem();
                    // Order is read back as a string. setType is never called, so the returned
                    // items carry whatever type the model has by default rather than the type that
                    // was queried.
                    packageDescItem.setOrder(cursor.getString(cursor.getColumnIndex(PackageDescItem.ORDER)));
                    packageDescItem.setPackageDescId(cursor.getInt(cursor.getColumnIndex(PackageDescItem.ID)));
                    packageDescItem
                            .setDescription(cursor.getString(cursor.getColumnIndex(PackageDescItem.DESCRIPTION)));
                    packageDescItems.add(packageDescItem);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return packageDescItems;
    }

    public int insertGeneralInfo(List<PackageDescItem> packageDescItems) throws SQLiteException {
        // Stores order, description and type as given, and leaves the key to SQLite. r counts the
        // inserts that did not report -1.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (PackageDescItem packageDescItem : packageDescItems) {
                ContentValues values = new ContentValues();
                values.put(PackageDescItem.ORDER, packageDescItem.getOrder());
                values.put(PackageDescItem.DESCRIPTION, packageDescItem.getDescription());
                values.put(PackageDescItem.TYPE, packageDescItem.getType());
                if (sqLiteDatabase.insert(generalInfoTable, null, values) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int insertGeneralInfo(PackageDescItem packageDescItem) throws SQLiteException {
        // Single-row insert returning 1 when SQLite reports a row id and 0 on -1.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(PackageDescItem.ORDER, packageDescItem.getOrder());
            values.put(PackageDescItem.DESCRIPTION, packageDescItem.getDescription());
            values.put(PackageDescItem.TYPE, packageDescItem.getType());
            return sqLiteDatabase.insert(generalInfoTable, null, values) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

    public int truncateGeneralInfo() throws SQLiteException {
        // Removes every general-info row of every type.
        return delete(generalInfoTable, null, null);
    }

    public int deleteGeneralInfo(String id) throws SQLiteException {
        // Removes the single row whose ID equals the given text.
        return delete(generalInfoTable, PackageDescItem.ID + "=?", new String[]{id});
    }

    public int deleteGeneralInfo(List<String> ids) throws SQLiteException {
        // Counts each id processed without an exception, so an id that matches no row still adds
        // one.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (String id: ids) {
                if (sqLiteDatabase.delete(generalInfoTable, PackageDescItem.ID + "=?", new String[]{id}) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updateGeneralInfo(List<PackageDescItem> packageDescItems) throws SQLiteException {
        // The row is chosen by getPackageDescId. TYPE is rewritten as well and stored exactly as
        // given, so an update can move a row to another type, or to a lower-case type that
        // getGeneralInfo will not match.
        int r = 0;
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            for (PackageDescItem packageDescItem : packageDescItems) {
                ContentValues values = new ContentValues();
                values.put(PackageDescItem.ORDER, packageDescItem.getOrder());
                values.put(PackageDescItem.DESCRIPTION, packageDescItem.getDescription());
                values.put(PackageDescItem.TYPE, packageDescItem.getType());
                if (sqLiteDatabase
                        .update(generalInfoTable, values, (PackageDescItem.ID + "=?"),
                                new String[]{ String.valueOf(packageDescItem.getPackageDescId()) }) > -1) {
                    r++;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
        return r;
    }

    public int updateGeneralInfo(PackageDescItem packageDescItem) throws SQLiteException {
        // Single-row form of the update above. It returns 1 whenever update returns normally, even
        // when no row carried that ID.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(PackageDescItem.ORDER, packageDescItem.getOrder());
            values.put(PackageDescItem.DESCRIPTION, packageDescItem.getDescription());
            values.put(PackageDescItem.TYPE, packageDescItem.getType());
            return sqLiteDatabase
                    .update(generalInfoTable, values, (PackageDescItem.ID + "=?"),
                            new String[]{ String.valueOf(packageDescItem.getPackageDescId()) }) > -1 ? 1 : 0;
        } catch (SQLiteException e) {
            throw e;
        } finally {
            sqLiteDatabase.close();
        }
    }

}
