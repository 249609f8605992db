/*
 * Fills the language list with two rows, Vietnamese and English. Tapping a row applies that
 * language to the app's Resources, saves its code to shared preferences, then starts a new
 * HomeActivity and finishes the current one. The fields it uses (data, adapter, recyclerView,
 * mContext, mListener, tvUpdateTime, queue) come from GeneralGuideLineFragment. onCreateView must
 * set mContext before it calls getItems, because getItems reads the row labels through mContext.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.Locale;

/**
 * Language choice of the settings menu (Vietnamese or English), shown as GuideLineAdapter
 * language rows: the link of each row is the language code, and the saved language is ticked.
 * A choice is saved the way ChangeLanguageActivity saves it ("dbmanagers"/"current_language" and
 * the Resources locale), then HomeActivity restarts, as it does on that activity's result.
 */
public class CountriesListFragment extends GeneralGuideLineFragment {

    /**
     * Builds a new list and a new adapter on each call, replacing any earlier ones. The second
     * argument of each row ("vi" or "en") becomes item.link, which initItemClick turns straight
     * into a Locale.
     */
    @Override
    void getItems() {
        data = new ArrayList<>();
        data.add(new DummyGuid.DummyItem(mContext.getString(R.string.lang_vi), "vi", 1, 0));
        data.add(new DummyGuid.DummyItem(mContext.getString(R.string.lang_en), "en", 1, 0));
        adapter = new GuideLineAdapter(data, mListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guideline_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // A fixed list: no refresh, so the update button and its time label stay hidden.
        Button btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        tvUpdateTime = (TextView) view.findViewById(R.id.textView21);
        btnUpdate.setVisibility(View.GONE);
        tvUpdateTime.setVisibility(View.GONE);

        // This has to happen before getItems runs, since getItems calls mContext.getString; called
        // earlier, it would throw a NullPointerException.
        mContext = getContext();
        queue = Volley.newRequestQueue(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        getItems();
        return view;
    }

    /**
     * Applies the language of the tapped row. For example, the English row gives lang "en", so the
     * locale becomes new Locale("en") and "current_language" is saved as "en".
     */
    @Override
    void initItemClick(DummyGuid.DummyItem item) {
        String lang = item.link;
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());

        SharedPreferences sharedPref = mContext.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("current_language", lang);
        // commit writes the value before returning, so the saved language is already on disk when
        // the new HomeActivity starts and reads it.
        editor.commit();

        // The fresh HomeActivity builds its views with the new locale. Finishing the old one keeps
        // Back from returning to a screen in the previous language.
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a HomeActivity; any other host makes this cast throw
        // ClassCastException.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.txvTitleHome.setText(getResources().getString(R.string.setting_lang));
    }
}
