/*
 * Shows a two-entry language list and, on a tap, switches the app's resource locale to Vietnamese
 * or English. onCreate logs a screen view, sets up the action bar with a custom title view, then
 * fills the list. The list's click listener calls setLocale, which stores the choice under
 * current_language in the dbmanagers preferences, returns it to the caller as a result and closes
 * the screen.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("InflateParams")
public class ChangeLanguageActivity extends AppCompatActivity {

    private ListView lvLanguage;
    private static Context context;
    
    public static int index = -1;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports this screen's name to the analytics tracker before the layout is set.
		MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Change Language Screen").build());
		setContentView(R.layout.activity_change_language);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		context = getApplicationContext();
		
		lvLanguage = (ListView) findViewById(R.id.language_layout_lstview);
		
		initActionBar();
		intData();
	}
	
    /**
     * Replaces the default action bar title with an inflated custom view showing the
     * select-language string; inflating with a null parent is what the lint suppression covers.
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View v = inflator.inflate(R.layout.actionbar_detail_campaign, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.title_select_lang));
        getSupportActionBar().setCustomView(v);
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
     * The list order fixes the codes: position 0 is Vietnamese and any other position is English,
     * so adding a row here needs a matching branch in the click listener.
     */
    private void intData() {
    	List<String> listItem = new ArrayList<String>();
    	listItem.add(getResources().getString(R.string.lang_vi));
    	listItem.add(getResources().getString(R.string.lang_en));
    	ArrayAdapter<String> listLangAdapter 
		= new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listItem);
    	lvLanguage.setAdapter(listLangAdapter);
    	
    	lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					setLocale("vi");
				}else {
					setLocale("en");
				}
			}
		});
    }
    
    /**
     * Applies the locale to this activity's Resources configuration and saves the code for screens
     * that read current_language from dbmanagers. It then sets RESULT_OK with the language's
     * display name and finishes; for example, tapping the second row stores en.
     */
    public void setLocale(String lang) {
    	Locale myLocale = new Locale(lang);
    	Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        
        SharedPreferences sharedPref = getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);  //private
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("current_language", lang);
        editor.commit();
        
        Intent refresh = new Intent();
        refresh.putExtra("langSelected", myLocale.getDisplayLanguage());
        setResult(RESULT_OK, refresh);
        finish();
    }
}
