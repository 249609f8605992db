/*
 * Looks up roaming prices for one country and, optionally, one network, lists them, and offers any
 * preferential rates found. onCreate builds a custom action bar whose discount button opens the
 * rates and opens the DataRoamingPriceHelper database. It then runs initView, initListener and
 * initData in that order, because the list and adapter must exist before initData starts
 * GetDataOfflineTask. The task reads prices into tmpListPrices and rates into the rates field off
 * the UI thread. onPostExecute then calls displayData to copy the prices into the adapter's list
 * and, if rates exist, asks whether to view them in SearchRoamingPrefRatesActivity.
 */
package com.jalrolix.roamingapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.adapter.RoamingSearchAdapter;
import com.jalrolix.roamingapp.helper.DataRoamingPriceHelper;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.model.RoamingPreferentialRate;
import com.jalrolix.roamingapp.model.RoamingPrice;
import com.jalrolix.roamingapp.utils.AM;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Roaming Price Activity
 */
public class SearchRoamingPriceActivity extends AppCompatActivity {

    private DataRoamingPriceHelper db;
    private Context context;

    private TextView txtError;
    private ProgressBar pgLoading;

    private ListView lvResult;
    private LinearLayout layoutContent;

    private RoamingSearchAdapter mAdapter;

    /**
     * Backing list owned by mAdapter. It is filled in place and never replaced, so the adapter
     * always sees the current rows.
     */
    private ArrayList<RoamingPrice> listPrices;
    /**
     * Filled by GetDataOfflineTask on a background thread, then copied into listPrices on the UI
     * thread.
     */
    private ArrayList<RoamingPrice> tmpListPrices;
    /**
     * Set by GetDataOfflineTask and null until the task finishes, so until then the discount
     * button shows the no-discount alert.
     */
    private List<RoamingPreferentialRate> rates;
    /**
     * Taken from the "typeId" extra, defaulting to 1. It picks the sub-type label and filters both
     * database queries.
     */
    private int typeId;
    private String strType;
    /**
     * displayData reads this to choose between the error text and the list. onPostExecute always
     * sets it false before calling displayData.
     */
    private boolean isNetworkError;
    private boolean isNoConnection;

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        mSharedPreferences = getSharedPreferences("dbmanagers", MODE_PRIVATE);

        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Search Roaming Price Screen").build());
        setContentView(R.layout.activity_search_roaming_price);

        // Declare actionbar
        LayoutInflater inflater = LayoutInflater.from(this);
        View customActionBarView = inflater.inflate(R.layout.actionbar_discount, null);

        ImageView imgMenu = (ImageView) customActionBarView.findViewById(R.id.imgMenu);
        TextView txvTitle = (TextView) customActionBarView.findViewById(R.id.txvTitleHome);
        txvTitle.setText(getString(R.string.search_roaming_price));
        txvTitle.setVisibility(View.VISIBLE);
        LinearLayout lnDiscount = (LinearLayout) customActionBarView.findViewById(R.id.lnDiscount);

