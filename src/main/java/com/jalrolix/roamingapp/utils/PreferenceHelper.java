/*
 * Saves and reads single string values in the private "dbmanagers" preference file. This is the
 * same file PackageUtil reads the current language and last-update stamps from.
 */
package com.jalrolix.roamingapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	
	
	public final static String KEY_GUI_UPDATE_TIME = "gui_update_time";
	public final static String KEY_GUI_DETAIL = "gui_detail";
	public final static String KEY_GUI_CATE = "gui_cate";

	public static final void save(final String key, final String value,
			final Context context) {
		SharedPreferences preferences = context
                .getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning; its success flag is not checked.
		editor.commit();
	}

	public static final String read(final String key, final String defValue,
			final Context context) {
		SharedPreferences preferences = context
                .getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
		// Returns defValue when the key was never saved.
		return preferences.getString(key, defValue);
	}

}
