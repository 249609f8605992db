/*
 * Stores per-app network usage and foreground-time records in a local SQLite database and answers
 * totals over them. getInstance hands out one shared helper, which creates ten tables on first
 * construction from parallel arrays of table names and column keys. Most public methods open the
 * writable database, run their queries and close it again. Usage enters through the insert and
 * update methods as DataUsedAppObject or TimeVisibleAppObject values and leaves as sums or as
 * vectors built from cursors. Most public methods are synchronized on the instance and catch
 * exceptions, returning 0, null or a partial result instead.
 */
package com.jalrolix.roamingapp.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.chart.ChartUtils;
import com.jalrolix.roamingapp.chart.model.DataUsedAppObject;
import com.jalrolix.roamingapp.chart.model.GroupAlarmObject;
import com.jalrolix.roamingapp.chart.model.TimeVisibleAppObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

@SuppressLint("SimpleDateFormat")
public class DBSupport extends SQLiteOpenHelper {

    /**
     * Static, and replaced by the context passed to every getInstance call, so it holds the most
     * recent caller's context; insertDataInHour reads string resources through it.
     */
    private static Context context;
    private static final String dbName = "datamanager.db";
    private static final int dbVersion = 1;


    private int count = 0, countdelete = 0;
    /**
     * Static, so it holds for every instance in the process. It is set only after createTable runs
     * every statement without an exception, which lets later constructions skip table creation.
     */
    private static boolean tableCreated;

    /**
     * Table names. Each name's index is also its index into keys, so the two arrays must keep the
     * same length and order.
     */
    private final String[] tables = new String[]{"DataInHour", "DataEveryDay",
            "DataTemp", "VisibleTimeInHour", "VisibleTimeEveryDay",
            "GroupAlarm", "GroupNotification", "Favorite", "DataRoaming",
            "DataMobile"};
    /**
     * Column names for each table, aligned by index with tables. The first three and the last
     * three tables use DataUsedAppObject.keys, the two time tables use TimeVisibleAppObject.keys,
     * and the two group tables use GroupAlarmObject.keys.
     */
    private final String[][] keys;

    /**
     * Named aliases read from tables by index when the fields are initialised; each must keep
     * pointing at the position of the table it names.
     */
    private final String dataInHourTable = tables[0];
    private final String dataEveryDayTable = tables[1];
    private final String dataTempTable = tables[2];
    private final String TimeInHourTable = tables[3];
    private final String TimeEveryDayTable = tables[4];
    private final String GroupAlarmTable = tables[5];
    private final String GroupNotificationTable = tables[6];
    private final String FavoriteTable = tables[7];
    private final String dataRoaming = tables[8];
    private final String dataMobile = tables[9];

    /**
     * Lazily built helper shared by every getInstance caller.
     */
    private static DBSupport instance;

