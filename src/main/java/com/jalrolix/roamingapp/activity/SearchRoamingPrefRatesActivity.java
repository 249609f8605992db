/*
 * Shows the preferential-rate texts passed in by the calling screen as one HTML page. onCreate
 * reads three parallel string lists from the intent extras and sets up a custom action bar whose
 * back icon closes the screen. It then calls showDataOffline, which, for each index, joins a
 * header from getPrefHeader with the matching content and loads the result into a WebView with
 * JavaScript turned off. The three lists must be in the same order and of the same length, because
 * one shared index reads all of them.
 */
package com.jalrolix.roamingapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.helper.DataRoamingPriceHelper;

import java.util.List;

public class SearchRoamingPrefRatesActivity extends AppCompatActivity {

    private DataRoamingPriceHelper db;
    private Context context;

    private WebView wvPrefContent;
    private SharedPreferences mSharedPreferences;

    /**
     * Parallel to countries and networks: entry i of each list describes the same rate, in the
     * order the caller filled them.
     */
    private List<String> contents;
    private List<String> countries;
    private List<String> networks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        // The extras are read before any view setup so that showDataOffline, called at the end of
        // onCreate, has them.
        contents = getIntent().getStringArrayListExtra("contents");
        countries = getIntent().getStringArrayListExtra("countries");
        networks = getIntent().getStringArrayListExtra("networks");

        mSharedPreferences = getSharedPreferences("dbmanagers", MODE_PRIVATE);

        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Search Roaming Preferential Price Screen").build());
        setContentView(R.layout.activity_search_roaming_pref_price);

        wvPrefContent = (WebView) findViewById(R.id.wvPrefContent);
        wvPrefContent.getSettings().setJavaScriptEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        View customActionBarView = inflater.inflate(R.layout.actionbar_roaming_pref, null);

        ImageView imgMenu = (ImageView) customActionBarView.findViewById(R.id.imgMenu);
        TextView txvTitle = (TextView) customActionBarView.findViewById(R.id.txvTitleHome);
        txvTitle.setText(getString(R.string.preferential_rate_search_roaming_pref_price));
        txvTitle.setVisibility(View.VISIBLE);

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
        try {
            db = new DataRoamingPriceHelper(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        showDataOffline();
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

    private void showDataOffline() {
        try {
            String data = "";
            // The loop length comes from contents, so countries and networks need at least as many
            // entries. A missing extra or a shorter list throws; the catch below prints it and no
            // page is loaded.
            for (int i = 0; i < contents.size(); i++) {
                // Each rate is written as its header followed by its own content, so the page
                // reads header, content, header, content in list order.
                data += getPrefHeader(countries.get(i), networks.get(i));
                data += contents.get(i);
            }
            // The content is HTML taken from the rate records. It is loaded as "text/html" in
            // UTF-8 with empty base and history URLs.
            wvPrefContent.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one header block: the country floated left, the network floated right in a 43% wide
     * column, then a clearing div and a horizontal rule that separates it from the content that
     * follows.
     */
    private String getPrefHeader(String country, String network) {
        String strPref = "<div style=\"font-size:12px; width:100%\"><span style=\"float: left;\">" +
                context.getString(R.string.country) +
                ": " +
                country +
                "</span> \n";

        // Names shorter than 12 characters are shown as plain text in the column, for example a
        // 3-character name. A name of 12 or more characters, say 15, is wrapped in a marquee so it
        // scrolls in the narrow column.
        if (network.length() < 12) {
            strPref += "<span style=\"float: right; " +
                    "width:43%; text-align:right;\">" +
                    context.getString(R.string.network) +
                    ": " +
                    network +
                    "</span>\n";
        } else {
            strPref += "<span style=\"float: right; " +
                    "width:43%; text-align:right;\"><marquee>" +
                    context.getString(R.string.network) +
                    ": " +
                    network +
                    "</marquee></span>\n";
        }

        // The clearing div makes the outer block extend below both floated spans, so the rule is
        // drawn under them rather than beside them.
        strPref += "<div style=\"clear:both;\"></div>\n" +
                "</div>" +
                "<hr/>";
        return strPref;
    }


}
