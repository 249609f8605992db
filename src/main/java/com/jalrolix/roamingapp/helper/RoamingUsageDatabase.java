/*
 * Keeps per-app byte counts for mobile, roaming and wifi in two SQLite tables with the same
 * columns: a working table with one row per package for the current day, and an archive table of
 * closed-out daily rows. updateDataTempTable turns each app's running byte counter into deltas and
 * adds them to the column of the active network. When the day changes, it copies the working rows
 * into the archive and zeroes their counters. The read methods sum archive rows by date prefix,
 * date range or package, and the two list queries add the working table's current values onto the
 * archived totals. The query and update methods lock on the one shared instance and open and close
 * the database on each call.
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
import android.util.Log;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.chart.ChartUtils;
import com.jalrolix.roamingapp.chart.model.DataUsedAppObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Database used by this application to store the data usage of the installed
 * apps.
 * 
 * The current day's usage is accumulated in dataTempTable. When a new day is
 * detected, the rows of dataTempTable are copied to dataUsage and the counters
 * in dataTempTable are reset.
 * 
 */
@SuppressLint("SimpleDateFormat")
public class RoamingUsageDatabase extends SQLiteOpenHelper {

    private int count = 0;
    private int countdelete = 0;

    //// INSTANCE
    private static RoamingUsageDatabase instance = null;
    /**
     * Replaced on every getInstance call, even when the instance already exists;
     * updateDataTempTable reads its resources to match the network name, so getInstance must have
     * been called with a non-null context first.
     */
    private static Context context = null;

    //// TABLE
    private final String[] tables = new String[] { "data_usage_tem", "data_usage" };
    /**
     * Index 0 is the working table for the current day and index 1 the archive; both are built
     * from the same keys array, so their columns line up for the "insert into ... select *" copy
     * on a day change.
     */
    private final String dataTempTable = tables[0];
    private final String dataUsage = tables[1];

    // ////// DATABASE
    private static final String dbName = "data_usage_manager.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when the version stored in the file is lower than this
     * value, so raising it drops and rebuilds both tables.
     */
    private static final int dbVersion = 1;
    /**
     * Static, so once a construction has created the tables, later constructions in the same
     * process skip createTable; it stays false if createTable threw, so the next construction
     * tries again.
     */
    private static boolean tableCreated = false;
    /**
     * Column order of both tables; the types are chosen in createTable by name, so wifi, data,
     * dataR and usedByte become INTEGER and the rest TEXT.
     */
    private final String[] keys = new String[] { "appName", "packageName", "wifi", "data", "dataR", "usedByte",
            "dateTime" };

    //// -------------------------------------------------------------------------
    // /////// MANAGER
    public RoamingUsageDatabase(Context context) {
        // onCreate is empty, so the tables are made by initalTable, which opens the database
        // straight away in the constructor.
        super(context, dbName, null, dbVersion);
        initalTable();
    }