        getSupportActionBar().setCustomView(customActionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgMenu.setImageResource(R.drawable.ic_action_back);

        lnDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rates come from the last finished lookup. A null or empty list means none were
                // found or the lookup has not finished.
                if (rates != null && rates.size() != 0) {
                    showPreferentialRates(rates);
                } else {
                    showPopupAlert(getString(R.string.no_discount));
                }
            }
        });

        try {
            // Opening the database here means a failure is reported through AM.showErrorDetail
            // before initView queries it for the footer note.
            db = new DataRoamingPriceHelper(this);
            db.getReadableDatabase();
        } catch (Exception ex) {
            AM.showErrorDetail(this, ex);
        }

        initView();
        initListener();
        initData();
    }

    /**
     * Single-button alert that dismisses itself when clicked.
     */
    private void showPopupAlert(String message) {
        final PopupAlert pa = new PopupAlert(this, message);
        pa.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pa.dismiss();
            }
        });
        pa.show();
    }

    /**
     * Init all view for activity
     */
    private void initView() {
        layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
        txtError = (TextView) findViewById(R.id.txtError);
        pgLoading = (ProgressBar) findViewById(R.id.pgLoading);
        lvResult = (ListView) findViewById(R.id.lvResult);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer sits below the price rows and shows a note read from the database in the
        // saved language, which defaults to "vi".
        View footerView = inflater.inflate(R.layout.roaming_search_footer, null, false);
        String note = getPreferentialNote(mSharedPreferences.getString("current_language", "vi"));
        TextView txtFooter = (TextView) footerView.findViewById(R.id.txtFooter);
        txtFooter.setText(note);
        lvResult.addFooterView(footerView);

        typeId = getIntent().getIntExtra("typeId", 1);
        String[] subTypeList = getResources().getStringArray(R.array.roaming_price_sub_type);
        int position;
        // typeId 1 maps to the first entry of roaming_price_sub_type and every other value maps to
        // the second; for example, typeId 2 gives subTypeList[1]. The chosen label is handed to
        // the adapter.
        if (typeId == 1) {
            position = 0;
            strType = subTypeList[position];
        } else {
            position = 1;
            strType = subTypeList[position];
        }
        listPrices = new ArrayList<>();
        tmpListPrices = new ArrayList<>();
        mAdapter = new RoamingSearchAdapter(this, listPrices, strType);
        lvResult.setAdapter(mAdapter);
    }

    /**
     * Init listener
     */
    private void initListener() {
        // Tapping the error text reruns the lookup with the same intent codes, so it acts as a
        // retry.
        txtError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mcCode = getIntent().getStringExtra("mc_code");
                String mnCode = getIntent().getStringExtra("mn_code");
                doGetDataOffline(mcCode, mnCode);
            }
        });
    }

    /**
     * Init action for activity
     */
    private void initData() {
        // Read again here as in initView, with the same extra and default, so the value stays the
        // same.
        typeId = getIntent().getIntExtra("typeId", 1);
        String mcCode = getIntent().getStringExtra("mc_code");
        String mnCode = getIntent().getStringExtra("mn_code");
        doGetDataOffline(mcCode, mnCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call starts a new task. The mc_code and mn_code extras become the task's country and
     * network ids.
     */
    private void doGetDataOffline(String mcCode, String mnCode) {
        new GetDataOfflineTask(mcCode, mnCode).execute();
    }

    /**
     * Show preferential rates
     *
     * @param rates List rates for display
     */
    private void showPreferentialRates(List<RoamingPreferentialRate> rates) {
        try {
            List<String> contents = new ArrayList<>();
            List<String> countries = new ArrayList<>();
            List<String> networks = new ArrayList<>();

            // "vi", which is also the default when no language is saved, selects the content text;
            // any other language selects the English content. Country and network names are the
            // same in both branches.
            if ("vi".equalsIgnoreCase(mSharedPreferences.getString("current_language", "vi"))) {
                for (RoamingPreferentialRate rate : rates) {
                    contents.add(rate.getContent());
                    countries.add(rate.getCountryName());
                    networks.add(rate.getNetworkName());
                }
            } else {
                for (RoamingPreferentialRate rate : rates) {
                    contents.add(rate.getContentEn());
                    countries.add(rate.getCountryName());
                    networks.add(rate.getNetworkName());
                }
            }

            // All three lists are built in one loop, so index i in each refers to the same rate,
            // which the rates screen depends on. The casts hold because all three were created as
            // ArrayList, which putStringArrayListExtra requires.
            Intent intent = new Intent(context, SearchRoamingPrefRatesActivity.class);
            intent.putStringArrayListExtra("contents", (ArrayList<String>) contents);
            intent.putStringArrayListExtra("countries", (ArrayList<String>) countries);
            intent.putStringArrayListExtra("networks", (ArrayList<String>) networks);
            startActivity(intent);
        } catch (Exception ex) {
            AM.showErrorDetail(context, ex);
        }
    }

    /**
     * Validate for the display or not
     */
    private void displayData() {
        try {
            if (isNetworkError) {
                if (isNoConnection) {
                    txtError.setText(getResources().getString(R.string.no_connection_get_offline));
                } else {
                    txtError.setText(getResources().getString(R.string.error_get_offline));
                }
                txtError.setVisibility(View.VISIBLE);
                // The progress bar is hidden on both branches, so loading always ends with either
                // the error text or the list visible.
                pgLoading.setVisibility(View.GONE);
                layoutContent.setVisibility(View.GONE);
            } else {
                txtError.setVisibility(View.GONE);
                pgLoading.setVisibility(View.GONE);
                layoutContent.setVisibility(View.VISIBLE);
                // addAll appends to the list instance the adapter already holds, and
                // notifyDataSetChanged then redraws the rows.
                listPrices.addAll(tmpListPrices);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the note for the given language, or null if the query throws.
     */
    private String getPreferentialNote(String lang) {
        try {
            return db.getRoamingPreferentialNote(lang);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs both database queries off the UI thread. AsyncTask calls onPostExecute on the UI thread
     * after doInBackground returns, so the fields written there are ready to read.
     */
    private class GetDataOfflineTask extends AsyncTask<Void, Void, Void> {
        private String countryId;
        private String networkId;
        private String message;

        public GetDataOfflineTask(String countryId, String networkId) {
            this.countryId = countryId;
            this.networkId = networkId;
        }

        @Override
        protected Void doInBackground(Void... param) {

            try {
                // If the price query throws, the rate query is skipped, and both fields keep their
                // earlier values: an empty list and null on the first run.
                tmpListPrices = db.getRoamingPrice(countryId, networkId, typeId);
                rates = db.getRoamingPreferentialRate(countryId, networkId, typeId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isNetworkError = false;
            displayData();
            if (rates != null && rates.size() > 0) {
                // A null network id or "-1" means the search covered the whole country, so the
                // prompt names only the country. Otherwise it names the country and the network,
                // both taken from the first rate.
                if (networkId == null || "-1".equals(networkId)) {
                    message = context.getString(R.string.preferential_rate_view_by_country, rates.get(0).getCountryName());
                } else {
                    message = context.getString(R.string.preferential_rate_view_by_network, rates.get(0).getCountryName(), rates.get(0).getNetworkName());
                }
                // Confirming dismisses the popup and opens the rates screen with this same list;
                // the second listener only dismisses it.
                final PopupConfirm pc = new PopupConfirm(SearchRoamingPriceActivity.this, message, true);
                pc.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pc.dismiss();
                        showPreferentialRates(rates);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pc.dismiss();
                    }
                });
                pc.show();
            }
        }
    }
}
