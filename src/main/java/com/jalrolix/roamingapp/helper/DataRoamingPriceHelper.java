/*
 * Copies a prebuilt SQLite file from the app assets into the app's databases directory and serves
 * the roaming price, discount, preferential rate and note tables from it. Construction compares a
 * version number kept in default shared preferences with DATABASE_VERSION. When they differ or the
 * file is missing, it deletes and recopies the file, then opens a separate read-write handle in
 * myDataBase. Queries and writes go through the helper's own getWritableDatabase connection
 * instead. The vt_roaming_provider and price_discount methods leave that connection open, while
 * the preferential rate and note methods close it after each call, so the next call reopens it.
 * Private mapper methods turn cursor rows into model objects.
 */
package com.jalrolix.roamingapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.fragment.dummy.PriceDiscount;
import com.jalrolix.roamingapp.model.Country;
import com.jalrolix.roamingapp.model.Network;
import com.jalrolix.roamingapp.model.RoamingPreferentialRate;
import com.jalrolix.roamingapp.model.RoamingPrice;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Helper support managing database
 */
public class DataRoamingPriceHelper extends SQLiteOpenHelper {
	private static final String TAG = TagUtil.tag(DataRoamingPriceHelper.class);

	/**
	 * Shared-preferences key holding the asset version last copied. It is read with a default of
	 * 1, so a leftover file with no stored version counts as out of date unless DATABASE_VERSION
	 * is 1.
	 */
	private static final String SP_KEY_DB_VER = "db_ver";

	/**
	 * Directory of the database file, filled in by the constructor and ending in a slash so
	 * DB_NAME can be appended directly.
	 */
	private String DB_PATH = "";
	/**
	 * Name of both the asset to copy and the copied file; it is also passed to the superclass, so
	 * the helper's managed connection opens a file of the same name.
	 */
	private static String DB_NAME = "roaming_price.db";

	/**
	 * Version of the bundled asset; raising it makes the next construction delete the copied file
	 * and copy the asset again. It is separate from the schema version 2 passed to the superclass,
	 * which is what drives onUpgrade.
	 */
	private static final int DATABASE_VERSION = 5;
	private Context mycontext;
	/**
	 * Read-write handle opened by opendatabase on the copied file, distinct from the connection
	 * returned by getWritableDatabase; close releases both.
	 */
	public SQLiteDatabase myDataBase;

	/**
	 * Brings the copied file up to the bundled version before opening it; the order matters
	 * because opendatabase expects the file to already be in place.
	 */
	public DataRoamingPriceHelper(Context context) throws IOException {
		super(context, DB_NAME, null, 2);
		this.mycontext = context;
		// Derives the databases directory as a sibling of the files directory, e.g.
		// /data/user/0/pkg/files becomes /data/user/0/pkg/databases/.
		DB_PATH = this.mycontext.getFilesDir().getPath();
		DB_PATH = DB_PATH.substring(0, DB_PATH.lastIndexOf("/"))
				+ "/databases/";

		if (checkdatabase()) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			// With no stored value the default 1 is compared, e.g. 1 != 5 leads to a fresh copy.
			int db_ver = prefs.getInt(SP_KEY_DB_VER, 1);

			if (DATABASE_VERSION != db_ver) {
				File db_file = new File(DB_PATH + DB_NAME);
				// A failed delete is only logged; createdatabase still overwrites the file,
				// because FileOutputStream truncates an existing file.
				if (!db_file.delete()) {
					Log.w("dbver", "Unable to update database");
				}

				createdatabase();
			}
		}
		// Covers a first install, where no file exists yet, and any case where the replacement
		// above left no file behind.
		if (!checkdatabase()) {
			createdatabase();
		}

