/*
 * Shows guideline categories in a RecyclerView, built from a JSON category list that is either
 * cached in PreferenceHelper or fetched by Volley POST, with a fixed five-item list used when
 * parsing fails. onCreateView fills the list from memory or cache. The update button calls
 * getItems, directly on Wi-Fi or after the user confirms; getItems sets isUpdate and starts
 * doGetData. While isUpdate is true, parserArrayItem walks the category tree, caches each sub-list
 * under its parent id and requests each leaf's detail, which doGetData(String) caches under the
 * leaf id. Tapping an entry opens the contact screen, an ExpandListFragment for a leaf, or a
 * nested instance of this fragment that reads the sub-list cached for its id.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.adapter.GuideLineAdapter;
import com.jalrolix.roamingapp.fragment.dummy.DummyGuid;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.PreferenceHelper;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralGuideLineFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_ID = "id";

    /**
     * Built in onCreate so that every adapter this fragment creates sends taps to initItemClick.
     */
    GuideLineFragment.OnListFragmentInteractionListener mListener;
    private ProgressDialog prDialog;
    GuideLineAdapter adapter;
    Context mContext;
    /**
     * The entries currently shown; it survives view recreation so onCreateView can reuse it, and
     * doGetData(String) reads its second-to-last entry to detect the end of an update.
     */
    List<DummyGuid.DummyItem> data = null;
    int mColumnCount = 1;
    RecyclerView recyclerView;
    RequestQueue queue;
    /**
     * Category id from the arguments, used as the suffix of the "gui_cate" cache key;
     * newInstance(int) leaves it null, so string concatenation gives a key ending in "null", and
     * reads and writes use that same key.
     */
    String id;
    /**
     * Makes parserArrayItem cache sub-lists and fetch leaf details; getCacheData clears it, and so
     * does the last detail response of an update.
     */
    boolean isUpdate;
    TextView tvUpdateTime;
    private String lang;

    public GeneralGuideLineFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "dbmanagers", Context.MODE_PRIVATE);
        // Read once here and used in every cache key; "vi" applies when no language has been
        // stored.
        lang = sharedPreferences.getString("current_language", "vi");
        mListener = new GuideLineFragment.OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(DummyGuid.DummyItem item) {
                initItemClick(item);
            }
        };
        // mColumnCount keeps 1 only when there are no arguments at all; with arguments that lack
        // the key, getInt gives 0.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            id = getArguments().getString(ARG_ID);
        }
        isUpdate = false;
    }

    /**
     * Posts the language and the last-sync stamp to fetch the top-level list. On success it stamps
     * two update times, parses the reply and hides the dialog; on failure it reloads the cached
     * list through getCacheData, which also clears isUpdate.
     */
    private void doGetData() {
        showProgressDialog(true, mContext.getResources().getString(
                R.string.contact_please_wait));
        String url = UrlHelper.GuidLineData;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The display stamp (hour:minute, then day/month/two-digit year) is saved
                        // under "gui_update_time"+lang, and onCreateView shows it the next time
                        // the view is built.
                        SimpleDateFormat fmdate = new SimpleDateFormat("HH:mm dd/MM/yy");
                        String date = fmdate.format(new Date());
                        PreferenceHelper.save("gui_update_time" + lang, date, mContext);
                        String text = mContext.getString(R.string.last_update) + " " + date;
                        tvUpdateTime.setVisibility(View.VISIBLE);
                        tvUpdateTime.setText(text);
                        parserData(response);
                        showProgressDialog(false, "");
                        // The language is reread from preferences here, while getBody used the
                        // field captured in onCreate, so the stamp goes under whichever language
                        // is current now.
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                                "dbmanagers", Context.MODE_PRIVATE);
                        String language = sharedPreferences.getString("current_language", "vi");
                        // Stored in AppConfig.DATE_FORMAT and sent back as updateAt by the next
                        // getBody.
                        PreferenceHelper.save(
                                "P_LAST_UPDATE_GUIDELINE_" + language, AppConfig.DATE_FORMAT.format(new Date()),
                                mContext);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
                getCacheData();
            }
        }) {
            @Override
            public byte[] getBody() {
                // Hand-built form body, e.g. "type=vi&updateAt=01/01/1970" when no sync stamp has
                // been stored yet.
                String body = "type=" + lang;
                String time = PreferenceHelper.read("P_LAST_UPDATE_GUIDELINE_" + lang, "01/01/1970", mContext);
                body += "&" + "updateAt=" + time;
                return body.getBytes();
            }
        };
        // 30-second timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * The parameter shadows the field: data here is the JSON string, while this.data is the item
     * list. An errorCode of "0" means success.
     */
    private void parserData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String msg = object.getString("message");
            boolean isSucess = object.getString("errorCode").equals("0");
            if (!isSucess) {
                // A reply whose message equals this literal shows a hint and returns, leaving the
                // current list as it was.
                if ("không có dữ liệu".equalsIgnoreCase(msg)) {
                    Utils.showMessage(mContext, mContext.getResources().getString(R.string.guideline_no_data_instruction));
                    return;
                }

                // Any other error shows the server message, then the parse below runs on the
                // cached JSON instead of the reply.
                showPopupAlert(msg);
                // fall back to the cached category list
                data = PreferenceHelper.read("gui_cate" + lang + id, null, mContext);
            }
            // Only the "data" array is used; parent "0" stops parserArrayItem from caching this
            // top level, because the whole string is saved below.
            JSONObject json = new JSONObject(data);
            JSONArray array = json.getJSONArray("data");
            this.data = parserArrayItem(array, "0");
            synchronized (this.data) {
                adapter = new GuideLineAdapter(this.data, mListener);
                recyclerView.setAdapter(adapter);
                // Saves the raw JSON string, not the list, so a later getCacheData call rebuilds
                // the same entries.
                PreferenceHelper.save("gui_cate" + lang + id, data, mContext);
            }
        } catch (Exception e) {
            // Malformed JSON, a missing "data" array or any other exception in this method
            // replaces the list with getOffline's fixed entries.
            getOffline();
        }
    }

    /**
     * Converts one JSON level into items: "name" fills the first constructor argument and "id" the
     * second. Entries with "child" get type 2, the others type 0, and a contact entry of type 1
     * with link "5" is appended at the end.
     */
    private ArrayList<DummyGuid.DummyItem> parserArrayItem(JSONArray array, String parentId) {
        ArrayList<DummyGuid.DummyItem> data = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String ten = jsonObject.getString("id");
                String id = jsonObject.getString("name");
                Log.e("test","name: "+ id);
                DummyGuid.DummyItem item;
                if (jsonObject.has("child")) {
                    item = new DummyGuid.DummyItem(id + "", ten, 2, 0);
                    data.add(item);
                    // The returned list is discarded. The call matters only when isUpdate is set,
                    // when it caches this child array under the entry's id and requests details
                    // for its leaves.
                    parserArrayItem(jsonObject.getJSONArray("child"), ten);
                } else {
                    item = new DummyGuid.DummyItem(id + "", ten, 0, 0);
                    data.add(item);
                    // During an update each leaf sends its own detail request, so a tree with n
                    // leaves sends n requests.
                    if (isUpdate)
                        doGetData(ten);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Appended after the loop, so entries A, B, C end as A, B, C, contact, and
        // doGetData(String) treats index size-2 (C) as the last one.
        DummyGuid.DummyItem item = new DummyGuid.DummyItem(mContext.getString(R.string.guide_contact_us).toUpperCase(), "5", 1, 0);
        data.add(item);
        // Wraps the array in the same envelope that parserData accepts, so a nested fragment with
        // this id finds its list through getCacheData; for example, the children of "7" go under
        // "gui_cate"+lang+"7".
        if (!parentId.equals("0") && isUpdate)
            PreferenceHelper.save("gui_cate" + lang + parentId, "{\"errorCode\":\"0\",\"message\":\"OK\",\"data\":" + array + "}", mContext);
        return data;
    }

    /**
     * isUpdate must be set before doGetData so that the parse fetches details and caches
     * sub-lists.
     */
    void getItems() {
        isUpdate = true;
        doGetData();
    }

    /**
     * Rebuilds the list from cache with detail fetching off; it is also the fallback after a
     * network error.
     */
    void getCacheData() {
        isUpdate = false;
        parserData(PreferenceHelper.read("gui_cate" + lang + id, null, mContext));
    }

    /**
     * Links "1" to "4" are type 0, so initItemClick opens them as ExpandListFragment ids 1 to 4;
     * the contact entry is type 1.
     */
    void getOffline() {
        data = new ArrayList<>();
        DummyGuid.DummyItem item = new DummyGuid.DummyItem(mContext.getString(R.string.guide_functions), "1", 0, 0);
        DummyGuid.DummyItem item2 = new DummyGuid.DummyItem(mContext.getString(R.string.guide_roaming), "2", 0, 0);
        DummyGuid.DummyItem item3 = new DummyGuid.DummyItem(mContext.getString(R.string.guide_cant_use), "3", 0, 0);
        DummyGuid.DummyItem item4 = new DummyGuid.DummyItem(mContext.getString(R.string.guide_tip), "4", 0, 0);
        DummyGuid.DummyItem item5 = new DummyGuid.DummyItem(mContext.getString(R.string.guide_contact_us), "5", 1, 0);
        data.add(item);
        data.add(item2);
        data.add(item3);
        data.add(item4);
        data.add(item5);
        adapter = new GuideLineAdapter(data, mListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The contact check runs first and matches by title, using case-insensitive containment of the
     * contact_us text. Type 0 needs a numeric link for parseInt, type 2 opens a one-column nested
     * list with the link as id, and any other type does nothing.
     */
    void initItemClick(DummyGuid.DummyItem item) {
        HomeActivity activity = (HomeActivity) getActivity();
        String cotactUs = (getString(R.string.contact_us));
        if (item.title.toString().toLowerCase().contains(cotactUs.toLowerCase())) {
            activity.ChangeFragment(getString(R.string.contact_us), new RoamingGuideFrament());
        } else {

            String title = getResources().getString(
                    R.string.item_question_menu);
            if (item.type == 0) {
                activity.ChangeFragment(title, ExpandListFragment.newInstance(Integer.parseInt(item.link)));
            } else if (item.type == 2) {
                activity.ChangeFragment(title, newInstance(1, item.link));
            }
        }
    }

    @SuppressWarnings("unused")
    public static GeneralGuideLineFragment newInstance(int columnCount) {
        GeneralGuideLineFragment fragment = new GeneralGuideLineFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for nested categories, where the id selects the cached sub-list.
     */
    public static GeneralGuideLineFragment newInstance(int columnCount, String id) {
        GeneralGuideLineFragment fragment = new GeneralGuideLineFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guideline_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        tvUpdateTime = (TextView) view.findViewById(R.id.textView21);
        // Shows the stamp from the last successful fetch; with no stamp the label is hidden but
        // keeps its space.
        String temp = PreferenceHelper.read("gui_update_time" + lang, null, getContext());
        if (temp == null) {
            tvUpdateTime.setVisibility(View.INVISIBLE);
        } else {
            tvUpdateTime.setVisibility(View.VISIBLE);
            tvUpdateTime.setText(getString(R.string.last_update) + " " + temp);
        }
        tvUpdateTime.setEnabled(true);
        tvUpdateTime.setFocusable(true);
        tvUpdateTime.setSelected(true);
        // Created once per fragment and shared by all three request paths.
        if (queue == null)
            queue = Volley.newRequestQueue(mContext);
        // Zero or one column gives a vertical list.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, mColumnCount));
        }
        // When the fragment returns from the back stack, the retained list is reused instead of
        // reparsed.
        if (this.data == null) {
            getCacheData();
        } else {
            adapter = new GuideLineAdapter(this.data, mListener);
            recyclerView.setAdapter(adapter);
        }
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a connected or connecting Wi-Fi network starts the update without asking;
                // any other state needs confirmation.
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiOff = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isConnectWifi = wifiOff.isConnectedOrConnecting();
                if (isConnectWifi) {
                    getItems();
                } else {
                    showPopupConfirmUpdate();
                }
                // Set even when the user is only being asked, and it stays set if they cancel,
                // until getCacheData or the last detail response clears it.
                isUpdate = true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Restores the home title each time this fragment becomes visible, including after back
        // navigation.
        HomeActivity activity = (HomeActivity) getActivity();
        String temp = getResources().getString(R.string.item_question_menu);
        activity.txvTitleHome.setText(temp);
        super.onResume();
    }

    /**
     * The dialog is created once and reused, and hiding it before it exists does nothing; a null
     * message keeps the previous text.
     */
    private void showProgressDialog(boolean show, String msg) {
        if (show) {
            if (prDialog == null)
                prDialog = new ProgressDialog(mContext);
            if (msg != null) {
                prDialog.setMessage(msg);
            }
            prDialog.setCancelable(false);
            prDialog.show();
        } else {
            if (prDialog != null)
                prDialog.dismiss();
        }
    }

    private void showPopupAlert(String msg) {
        PopupAlert popupAlert = new PopupAlert(mContext, msg);
        popupAlert.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAlert.dismiss();
            }
        });
        popupAlert.show();
    }

    /**
     * Uses the manual-update wording; the automatic check passes its own text to the overload.
     */
    private void showPopupConfirmUpdate() {
        String msg = mContext.getResources()
                .getString(R.string.comfi_update_guiline);
        showPopupConfirmUpdate(msg);
    }

    /**
     * The first listener confirms and starts getItems; the second only closes the popup.
     */
    private void showPopupConfirmUpdate(String msg) {
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, msg, true);
        popupConfirm.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupConfirm.dismiss();
                getItems();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }

    /**
     * Fetches one leaf's detail by id and caches the raw reply, unparsed, under
     * "gui_detail"+lang+ten; the body rereads the language from preferences, while the key uses
     * the field.
     */
    private void doGetData(final String ten) {
        if (queue == null)
            queue = Volley.newRequestQueue(mContext);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlHelper.GuidData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PreferenceHelper.save("gui_detail" + lang + ten, response, mContext);
                        Log.e("test","guid detail: "+ response);
                        // Volley delivers callbacks on the main thread, so they run after
                        // parserData has assigned this.data. The entry before the appended contact
                        // item marks the end of the update, which hides the dialog and clears
                        // isUpdate.
                        if (ten.equals(data.get(data.size() - 2).link)) {
                            showProgressDialog(false, "");
                            isUpdate = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (ten.equals(data.get(data.size() - 2).link)) {
                    showProgressDialog(false, "");
                    isUpdate = false;
                }
                // Each failed detail request shows its own error message.
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        }) {
            @Override
            public byte[] getBody() {
                SharedPreferences db = mContext.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
                String lang = db.getString("current_language", "vi");
                String body = "type=" + lang + "&id=" + ten;
                return body.getBytes();
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Asks the server whether guidelines changed since the stored stamp. It returns early when
     * offline, only logs network errors, and passes replies to processGetNewGuidelineInfo;
     * getParams lets Volley form-encode the fields, unlike the hand-built bodies above.
     */
    private void getNewGuideline() {
        try {
            if (!isConnectingToInternet())
                return;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlHelper.checkGuidelineChanged,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            processGetNewGuidelineInfo(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    AppLogger.debug("PlusOneDummyView", "[ERROR] getNewGuideline: " + e);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                            "dbmanagers", Context.MODE_PRIVATE);
                    String language = sharedPreferences.getString("current_language", "vi");
                    // This default includes a time part, unlike the default used in doGetData's
                    // body.
                    String lastUpdateGuideline = PreferenceHelper.read("P_LAST_UPDATE_GUIDELINE_" + language, "01/01/1970 00:00:00", getContext());
                    params.put("updateAt", lastUpdateGuideline);
                    params.put("type", language);
                    return params;
                }
            };

            if (queue == null) {
                queue = Volley.newRequestQueue(mContext);
            }
            queue.add(stringRequest);
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * An errorCode of "0" starts an update: right away over Wi-Fi, after confirmation over mobile
     * data, and not at all otherwise; exceptions are shown through AM.
     */
    private void processGetNewGuidelineInfo(String data) {
        try {
            JSONObject object = new JSONObject(data);
            boolean isSucess = object.getString("errorCode").equals("0");
            if (isSucess) {
                if (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverWifi()) {
                    AppLogger.debug("PlusOneDummyView", "Updating guideline over Wifi connection...");
                    getItems();
                } else if (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()) {
                    // on mobile data, ask the user before updating
                    String msg = mContext.getResources().getString(R.string.guideline_confirm_update_guideline_auto);
                    showPopupConfirmUpdate(msg);
                }
            }
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a network still connecting does not
     * count, and a null service or info array gives false.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }

            }
        }
        return false;
    }
}
