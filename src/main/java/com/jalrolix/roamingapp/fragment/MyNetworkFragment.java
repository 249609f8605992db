/*
 * Shows roaming prices for the network the phone is currently on. The MCC and MNC are read from
 * TelephonyManager, and a background AsyncTask queries DataRoamingPriceHelper for the selected
 * price sub type. displayData then shows either an error text or the price list. Loading waits
 * until the page is both visible and has its view, and it happens once; after that, tapping the
 * error text or changing the spinner reruns the lookup. The error flags are set by
 * showAfterDoGetData and the task, and displayData reads them to choose which message to show.
 */
package com.jalrolix.roamingapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.adapter.RoamingSearchAdapter;
import com.jalrolix.roamingapp.helper.DataRoamingPriceHelper;
import com.jalrolix.roamingapp.model.RoamingPrice;

import java.util.ArrayList;

public class MyNetworkFragment extends Fragment {

    /**
     * Set from getActivity in onCreateView; the resource, system-service and adapter calls below
     * use it.
     */
    private Context mContext;
    private View mView;
    private Spinner spinnerType;

    private ListView lvChoice;
    private PopupWindow popupMessage;

    private TextView txtError;
    private ProgressBar pgLoading;
    private LinearLayout layoutContent, layoutTop;

    private ListView lvResult;
    private RoamingSearchAdapter mAdapter;

    /**
     * Label of the selected sub type, taken from roaming_price_sub_type and passed to the adapter.
     */
    private String strType;

    /**
     * The adapter holds this list. Query results arrive in tmpListPrices and are copied in, so the
     * adapter's reference is never replaced.
     */
    private ArrayList<RoamingPrice> listPrices;
    private ArrayList<RoamingPrice> tmpListPrices;

    // Check error
    private boolean isLoaded = false;
    /**
     * True whenever there is nothing to show; the flags below then choose the message.
     */
    private boolean isNetworkError;
    private boolean isNotDetectNetwork;
    private boolean isNoConnection;
    private boolean isInVN;

    // Selected price sub type (1 or 2)
    private int typeId;

    // Get Data
    private DataRoamingPriceHelper db;
    /**
     * Last codes read from the operator string; each task keeps its own copies.
     */
    private String mcCode, mnCode;

    /**
     * initView runs before loadWhenShown because loading and the listeners use the views it finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_my_network, container, false);
        initView();
        loadWhenShown();

        return mView;
    }

    /**
     * This can be called before onCreateView, when mView is still null, so loadWhenShown skips
     * until the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadWhenShown();
    }

    /**
     * Data loads only once, the first time the page is visible. initData and initListener use the
     * views found in initView, so loading waits until onCreateView has run.
     */
    private void loadWhenShown() {
        // isLoaded is set before loading so that later visibility changes neither query again nor
        // add the listeners a second time.
        if (getUserVisibleHint() && isLoaded == false && mView != null) {
            isLoaded = true;
            initData();
            initListener();
        }
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // A screen-view hit is sent each time the view is created, not only when it is loaded.
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Network Screen").build());

        txtError = (TextView) mView.findViewById(R.id.txtError);
        pgLoading = (ProgressBar) mView.findViewById(R.id.pgLoading);
        layoutContent = (LinearLayout) mView.findViewById(R.id.layoutContent);
        layoutTop = (LinearLayout) mView.findViewById(R.id.layoutTop);

        lvResult = (ListView) mView.findViewById(R.id.lvResult);
        spinnerType = (Spinner) mView.findViewById(R.id.spinnerType);

        // The spinner options come from the same array as strType, so position 0 matches typeId 1.
        String[] lstType = mContext.getResources().getStringArray(R.array.roaming_price_sub_type);
        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(
                mContext, R.layout.spinner_item,
                lstType);
        spinnerType.setAdapter(adapterType);

        LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gv = infalInflater.inflate(R.layout.roaming_search_footer, null, false);
        // The footer is added in initView, before initData calls setAdapter.
        lvResult.addFooterView(gv);

    }