		// Opened last so myDataBase refers to the file as it stands after any recopy.
		opendatabase();
	}

	/**
	 * Records DATABASE_VERSION only after the copy succeeds. A failed copy therefore leaves the
	 * old version in preferences, and the next construction tries again when the file exists.
	 */
	public void createdatabase() throws IOException {
		// Opening through the helper first creates the databases directory and a file at the path
		// if they are absent, so copydatabase has a directory to write into.
		this.getReadableDatabase();
		this.close(); // release the handle (and any write-ahead log) before the file is overwritten
		try {
			copydatabase();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mycontext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SP_KEY_DB_VER, DATABASE_VERSION);
			// commit writes synchronously, so the version is stored before the constructor
			// continues.
			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports only whether a file exists at the path; it neither opens the file nor checks that it
	 * is a valid database.
	 */
	private boolean checkdatabase() {
		boolean dbExists = false;
		try {
			String path = DB_PATH + DB_NAME;
			File db_file = new File(path);
			dbExists = db_file.exists();
		} catch (SQLiteException e) {
			e.printStackTrace();
			// database not exits
			dbExists = false;
		}
		return dbExists;
	}

	/**
	 * Streams the asset into DB_PATH + DB_NAME in 1024-byte chunks, replacing any existing
	 * contents of that file.
	 */
	private void copydatabase() throws IOException {
		InputStream myinput = mycontext.getAssets().open(DB_NAME);
		String desDB = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(desDB);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset, which ends the loop; a chunk shorter than the
		// buffer writes only its length in bytes.
		while ((length = myinput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myinput.close();
	}

	public void opendatabase() throws SQLException {
		String mypath = DB_PATH + DB_NAME;
		// Opened directly by path rather than through the helper, so onCreate and onUpgrade never
		// run for this handle.
		myDataBase = SQLiteDatabase.openDatabase(mypath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {
		// Closes the direct handle as well as the helper's managed connection.
		if (myDataBase != null) {
			myDataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			try {
				AppLogger.debug(TAG, "upgrading database");
				db.execSQL("create TABLE vt_preferential_rates(id INTEGER PRIMARY KEY,content text,content_en text,"
						+ "from_date text,to_date text,sms_trip_price integer,country_id integer,country_name text,"
						+ "network_id integer,network_name text,type text,order_index integer)");
				db.execSQL("create table vt_preferential_note(\n" +
						"id integer primary key AUTOINCREMENT,\n" +
						"note text,\n" +
						"lang text\n" +
						")");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ---------------------------- CAP NHAT VE QTG -----------------------------
	public ArrayList<Country> getAllCountry(int type) {
		// Lists each distinct country of the given provider type, ordered by name, with the id
		// read as a string. Returns an empty list when nothing matches.
		ArrayList<Country> vtRoamingCountryList = new ArrayList<Country>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cursor = db
					.rawQuery(
							"select DISTINCT country_id, country_name from vt_roaming_provider a where type= ? order by country_name asc;",
							new String[] { Integer.toString(type) });
			// moveToFirst is false for an empty result, which skips the do-while that would
			// otherwise read a row that does not exist.
			if (cursor.moveToFirst()) {
				do {
					Country country = new Country();
					country.setId(cursor.getString(0));
					country.setName(cursor.getString(1));
					vtRoamingCountryList.add(country);
				} while (cursor.moveToNext());
			}
		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			if (cursor != null)
				cursor.close();
		}
		return vtRoamingCountryList;
	}

	public ArrayList<Network> getAllNetwork(String code, int type) {
		// Lists the distinct networks of one country, matched on country_id, for the given type,
		// ordered by network name.
		ArrayList<Network> vtRoamingCountryList = new ArrayList<Network>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cursor = db.rawQuery("select DISTINCT network_id, network_name from vt_roaming_provider a where type=? " +
									"and country_id = ? order by network_name asc;",
					new String[] { Integer.toString(type), code });
			if (cursor.moveToFirst()) {
				do {
					Network network = new Network();
					network.setId(cursor.getString(0));
					network.setName(cursor.getString(1));
					vtRoamingCountryList.add(network);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return vtRoamingCountryList;
	}

	public ArrayList<RoamingPrice> getRoamingPrice(String countryId,
			String networkId, int type) {
		// Returns full price rows for a country ordered by price_call_vnd2. A networkId of "-1"
		// selects every network of that country; any other value narrows the result to one
		// network.
		ArrayList<RoamingPrice> roamingPriceList = new ArrayList<RoamingPrice>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "";
			String [] args;
			// For example, networkId "-1" runs the two-argument query, while "45" runs the
			// three-argument one with the network bound second.
			if (networkId.equals("-1")) {
				query = "select * from vt_roaming_provider where country_id=? and type=? order by price_call_vnd2;";
				args = new String[] { countryId, Integer.toString(type) };
			} else {
				query = "select * from vt_roaming_provider where country_id=?  and network_id=? and type=? order by price_call_vnd2;";
				args = new String[] { countryId, networkId, Integer.toString(type) };
			}

			cursor = db.rawQuery(query, args);
			if (cursor.moveToFirst()) {
				do {
					// Each row is mapped by getCursorToRoamingPrice while the cursor is positioned
					// on it.
					RoamingPrice roamingPrice = getCursorToRoamingPrice(cursor);
					roamingPriceList.add(roamingPrice);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return roamingPriceList;
	}

	public void updateRoamingPrice(String id, String mcCode, String mnCode,
			String type, String area, String priceCallVnd1,
			String priceCallVnd2, String priceCallVnd3, String priceCallVnd5,
			String priceSmsVnd, String priceSmsMt, String priceDataVnd,
			String priceUssdCallback, String group1, String groupDateStart,
			String groupDateEnd, String groupCountryDateStart,
			String groupCountryDateEnd, String zoneDateStart,
			String zoneDateEnd, String zoneDataDateStart,
			String zoneDataDateEnd, String countryId, String countryName,
			String networkId, String networkName, String dcode, String zoneData, String zoneCall,
			String priceCallVnd4, String postPriceCallBlockVnd,
			String priceCallVideoVnd1, String priceCallVideoVnd2,
			String priceCallVideoVnd3, String priceCallVideoVnd4,
			String priceCallVideoVnd5, String postPriceVideoBlockVnd,
			String postBlockVnd, String excRate, String priceDataDailyVnd,
			String blockUssdCallback, String zoneId, String priceSmsTrip) {
		// Overwrites every mapped column of the row with this id, leaving id itself unchanged. If
		// no row has that id, nothing changes and no error is raised.
		Log.d("update roaming Price", "id: " + id);
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("area", area);
		values.put("price_call_vnd1", priceCallVnd1);
		values.put("price_call_vnd2", priceCallVnd2);
		values.put("price_call_vnd3", priceCallVnd3);
		values.put("price_call_vnd5", priceCallVnd5);
		values.put("price_sms_vnd", priceSmsVnd);
		values.put("price_data_vnd", priceDataVnd);
		values.put("price_ussd_callback", priceUssdCallback);
		values.put("group1", group1);
		values.put("group_start_date", groupDateStart);
		values.put("group_end_date", groupDateEnd);
		values.put("group_country_start_date", groupCountryDateStart);
		values.put("group_country_end_date", groupCountryDateEnd);
		values.put("zone_call_start_date", zoneDateStart);
		values.put("zone_call_end_date", zoneDateEnd);
		values.put("zone_data_start_date", zoneDataDateStart);
		values.put("zone_data_end_date", zoneDataDateEnd);
		values.put("country_id", countryId);
		values.put("country_name", countryName);
		values.put("network_id", networkId);
		values.put("network_name", networkName);
		values.put("dcode", dcode);
		values.put("zone_call", zoneData);
		values.put("zone_data", zoneCall);
		values.put("price_call_vnd4", priceCallVnd4);
		values.put("post_price_call_block_vnd", postPriceCallBlockVnd);
		values.put("price_call_video_vnd1", priceCallVideoVnd1);
		values.put("price_call_video_vnd2", priceCallVideoVnd2);
		values.put("price_call_video_vnd3", priceCallVideoVnd3);
		values.put("price_call_video_vnd4", priceCallVideoVnd4);
		values.put("price_call_video_vnd5", priceCallVideoVnd5);
		values.put("post_price_video_block_vnd", postPriceVideoBlockVnd);
		values.put("post_block_vnd", postBlockVnd);
		values.put("exc_rate", excRate);
		values.put("price_datadaily_vnd", priceDataDailyVnd);
		values.put("block_ussd_callback", blockUssdCallback);
		values.put("mc_code", mcCode);
		values.put("mn_code", mnCode);
		values.put("price_sms_trip",priceSmsTrip);
		// Matches by id only; the count that update returns is discarded.
		getWritableDatabase().update("vt_roaming_provider", values, "id = ?",
				new String[] { id });
	}

	public void deleteRoamingPrice(String id) {
		// Removes the provider row whose id matches; a missing id leaves the table unchanged.
		Log.d("delete roaming Price", "id: " + id);
		getWritableDatabase().delete("vt_roaming_provider", "id = ?",
				new String[] { id });
	}

	public void deleteRoamingPrice(String code, String name) {
		// Removes every provider row whose group1 equals code and whose country_name equals name;
		// the log line labels the code as an id.
		Log.d("delete roaming Price", "id: " + code);
		getWritableDatabase().delete("vt_roaming_provider", "group1 = ? and country_name=?",
				new String[] { code, name});
	}

	public Boolean isExistsRoamingPrice(String id) {
		// Returns true when at least one provider row has this id.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			cursor = db.rawQuery("select id from vt_roaming_provider where id=?;",
					new String[] { id });

			if (cursor.getCount() > 0) {
				// Returning inside try still passes through finally, so the cursor is closed
				// before true reaches the caller.
				return true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	public void insertRoamingPrice(String id, String mcCode, String mnCode,
			String type, String area, String priceCallVnd1,
			String priceCallVnd2, String priceCallVnd3, String priceCallVnd5,
			String priceSmsVnd, String priceSmsMt, String priceDataVnd,
			String priceUssdCallback, String group1, String groupDateStart,
			String groupDateEnd, String groupCountryDateStart,
			String groupCountryDateEnd, String zoneDateStart,
			String zoneDateEnd, String zoneDataDateStart,
			String zoneDataDateEnd, String countryId, String countryName,
			String networkId, String networkName, String dcode, String zoneData, String zoneCall,
			String priceCallVnd4, String postPriceCallBlockVnd,
			String priceCallVideoVnd1, String priceCallVideoVnd2,
			String priceCallVideoVnd3, String priceCallVideoVnd4,
			String priceCallVideoVnd5, String postPriceVideoBlockVnd,
			String postBlockVnd, String excRate, String priceDataDailyVnd,
			String blockUssdCallback, String zoneID, String priceSmsTrip) {
		// Adds a provider row with the given id and the same column mapping as updateRoamingPrice;
		// the row id that insert returns is discarded.
		Log.d("insert roaming Price", "id: " + id);
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("type", type);
		values.put("area", area);
		values.put("price_call_vnd1", priceCallVnd1);
		values.put("price_call_vnd2", priceCallVnd2);
		values.put("price_call_vnd3", priceCallVnd3);
		values.put("price_call_vnd5", priceCallVnd5);
		values.put("price_sms_vnd", priceSmsVnd);
		values.put("price_data_vnd", priceDataVnd);
		values.put("price_ussd_callback", priceUssdCallback);
		values.put("group1", group1);
		values.put("group_start_date", groupDateStart);
		values.put("group_end_date", groupDateEnd);
		values.put("group_country_start_date", groupCountryDateStart);
		values.put("group_country_end_date", groupCountryDateEnd);
		values.put("zone_call_start_date", zoneDateStart);
		values.put("zone_call_end_date", zoneDateEnd);
		values.put("zone_data_start_date", zoneDataDateStart);
		values.put("zone_data_end_date", zoneDataDateEnd);
		values.put("country_id", countryId);
		values.put("country_name", countryName);
		values.put("network_id", networkId);
		values.put("network_name", networkName);
		values.put("dcode", dcode);
		values.put("zone_call", zoneData);
		values.put("zone_data", zoneCall);
		values.put("price_call_vnd4", priceCallVnd4);
		values.put("post_price_call_block_vnd", postPriceCallBlockVnd);
		values.put("price_call_video_vnd1", priceCallVideoVnd1);
		values.put("price_call_video_vnd2", priceCallVideoVnd2);
		values.put("price_call_video_vnd3", priceCallVideoVnd3);
		values.put("price_call_video_vnd4", priceCallVideoVnd4);
		values.put("price_call_video_vnd5", priceCallVideoVnd5);
		values.put("post_price_video_block_vnd", postPriceVideoBlockVnd);
		values.put("post_block_vnd", postBlockVnd);
		values.put("exc_rate", excRate);
		values.put("price_datadaily_vnd", priceDataDailyVnd);
		values.put("block_ussd_callback", blockUssdCallback);
		values.put("mc_code", mcCode);
		values.put("mn_code", mnCode);
		values.put("price_sms_trip", priceSmsTrip);
		getWritableDatabase().insert("vt_roaming_provider", null, values);
	}

	// ----------------- End CAP NHAT VE QTG---------------//

	// ----------------- CAP NHAT TU DONG--------------- //
	public ArrayList<RoamingPrice> getRoamingPriceByCode(String mcc, String mnc,
														 int type) {
		// Finds price rows by mobile country code and network code for the given type. If the
		// network code matches nothing, it falls back to every row of that country code.
		ArrayList<RoamingPrice> roamingPriceList = new ArrayList<RoamingPrice>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// mnc is wrapped in % so it matches anywhere in mn_code: mnc "04" matches "04", "404"
			// and "01,04".
			String query = "select * from vt_roaming_provider where mc_code=? and mn_code like ? and type= ? order by price_call_vnd2;";
			cursor = db.rawQuery(query,	new String[] { mcc, "%" + mnc + "%", Integer.toString(type) });

			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						RoamingPrice roamingPrice = getCursorToRoamingPrice(cursor);
						roamingPriceList.add(roamingPrice);
					} while (cursor.moveToNext());
				}
			} else {
				// no match on the network code: fall back to all networks of the country code
				query = "select * from vt_roaming_provider where mc_code=? and type= ? order by price_call_vnd2;";
				// The cursor variable is reassigned here, so the finally block closes this second
				// cursor.
				cursor = db
						.rawQuery(query,
								new String[] { mcc, Integer.toString(type) });

				if (cursor.moveToFirst()) {
					do {
						RoamingPrice roamingPrice = getCursorToRoamingPrice(cursor);
						roamingPriceList.add(roamingPrice);
					} while (cursor.moveToNext());
				}

			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return roamingPriceList;

	}

	public String getRoamingCountry(String mcc) {
		// Returns the country_name of the first provider row with this mobile country code, or
		// null when there is no such row or its name is null.
		String country = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "SELECT country_name FROM vt_roaming_provider where mc_code=?;";
			cursor = db.rawQuery(query,	new String[] { mcc });
			if(cursor.moveToFirst()){
				if(cursor.getString(cursor.getColumnIndex("country_name")) != null){
					country = cursor.getString(cursor.getColumnIndex("country_name"));
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return country;
	}

	private RoamingPrice getCursorToRoamingPrice(Cursor cursor) {
		// Copies one provider row into a RoamingPrice. Each field is set only when its column is
		// non-null, so a null column leaves the model's default in place.
		RoamingPrice roamingPrice = new RoamingPrice();
		try {
			// Block columns such as this one are copied as stored, while price columns go through
			// Utils.formatMoney.
			if (cursor.getString(cursor
                    .getColumnIndex("post_price_call_block_vnd")) != null) {
                roamingPrice.setVoiceBlock(cursor.getString(cursor
                        .getColumnIndex("post_price_call_block_vnd")));
            }

			if (cursor.getString(cursor.getColumnIndex("price_call_vnd1")) != null) {
                roamingPrice.setPriceZone(Utils.formatMoney(cursor
                        .getString(cursor.getColumnIndex("price_call_vnd1"))));
            }

			if (cursor.getString(cursor.getColumnIndex("price_call_vnd2")) != null) {
                roamingPrice.setPriceToVN(Utils.formatMoney(cursor
                        .getString(cursor.getColumnIndex("price_call_vnd2"))));
            }

			if (cursor.getString(cursor.getColumnIndex("price_call_vnd3")) != null) {
                roamingPrice.setPriceToOversea(Utils.formatMoney(cursor
                        .getString(cursor.getColumnIndex("price_call_vnd3"))));
            }

			if (cursor.getString(cursor.getColumnIndex("price_call_vnd4")) != null) {
                roamingPrice.setPriceToSatellite(Utils.formatMoney(cursor
                        .getString(cursor.getColumnIndex("price_call_vnd4"))));
            }

			if (cursor.getString(cursor.getColumnIndex("price_call_vnd5")) != null) {
                roamingPrice.setPriceReceiveCall(Utils.formatMoney(cursor
                        .getString(cursor.getColumnIndex("price_call_vnd5"))));
            }

			if (cursor.getString(cursor.getColumnIndex("price_sms_vnd")) != null) {
                roamingPrice.setPriceSendSMS(Utils.formatMoney(cursor
                        .getString(cursor.getColumnIndex("price_sms_vnd"))));
            }

			// The receive-SMS price is set to "0" for every row rather than read from a column.
			roamingPrice.setPriceReceiveSMS("0");

			if (cursor.getString(cursor.getColumnIndex("post_block_vnd")) != null) {
                roamingPrice.setDataBlock(cursor.getString(cursor
                        .getColumnIndex("post_block_vnd")));
            }

			if (cursor.getString(cursor.getColumnIndex("price_data_vnd")) != null) {
                roamingPrice.setPrice3G(Utils.formatMoney(cursor
                        .getString(cursor.getColumnIndex("price_data_vnd"))));
            }

			// A null daily data price becomes the localized not_exist text, so this field is set
			// either way.
			if (cursor.getString(cursor.getColumnIndex("price_datadaily_vnd")) != null) {
				roamingPrice.setPriceDailyData(Utils.formatMoney(cursor.getString(cursor
						.getColumnIndex("price_datadaily_vnd"))));
            }
            else roamingPrice.setPriceDailyData(mycontext.getResources().getString(R.string.not_exist));

			if (cursor.getString(cursor.getColumnIndex("group1")) != null) {
                roamingPrice.setStrZone(cursor.getString(cursor
                        .getColumnIndex("group1")));
            }

			if (cursor.getString(cursor.getColumnIndex("country_name")) != null) {
                roamingPrice.setCountryName(cursor.getString(cursor
                        .getColumnIndex("country_name")));
            }
			if (cursor.getString(cursor.getColumnIndex("network_name")) != null) {
                roamingPrice.setNetworkName(cursor.getString(cursor
                        .getColumnIndex("network_name")));
            }

			if (cursor.getString(cursor.getColumnIndex("price_ussd_callback")) != null) {
                roamingPrice.setPriceUssdCallback(Utils.formatMoney(cursor
                        .getString(cursor.getColumnIndex("price_ussd_callback"))));
            }

			if (cursor.getString(cursor.getColumnIndex("block_ussd_callback")) != null) {
                roamingPrice.setUssdBlock(cursor.getString(cursor
                        .getColumnIndex("block_ussd_callback")));
            }

			// The SMS trip price is copied as stored, without formatMoney.
			if (cursor.getString(cursor.getColumnIndex("price_sms_trip")) != null){
				roamingPrice.setPriceSendSMSTrip(cursor.getString(cursor
						.getColumnIndex("price_sms_trip")));
			}

		} catch (Exception ex) {
		}

		return roamingPrice;
	}

	// ---------------- END CAP NHAT TU DONG -------------//

	// -------------------- PRICE DISCOUNT --------------------//
	private ArrayList<PriceDiscount> convertCusorToPriceDiscount(Cursor cursor) {

		// Reads every row of a price_discount cursor into PriceDiscount objects built from the id,
		// country, content and network columns. An empty result gives an empty list; any exception
		// gives null.
		try {
			int id;
			String country;
			String network;
			String content;

			ArrayList<PriceDiscount> result = new ArrayList<PriceDiscount>();
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(cursor.getColumnIndex("id"));
					country = cursor.getString(cursor.getColumnIndex("country"));
					content = cursor.getString(cursor.getColumnIndex("content"));
					network = cursor.getString(cursor.getColumnIndex("network"));
					PriceDiscount discount = new PriceDiscount(id, country, content, network);
					result.add(discount);
				} while (cursor.moveToNext());
			}
			return result;

		} catch (Exception ex) {
			ex.getStackTrace();
		}
		return null;

	}

	public PriceDiscount getPriceDiscount(int id) {
		// Returns the discount with this id, or null when no row matches: get(0) on an empty list
		// throws, and that exception is caught, as is a null list from the converter.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("Select * from price_discount WHERE id = ?;",
				new String[] { id + "" });

		try {
			ArrayList<PriceDiscount> result = convertCusorToPriceDiscount(cursor);
			return result.get(0);
		} catch (Exception ex) {
			ex.getStackTrace();
		}

		return null;
	}

	public ArrayList<PriceDiscount> getPriceDiscount(String country) {
		// Returns every discount of one country, or null if conversion fails.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("Select * from price_discount WHERE country = ?;",
				new String[] { country });
		try {
			return convertCusorToPriceDiscount(cursor);
		} catch (Exception ex) {
			ex.getStackTrace();
		}

		return null;
	}

	public ArrayList<PriceDiscount> getPriceDiscount(String country, String network, int type) {
		// Works like the country lookup but is narrowed to a network and a type; type is bound as
		// its decimal text, e.g. 2 becomes "2".
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("Select * from price_discount WHERE country = ? and network=? and type=?;",
				new String[] { country ,network, type+"" });
		try {
			return convertCusorToPriceDiscount(cursor);
		} catch (Exception ex) {
			ex.getStackTrace();
		}
		return null;
	}
	
	public boolean checkHaveDiscount(String country, String network, int type) {
		// Returns true when at least one discount row matches country, network and type.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("Select * from price_discount WHERE country = ? and network=? and type=?;",
				new String[] { country ,network, type+"" });
		if(cursor==null)return false;
		return cursor.getCount()>0;
	}

	public long insertPriceDiscount(PriceDiscount discount) {
		// Stores id, country, network and content, and returns the new row id, or -1 when
		// SQLiteDatabase.insert cannot add the row.
		ContentValues values = new ContentValues();
		values.put("id", discount.getId());
		values.put("country", discount.getCountry());
		values.put("network", discount.getNetwork());
		values.put("content", discount.getContent());
		long result = getWritableDatabase().insert("price_discount", null, values);
		return result;
	}

	public long updatePriceDiscount(PriceDiscount discount) {
		// Rewrites the row with the discount's id and returns the number of rows changed, which is
		// 0 when no row has that id.
		ContentValues values = new ContentValues();
		values.put("id", discount.getId());
		values.put("country", discount.getCountry());
		values.put("network", discount.getNetwork());
		values.put("content", discount.getContent());
		long result = getWritableDatabase().update("price_discount", values, "id = ?",
				new String[] { discount.getId() + "" });
		return result;
	}

	//---------------------check thue quoc te---------------------------
	public ArrayList<RoamingPreferentialRate> getRoamingPreferentialRate(String countryId, String networkId
			, int type) {
		// Returns preferential rates for a country ordered by order_index, with the same "-1"
		// all-networks rule as getRoamingPrice. A row whose conversion fails is added to the list
		// as null.
		ArrayList<RoamingPreferentialRate> roamingPriceList = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			String query = "";
			String [] args;
			if (networkId.equals("-1")) {
				query = "select * from vt_preferential_rates where country_id=? and type=? order by order_index;";
				args = new String[] { countryId, Integer.toString(type) };
			} else {
				query = "select * from vt_preferential_rates where country_id=? and network_id=? and type=? order by order_index;";
				args = new String[] { countryId, networkId, Integer.toString(type) };
			}
			db = this.getWritableDatabase();
			cursor = db.rawQuery(query, args);
			if (cursor.moveToFirst()) {
				do {
					RoamingPreferentialRate roamingPrice = convertToPreferentialRate(cursor);
					roamingPriceList.add(roamingPrice);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Rethrowing hands the exception to the caller, while finally still closes the cursor
			// and the connection.
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();

			// Closing the helper's connection here means the next getWritableDatabase call opens
			// it again.
			if (db != null)
				db.close();
		}
		return roamingPriceList;
	}

	public void updateRoamingPreferentialRate(String id, String countryId, String countryName, String networkId, String networkName, String type,
											  String content, String contentEn, String fromDate, String toDate,
											  double smsTripPrice, double index) {
		// Rewrites every field of the rate with this id, including country, network, dates, price
		// and order, then closes the connection.
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("content_en", contentEn);
			values.put("from_date", fromDate);
			values.put("to_date", toDate);
			values.put("sms_trip_price", smsTripPrice);
			values.put("country_id", countryId);
			values.put("network_id", networkId);
			values.put("country_name", countryName);
			values.put("network_name", networkName);
			values.put("type", type);
			values.put("order_index", index);
			db = getWritableDatabase();

			db.update("vt_preferential_rates", values, "id = ?", new String[]{id});
		} catch (Exception e) {
			throw e;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void deleteRoamingPreferentialRate(String id) {
		// Removes the rate with this id, then closes the helper connection.
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete("vt_preferential_rates", "id = ?", new String[]{id});
		} catch (Exception e) {
			throw e;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public Boolean isExistsRoamingPreferentialRate(String id) {
		// Returns true when a rate with this id exists; both the cursor and the connection are
		// closed in finally, even on the early return.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			cursor = db.rawQuery("select id from vt_preferential_rates where id=?;",
					new String[]{id});

			if (cursor.getCount() > 0) {
				return true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	public void insertRoamingPreferentialRate(String id, String countryId, String countryName, String networkId, String networkName, String type,
											  String content, String contentEn, String fromDate, String toDate,
											  double smsTripPrice, double index) {
		// Adds a rate with an explicit id and the same column mapping as
		// updateRoamingPreferentialRate; the row id that insert returns is discarded.
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("content", content);
			values.put("content_en", contentEn);
			values.put("from_date", fromDate);
			values.put("to_date", toDate);
			values.put("sms_trip_price", smsTripPrice);
			values.put("country_id", countryId);
			values.put("network_id", networkId);
			values.put("country_name", countryName);
			values.put("network_name", networkName);
			values.put("type", type);
			values.put("order_index", index);
			db = getWritableDatabase();
			db.insert("vt_preferential_rates", null, values);
		} catch (Exception e) {
			throw e;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	private RoamingPreferentialRate convertToPreferentialRate(Cursor cursor) {
		// Builds a RoamingPreferentialRate from the current row, reading the ids as ints and the
		// SMS trip price as a double. A ParseException only leaves its date unset; any other
		// exception is printed and makes the method return null.
		RoamingPreferentialRate rate = new RoamingPreferentialRate();
		try {
			rate.setCountryId(cursor.getInt(cursor.getColumnIndex("country_id")));
			rate.setNetworkId(cursor.getInt(cursor.getColumnIndex("network_id")));
			rate.setType(cursor.getString(cursor.getColumnIndex("type")));
			rate.setId(cursor.getInt(cursor.getColumnIndex("id")));
			rate.setContent(cursor.getString(cursor.getColumnIndex("content")));
			rate.setContentEn(cursor.getString(cursor.getColumnIndex("content_en")));
			rate.setSmsTripPrice(cursor.getDouble(cursor.getColumnIndex("sms_trip_price")));
			rate.setCountryName(cursor.getString(cursor.getColumnIndex("country_name")));
			rate.setNetworkName(cursor.getString(cursor.getColumnIndex("network_name")));
			try{
			// An unparseable from_date leaves the start date unset but keeps the rest of the rate.
			Date fromDate = AppConfig.DATE_FORMAT.parse(cursor.getString(cursor.getColumnIndex("from_date")));
				rate.setFromDate(fromDate);
			}catch (ParseException e){

			}
			try{
				Date toDate = AppConfig.DATE_FORMAT.parse(cursor.getString(cursor.getColumnIndex("to_date")));
				rate.setToDate(toDate);
			}catch (ParseException e){

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return rate;
	}

	public int truncateRoamingPreferentialRate() throws SQLiteException {
		// Empties vt_preferential_rates by passing a null where clause, which deletes every row;
		// going through delete means the connection is closed afterwards.
		return delete("vt_preferential_rates", null, null);
	}

	public int delete(String table, String where, String[] whereArgs) throws SQLiteException{
		// Deletes the matching rows and returns the count reported by SQLiteDatabase.delete; the
		// connection is closed in finally whether the delete succeeds or throws.
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			db.close();
			return 0;
		}

		int deleted = 0;
		try {
			deleted = db.delete(table, where, whereArgs);
		} catch (SQLiteException e) {
			throw e;
		} finally {
			db.close();
		}

		return deleted;
	}

	//-------for internet preferential rate------------------------------//
	public String getRoamingPreferentialNote(String tag) {
		// Joins the note of each row for one language, each followed by a newline: rows "A" and
		// "B" give "A\nB\n". No rows give an empty string, and a null note appears as the text
		// null.
		String result = "";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			cursor = db.rawQuery("select * from vt_preferential_note where lang = ?", new String[]{tag});

			if (cursor.moveToFirst()) {
				do {
					result += cursor.getString(cursor.getColumnIndex("note")) + "\n";
				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	public Boolean isExistsRoamingPreferentialNote(String id, String tag) {
		// Returns true when any note matches both the id and the language.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			cursor = db.rawQuery("select id from vt_preferential_note where id=? and lang = ?;",
					new String[]{id, tag});

			if (cursor.getCount() > 0) {
				return true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	public void insertRoamingPreferentialNote(String id, String note, String tag) {
		// Stores the note under the given id and language; supplying an explicit id means the
		// AUTOINCREMENT value is not used for this row.
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("note", note);
			values.put("lang", tag);
			db = getWritableDatabase();
			db.insert("vt_preferential_note", null, values);
		} catch (Exception e) {
			throw e;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void updateRoamingPreferentialNote(String id, String article, String tag) {
		// Replaces only the note text of the row matching both id and language; its other columns
		// stay as they are.
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();
			values.put("note", article);
			db = getWritableDatabase();
			db.update("vt_preferential_note", values, "id = ? and lang = ?", new String[]{id, tag});
		} catch (Exception e) {
			throw e;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void deleteRoamingPreferentialNote(String id, String tag) {
		// Removes the note matching both id and language, then closes the connection.
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete("vt_preferential_note", "id = ? and lang = ?", new String[]{id, tag});
		} catch (Exception e) {
			throw e;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public int truncateRoamingPreferentialNote() throws SQLiteException {
		// Removes every note of every language through delete, which closes the connection
		// afterwards.
		return delete("vt_preferential_note", null, null);
	}

}
