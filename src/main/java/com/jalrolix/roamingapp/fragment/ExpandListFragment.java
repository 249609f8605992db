/*
 * Shows a guide section as an expandable list whose groups are item names and whose single child
 * is the item's content. onCreateView first renders cached JSON stored in preferences under
 * "gui_detail" plus the language plus the id; the update button asks for confirmation and then
 * POSTs the language and id to the guide endpoint with Volley. Every result, from the server or
 * the cache, goes through parserData, which rebuilds the map, saves the text it parsed back to the
 * cache, and falls back to ExpandableListDataPump data when the text cannot be parsed as JSON.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.adapter.CustomExpandableListAdapter;
import com.jalrolix.roamingapp.fragment.dummy.DummyGuid;
import com.jalrolix.roamingapp.fragment.dummy.ExpandableListDataPump;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.utils.PreferenceHelper;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandListFragment extends Fragment {
    /**
     * Argument key for the guide id, read back into mID in onCreate.
     */
    private static final String ARG_PARAM1 = "id";

    private int mID;
    private Context mContext;
    private ProgressDialog prDialog;
    /**
     * Language captured in onCreateView; it forms part of the cache key, while the request body
     * reads the language again when sent.
     */
    private String lang;

    private ExpandableListView expandableListView;
    private ExpandableListAdapter expandableListAdapter;
    private List<String> expandableListTitle;
    private LinkedHashMap<String, List<String>> expandableListDetail;
    private RequestQueue queue;

    /**
     * The request is asynchronous, so the return value is always null and the list is filled later
     * by parserData from a Volley callback.
     */
    private LinkedHashMap<String, List<String>> doGetData() {
        queue = Volley.newRequestQueue(mContext);
        showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));

        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHelper.GuidData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing runs before the progress dialog closes, so the refreshed list is
                        // in place when the user regains control.
                        parserData(response);
                        showProgressDialog(false, "");

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the stored copy for this language and id is parsed
                        // again so the list still shows the last known data.
                        showProgressDialog(false, "");
                        Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
                        String value = PreferenceHelper.read("gui_detail" + lang + mID, null, getContext());
                        parserData(value);
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // Form-style body, for example "type=vi&id=3", with "vi" used when no language has
                // been saved.
                String str =
                        "type=" + mContext.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE).getString("current_language", "vi")
                                + "&id=" + mID;
                return str.getBytes();
            }
        };
        // 30 s timeout, one retry, multiplier 1: Volley adds timeout times multiplier per retry,
        // so the second attempt gets 60 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        queue.add(postRequest);
        return null;
    }

    private void parserData(String value) {
        // A null value becomes an empty string, so new JSONObject throws JSONException and the
        // built-in data is used.
        if (value == null) value = ""; // nothing cached: the parse fails below and the built-in content is shown
        try {
            LinkedHashMap<String, List<String>> map = null;
            JSONObject mObject = new JSONObject(value);
            String message = mObject.getString("message");

            // On a server error fall back to the cached data
            if (!mObject.getString("errorCode").equals("0")) {
                // When errorCode is not "0", the cached text replaces the response and is parsed
                // below instead.
                value = PreferenceHelper.read("gui_detail" + lang + mID, null, getContext());
            }

            JSONObject msg = new JSONObject(value);
            JSONArray arrayData = msg.getJSONArray("data");
            Type type = new TypeToken<ArrayList<DummyGuid.DummyItem>>() {
            }.getType();
            map = new LinkedHashMap<>();
            // Each item's name becomes a group title and its content the only child; the
            // LinkedHashMap keeps the server order, and a repeated name keeps its first position
            // but takes the later content.
            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject u = arrayData.getJSONObject(i);
                String id = u.getString("id");
                String name = u.getString("name");
                String content = u.getString("content");

                Log.e("test", "name: " + name);
                List<String> child = new ArrayList<>();
                child.add(content);
                map.put(name, child);
            }
            expandableListDetail = map;
            // Saving after a successful parse means only text that parsed into a list is written
            // to the cache, whether it came from the server or the cache.
            PreferenceHelper.save("gui_detail" + lang + mID, value, getContext());
        } catch (JSONException e) {
            e.getStackTrace();
            // Text that is not valid JSON, including an empty cache, falls back to the built-in
            // data for this id.
            expandableListDetail = ExpandableListDataPump.getData(mID, getContext());
        } catch (Exception e) {
        }

        // Nothing is drawn when no data was produced or the list view is not assigned, for example
        // when a callback runs before onCreateView has set it.
        if (expandableListDetail == null || expandableListView == null) return;

        try {
            // Group titles are taken from the map keys in insertion order so they line up with the
            // detail map passed to the adapter.
            expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
            expandableListAdapter = new CustomExpandableListAdapter(getContext(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Confirming dismisses the popup and starts a server refresh; the other button only dismisses
     * it.
     */
    private void showPopupConfirmUpdate() {
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, mContext.getResources().getString(R.string.comfi_update_guiline), true);
        popupConfirm.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
                doGetData();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }

    public ExpandListFragment() {
        // Required empty public constructor
    }

    public static ExpandListFragment newInstance(int param1) {
        ExpandListFragment fragment = new ExpandListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mID stays 0, and that id is used for the cache key and the request.
        if (getArguments() != null) {
            mID = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expand_list, container, false);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        Button btnUpdate = (Button) rootView.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupConfirmUpdate();
            }
        });

        // Context and language must be set before parserData, because the cache key and the
        // adapter depend on them.
        mContext = getContext();
        lang = mContext.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE).getString("current_language", "vi");
        // The cached copy is shown immediately; the server is only contacted when the user
        // confirms an update.
        String value = PreferenceHelper.read("gui_detail" + lang + mID, null, getContext());
        parserData(value);
        return rootView;
    }

    /**
     * One dialog is created and reused; it cannot be cancelled, so it stays up until a Volley
     * callback hides it, and a null message keeps the previous text.
     */
    private void showProgressDialog(boolean isVisible, String noti) {
        if (isVisible){
            if (prDialog == null) {
                prDialog = new ProgressDialog(mContext);
            }
            if (noti != null) {
                prDialog.setMessage(noti);
            }
            prDialog.setCancelable(false);
            prDialog.show();
        } else {
            if (prDialog != null) {
                prDialog.dismiss();
            }
        }
    }

    private void showPopupAlert(String message) {
        // Returns without showing anything when there is no context or no message.
        if (mContext == null || (message == null)) {
            return;
        }
        final PopupAlert popupAlert = new PopupAlert(mContext, message);
        popupAlert.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAlert.dismiss();
            }
        });
        popupAlert.show();
    }
}
