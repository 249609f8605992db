/*
 * A lazily built singleton holds the parsed hotspot array in memory. updateHotspotList replaces it
 * from the server and saves its JSON text to preferences. The query methods load it from
 * preferences on first use and then filter it. After that first load the array changes only when a
 * download succeeds. Queries throw when the saved text is not a JSON array or an entry lacks a
 * needed field.
 */
package com.jalrolix.roamingapp.utils;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalrolix.roamingapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Holder of the Wi-Fi roaming hotspot data, one per process: downloads the operator's hotspot list
 * (id, ssid, name, latitude, longitude, category), keeps it in the app's preferences and answers the
 * hotspots within map bounds or near a location.
 */
public class HotspotUtil {

    private static final String KEY_HOTSPOT_LIST = "P_HOTSPOT_LIST";
    private static HotspotUtil instance;
    private Context context;
    /**
     * Null until the first query or download; if list() fails to parse the saved text it stays
     * null, so the next query tries again.
     */
    private JSONArray hotspots;

    /**
     * Built once, on the application context of the first caller.
     */
    public static HotspotUtil getInstance(Context context) {
        if (instance == null) {
            instance = new HotspotUtil(context);
        }
        return instance;
    }

    private HotspotUtil(Context context) {
        // The application context keeps no activity alive for the life of the process.
        this.context = context.getApplicationContext();
    }

    /**
     * Downloads the hotspot list behind the given progress dialog. On success the list is kept, its
     * date set, the dialog closed and onUpdated run; on failure the dialog turns into an error.
     */
    public void updateHotspotList(final SweetAlertDialog progress, final Runnable onUpdated) {
        // A new request queue on every call; Volley delivers both listeners on the main thread, so
        // the dialog can be changed directly.
        Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, UrlHelper.GetHotspots,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The list is replaced only when errorCode is "0"; any other code
                            // shows the server's message and keeps the old list.
                            if (!"0".equals(json.getString("errorCode"))) {
                                showError(progress, json.getString("message"));
                                return;
                            }
                            // Set in memory before saving, so queries see the new list even if a
                            // later step throws and the catch shows an error.
                            hotspots = json.getJSONArray("data");
                            PreferenceHelper.save(KEY_HOTSPOT_LIST, hotspots.toString(), context);
                            AppConfig.setLastUpdateHotspotList(new Date());
                            progress.dismissWithAnimation();
                            if (onUpdated != null) {
                                onUpdated.run();
                            }
                        } catch (Exception e) {
                            // Reached on malformed JSON or a missing errorCode, data or message
                            // field.
                            showError(progress, context.getString(R.string.error));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError(progress, context.getString(R.string.no_connection));
                    }
                }));
    }

    private void showError(SweetAlertDialog progress, String message) {
        progress.setTitleText(context.getString(R.string.prefix_error_header));
        progress.setContentText(message);
        // The progress dialog itself becomes the error alert, so the caller has one dialog for
        // both states.
        progress.changeAlertType(SweetAlertDialog.ERROR_TYPE);
    }

    /**
     * The kept hotspots whose position lies within the bounds.
     */
    public List<JSONObject> getHotspots(LatLngBounds bounds) throws Exception {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject hotspot : list()) {
            // An entry without latitude or longitude throws JSONException, which ends the whole
            // query.
            if (bounds.contains(new LatLng(hotspot.getDouble("latitude"), hotspot.getDouble("longitude")))) {
                result.add(hotspot);
            }
        }
        return result;
    }

    /**
     * The SSIDs of the kept hotspots within the given distance, in metres, of a location.
     */
    public List<String> getSsidsNear(Location location, double metres) throws Exception {
        List<String> result = new ArrayList<String>();
        // A one-element array reused as the output of distanceBetween, which writes the distance
        // in metres at index 0.
        float[] distance = new float[1];
        for (JSONObject hotspot : list()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    hotspot.getDouble("latitude"), hotspot.getDouble("longitude"), distance);
            // Inclusive: a hotspot exactly at the limit is kept.
            if (distance[0] <= metres) {
                result.add(hotspot.getString("ssid"));
            }
        }
        return result;
    }

    private List<JSONObject> list() throws Exception {
        if (hotspots == null) {
            // Falls back to an empty array, so before the first download every query returns an
            // empty list.
            hotspots = new JSONArray(PreferenceHelper.read(KEY_HOTSPOT_LIST, "[]", context));
        }
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (int i = 0; i < hotspots.length(); i++) {
            result.add(hotspots.getJSONObject(i));
        }
        return result;
    }
}
