/*
 * Settings menu shown as five entries in the RecyclerView inherited from GeneralGuideLineFragment:
 * language, data notifications, network choice, Wi-Fi roaming and app version. onCreateView sets
 * up the listener, the list and mContext, then calls getItems to build and attach the adapter. A
 * tap comes back through mListener to initItemClick, which matches the item by its localized title
 * and either swaps a fragment into HomeActivity or opens the system network operator screen.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.adapter.GuideLineAdapter;
import com.jalrolix.roamingapp.fragment.dummy.DummyGuid;
import com.jalrolix.roamingapp.utils.AppConfig;

import java.util.ArrayList;

public class SettingListFragment extends GeneralGuideLineFragment {

    @Override
    void getItems() {
        data = new ArrayList<>();

        DummyGuid.DummyItem lang = new DummyGuid.DummyItem(mContext.getString(R.string.setting_lang)
                , "1"
                , 2
                , R.drawable.ic_language);
        DummyGuid.DummyItem notifyData = new DummyGuid.DummyItem(mContext.getString(R.string.setting_notify_data)
                , "5"
                , 2
                , R.drawable.ic_notification);
        DummyGuid.DummyItem chooseNet = new DummyGuid.DummyItem(mContext.getString(R.string.setting_choose_net)
                , "2"
                , 2
                , R.drawable.ic_roaming);
        DummyGuid.DummyItem wifiRoaming = new DummyGuid.DummyItem(mContext.getString(R.string.setting_wifi_roaming)
                , "3"
                , 2
                , R.drawable.ic_wifi_level_4);

        // version name on a second, smaller line
        SpannableString appName = new SpannableString(mContext.getString(R.string.setting_app_version)
                + "\n" + AppConfig.getString("CONF_VERSION_NAME"));
        // Applies the 80% size from the line break to the end, so only the version line is smaller
        // and the label line keeps its size.
        appName.setSpan(new RelativeSizeSpan(.8f), appName.toString().indexOf("\n"),
                appName.length(), 0);

        DummyGuid.DummyItem appVersion = new DummyGuid.DummyItem(appName
                , "4"
                , 2
                , R.drawable.ic_about);

        data.add(lang);
        data.add(notifyData);
        data.add(chooseNet);
        data.add(wifiRoaming);
        data.add(appVersion);

        // Needs mListener and recyclerView to be set already, which onCreateView does before
        // calling getItems.
        adapter = new GuideLineAdapter(data, mListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guideline_list, container, false);
        // Every item tap is routed to initItemClick.
        mListener = new GuideLineFragment.OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(DummyGuid.DummyItem item) {
                initItemClick(item);
            }
        };
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        tvUpdateTime = (TextView) view.findViewById(R.id.textView21);

        // The shared list layout carries an update button and a time label that this menu hides.
        btnUpdate.setVisibility(View.GONE);
        tvUpdateTime.setVisibility(View.GONE);


        // mContext must be set before getItems runs, because getItems reads all item titles
        // through it.
        mContext = getContext();
        queue = Volley.newRequestQueue(mContext);

        Context context = view.getContext();

        // A column count of one or less gives a vertical list; anything more gives a grid with
        // that many columns.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        getItems();
        return view;
    }

    @Override
    void initItemClick(DummyGuid.DummyItem item) {
        // The version item's title also holds a line break and the version name, so it matches
        // none of these branches and tapping it does nothing.
        if (item.title.equals(getContext().getString(R.string.setting_lang))) {
            ((HomeActivity) getActivity()).ChangeFragment(item.title.toString()
                    , new CountriesListFragment());
        } else if (item.title.equals(getContext().getString(R.string.setting_wifi_roaming))) {
            ((HomeActivity) getActivity()).ChangeFragment(item.title.toString()
                    , new WifiRoamingSettingsFragment());
        } else if (item.title.equals(getContext().getString(R.string.setting_notify_data))) {
            ((HomeActivity) getActivity()).ChangeFragment(item.title.toString()
                    , new SettingFragment());
        } else if (item.title.equals(getContext().getString(R.string.setting_choose_net))) {
            try {
                // FLAG_ACTIVITY_NEW_TASK opens the system screen as its own task.
                Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                // fall back to the phone app's network settings screen
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity activity = (HomeActivity) getActivity();
        // Each visit resets HomeActivity's shared title bar to the settings title.
        String title = getResources().getString(R.string.setting);
        activity.txvTitleHome.setText(title);
    }
}