    /**
     * 
     * @param _context context of application
     * @return instance database
     */
    public static RoamingUsageDatabase getInstance(Context _context) {
        // A null context gives null rather than an instance, so callers must check the result.
        if (_context == null) {
            return null;
        }

        context = _context;

        // Lazy and unguarded, but built from the application context so the shared instance does
        // not hold on to an activity.
        if (instance == null) {
            instance = new RoamingUsageDatabase(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Creates the tables if they have not been created yet
     */
    private void initalTable() {
        // Only the static flag is checked, not the database file, so a new process always runs
        // createTable once; CREATE TABLE IF NOT EXISTS keeps that harmless when the tables already
        // exist.
        if (!isTableExist()) {
            createTable();
        }
    }

    private Boolean isTableExist() {
        return tableCreated;
    }

    public void createTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            for (int j = 0; j < tables.length; j++) {
                // For the working table this builds "CREATE TABLE IF NOT EXISTS
                // data_usage_tem(appName TEXT,packageName TEXT,wifi INTEGER,data INTEGER,dataR
                // INTEGER,usedByte INTEGER,dateTime TEXT" and the closing parenthesis is added
                // below.
                String sql = "CREATE TABLE IF NOT EXISTS " + tables[j] + "(";
                for (String key : keys) {
                    if (key.equalsIgnoreCase("id")) {
                        sql += key + " INTEGER PRIMARY KEY AUTOINCREMENT,";
                    } else if (key.equalsIgnoreCase("wifi")
                            || key.equalsIgnoreCase("data")
                            || key.equalsIgnoreCase("dataR")
                            || key.equalsIgnoreCase("usedByte")) {
                        sql += key + " INTEGER,";
                    } else {
                        sql += key + " TEXT,";
                    }
                }
                // Each column adds a trailing comma, so the last one is cut off before the
                // parenthesis closes the list.
                sql = sql.substring(0, sql.length() - 1);
                sql += ")";

                db.execSQL(sql);
            }
            db.close();
            // Set only after both tables were created and the database closed; any exception skips
            // this line and is swallowed without a log.
            tableCreated = true;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Drops both tables and builds them again through createTable, so all stored usage, archived
     * or current, is lost on an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = getWritableDatabase();
            for (String tableName : tables) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            sqLiteDatabase.close();
            createTable();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing.
     * 
     * @param vector is data that is added to database
     * @param strTableName is the table name
     * @param date is the day that the data is written
     */
    public synchronized void addList(Vector<?> vector, String strTableName, String date) {
    }

    /**
     * Delete data by date
     * 
     * @param dateDelate day delete data
     */
    public synchronized void deleteDataOutDay(String dateDelate) {
        try {
            // The trailing % makes the LIKE a prefix match on dateTime, so a "yyyy-MM" prefix
            // removes a whole month of archive rows and a "yyyy-MM-dd" prefix removes one day; the
            // working table is untouched.
            String date = dateDelate + "%";
            delete(dataUsage, "dateTime LIKE ?", new String[] { date });
        } catch (Exception e) {
        }
    }

    /**
     * Update information data inside the temp table with the data usage of new
     * or old apps
     * 
     * @param batteryInfoVector information of each apps
     * @param day current day of month
     * @param network the network type the usage is counted for
     */
    @SuppressWarnings("unused")
    public synchronized void updateDataTempTable(Vector<DataUsedAppObject> batteryInfoVector, int day, String network) {
        try {
            String querySelect = null;
            SQLiteDatabase writeDB = getWritableDatabase();
            Vector<DataUsedAppObject> infoVector = new Vector<>();
            String dateTime = null;
            // "0" marks that the working table has no rows; it stays unchanged when the query
            // below returns nothing.
            dateTime = "0";

            if (writeDB == null) {
                return;
            }

            // Reads only the day of month of the working table's rows, as two digits; all rows
            // share one dateTime after a day change, so the first row stands for the table. For a
            // dateTime of "yyyy-MM-05 ..." this yields "05", which Integer.valueOf turns into 5
            // for the comparison with day.
            querySelect = "SELECT strftime('%d',dateTime)AS day FROM " + dataTempTable;
            Cursor tempCursor = writeDB.rawQuery(querySelect, new String[] {});

            if (tempCursor != null) {
                if (tempCursor.moveToFirst()) {
                    dateTime = tempCursor.getString(0);
                }
                tempCursor.close();
            }

            //// if table temp not have record then write data to table
                // temp
            if (dateTime.equalsIgnoreCase("0")) {
                // First sample for an empty table: each app with bytes gets a row whose counters
                // are zero and whose usedByte is the baseline that later samples are measured
                // against.
                insertData(network, dataTempTable, batteryInfoVector, writeDB);
                writeDB.close();
                return;
            }

            ///// if table temp have day old and new day then move all data from
                ///// dataTempTable to dataUsage
            if (day != Integer.valueOf(dateTime)) {
                Log.d("reset data", "reset data befor");
                if (tempCursor != null) {
                    // Both tables share the keys column order, so a select * copies every working
                    // row into the archive as that day's totals. This branch does not apply the
                    // new samples in batteryInfoVector; the next call on the new day adds them.
                    String queryInSert = "insert into " + dataUsage + " select * from " + dataTempTable;
                    writeDB.execSQL(queryInSert);

                    // The reset rows get the current time in the "yyyy-MM-dd HH:mm:ss" form, which
                    // is what the date-prefix and range queries on the archive match against.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    String currentTime = dateFormat.format(date);

                    // usedByte is left as it was, so it stays the baseline for the new day and
                    // only growth after the reset is counted.
                    String queryUpdate = "update " + dataTempTable + " set wifi=0, data=0, dataR=0, dateTime='"
                            + currentTime + "'";
                    writeDB.execSQL(queryUpdate);

                    // Removes archive rows that had no traffic on any network, for example
                    // packages added by the first sample that never grew before the day ended.
                    String queryDelete = "delete from " + dataUsage + " where wifi=0 and data=0 and dataR=0";
                    writeDB.execSQL(queryDelete);
                }
            }

            //// if table temp have day day and write net work usage in day you
                //// are using
            else {
                // Same day: each app is matched to its working row by package name; a known
                // package adds its growth to the counter of the active network, and an unknown one
                // gets a new baseline row.
                for (int i = 0; i < batteryInfoVector.size(); i++) {
                    String packagename = batteryInfoVector.get(i).getPackageName();
                    long usedByte = batteryInfoVector.get(i).getCapacityByte();
                    querySelect = "SELECT * FROM " + dataTempTable + " WHERE packageName = ?";
                    Cursor cursor = writeDB.rawQuery(querySelect, new String[] { packagename });
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // If the stored usedByte were NULL, getLong would give 0 here, so the
                            // whole current counter would count as new usage.
                            long old_Usedbyte = 0;
                            if (cursor.moveToFirst()) {
                                int id = cursor.getColumnIndex("usedByte");
                                old_Usedbyte = cursor.getLong(id);
                            }

                            ContentValues cv = new ContentValues();
                            cv.put("usedByte", usedByte);
                            // An unchanged counter means no traffic since the last sample, so the
                            // row is not touched.
                            if (old_Usedbyte != usedByte) {
                                Log.d("Update data", "Old: " + old_Usedbyte + "New: " + usedByte + "Name: "
                                        + packagename);
                                // A counter smaller than the stored baseline is taken as a counter
                                // that started again from zero, so the whole new value counts as
                                // growth. With a baseline of 1000 and a new value of 200, 200
                                // bytes are added instead of a negative 800.
                                old_Usedbyte = old_Usedbyte > usedByte ? 0 : old_Usedbyte;

                                /// network
                                if (network.equals(context.getResources().getString(R.string.access_roaming))) {
                                    // Worked example: baseline 1000, dataR 300 and a new counter
                                    // of 1500 on roaming give dataR = (1500 - 1000) + 300 = 800,
                                    // and usedByte becomes 1500.
                                    int usedByteOld = cursor.getColumnIndex("dataR");
                                    cv.put("dataR", (usedByte - old_Usedbyte) + cursor.getLong(usedByteOld));
                                }
                                // The three network checks are independent string comparisons; if
                                // network matches none of the resource strings, only usedByte
                                // moves forward and that growth is counted on no network.
                                if (network.equals(context.getResources().getString(R.string.access_wifi))) {
                                    int usedByteOld = cursor.getColumnIndex("wifi");
                                    cv.put("wifi", (usedByte - old_Usedbyte) + cursor.getLong(usedByteOld));
                                }
                                if (network.equals(context.getResources().getString(R.string.access_mobile))) {
                                    int usedByteOld = cursor.getColumnIndex("data");
                                    cv.put("data", (usedByte - old_Usedbyte) + cursor.getLong(usedByteOld));
                                }

                                // Updates by package name, so any duplicate rows for the same
                                // package all get the values computed from the first matching row.
                                writeDB.update(dataTempTable, cv, DataUsedAppObject.PACKAGE_NAME + " =?",
                                        new String[] { packagename });
                            }
                        } else {
                            // Apps with a counter of zero or less get no row, so their first
                            // positive sample becomes their baseline and is not counted as usage.
                            insertRowData(network, dataTempTable, batteryInfoVector.get(i), writeDB);
                        }
                    }
                    cursor.close();
                }
            }
            writeDB.close();

        } catch (Exception e) {
        }
    }

    /**
     * Get data used of one day
     * 
     * @param date unused
     * @param date1 day prefix of the dateTime column
     * @return total bytes of mobile, roaming and wifi
     */
    public synchronized long getDayData(String date, String date1) {
        long result = 0;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            // The first argument is overwritten here; only date1 decides which rows match, as a
            // dateTime prefix such as "yyyy-MM-dd" for one whole day.
            date = date1 + "%";
            String selectSql = "SELECT * FROM " + dataUsage + " WHERE dateTime LIKE ?";
            Cursor cursor = sqLiteDatabase.rawQuery(selectSql, new String[] { date });
            long used = 0;
            // Only archive rows are summed, so the current day's usage still held in the working
            // table is not part of the total.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    used = cursor.getLong(cursor.getColumnIndex("data"));
                    used += cursor.getLong(cursor.getColumnIndex("dataR"));
                    used += cursor.getLong(cursor.getColumnIndex("wifi"));

                    // used is reset at the start of each row, and result adds the sum of the three
                    // networks per row; an empty match returns 0, and so does any exception.
                    result += used;
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * query the usage of the apps ordered by used bytes
     * 
     * @param limit maximum number of rows
     * @return
     */
    public Vector<DataUsedAppObject> getLimitAppBy(int limit) {
      
    	synchronized (this) {
            Vector<DataUsedAppObject> vector = new Vector<>();
            try {
            	
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                // Totals per package are the sum of its archive rows plus that package's current
                // row in the working table, or 0 through ifnull when it has none. Packages that
                // exist only in the working table are left out by this left join, and the rows are
                // ranked by the archived usedByte column.
                String selectOne = "select " 
                		          + dataUsage + ".appName," 
                		          + dataUsage + ".packageName," 
                		          + " max(" + dataUsage + ".dateTime) as dateTime, "
                		          + " sum(" + dataUsage + ".wifi) + ifnull("
                		          		    + dataTempTable + ".wifi, 0) as wifi, " 
                		          + " sum(" + dataUsage + ".data) + ifnull("
                		          		    + dataTempTable + ".data, 0) as data, " 
                		          + " sum(" + dataUsage + ".dataR) + ifnull("
                		          		    + dataTempTable + ".dataR, 0) as dataR" 
                		          + " from " + dataUsage + " left join " + dataTempTable 
                		          + " on " + dataUsage + ".packageName = " + dataTempTable + ".packageName"
                		          + " group by " + dataUsage + ".packageName," 
                		          			     + dataUsage + ".appName"
                                + " order by " + dataUsage + ".usedByte DESC"
                                + " limit ?";
                // The limit is bound as a string parameter; SQLite applies it as the row count of
                // the LIMIT clause.
                Cursor cursor = sqLiteDatabase.rawQuery(selectOne, new String[] { limit + "" });
                if (cursor != null) {
                    // Reading from the last row back to the first reverses the query order, so the
                    // vector holds the selected apps from the lowest ranked to the highest.
                    if (cursor.moveToLast()) {
                        do {
                            DataUsedAppObject infomation = new DataUsedAppObject();
                            
                            int nameIndex = cursor.getColumnIndex("appName");
                            infomation.setName(cursor.getString(nameIndex));
                            
                            int packageNameIndex = cursor.getColumnIndex("packageName");
                            infomation.setPackageName(cursor.getString(packageNameIndex));
                            
                            int idDate = cursor.getColumnIndex("dateTime");
                            infomation.setTime(cursor.getString(idDate));
                            
                            int columnDataIndex = cursor.getColumnIndex("data");
                            infomation.setCapacityMobile(cursor.getLong(columnDataIndex));
                            
                            columnDataIndex = cursor.getColumnIndex("dataR");
                            infomation.setCapacityRoaming(cursor.getLong(columnDataIndex));
                            
                            columnDataIndex = cursor.getColumnIndex("wifi");
                            infomation.setCapacityWifi(cursor.getLong(columnDataIndex));
                            
                            vector.add(infomation);
                            
                        } while (cursor.moveToPrevious());
                    } else {
                        // Fallback when the archive join returned no rows, before any day change:
                        // the working table alone, ranked by wifi bytes, again reversed into
                        // ascending order.
                        String selectAll = "select * from " + dataTempTable 
                        		         + " order by wifi DESC"
                        		         + " limit ?";
                        cursor = sqLiteDatabase.rawQuery(selectAll, new String[] { limit + "" });
                        if (cursor != null) {
                            if (cursor.moveToLast()) {
                                do {
                                    DataUsedAppObject infomation = new DataUsedAppObject();
                                    int nameIndex = cursor.getColumnIndex("appName");
                                    infomation.setName(cursor.getString(nameIndex));
                                    
                                    int packageNameIndex = cursor.getColumnIndex("packageName");
                                    infomation.setPackageName(cursor.getString(packageNameIndex));
                                    
                                    int idDate = cursor.getColumnIndex("dateTime");
                                    infomation.setTime(cursor.getString(idDate));
                                    
                                    int columnDataIndex = cursor.getColumnIndex("data");
                                    infomation.setCapacityMobile(cursor.getLong(columnDataIndex));
                                    
                                    columnDataIndex = cursor.getColumnIndex("dataR");
                                    infomation.setCapacityRoaming(cursor.getLong(columnDataIndex));
                                    
                                    columnDataIndex = cursor.getColumnIndex("wifi");
                                    infomation.setCapacityWifi(cursor.getLong(columnDataIndex));
                                    
                                    vector.add(infomation);
                                } while (cursor.moveToPrevious());
                            }
                        }
                    }
                    cursor.close();
                    sqLiteDatabase.close();
                }
            } catch (Exception e) {
                Log.d("error get data", "err: " + e.getMessage());
            }
            // An exception is only logged, so callers receive whatever rows had been added before
            // it, possibly none.
            return vector;
        }
    }

    /**
     * This method is used to re-calculate the application usage over the
     * duration from startDate to endDate.
     * 
     * @param start
     *            is string day to filter
     * @param end
     *            is string day to filter
     * @param context
     *            is application context
     * @return Vector DataUsedAppObject with all information of app according
     *         with duration from start to end
     */
    public Vector<DataUsedAppObject> getDataStartEnd(String start, String end, Context context) {
    	synchronized (this) {
            Vector<DataUsedAppObject> vector = new Vector<>();
            try {
                SQLiteDatabase sqLiteDatabase = getWritableDatabase();
                // Same join and sums as getLimitAppBy, but only archive rows whose dateTime falls
                // in the inclusive text range from start to end count. The working table's current
                // values are added whatever their date. Text comparison follows time order for
                // "yyyy-MM-dd HH:mm:ss" values, but an end bound of just "yyyy-MM-dd" leaves out
                // that day's rows, because a longer string with the same prefix compares greater.
                String selectSql = "select " 
                		          + dataUsage + ".appName," 
                		          + dataUsage + ".packageName," 
                		          + " max(" + dataUsage + ".dateTime) as dateTime, "
                		          + " sum(" + dataUsage           + ".wifi)" 
                		                    + " + ifnull("
                		                    + dataTempTable + ".wifi, 0) as wifi, " 
                		          + " sum(" + dataUsage + ".data)" 
                		                    + " + ifnull("
                		                    + dataTempTable + ".data, 0) as data, " 
                		          + " sum(" + dataUsage + ".dataR)" 
                		                    + " + ifnull("
                		                    + dataTempTable + ".dataR, 0) as dataR" 
                		          + " from " + dataUsage + " left join " + dataTempTable 
                		          + " on " + dataUsage + ".packageName = " + dataTempTable + ".packageName"
                		          + " where " + dataUsage + ".dateTime >= ?"+ " AND " + dataUsage + ".dateTime <= ?"
                		          + " group by " + dataUsage + ".packageName" 
                		          + "," + dataUsage + ".appName";
                Cursor cursor = sqLiteDatabase.rawQuery(selectSql, new String[] { start, end });
                if (cursor != null) {
                    // No ORDER BY is given, so the reversed order follows SQLite's grouping order
                    // by package name and app name.
                    if (cursor.moveToLast()) {
                        do {
                            DataUsedAppObject infomation = new DataUsedAppObject();
                            int idName = cursor.getColumnIndex("appName");
                            infomation.setName(cursor.getString(idName));

                            int idPackage = cursor.getColumnIndex("packageName");
                            infomation.setPackageName(cursor.getString(idPackage));

                            int idDate = cursor.getColumnIndex("dateTime");
                            infomation.setTime(cursor.getString(idDate));
                            
                            int idData = cursor.getColumnIndex("data");
                            infomation.setCapacityMobile(cursor.getLong(idData));
                            
                            int idDataR = cursor.getColumnIndex("dataR");
                            infomation.setCapacityRoaming(cursor.getLong(idDataR));
                            
                            int idDataWifi = cursor.getColumnIndex("wifi");
                            infomation.setCapacityWifi(cursor.getLong(idDataWifi));

                            vector.add(infomation);
                        } while (cursor.moveToPrevious());
                    } else {
                        // Fallback when no archive row is in range: the working table's rows whose
                        // own dateTime is in the same inclusive text range, without grouping.
                        String qureyAll = "select * from " 
                        		         + dataTempTable + 
                        		         " where " 
                        		         + "dateTime >= ?" +" AND "+ "dateTime <= ?";
                        
                        cursor = sqLiteDatabase.rawQuery(qureyAll, new String[] { start, end });
                        if (cursor != null) {
                            if (cursor.moveToLast()) {
                                do {
                                    DataUsedAppObject infomation = new DataUsedAppObject();
                                    int idName = cursor.getColumnIndex("appName");
                                    infomation.setName(cursor.getString(idName));

                                    int idPackage = cursor.getColumnIndex("packageName");
                                    infomation.setPackageName(cursor.getString(idPackage));

                                    int idDate = cursor.getColumnIndex("dateTime");
                                    infomation.setTime(cursor.getString(idDate));
                                    
                                    int idData = cursor.getColumnIndex("data");
                                    infomation.setCapacityMobile(cursor.getLong(idData));
                                    
                                    int idDataR = cursor.getColumnIndex("dataR");
                                    infomation.setCapacityRoaming(cursor.getLong(idDataR));
                                    
                                    int idDataWifi = cursor.getColumnIndex("wifi");
                                    infomation.setCapacityWifi(cursor.getLong(idDataWifi));

                                    vector.add(infomation);
                                } while (cursor.moveToPrevious());
                            }
                        }
                    }
                    cursor.close();
                    sqLiteDatabase.close();
                }
            } catch (Exception e) {
                Log.d("error get data", "err: " + e.getMessage());
            }
            return vector;
        }
    }

    private String getQueryForCursor() {
        // Builds the same package-and-range filter as getUsedByteStartEnd, with three
        // placeholders: package name, start and end.
        String query = "SELECT * FROM " + dataUsage + " WHERE " +
                DataUsedAppObject.PACKAGE_NAME + " = ?" + " AND " +
                DataUsedAppObject.DATE + " >= ?" + " AND " +
                DataUsedAppObject.DATE + " <= ?";
        return query;
    }

    /**
     * Queries the table.
     *  
     * @param table The table to query
     * @param selection The columns for the where clause
     * @param selectionArgs The values for the where clause
     * @param columns The columns to return
     * @param orderBy The order by clause
     * @return the Cursor, which is positioned before the first entry. Note that
     *         {@link Cursor}s are not synchronized, see the documentation for more details.
     */
    private Cursor query(String table, String selection, String[] selectionArgs, String[] columns, String orderBy) {
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }

            // Rows are read from the readable database without a limit or grouping; the caller
            // owns the returned cursor and must close it, and null covers both an unavailable
            // database and an SQLite error.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(table);

            final Cursor c =
                    qb.query(db, columns, selection, selectionArgs, null, null, orderBy);

            if (c == null) {
                return null;
            }

            return c;
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * Deletes row(s) specified by a selection.
     * 
     * @param table The table to delete from
     * @param selection A SQL WHERE clause selecting rows to delete
     * @param selectionArgs Arguments within the selection, see {@link #query} for details
     * 
     * @return the number of rows deleted
     */
    public synchronized int delete(String table, String selection, String[] selectionArgs) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            if (db == null) {
                return 0;
            }

            // The database is closed right after the delete, so each call costs a full open and
            // close; other exception types than SQLiteException propagate to the caller.
            int numRowsDeleted = db.delete(table, selection, selectionArgs);
            db.close();

            return numRowsDeleted;
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /**
     * Total roaming bytes used from the given date on
     * 
     * @param date
     * @return
     */
    public synchronized long getUsedByteRoaming(String date) {
        long totalRoaming = 0;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            // Every archive row is loaded and the date is filtered in Java, because the comparison
            // goes through ChartUtils.convertStringtoFullDate, not through SQL text order.
            String selectSql = "SELECT * FROM " + dataUsage;
            Cursor cursor = sqLiteDatabase.rawQuery(selectSql, null);
            long usedRoaming = 0;

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String dateConvert = cursor.getString(cursor.getColumnIndex("dateTime"));

                    // A row counts when the given date is not after the row's own dateTime, so the
                    // given date is an inclusive lower bound with no upper bound; any parse or
                    // conversion exception drops the whole total to 0.
                    if (ChartUtils.convertStringtoFullDate(date)
                            .compareTo(ChartUtils.convertStringtoFullDate(dateConvert)) <= 0) {
                        usedRoaming = cursor.getLong(cursor.getColumnIndex("dataR"));
                        totalRoaming += usedRoaming;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            totalRoaming = 0;
        }
        return totalRoaming;
    }

    /**
     * Total mobile bytes used from the given date on
     * 
     * @param date
     * @return
     */
    public synchronized long getUsedByteMobile(String date) {
        long totalMobile = 0;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            String selectSql = "SELECT * FROM " + dataUsage;
            Cursor cursor = sqLiteDatabase.rawQuery(selectSql, null);
            long usedMobile = 0;

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String dateConvert = cursor.getString(cursor.getColumnIndex("dateTime"));

                    // Same inclusive lower-bound filter as getUsedByteRoaming, summing the mobile
                    // data column; the working table's current day is not included.
                    if (ChartUtils.convertStringtoFullDate(date)
                            .compareTo(ChartUtils.convertStringtoFullDate(dateConvert)) <= 0) {
                        usedMobile = cursor.getLong(cursor.getColumnIndex("data"));
                        totalMobile += usedMobile;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            totalMobile = 0;
        }
        return totalMobile;
    }

    /**
     * Function getdataByte start ==> end
     * 
     * @param packageName is the package name of application
     * @param startDate is the string date of the apps
     * @param endDate is the string date of the apps
     * @return
     */
    public synchronized long getUsedByteStartEnd(String packageName, String startDate, String endDate) {
        long result = 0;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            // The column names come from the DataUsedAppObject constants; the range is compared as
            // text, so both bounds must use the same layout as the stored dateTime values.
            String selectSql = "SELECT * FROM " + dataUsage + " WHERE " + DataUsedAppObject.PACKAGE_NAME + " = ?"
                    + " AND " + DataUsedAppObject.DATE + " >= ?" + " AND " + DataUsedAppObject.DATE + " <= ?";

            Cursor cursor = sqLiteDatabase.rawQuery(selectSql, new String[] { packageName, startDate, endDate });
            long used = 0;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each matching row adds its mobile, roaming and wifi bytes, so the total
                    // covers all networks for that package; no rows or an exception give 0.
                    used = cursor.getLong(cursor.getColumnIndex("data"));
                    used += cursor.getLong(cursor.getColumnIndex("dataR"));
                    used += cursor.getLong(cursor.getColumnIndex("wifi"));

                    result += used;
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    //// insert data to dataTempTable table
    private void insertData(String network, String dataTempTable, Vector<DataUsedAppObject> batteryInfoVector,
            SQLiteDatabase writeDB) {
        for (int i = 0; i < batteryInfoVector.size(); i++) {
            long usedByte = batteryInfoVector.get(i).getCapacityByte();
            // Apps with no recorded bytes are skipped. All three counters start at zero whatever
            // the network, so the first sample only sets the usedByte baseline.
            if (usedByte > 0) {
                Log.d("insertDataFirst", "PACKAGE_NAME: " + batteryInfoVector.get(i).getPackageName());
                ContentValues cv = new ContentValues();
                cv.put("appName", batteryInfoVector.get(i).getName());
                cv.put("packageName", batteryInfoVector.get(i).getPackageName());
                cv.put("usedByte", usedByte);
                // The dateTime stored here is what the day check in updateDataTempTable later
                // reads through strftime, so getTime must give a date string SQLite can parse.
                cv.put("dateTime", batteryInfoVector.get(i).getTime());
                cv.put("dataR", 0);
                cv.put("wifi", 0);
                cv.put("data", 0);
                writeDB.insert(dataTempTable, null, cv);
            }
        }
    }

    private void insertRowData(String network, String dataTempTable, DataUsedAppObject batteryInfoObject, SQLiteDatabase writeDB) {
        // The single-row form of insertData, used when a package appears on a day that already has
        // rows: zero counters, the current counter as baseline, and no row for zero or negative
        // counts.
        long usedByte = batteryInfoObject.getCapacityByte();
        if (usedByte > 0) {
            ContentValues cv = new ContentValues();
            cv.put("appName", batteryInfoObject.getName());
            cv.put("packageName", batteryInfoObject.getPackageName());
            cv.put("usedByte", usedByte);
            cv.put("dateTime", batteryInfoObject.getTime());
            Log.d("insertRowData", "PACKAGE_NAME: " + batteryInfoObject.getPackageName());
            cv.put("dataR", 0);
            cv.put("wifi", 0);
            cv.put("data", 0);
            writeDB.insert(dataTempTable, null, cv);
        }
    }
}