    private void initListener() {

        // Tapping the error text acts as a retry: it shows the progress bar and reruns the whole
        // lookup.
        txtError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                txtError.setVisibility(View.GONE);
                pgLoading.setVisibility(View.VISIBLE);

                showAfterDoGetData();
            }
        });

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 maps to typeId 1 and any other position to 2; each selection reruns
                // the lookup, including operator detection.
                if (arg2 == 0) {
                    typeId = 1;
                } else {
                    typeId = 2;
                }

                showAfterDoGetData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    @SuppressLint("InflateParams")
    private void showPopwindow(View view) {
        Context context = mContext;
        LayoutInflater layout = ((Activity) context).getLayoutInflater();
        View popupView = layout.inflate(R.layout.popup_type_charge, null);
        lvChoice = (ListView) popupView.findViewById(R.id.lvChoice);
        lvChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                popupMessage.dismiss();
                pgLoading.setVisibility(View.VISIBLE);
                txtError.setVisibility(View.GONE);
                if (arg2 == 0) {
                    typeId = 1;
                } else {
                    typeId = 2;
                }

                showAfterDoGetData();
            }
        });
        String[] lst = getResources().getStringArray(R.array.roaming_price_sub_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item,
                lst);
        lvChoice.setAdapter(adapter);

        popupMessage = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupMessage.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.white));
        popupMessage.setTouchable(true);
        popupMessage.setFocusable(true);
        popupMessage.setOutsideTouchable(true);
        popupMessage.setContentView(popupView);

        int popupWidth = getResources().getDimensionPixelSize(R.dimen.overflow_width);
        popupMessage.setWidth(popupWidth);
        popupMessage.showAsDropDown(view, 0, 0);
    }

    private void initData() {
        // typeId is set to 1 here, so strType starts as the first label.
        typeId = 1;

        String[] lstType = getResources().getStringArray(R.array.roaming_price_sub_type);
        if (typeId == 1) {
            strType = lstType[0];
        } else {
            strType = lstType[1];
        }

        listPrices = new ArrayList<RoamingPrice>();
        tmpListPrices = new ArrayList<RoamingPrice>();

        // The adapter wraps listPrices, which displayData later refills in place.
        mAdapter = new RoamingSearchAdapter(mContext, listPrices, strType);
        lvResult.setAdapter(mAdapter);

        showAfterDoGetData();
    }

    private void displayData() {

        // Any exception inside this block is swallowed and leaves the views as they were.
        try {
            layoutTop.setVisibility(View.VISIBLE);

            // Messages are checked in order: no connection, then network not detected, then in
            // Vietnam, otherwise a generic error.
            if (isNetworkError) {
                if (isNoConnection) {
                    txtError.setText(mContext.getResources().getString(R.string.no_connection_get_offline));
                } else if (isNotDetectNetwork) {
                    txtError.setText(mContext.getResources().getString(R.string.str_alert_not_detect_network));
                } else if (isInVN) {
                    txtError.setText(mContext.getResources().getString(R.string.str_alert_in_vn));
                } else {
                    txtError.setText(mContext.getResources().getString(R.string.error_get_offline));
                }
                txtError.setVisibility(View.VISIBLE);
                pgLoading.setVisibility(View.GONE);

                // The top bar is shown at the start of the try and hidden again for errors.
                layoutTop.setVisibility(View.GONE);
                layoutContent.setVisibility(View.GONE);
            } else {

                txtError.setVisibility(View.GONE);
                pgLoading.setVisibility(View.GONE);

                layoutTop.setVisibility(View.VISIBLE);
                layoutContent.setVisibility(View.VISIBLE);

                // Copying instead of reassigning keeps the list object the adapter was given.
                listPrices.clear();
                listPrices.addAll(tmpListPrices);

                // Passes the current label so the rows match the typeId used by the query.
                mAdapter.updateType(strType);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }

    }

    // ===> Get data
    private void showAfterDoGetData() {
        // The message flags are cleared on each run. isNetworkError is not cleared because every
        // path below sets it.
        isNotDetectNetwork = isInVN = false;
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator string is the 3-digit MCC followed by the MNC. For example, "23415"
            // gives mcCode "234" and mnCode "15", and "2341" gives "234" and "1", which is padded
            // to "01".
            String numberOperator = manager.getNetworkOperator();
            if (numberOperator != null && numberOperator.length() > 0) {
                mcCode = numberOperator.substring(0, 3);
                mnCode = numberOperator.substring(3);
                if (mnCode.length() == 1) {
                    mnCode = "0" + mnCode;
                }

                // 452 is Vietnam's mobile country code: no roaming prices apply
                if (mcCode.equals("452")) {
                    isNetworkError = true;
                    isInVN = true;

                    displayData();
                } else {
                    String[] lstType = getResources().getStringArray(R.array.roaming_price_sub_type);
                    if (typeId == 1) {
                        strType = lstType[0];
                    } else {
                        strType = lstType[1];
                    }

                    // strType is recomputed from typeId just before the query so the label matches
                    // the results.
                    doGetDataOffline(mcCode, mnCode);
                }
            } else {
                isNetworkError = true;
                isNotDetectNetwork = true;

                displayData();
            }
        } catch (Exception e) {
            // Failures such as a string shorter than three characters throwing in substring are
            // reported as network not detected.
            isNetworkError = true;
            isNotDetectNetwork = true;
            displayData();
        }
    }

    // ====> Get data offline
    private void doGetDataOffline(String mcCod, String mncod) {
        new GetDataOfflineTask(mcCod, mncod).execute();
    }

    private class GetDataOfflineTask extends AsyncTask<Void, Void, Void> {

        /**
         * The codes are fixed when the task is built, but typeId is read from the fragment when
         * doInBackground runs.
         */
        private String mcCode, mnCode;

        public GetDataOfflineTask(String mcCode, String mnCode) {
            super();
            this.mcCode = mcCode;
            this.mnCode = mnCode;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A new helper is created on each run and stored in the shared db field.
                db = new DataRoamingPriceHelper(mContext);
                db.getReadableDatabase();

                // If the query throws, tmpListPrices keeps what the previous run left.
                tmpListPrices = db.getRoamingPriceByCode(mcCode, mnCode, typeId);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null or empty result, such as an operator with no rows, is shown with the
            // network-not-detected message.
            if (tmpListPrices == null || tmpListPrices.size() == 0) {
                isNetworkError = true;
                isNotDetectNetwork = true;
            } else {
                // This is the only place that clears isNetworkError, so a list is shown only after
                // a non-empty query.
                isNetworkError = false;
            }

            displayData();
        }
    }
}