    /**
     * Returns null for a null context. Otherwise it stores the context in the static field on
     * every call, and it builds the helper only once, from the application context. Later calls
     * therefore get the same helper even when they pass a different context.
     */
    public static DBSupport getInstance(Context context) {
        if (context == null) {
            return null;
        }
        DBSupport.context = context;
        if (instance == null) {
            instance = new DBSupport(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Public, so callers can also construct helpers directly. Each construction runs initalTable,
     * which creates the tables only while the static flag is still false.
     */
    public DBSupport(Context context) {
        super(context, dbName, null, dbVersion);
        // keys[i] lists the columns of tables[i]; createTable walks both arrays with the same
        // index.
        keys = new String[][]{DataUsedAppObject.keys, DataUsedAppObject.keys,
                DataUsedAppObject.keys, TimeVisibleAppObject.keys,
                TimeVisibleAppObject.keys, GroupAlarmObject.keys,
                GroupAlarmObject.keys, DataUsedAppObject.keys, DataUsedAppObject.keys, DataUsedAppObject.keys};
        initalTable();
    }

    private void initalTable() {
        if (!isTableExist()) {
            createTable();
        }
    }

    private Boolean isTableExist() {
        return tableCreated;
    }

    /**
     * Builds one CREATE TABLE IF NOT EXISTS statement per table from its key list, so running it
     * again against an existing database changes nothing. Column types come from the key name,
     * ignoring case. The group ID key becomes an autoincrement primary key, the used-byte and
     * state keys become INTEGER, and every other key becomes TEXT. Any exception abandons the
     * remaining tables and leaves the flag false.
     */
    public void createTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            for (int i = 0; i < tables.length; i++) {
                String sql = "CREATE TABLE IF NOT EXISTS " + tables[i] + "(";
                for (String key : keys[i]) {
                    if (key.equalsIgnoreCase(GroupAlarmObject.ID)) {
                        sql += key + " INTEGER PRIMARY KEY AUTOINCREMENT,";
                    } else if (key
                            .equalsIgnoreCase(DataUsedAppObject.USED_BYTE)
                            || key.equalsIgnoreCase(GroupAlarmObject.STATE)) {
                        sql += key + " INTEGER,";
                    } else {
                        sql += key + " TEXT,";
                    }
                }
                // For keys {a, b} the loop has built "T(a TEXT,b TEXT,"; this step removes the
                // last comma so that ")" closes a valid column list.
                sql = sql.substring(0, sql.length() - 1);
                sql += ")";
                db.execSQL(sql);

            }
            // Once the database is closed, the next getWritableDatabase call reopens the file.
            db.close();
            tableCreated = true;
        } catch (Exception e) {
        }
    }

    /**
     * Left empty; the tables are created by createTable from the constructor rather than from this
     * first-open callback.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    /**
     * Drops every table listed in tables and recreates them through createTable, so an upgrade
     * discards all stored usage. It runs only when dbVersion is higher than the version stored in
     * the database file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            SQLiteDatabase sqlDataBase = this.getWritableDatabase();
            for (String table : tables) {
                sqlDataBase.execSQL("DROP TABLE IF EXISTS " + table);
            }
            sqlDataBase.close();
            createTable();
        } catch (Exception e) {
        }
    }

    /**
     * Adds each usage object to the hourly data table. For every element it first reads the
     * largest USED_BYTE already stored for the same package and access type. MAX always yields one
     * row, NULL when nothing matches, so moveToFirst succeeds and every branch of the comparison
     * inserts the same row. Example: with a stored maximum of 900, an incoming 400 takes the first
     * branch and 1200 takes the last, and both add a row. An exception stops the remaining inserts
     * silently.
     */
    public void insertDataInHour(Vector<DataUsedAppObject> vtInsert, String typeACCESS) {
        // An explicit block on this, giving the same mutual exclusion as the synchronized methods.
        synchronized (this) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                if (db == null) {
                    return;
                }
                for (int i = 0; i < vtInsert.size(); i++) {
                    String packageNameTemp = vtInsert.get(i).getPackageName();
                    long usedByte = vtInsert.get(i).getCapacityByte();
                    Cursor c = db.rawQuery("SELECT MAX(" + DataUsedAppObject.USED_BYTE
                            + ") AS " + DataUsedAppObject.USED_BYTE + " FROM "
                            + dataInHourTable + " WHERE "
                            + DataUsedAppObject.PACKAGE_NAME + " = ? AND "
                            + DataUsedAppObject.TYPE_ACCESS + " = ?", new String[]{packageNameTemp, typeACCESS});
                    if (c != null) {
                        if (c.moveToFirst()) {
                            long maxByte = c.getLong(c
                                    .getColumnIndex(DataUsedAppObject.USED_BYTE));
                            if (usedByte < maxByte) {
                                if (context.getResources().getString(R.string.os_services_package_name).equalsIgnoreCase(packageNameTemp)) {
                                    insertRowData(dataInHourTable, vtInsert.get(i), db);
                                } else {
                                    insertRowData(dataInHourTable, vtInsert.get(i), db);
                                }
                            } else {
                                insertRowData(dataInHourTable, vtInsert.get(i), db);
                            }
                        }
                        c.close();
                    }
                }
                db.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Adds one new row to the hourly time table holding the object's package, app name, shown
     * time, timestamp and access type; existing rows are never changed.
     */
    public synchronized void updateTimeInHour(TimeVisibleAppObject timeVisisbleAppObject) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put(TimeVisibleAppObject.PACKAGE_NAME,
                        timeVisisbleAppObject.getPackageName());
                values.put(TimeVisibleAppObject.APP_NAME,
                        timeVisisbleAppObject.getAppName());
                values.put(TimeVisibleAppObject.TOTAL_TIME, timeVisisbleAppObject.getTimeShow());
                values.put(TimeVisibleAppObject.DATE_TIME, timeVisisbleAppObject.getDateTime());
                values.put(TimeVisibleAppObject.TYPE_ACCESS, timeVisisbleAppObject.getTypeAccess());
                db.insert(TimeInHourTable, null, values);
            }
            db.close();
        } catch (Exception e) {
        }
    }

    public synchronized void addList(Vector<?> input, String tableName, String typeACCESS) {

    }

    /**
     * Reads all rows of the hourly data table through query, with no WHERE clause, and maps each
     * row to an object carrying app name, package and used bytes. An empty table gives an empty
     * vector; a null cursor or any exception gives null.
     */
    public synchronized Vector<DataUsedAppObject> getAllData(String dateStart,
                                                             String dateEnd) {
        Vector<DataUsedAppObject> vt = new Vector<>();
        Cursor c;
        try {
            // Passing DataUsedAppObject.keys as the columns argument limits the cursor to those
            // columns.
            c = query(dataInHourTable, null, null, DataUsedAppObject.keys, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        DataUsedAppObject obj = new DataUsedAppObject();
                        obj.setName(c.getString(c
                                .getColumnIndex(DataUsedAppObject.APP_NAME)));
                        obj.setPackageName(c
                                .getString(c
                                        .getColumnIndex(DataUsedAppObject.PACKAGE_NAME)));
                        obj.setCapacityByte(c.getLong(c
                                .getColumnIndex(DataUsedAppObject.USED_BYTE)));
                        vt.add(obj);
                    } while (c.moveToNext());
                }
                c.close();
                return vt;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Keeps only hourly data rows whose DATE_TIME lies after startTime and no later than the
     * current time, and deletes the rest. The current time is formatted as "yyyy-MM-dd HH:mm:ss",
     * and Datetime(?) normalises both bound values into that layout before the text comparison.
     */
    public synchronized void deleteDataOutHour(String startTime) {
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String timeCur = sdf.format(new Date());
            String wheExpress = TimeVisibleAppObject.DATE_TIME + " <= Datetime(?) OR "
                    + TimeVisibleAppObject.DATE_TIME + " > Datetime(?) ";
            delete(dataInHourTable, wheExpress, new String[]{startTime, timeCur});
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every daily data row whose DATE starts with startTime. Appending "%" turns the value
     * into a LIKE prefix pattern, so a day given as yyyy-MM-dd removes all rows of that day
     * whatever time part follows.
     */
    public synchronized void deleteDataOutDay(String startTime) {
        try {
            startTime += "%";
            String where = DataUsedAppObject.DATE + " LIKE ?";
            delete(dataEveryDayTable, where, new String[]{startTime});
        } catch (Exception e) {
        }
    }


    /**
     * Clears the whole hourly data table; a null where clause makes delete remove every row.
     */
    public synchronized void deleteDataInHour() {
        try {
            delete(dataInHourTable, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Clears every row of the roaming table, which resets the totals returned by
     * getUsedByteRoaming.
     */
    public synchronized void deleteDataRoaming() {
        try {
            delete(dataRoaming, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Clears every row of the mobile table, which resets the totals returned by getUsedByteMobile.
     */
    public synchronized void deleteDataMobile() {
        try {
            delete(dataMobile, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Applies the same time window as deleteDataOutHour to the hourly time table: rows at or
     * before startTime, or later than now, are removed.
     */
    public synchronized void deleteTimeOutHout(String startTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeCur = sdf.format(new Date());
            String wheExpress = TimeVisibleAppObject.DATE_TIME
                    + " <= Datetime(?) OR "
                    + TimeVisibleAppObject.DATE_TIME + " > Datetime(?) ";
            delete(TimeInHourTable, wheExpress, new String[]{startTime, timeCur});
        } catch (Exception e) {
        }
    }


    /**
     * Accumulates today's usage per package and access type in the daily table. For each element
     * it looks for rows whose DATE starts with today's "yyyy-MM-dd". If found, it adds the
     * element's bytes to USED_BYTE in SQL; otherwise it inserts the element as a new row. Example:
     * a stored 3000 for today plus an incoming 500 leaves 4000.
     */
    public synchronized void updateDataEveryDayTable(Vector<DataUsedAppObject> vtInser, String typeACCESS) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Date dateTemp = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateCur = sdf.format(dateTemp);
            if (db == null) {
                return;
            }
            for (int i = 0; i < vtInser.size(); i++) {
                Cursor cursor;
                String packageNameTemp = vtInser.get(i).getPackageName();
                // The pattern gains one "%" per iteration and another after each update. A run of
                // trailing wildcards matches exactly what a single one does, so every query still
                // selects today's rows.
                dateCur += "%";
                String rawQueryDayTable = "SELECT * FROM " + dataEveryDayTable
                        + " WHERE " + DataUsedAppObject.DATE
                        + " LIKE ? AND " + DataUsedAppObject.PACKAGE_NAME
                        + " = ? AND " + DataUsedAppObject.TYPE_ACCESS
                        + " = ?";
                cursor = db.rawQuery(rawQueryDayTable, new String[]{dateCur, packageNameTemp, typeACCESS});
                if (cursor != null) {
                    // getCount alone decides the branch. moveToFirst runs only when the cursor is
                    // empty, and then it returns false, so the insert branch is taken.
                    if (cursor.getCount() > 0 || cursor.moveToFirst()) {
                        long byteTemp = vtInser.get(i).getCapacityByte();
                        dateCur += "%";
                        // The addition happens inside the UPDATE, so the stored value is never
                        // read into Java. byteTemp is a long concatenated into the SQL text, while
                        // the string values are bound as parameters.
                        db.execSQL("UPDATE " + dataEveryDayTable + " SET "
                                        + DataUsedAppObject.USED_BYTE + "= "
                                        + DataUsedAppObject.USED_BYTE + " + " + byteTemp
                                        + " WHERE "
                                        + DataUsedAppObject.PACKAGE_NAME + " = ? AND "
                                        + DataUsedAppObject.TYPE_ACCESS + " = ? AND "
                                        + DataUsedAppObject.DATE + " LIKE ?",
                                new String[]{packageNameTemp, typeACCESS, dateCur});
                    } else {
                        insertRowData(dataEveryDayTable, vtInser.get(i), db);
                    }
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Turns cumulative per-app counters for the current day into increments. The temp table holds
     * the last cumulative value per package and access type. When its stored day-of-month equals
     * dateCurrent, each known app's row is overwritten with the new value, and the difference is
     * returned when it is positive; apps not yet stored are inserted but not returned. When the
     * day differs, including when the table is empty and dayDB stays 0, the table is emptied and
     * refilled from vtInser, and null is returned. Any exception also returns null.
     */
    public synchronized Vector<DataUsedAppObject> updateDataTempTable(Vector<DataUsedAppObject> vtInser, int dateCurrent, String typeACCESS) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Vector<DataUsedAppObject> vtTemp = new Vector<>();
            int dayDB = 0;
            String sql = "SELECT strftime('%d'," + DataUsedAppObject.DATE
                    + ")AS day FROM " + dataTempTable;
            if (db == null) {
                return null;
            }
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // strftime('%d') returns a two-digit day such as "05", which Integer.valueOf
                    // reads as 5. Only the first row of the table is consulted.
                    dayDB = Integer.valueOf(cursor.getString(0));
                }
                cursor.close();
            }
            if (dateCurrent == dayDB) {
                for (int i = 0; i < vtInser.size(); i++) {
                    String packageNameTemp = vtInser.get(i).getPackageName();
                    long capacityByteTemp = vtInser.get(i).getCapacityByte();
                    Cursor cursor1 = db
                            .rawQuery("SELECT * FROM " + dataTempTable
                                    + " WHERE "
                                    + DataUsedAppObject.PACKAGE_NAME
                                    + " = ? AND "
                                    + DataUsedAppObject.TYPE_ACCESS + " = ?", new String[]{packageNameTemp, typeACCESS});
                    if (cursor1 != null) {
                        if (cursor1.getCount() > 0) {
                            long maxByteTemp = 0;
                            if (cursor1.moveToFirst()) {
                                maxByteTemp = cursor1.getLong(cursor1
                                        .getColumnIndex(DataUsedAppObject.USED_BYTE));
                            }

                            /*
                             * subtract the capacity stored before from the
                             * capacity just received in the day; if the result
                             * is > 0, push it to the vector so it is sent to
                             * the service again. If the stored capacity is
                             * greater than the new one, the stored value is
                             * treated as 0
                             */
                            ContentValues values = new ContentValues();
                            // The values object captures the new cumulative figure before the
                            // subtraction below, so the stored row holds the full counter, not the
                            // increment.
                            values.put(DataUsedAppObject.USED_BYTE, capacityByteTemp);
                            // Example: stored 500 and incoming 800 yield 300. Stored 900 and
                            // incoming 200 set maxByteTemp to 0 and yield 200.
                            maxByteTemp = maxByteTemp > capacityByteTemp ? 0 : maxByteTemp;
                            capacityByteTemp = capacityByteTemp - maxByteTemp;
                            // The WHERE clause matches on package and access type only, so every
                            // row of that pair receives the new value.
                            db.update(dataTempTable, values,
                                    DataUsedAppObject.PACKAGE_NAME + " =? AND "
                                            + DataUsedAppObject.TYPE_ACCESS + " = ?",
                                    new String[]{packageNameTemp, typeACCESS});
                            // A zero difference is dropped. The returned object copies name,
                            // package, time and access type from the input element, with the
                            // difference as its byte count.
                            if (capacityByteTemp > 0) {
                                vtTemp.add(new DataUsedAppObject(vtInser.get(i)
                                        .getName(), vtInser.get(i)
                                        .getPackageName(), capacityByteTemp,
                                        vtInser.get(i).getTime(), vtInser.get(i)
                                        .getTypeAccess()));
                            }

                        } else {
                            insertRowData(dataTempTable, vtInser.get(i), db);
                        }
                    }
                    cursor1.close();
                }
                db.close();
                return vtTemp;
            } else { // new day comes , delete old data and insert it newly
                // Emptying the table first means the bulk insert below leaves only rows from
                // vtInser.
                db.delete(dataTempTable, null, null);
                insertData(dataTempTable, vtInser, db);
                db.close();
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Adds every element to the roaming table as a separate row, with date and access type taken
     * from each element. Nothing is merged here; getUsedByteRoaming sums the rows later.
     */
    public synchronized void updateDataRoaming(Vector<DataUsedAppObject> vtInser, String typeACCESS) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Date dateTemp = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateCurTemp = sdf.format(dateTemp);
            if (db == null) {
                return;
            }
            for (int i = 0; i < vtInser.size(); i++) {
                insertRowData(dataRoaming, vtInser.get(i), db);
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Adds every element to the mobile table as a separate row; getUsedByteMobile sums them later.
     */
    public synchronized void updateDataMobile(Vector<DataUsedAppObject> vtInser, String typeACCESS) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                return;
            }
            for (int i = 0; i < vtInser.size(); i++) {
                insertRowData(dataMobile, vtInser.get(i), db);
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Adds a foreground-time sample to the daily time table. It reads the latest DATE_TIME stored
     * for the app and access type and takes the day-of-month from the two characters after the
     * last '-': a value whose last '-' is followed by "07 13:00:00" gives 7. If that day differs
     * from today's day-of-month, or no row exists and dateDB stays 0, a new row is inserted.
     * Otherwise the shown time is added to TOTAL_TIME of the row holding that latest DATE_TIME.
     */
    public synchronized void updateTimeEveryDayTable(TimeVisibleAppObject timeVisisbleAppObject) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String typeAccess = timeVisisbleAppObject.getTypeAccess();
            String packageNameTemp = timeVisisbleAppObject.getPackageName();
            // Date.getDate gives the day of the month, 1 to 31, in the default time zone, so only
            // day numbers are compared, not month or year.
            int dateCurrent = (new Date()).getDate();
            int dateDB = 0;
            String rawMaxDateTime = "SELECT max("
                    + TimeVisibleAppObject.DATE_TIME + ")AS "
                    + TimeVisibleAppObject.DATE_TIME + " FROM "
                    + TimeEveryDayTable + " WHERE "
                    + TimeVisibleAppObject.TYPE_ACCESS + " = ? AND "
                    + TimeVisibleAppObject.PACKAGE_NAME + " = ?";
            if (db == null) {
                return;
            }
            Cursor cursor = db.rawQuery(rawMaxDateTime, new String[]{typeAccess, packageNameTemp});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String dateTime = cursor.getString(cursor
                            .getColumnIndex(DataUsedAppObject.DATE));
                    // A null result, meaning no rows for the pair, or an empty string leaves
                    // dateDB at 0, which never equals a day of the month.
                    if (dateTime != null && !dateTime.equalsIgnoreCase("")) {
                        String day = dateTime.substring(
                                dateTime.lastIndexOf("-") + 1,
                                dateTime.lastIndexOf("-") + 3);
                        dateDB = Integer.valueOf(day);
                    }
                }
                cursor.close();
            }
            if (dateCurrent != dateDB) {
                insertRowTime(TimeEveryDayTable, timeVisisbleAppObject, db);
            } else {
                Cursor cursor1 = db.rawQuery("SELECT * FROM "
                        + TimeEveryDayTable + " WHERE "
                        + TimeVisibleAppObject.PACKAGE_NAME + " = ? AND "
                        + TimeVisibleAppObject.TYPE_ACCESS + " = ?", new String[]{packageNameTemp, typeAccess});
                if (cursor1 != null) {
                    // cursor1 only tests whether the pair has any row. When it does, the nested
                    // SELECT max targets the newest row, so rows from earlier days keep their
                    // totals.
                    if (cursor1.getCount() > 0) {
                        long byteTemp = timeVisisbleAppObject.getTimeShow();
                        String express = TimeVisibleAppObject.TOTAL_TIME + " + "
                                + byteTemp;
                        db.execSQL("UPDATE " + TimeEveryDayTable + " SET "
                                + TimeVisibleAppObject.TOTAL_TIME + " = "
                                + express + " WHERE "
                                + TimeVisibleAppObject.PACKAGE_NAME
                                + " = ? AND "
                                + TimeVisibleAppObject.TYPE_ACCESS + " = ? AND "
                                + TimeVisibleAppObject.DATE_TIME + " = (SELECT max("
                                + TimeVisibleAppObject.DATE_TIME + ") FROM "
                                + TimeEveryDayTable + " WHERE "
                                + TimeVisibleAppObject.PACKAGE_NAME + " = ? AND "
                                + TimeVisibleAppObject.TYPE_ACCESS + " = ?)", new String[]{packageNameTemp,
                                typeAccess, packageNameTemp, typeAccess});
                    } else {
                        insertRowTime(
                                TimeEveryDayTable,
                                timeVisisbleAppObject, db);
                    }
                }
                cursor1.close();
            }
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Sums USED_BYTE across all packages in the daily table for one access type on the day given
     * by timeCur, which is used as a LIKE prefix. Example: rows of 1000 and 250 for that day give
     * 1250. No rows give 0, and so does any exception.
     */
    public synchronized long getDayData(String typeAccess, String timeCur) {
        long capacityByte = 0;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            timeCur += "%";
            Cursor cursor = database.rawQuery("SELECT * FROM "
                    + dataEveryDayTable + " WHERE "
                    + DataUsedAppObject.DATE + " LIKE ? AND "
                    + DataUsedAppObject.TYPE_ACCESS + " = ?", new String[]{timeCur, typeAccess});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    capacityByte += cursor.getLong(cursor.getColumnIndex(DataUsedAppObject.USED_BYTE));
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            return 0;
        }
        return capacityByte;
    }

    /*
     * retrieve the data used by each application between start and end
     */
    public synchronized Vector<DataUsedAppObject> getDataStartEnd(String start, String end, Context context) {
        // For each distinct package with daily rows between start and end, it runs the per-package
        // query three times, with the wifi, mobile and roaming access strings, and sums USED_BYTE
        // into the matching capacity field. Name, package and time are set from each non-empty
        // cursor in turn, so roaming values override mobile and mobile overrides wifi. Time is the
        // DATE of that cursor's first row. Both bounds are inclusive text comparisons against
        // DATE. On any exception it returns the objects collected so far.
        Vector<DataUsedAppObject> resultVt = new Vector<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursorPackage = db.rawQuery("SELECT DISTINCT "
                    + DataUsedAppObject.PACKAGE_NAME + " FROM "
                    + dataEveryDayTable + " WHERE " + DataUsedAppObject.DATE
                    + " >= ? AND " + DataUsedAppObject.DATE + " <= ?", new String[]{start, end});
            if (cursorPackage != null) {
                if (cursorPackage.moveToFirst()) {
                    do {
                        DataUsedAppObject obj = new DataUsedAppObject();
                        String packageName = cursorPackage.getString(cursorPackage
                                .getColumnIndex(DataUsedAppObject.PACKAGE_NAME));
                        String typeAccessWifi = context.getResources().getString(R.string.access_wifi);
                        String typeAccessMobile = context.getResources().getString(R.string.access_mobile);
                        String typeAccessRoaming = context.getResources().getString(R.string.access_roaming);
                        // The access type reaches the query only through the second bound
                        // argument, so the argument order must stay package, type, start, end.
                        String accessQuery = getQueryForCursor(context.getResources().getString(R.string.access_wifi), packageName, start, end);
                        Cursor wifiCursor = db.rawQuery(accessQuery,
                                new String[]{packageName, typeAccessWifi, start, end});
                        if (wifiCursor != null) {
                            if (wifiCursor.moveToFirst()) {
                                obj.setName(wifiCursor
                                        .getString(wifiCursor
                                                .getColumnIndex(DataUsedAppObject.APP_NAME)));
                                obj.setPackageName(wifiCursor
                                        .getString(wifiCursor
                                                .getColumnIndex(DataUsedAppObject.PACKAGE_NAME)));
                                obj.setTime(wifiCursor
                                        .getString(wifiCursor
                                                .getColumnIndex(DataUsedAppObject.DATE)));
                                long capacity = 0;
                                do {
                                    capacity += wifiCursor
                                            .getLong(wifiCursor
                                                    .getColumnIndex(DataUsedAppObject.USED_BYTE));
                                } while (wifiCursor.moveToNext());
                                obj.setCapacityWifi(capacity);
                            }
                        }
                        wifiCursor.close();
                        accessQuery = getQueryForCursor(context.getResources().getString(R.string.access_mobile), packageName, start, end);
                        Cursor mobileCursor = db.rawQuery(accessQuery,
                                new String[]{packageName, typeAccessMobile, start, end});
                        if (mobileCursor != null) {
                            if (mobileCursor.moveToFirst()) {
                                obj.setName(mobileCursor
                                        .getString(mobileCursor
                                                .getColumnIndex(DataUsedAppObject.APP_NAME)));
                                obj.setPackageName(mobileCursor
                                        .getString(mobileCursor
                                                .getColumnIndex(DataUsedAppObject.PACKAGE_NAME)));
                                obj.setTime(mobileCursor
                                        .getString(mobileCursor
                                                .getColumnIndex(DataUsedAppObject.DATE)));
                                long capacity = 0;
                                do {
                                    capacity += mobileCursor
                                            .getLong(mobileCursor
                                                    .getColumnIndex(DataUsedAppObject.USED_BYTE));
                                } while (mobileCursor.moveToNext());
                                obj.setCapacityMobile(capacity);
                            }
                        }
                        mobileCursor.close();
                        accessQuery = getQueryForCursor(context.getResources().getString(R.string.access_roaming), packageName, start, end);
                        Cursor roamingCursor = db.rawQuery(accessQuery,
                                new String[]{packageName, typeAccessRoaming, start, end});
                        if (roamingCursor != null) {
                            if (roamingCursor.moveToFirst()) {
                                obj.setName(roamingCursor
                                        .getString(roamingCursor
                                                .getColumnIndex(DataUsedAppObject.APP_NAME)));
                                obj.setPackageName(roamingCursor
                                        .getString(roamingCursor
                                                .getColumnIndex(DataUsedAppObject.PACKAGE_NAME)));
                                obj.setTime(roamingCursor
                                        .getString(roamingCursor
                                                .getColumnIndex(DataUsedAppObject.DATE)));
                                long capacity = 0;
                                do {
                                    capacity += roamingCursor
                                            .getLong(roamingCursor
                                                    .getColumnIndex(DataUsedAppObject.USED_BYTE));
                                } while (roamingCursor.moveToNext());
                                obj.setCapacityRoaming(capacity);

                            }
                        }
                        roamingCursor.close();
                        // The object is added even when none of the three cursors returned rows;
                        // it then keeps its constructor defaults.
                        resultVt.add(obj);
                    } while (cursorPackage.moveToNext());
                }
            }
            cursorPackage.close();
            db.close();
        } catch (Exception e) {
        }
        return resultVt;
    }

    /**
     * Builds the per-package, per-type range query over the daily table. Callers bind the values
     * in the order package, access type, start, end.
     */
    private String getQueryForCursor(String accessType, String packageName, String start, String end) {
        String rawUsedByte = "SELECT * FROM " + dataEveryDayTable + " WHERE "
                + DataUsedAppObject.PACKAGE_NAME + " = ? AND "
                + DataUsedAppObject.TYPE_ACCESS + " = ? AND "
                + DataUsedAppObject.DATE + " >= ? AND "
                + DataUsedAppObject.DATE + " <= ?";
        return rawUsedByte;
    }


    /**
     * Runs a SELECT through SQLiteQueryBuilder on the readable database; a null columns array
     * selects every column. Returns null when the database is unavailable or an SQLiteException is
     * thrown, and other exception types propagate. The caller must close the returned cursor.
     */
    private Cursor query(String tbName, String wheExpr, String[] params,
                         String[] columns, String orderBy) {
        SQLiteDatabase db;
        try {
            db = this.getReadableDatabase();
            if (db == null) {
                return null;
            }
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(tbName);

            Cursor c = queryBuilder.query(db, columns, wheExpr, params, null,
                    null, orderBy);

            if (c == null) {
                return null;
            } else {
                return c;
            }
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Deletes the matching rows and returns their count, closing the database afterwards. A null
     * where clause removes all rows, and an SQLiteException gives 0.
     */
    public synchronized int delete(String tbName, String wheExpr, String[] params) {
        int rs = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                rs = db.delete(tbName, wheExpr, params);
                db.close();
            }
            return rs;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Scans every row of the roaming table and adds USED_BYTE for rows whose DATE, parsed by
     * ChartUtils.convertStringtoFullDate, is at or after startTime. Example: with a start of 12:00
     * and rows at 11:00 (300), 12:00 (200) and 13:00 (100), the result is 300, since the boundary
     * row counts. Any exception while parsing or reading makes the whole result 0.
     */
    public synchronized long getUsedByteRoaming(String startTime) {
        long byteAccount = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String queryRaw = "SELECT * FROM " + dataRoaming;
            Cursor c = db.rawQuery(queryRaw, null);
            if (c != null && c.moveToFirst()) {
                do {
                    Date timeStart = ChartUtils.convertStringtoFullDate(startTime);
                    Date timeInDB = ChartUtils.convertStringtoFullDate(c.getString(c.getColumnIndex(DataUsedAppObject.DATE)));
                    if (timeStart.compareTo(timeInDB) <= 0) {
                        byteAccount += c.getLong(c.getColumnIndex(DataUsedAppObject.USED_BYTE));
                    }
                } while (c.moveToNext());

            }
            c.close();
            db.close();
        } catch (Exception e) {
            return 0;
        }
        return byteAccount;
    }

    /**
     * Same scan and rule as getUsedByteRoaming, applied to the mobile table.
     */
    public synchronized long getUsedByteMobile(String startTime) {
        long byteAccount = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String queryRaw = "SELECT * FROM " + dataMobile;
            Cursor c = db.rawQuery(queryRaw, null);
            if (c != null && c.moveToFirst()) {
                do {
                    Date timeStart = ChartUtils.convertStringtoFullDate(startTime);
                    Date timeInDB = ChartUtils.convertStringtoFullDate(c.getString(c.getColumnIndex(DataUsedAppObject.DATE)));
                    if (timeStart.compareTo(timeInDB) <= 0) {
                        byteAccount += c.getLong(c.getColumnIndex(DataUsedAppObject.USED_BYTE));
                    }
                } while (c.moveToNext());

            }
            c.close();
            db.close();
        } catch (Exception e) {
            return 0;
        }
        return byteAccount;
    }

    /**
     * Sums USED_BYTE of daily rows for one access type whose DATE lies between start and end, both
     * inclusive, by text comparison. Returns 0 when there are no rows or on any exception.
     */
    public synchronized long getUsedByteStartEnd(String start, String end, String typeAccess) {
        long usedByte = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String rawQueryGetUsedByte = "SELECT * FROM " + dataEveryDayTable
                    + " WHERE " + DataUsedAppObject.DATE
                    + " >= ? AND " + DataUsedAppObject.DATE
                    + " <= ? AND " + DataUsedAppObject.TYPE_ACCESS
                    + " = ?";
            Cursor cursor = db.rawQuery(rawQueryGetUsedByte, new String[]{start, end, typeAccess});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        usedByte += cursor.getLong(cursor
                                .getColumnIndex(DataUsedAppObject.USED_BYTE));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            return 0;
        }
        return usedByte;
    }

    /**
     * Writes every element with the same five-column mapping as insertRowData, using the caller's
     * open database; closing it is left to the caller. db.insert reports a failed row by returning
     * -1 rather than throwing, so the loop continues past it.
     */
    private void insertData(String table, Vector<DataUsedAppObject> vtInsert,
                            SQLiteDatabase db) {
        for (int i = 0; i < vtInsert.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(DataUsedAppObject.TYPE_ACCESS, vtInsert.get(i).getTypeAccess());
            values.put(DataUsedAppObject.APP_NAME, vtInsert.get(i).getName());
            values.put(DataUsedAppObject.PACKAGE_NAME, vtInsert.get(i)
                    .getPackageName());
            values.put(DataUsedAppObject.USED_BYTE, vtInsert.get(i)
                    .getCapacityByte());
            values.put(DataUsedAppObject.DATE, vtInsert.get(i).getTime());
            db.insert(table, null, values);
        }
    }

    /**
     * Maps one usage object to the access type, app name, package, used-byte and date columns and
     * inserts it into the named table, whichever table that is. The caller owns db and closes it.
     */
    private void insertRowData(String dataTempTable2,
                               DataUsedAppObject dataUsedAppObject, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(DataUsedAppObject.TYPE_ACCESS,
                dataUsedAppObject.getTypeAccess());
        values.put(DataUsedAppObject.APP_NAME, dataUsedAppObject.getName());
        values.put(DataUsedAppObject.PACKAGE_NAME,
                dataUsedAppObject.getPackageName());
        values.put(DataUsedAppObject.USED_BYTE,
                dataUsedAppObject.getCapacityByte());
        values.put(DataUsedAppObject.DATE, dataUsedAppObject.getTime());
        db.insert(dataTempTable2, null, values);
    }

    /**
     * Maps one time object to the access type, app name, timestamp, total time and package columns
     * and inserts it into the named table. The caller keeps ownership of db.
     */
    private void insertRowTime(String tableName,
                               TimeVisibleAppObject timeVisisbleAppObject, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(TimeVisibleAppObject.TYPE_ACCESS,
                timeVisisbleAppObject.getTypeAccess());
        values.put(TimeVisibleAppObject.APP_NAME,
                timeVisisbleAppObject.getAppName());
        values.put(TimeVisibleAppObject.DATE_TIME, timeVisisbleAppObject.getDateTime());
        values.put(TimeVisibleAppObject.TOTAL_TIME, timeVisisbleAppObject.getTimeShow());
        values.put(TimeVisibleAppObject.PACKAGE_NAME,
                timeVisisbleAppObject.getPackageName());
        db.insert(tableName, null, values);
    }
}
