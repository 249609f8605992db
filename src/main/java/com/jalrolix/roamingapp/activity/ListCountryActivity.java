/*
 * Shows a searchable list of countries read from a local database and returns the tapped one to
 * the caller. onCreate builds a custom action bar whose back image calls onBackPressed. initData
 * then loads rows for the typeId passed in the intent (1 by default) on a background AsyncTask and
 * copies them into the list behind the ArrayAdapter. Typing in the SearchView runs the adapter's
 * filter, and a tap sends back the country's id and name with RESULT_OK, then finishes.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.helper.DataRoamingPriceHelper;
import com.jalrolix.roamingapp.model.Country;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ListCountryActivity extends AppCompatActivity implements
		SearchView.OnQueryTextListener {
	private static final String TAG = "SearchViewFilterMode";

	private ListView mListView;
	private ArrayAdapter<Country> mAdapter;
	private SearchView mSearchView;
	private Filter mFilter;
	private Context mContext;
    /**
     * listCountry backs the adapter and changes only on the main thread; tmpListCountry receives
     * the background query result, which onPostExecute copies across.
     */
    private ArrayList<Country> listCountry;
    private ArrayList<Country> tmpListCountry;

	private DataRoamingPriceHelper db;
    public static int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationActivity.tracker().send(
				new HitBuilders.ScreenViewBuilder()
						.set("&cd", "List Country Screen").build());
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_list_country);

		LayoutInflater inflater = LayoutInflater.from(this);
		View viewActionBar = inflater.inflate(R.layout.actionbar_home, null);
		ImageView imgMenu = (ImageView) viewActionBar
				.findViewById(R.id.imgMenu);

		ImageView imvIconHome = (ImageView) viewActionBar
				.findViewById(R.id.imvIconHome);
		TextView txvTitleHome = (TextView) viewActionBar
				.findViewById(R.id.txvTitleHome);

		ImageView imgEmergency = (ImageView) viewActionBar
				.findViewById(R.id.imgEmergency);

		imvIconHome.setVisibility(View.GONE);
		txvTitleHome.setText(getResources().getString(
				R.string.title_select_country));
		txvTitleHome.setVisibility(View.VISIBLE);

		getSupportActionBar().setCustomView(viewActionBar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListCountryActivity.this.onBackPressed();
			}
		});

		imgMenu.setImageResource(R.drawable.ic_action_back);
		imgEmergency.setVisibility(View.GONE);

		// The application context goes to the database helper, so the helper is not given a
		// reference to this activity.
		mContext = getApplicationContext();
		mSearchView = (SearchView) findViewById(R.id.search_view);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setTextFilterEnabled(true);
		// Order matters: initData needs mListView, and it creates mFilter before setupSearchView
		// registers the query listener that uses it.
		initListener();
		initData();
		setupSearchView();
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Reads from the adapter's current, possibly filtered contents, so the position
				// maps to the row shown and not to the full list.
				Country item = (Country) parent.getItemAtPosition(position);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("countryIdSelected", item.getId());
				returnIntent.putExtra("countryNameSelected", item.getName());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

    private int typeId = 1;

	private void initData() {
		listCountry = new ArrayList<>();
		tmpListCountry = new ArrayList<>();
		mAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, listCountry);
		mListView.setAdapter(mAdapter);
		// ArrayAdapter's filter matches the start of each word in every item's toString() form,
		// ignoring case, so Country's string form decides what a query matches.
		mFilter = mAdapter.getFilter();
		typeId = getIntent().getIntExtra("typeId", 1);

		// If opening fails, the exception is ignored and db stays null; the background load then
		// throws, logs the exception and leaves the list empty.
		try {
			db = new DataRoamingPriceHelper(mContext);
			db.getReadableDatabase();
		} catch (IOException ignored) {

		}
		doGetDataOffline();
	}

	private void doGetDataOffline() {
		new GetDataOfflineTask().execute();
	}

	private class GetDataOfflineTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(final Void... params) {
			try {
                tmpListCountry.clear();
                // Runs off the main thread and replaces the temporary list with the rows for
                // typeId; any exception is only logged.
                tmpListCountry = db.getAllCountry(typeId);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            // Runs on the main thread; an empty result leaves the displayed list unchanged.
            if (tmpListCountry.size() != 0) {
				listCountry.clear();
				listCountry.addAll(tmpListCountry);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setupSearchView() {
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(false);
		mSearchView.setQueryHint(getString(R.string.search));
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.actionbar_detail_campaign,
				null);

		TextView title = (TextView) customView.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.title_select_country));
		getSupportActionBar().setCustomView(customView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String s) {
		if (TextUtils.isEmpty(s)) {
			// Passing null clears the filter, so the adapter shows every loaded country again.
			mFilter.filter(null);
		} else {
			mFilter.filter(s);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Returning false leaves submit to the SearchView's default handling; filtering already
		// happens on every text change.
		return false;
	}

	@Override
	public void onDestroy() {
		// Closes the helper opened in initData when the screen is destroyed.
		db.close();
		super.onDestroy();
	}
}
