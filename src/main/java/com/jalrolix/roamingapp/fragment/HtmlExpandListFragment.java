/*
 * Shows a list of expandable sections, each a name with one content string, for the section id
 * passed to newInstance. onCreateView first fills the list from a JSON copy cached in preferences
 * under "gui_detail" plus language plus id, and shows the built-in ExpandableListDataPump data
 * when nothing usable is cached. The Update button asks for confirmation, then doGetData posts to
 * UrlHelper.GuidData and hands the reply, or on failure the cached copy, to parserData. parserData
 * rebuilds the adapter and writes every fully parsed document back to the cache, so the last good
 * server reply is what later launches show.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.jalrolix.roamingapp.adapter.CustomHtmlExpandListAdapter;
import com.jalrolix.roamingapp.fragment.dummy.DummyGuid;
import com.jalrolix.roamingapp.fragment.dummy.ExpandableListDataPump;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.utils.PreferenceHelper;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} subclass.
 * Use the {@link HtmlExpandListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HtmlExpandListFragment extends Fragment {
    /**
     * Bundle key for the section id; newInstance writes it and onCreate reads it into mID.
     */
    private static final String ARG_PARAM1 = "id";

    /**
     * Section id; stays 0 when the fragment was created without arguments.
     */
    private int mID;
    private Context mContext;
    /**
     * Language code captured once in onCreateView and used in the cache key, so this view keeps
     * using the same cache entry even if the stored language changes later.
     */
    private String lang;

    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    private List<String> expandableListTitle;
    /**
     * Section name to a one-element list holding that section's content; insertion order gives the
     * display order.
     */
    private LinkedHashMap<String, List<String>> expandableListDetail;

    private ProgressDialog prDialog;
    private RequestQueue queue;

    public HtmlExpandListFragment() {
        // Required empty public constructor
    }

    /**
     * Sends the request asynchronously and always returns null; results arrive only through the
     * two listeners, which Volley runs on the main thread. A new RequestQueue is created on every
     * call.
     */
    private LinkedHashMap<String, List<String>> doGetData(){
        queue = Volley.newRequestQueue(mContext);
        // The dialog is not cancelable, so it stays up until one of the two listeners dismisses
        // it.
        showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));
        StringRequest strReq = new StringRequest(Request.Method.POST, UrlHelper.GuidData, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parserData(response);
                showProgressDialog(false, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure the cached copy is parsed again, which rebuilds
                // the adapter from the same data or falls back to the built-in data when nothing
                // is cached.
                showProgressDialog(false, "");
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));

                String mData = PreferenceHelper.read("gui_detail"+lang+mID,null, getContext());
                parserData(mData);

            }
        }){
            @Override
            public byte[] getBody() {
                // Form-style body, e.g. "type=vi&id=3" for mID 3 with the default language; the
                // language is read fresh from the "dbmanagers" preferences at send time rather
                // than from the lang field.
                String body = null;
                SharedPreferences shared = mContext.getSharedPreferences("dbmanagers",
                        Context.MODE_PRIVATE);

                body = "type="+shared.getString("current_language", "vi")+"&id="+mID;
                return body.getBytes();
            }
        };
        // 30-second timeout, one retry, backoff multiplier 1.0, so the retry also waits 30
        // seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(strReq);
        return null;
    }

    /**
     * Expects {"message", "errorCode", "data": [{"id", "name", "content"}, ...]}. Any
     * JSONException, including null or empty input or one item missing a field, replaces the whole
     * list with ExpandableListDataPump data for mID; other exceptions are swallowed and leave the
     * previous list in place.
     */
    private void parserData(String mData){
        if(mData == null)
            mData = ""; // nothing cached: the parse fails below and the built-in content is shown
        try {
            JSONObject obj = new JSONObject(mData);
            String message = obj.getString("message");
            String code = obj.getString("errorCode");
            String data = mData;
            // errorCode is compared as text, so only exactly "0" counts as success; any other code
            // first shows the server message.
            if(!code.equals("0")){
                showPopupAlert(message);
                // fall back to the cached copy
                data = PreferenceHelper.read("gui_detail"+lang+mID,null, getContext());
            }
            JSONObject mObj = new JSONObject(data);
            JSONArray ar = mObj.getJSONArray("data");
            new TypeToken<ArrayList<DummyGuid.DummyItem>>() {
            }.getType();

            LinkedHashMap<String, List<String>> expandableListDetail = new LinkedHashMap<String, List<String>>();

            // Duplicate names keep one entry: put replaces the content with the later item's,
            // while the key keeps its first position. Items "A", "B", "A" give sections A (second
            // content) then B.
            for (int i=0; i<ar.length(); i++){
                JSONObject tmp = ar.getJSONObject(i);
                // The value is unused, but a missing "id" still throws and sends the whole parse
                // to the built-in data.
                tmp.getString("id");
                String nm = tmp.getString("name");
                String content = tmp.getString("content");
                Log.e("test", "name: "+nm);

                List<String> mList = new ArrayList<String>();
                mList.add(content);

                expandableListDetail.put(nm, mList);
            }

            this.expandableListDetail = expandableListDetail;
            // Reached only after every item parsed, so the cache is only written with a document
            // this method read fully; after an error reply this writes the cached copy back
            // unchanged.
            PreferenceHelper.save("gui_detail"+lang+mID, data, getContext());

        } catch (JSONException e) {
            e.getStackTrace();
            this.expandableListDetail = ExpandableListDataPump.getData(mID, getContext());
        } catch (Exception e){
        }

        // The parsed map stays in the field; nothing is bound until a list view exists.
        if(expandableListDetail == null || expandableListView == null)
            return;

        try {
            // Titles are copied in the map's key order, so group positions follow the order of
            // items in "data".
            expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
            expandableListAdapter = new CustomHtmlExpandListAdapter(getContext(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);
        } catch (Exception e){
        }

    }

    /**
     * The first listener dismisses the popup and starts a fresh download; the second only
     * dismisses it.
     */
    private void showPopupConfirmUpdate(){
        PopupConfirm popupConfirm = new PopupConfirm(mContext, mContext.getResources().getString(R.string.comfi_update_guiline), true);
        final PopupConfirm finalPopupConfirm = popupConfirm;
        popupConfirm.setClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalPopupConfirm.dismiss();
                        doGetData();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalPopupConfirm.dismiss();
                    }
                }
        );
        popupConfirm.show();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param id Parameter 1.
     * @return A new instance of fragment HtmlExpandListFragment.
     */
    public static HtmlExpandListFragment newInstance(int id) {
        HtmlExpandListFragment fragment = new HtmlExpandListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mID = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_expand_list, container, false);
        expandableListView = (ExpandableListView) root.findViewById(R.id.expandableListView);
        Button btnUpdate = (Button)root.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupConfirmUpdate();
            }
        });


        // mContext and lang must be set before parserData runs, since it uses them for the cache
        // key, the alert popup and the progress dialog.
        mContext = getContext();
        SharedPreferences shared = mContext.getSharedPreferences("dbmanagers",
                Context.MODE_PRIVATE);
        lang = shared.getString("current_language", "vi");

        String mData = PreferenceHelper.read("gui_detail"+lang+mID,null, getContext());
        parserData(mData);


        return root;
    }

    /**
     * One dialog is created lazily and reused; a null message keeps the previous text, and hiding
     * before any show does nothing.
     */
    private void showProgressDialog(boolean isShow, String mes){
        if(isShow){
            if(prDialog == null){
                prDialog = new ProgressDialog(mContext);
            }
            if(mes != null)
                prDialog.setMessage(mes);
            prDialog.setCancelable(false);
            prDialog.show();
        }else{
            if(prDialog != null){
                prDialog.dismiss();
            }
        }
    }
    /**
     * Skipped when there is no context or no message.
     */
    private void showPopupAlert(String message){
        if(mContext == null || message == null)
            return;

        PopupAlert popupAlert = new PopupAlert(mContext, message);
        PopupAlert finalPopupAlert = popupAlert;
        popupAlert.setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finalPopupAlert.dismiss();
            }
        });
        popupAlert.show();
    }
}
