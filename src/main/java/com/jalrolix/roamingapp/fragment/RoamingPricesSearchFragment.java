/*
 * Drives the roaming price search screen: it fills a network spinner and a country button from the
 * local price database, then opens the search results screen with the chosen country, network and
 * type ids. On creation it posts the last stored update time to the server. If the reply has
 * errorCode "0" it downloads the full rate table, at once over Wi‑Fi or after a confirmation popup
 * over mobile data. Downloaded rows are inserted, updated or deleted in `db` according to each
 * row's id and is_delete flag. The update time is then saved to `sharedPref2`, and
 * `GetDataOfflineTask` reloads the lists. Views and the shared lists must be set up in
 * onCreateView before any listener, task or network callback touches them.
 */
package com.jalrolix.roamingapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.ListCountryActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.activity.SearchRoamingPriceActivity;
import com.jalrolix.roamingapp.helper.DataRoamingPriceHelper;
import com.jalrolix.roamingapp.model.Country;
import com.jalrolix.roamingapp.model.Network;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's state is held in fields that are shared between the click listeners, the
 * background load task and the Volley callbacks. The `tmp` lists hold the last database read.
 * `listCountry` and `networkNames` are the copies that the UI shows.
 */
public class RoamingPricesSearchFragment extends Fragment {
	/**
	 * Tag for AppLogger debug output from this class.
	 */
	private static final String TAG = TagUtil.tag(RoamingPricesSearchFragment.class);
	/**
	 * Opened in initData and closed in onDestroy. Every load and every sync goes through this one
	 * helper.
	 */
	private DataRoamingPriceHelper db;
	private ArrayList<Country> listCountry;
	private ArrayList<Network> tmpListNetwork;
	private ArrayList<Country> tmpListCountry;
	private Context mContext;
	private Spinner spinnerNetwork, spinnerType;
	private Button btnSearch;
	private Button btnListCountry;
	private Button btnUpdate;
	private ArrayAdapter<String> mCountryAdapter;
	private ProgressDialog prDialog;
	private ArrayAdapter<String> mNetworkAdapter;
	private String mcCode;
	private RequestQueue queue;
	private ProgressBar pgLoading;
	private TextView txtError;
	private ScrollView layoutContent;
	private boolean isNetworkError;
	private boolean isNoConnection;
	private SharedPreferences sharedPref, sharedPref2;
	private TextView txtWelcome;
	private String countryIdSelected;
	/**
	 * Counts calls to the type spinner's onItemSelected. The first call is the spinner's own
	 * initial selection, so only calls after it change typeId.
	 */
	private int checkSpinnerType = 0;
	/**
	 * Stays 0 until a country has been picked through updateSelectedCountry. While it is 0, search
	 * falls back to the first country in listCountry; at 1 it uses countryIdSelected.
	 */
	private int checkSpinnerCountry = 0;
	private ArrayList<String> countryNames;
	private ArrayList<String> networkNames;
	/**
	 * Price type sent to the database and to search. Type spinner position 0 gives 1 and any other
	 * position gives 2.
	 */
	private int typeId = 1;
	/**
	 * Read once from AppConfig when the class is loaded, so a later config change does not reach
	 * it.
	 */
	private static int RATES_REFRESH_DURATION = AppConfig.getInt("CONF_RATES_REFRESH_DURATION");

	/**
	 * Builds the fragment with an empty argument bundle; no arguments are read anywhere in this
	 * class.
	 */
	public static RoamingPricesSearchFragment newInstance() {
		RoamingPricesSearchFragment fragment = new RoamingPricesSearchFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	
	private View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Order matters here. Views are looked up first because initListener and initData use them.
	 * Both preference files are opened before initData, which reads `sharedPref`. initData creates
	 * `db` before getNewRates can trigger a sync that writes to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,        Bundle savedInstanceState) {
		
		// Send a screen view.
		MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Roaming Prices Search Screen").build());
		
		mContext = getActivity();
		mView = inflater.inflate(R.layout.fragment_roaming_prices_search, container, false);
		spinnerNetwork = (Spinner) mView.findViewById(R.id.spinnerNetwork);
		spinnerType = (Spinner) mView.findViewById(R.id.spinnerType);
		pgLoading = (ProgressBar) mView.findViewById(R.id.pgLoading);
		txtError = (TextView) mView.findViewById(R.id.txtError);
		layoutContent = (ScrollView) mView.findViewById(R.id.layoutContent);
		btnSearch = (Button) mView.findViewById(R.id.btnSearch);
		btnListCountry = (Button) mView.findViewById(R.id.btnListCountry);
		btnUpdate = (Button) mView.findViewById(R.id.btnUpdate);
		txtWelcome = (TextView) mView.findViewById(R.id.txtWelcome);
		// A TextView's marquee scrolling only runs while the view is selected, so this lets a long
		// welcome text scroll.
		txtWelcome.setSelected(true);
		sharedPref = mContext.getSharedPreferences(getResources().getString(R.string.login_share_private),Context.MODE_PRIVATE);
		sharedPref2 = mContext.getSharedPreferences(getResources().getString(R.string.login_share_private2),Context.MODE_PRIVATE);
		initListener();
		initData();

		// Runs on every view creation. Nothing happens without a connection, and a failed check is
		// only logged.
		getNewRates();
		return mView;
	}

	/**
	 * Asks the server whether the rate table changed since the stored update time. The queue is
	 * created lazily and then kept in `queue` for reuse. Any exception while building the request
	 * is passed to AM.showErrorDetail.
	 */
	private void getNewRates() {
		try {
			if (isConnectingToInternet()) {

				StringRequest request = new StringRequest(Request.Method.POST,
						UrlHelper.checkRatesChanged,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {

								processGetNewRatesInfo(response);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								AppLogger.debug(TAG, "[ERROR] getNewRates: "
										+ error);
							}
						}) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> hashMaps = new HashMap<String, String>();

						// Sends the time of the last successful table update. Before the first
						// update this is the configured default.
						hashMaps.put("updateAt", sharedPref2.getString("lastTimeUpdatePriceTable", AppConfig.getString("CONF_LAST_UPDATE_PRICE_TABLE")));
						return hashMaps;
					}
				};
				if (queue == null)
					queue = Volley.newRequestQueue(mContext);
				queue.add(request);

			}
		} catch (Exception ex) {
			AM.showErrorDetail(getContext(), ex);
		}
	}

	/**
	 * Only errorCode "0" leads to an update; every other code is ignored silently. A missing
	 * errorCode key throws and goes to the catch.
	 */
	private void processGetNewRatesInfo(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			String errCode = jObj.getString("errorCode");
			if (errCode.equals("0")) {
				// On Wi‑Fi the update starts without asking. On mobile data the user must confirm
				// first. With neither connection type, nothing happens.
				if (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverWifi()) {
					AppLogger.debug(TAG, "Updating rates over Wifi connection...");
					doGetRoamingChargeChanged();
				} else if (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()) {
					showPopupConfirmUpdate(mContext.getResources().getString(R.string.roam_rates_popup_confirm_update_price_auto));
				}
			}
		} catch (Exception ex) {
			AM.showErrorDetail(getContext(), ex);
		}
	}

	private void initListener() {
		// Tapping the error text hides it, shows the spinner and retries only the local database
		// load, not the server request.
		txtError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtError.setVisibility(View.GONE);
				pgLoading.setVisibility(View.VISIBLE);
				doGetDataOffline();
			}
		});

		btnListCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				{
					Intent intent = new Intent(mContext,
							ListCountryActivity.class);
					intent.putExtra("typeId", typeId);
					// Started from the host activity with request code 5, so the picked country
					// arrives in the activity's onActivityResult, not in this fragment's.
					getActivity().startActivityForResult(intent, 5);
				}
			}
		});

		// Builds the search ids from the current UI state. The local typeId shadows the field and
		// is taken from the spinner position, not from the field.
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String countryId;
				String networkId;
				int typeId;

				// With no country picked yet, the first country loaded from the database is used.
				// This throws if listCountry is empty.
				if (checkSpinnerCountry == 0)
					countryId = listCountry.get(checkSpinnerCountry).getId();
				else
					countryId = countryIdSelected;

				// Maps the spinner position back to tmpListNetwork. "All" sits at position 0 only
				// when there are two or more networks. Example: networks A and B show as [All, A,
				// B]; position 0 sends "-1", and position 2 sends tmpListNetwork.get(1), which is
				// B.
				int network_position = spinnerNetwork.getSelectedItemPosition();
				if (network_position == 0 && networkNames.size() > 1) {
					networkId = "-1";
				} else if (network_position == 0 && networkNames.size() == 1) {
					// With exactly one network there is no "All" entry, so position 0 is that
					// network itself.
					networkId = tmpListNetwork.get(network_position).getId();
				} else
					networkId = tmpListNetwork.get(network_position - 1).getId();

				typeId = spinnerType.getSelectedItemPosition() + 1;
				gotoSearch(countryId, networkId, typeId);
			}
		});

		// The manual update asks for confirmation only on mobile data. Any other connected network
		// updates at once, and no connection shows a message.
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					{
						if (isConnectingToInternet()) {
							if (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()) {
								showPopupConfirmUpdate();
							} else {
								doGetRoamingChargeChanged();
							}
						} else {
							Utils.showMessage(mContext,
									getResources().getString(R.string.no_connection));
						}
					}
				} catch (final Exception ex) {
					AM.showErrorDetail(getContext(), ex);
				}
			}
		});

		// Any type change reloads the networks of the picked country so the network spinner
		// matches the new typeId.
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				checkSpinnerType = checkSpinnerType + 1;
				// Skips the first, automatic callback, so typeId keeps its starting value of 1
				// until the user actually changes the type.
				if (checkSpinnerType > 1)
					if (position == 0){
						typeId = 1;
					}else{
						typeId = 2;
					}
				// Called on every selection, the first one included; it does nothing until a
				// country has been picked.
				updateNetworkList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Sets up the lists, adapters and database, sets the welcome text, and starts the first local
	 * load.
	 */
	private void initData() {
		listCountry = new ArrayList<Country>();
		tmpListCountry = new ArrayList<Country>();
		tmpListNetwork = new ArrayList<Network>();
		countryNames = new ArrayList<String>();
		networkNames = new ArrayList<String>();
		// The adapter is bound to the `networkNames` list object itself. Later code must clear and
		// refill that same list and call notifyDataSetChanged rather than assign a new list.
		mNetworkAdapter = new ArrayAdapter<String>(mContext,R.layout.spinner_item, networkNames);
		spinnerNetwork.setAdapter(mNetworkAdapter);

		// The type spinner's entries come from a fixed string array, and their positions map to
		// typeId 1 and 2.
		String[] langs = mContext.getResources().getStringArray(R.array.roaming_price_sub_type);
		ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, langs);
		spinnerType.setAdapter(langAdapter);

		try {
			// An IOException here is swallowed, leaving `db` as it stands; later calls depend on
			// it being set.
			db = new DataRoamingPriceHelper(mContext);
			db.getReadableDatabase();
		} catch (IOException e) {
		}
		String first_roaming = sharedPref.getString("first_roaming", "");
		// The welcome text changes only when a first roaming country code is stored and the device
		// is roaming now. Any lookup or format failure keeps the default text.
		if (!first_roaming.equals("") && Utils.isRoaming(mContext)) {
			try {
				String countryName = db.getRoamingCountry(first_roaming);
				String welcome = String.format(mContext.getResources().getString(R.string.welcome_search),countryName)+ " "+ mContext.getResources().getString(R.string.welcome_search_last);
				txtWelcome.setText(welcome);
			} catch (Exception e) {

			}
		}
		// Fills the spinners from the database already on the device, before any server update has
		// finished.
		doGetDataOffline();

	}

	/**
	 * A new task object is needed on each call, because an AsyncTask instance can be executed only
	 * once.
	 */
	private void doGetDataOffline() {
		new GetDataOfflineTask().execute();
	}

	/**
	 * Copies the last database read into the lists the UI shows, or shows the retry text when
	 * `isNetworkError` is set.
	 */
	@SuppressWarnings("deprecation")
	private void displayData() {
		if (!isNetworkError) {
			txtError.setVisibility(View.GONE);
			pgLoading.setVisibility(View.GONE);
			layoutContent.setVisibility(View.VISIBLE);

			// `listCountry` gets a copy of the loaded countries, so later reassignment of
			// tmpListCountry does not change it until the next displayData.
			listCountry.clear();
			listCountry.addAll(tmpListCountry);
			countryNames.clear();
			for (int i = 0; i < listCountry.size(); i++) {
				countryNames.add(listCountry.get(i).getName());
			}
			networkNames.clear();
			// Same "All" rule as in the search click: it is added only for two or more networks,
			// so the position mapping there stays correct.
			if (tmpListNetwork.size() > 1)
				networkNames.add(mContext.getResources().getString(R.string.all));
			for (int i = 0; i < tmpListNetwork.size(); i++) {
				networkNames.add(tmpListNetwork.get(i).getName());
			}
			// The country button shows the first country by default, which is also the country
			// search uses while checkSpinnerCountry is 0.
			if (tmpListCountry.size() > 0 && tmpListCountry.get(0).getId() != null)
				btnListCountry.setText(tmpListCountry.get(0).getName());
			mNetworkAdapter.notifyDataSetChanged();
		} else {
			if (isNoConnection)
				txtError.setText(getResources().getString(
						R.string.no_connection_has_retry));
			else
				txtError.setText(getResources().getString(
						R.string.error_has_retry));
			txtError.setVisibility(View.VISIBLE);
			pgLoading.setVisibility(View.GONE);
			layoutContent.setVisibility(View.GONE);
		}
	}

	private class GetDataOfflineTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Reads the countries for the current typeId and the networks of the first country. It
		 * runs off the main thread and writes the shared `tmp` fields, which onPostExecute then
		 * reads on the main thread.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Clears the previous list object before the field is replaced with the new
				// result.
				tmpListCountry.clear();
				tmpListCountry = db.getAllCountry(typeId);

				// If the country list comes back empty, get(0) throws and the empty catch leaves
				// tmpListNetwork as it was before.
				if (tmpListCountry.get(0).getId() != null)
					tmpListNetwork = db.getAllNetwork(tmpListCountry.get(0).getId(), typeId);
			} catch (Exception ex) {
			}
			return null;
		}

		/**
		 * Both branches clear `isNetworkError` and show the data, so the list as it stands is
		 * displayed even when it is empty.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (tmpListCountry.size() == 0) {
				isNetworkError = false;
				displayData();
			} else {
				isNetworkError = false;
				displayData();
			}

		}
	}

	/**
	 * Opens the results screen. A network id of "-1" is the value the search click sends for
	 * "All".
	 */
	private void gotoSearch(String mcCode, String mnCode, int typeId) {
		Intent intent = new Intent(mContext, SearchRoamingPriceActivity.class);
		intent.putExtra("mc_code", mcCode);
		intent.putExtra("mn_code", mnCode);
		intent.putExtra("typeId", typeId);
		startActivity(intent);
	}

	/**
	 * Applies a country picked on the country list screen. An empty code is ignored, and the
	 * network list is rebuilt for that country under the current typeId.
	 */
	public void updateSelectedCountry(String mcCodem, String name) {
		if (!mcCodem.equals("")) {
			btnListCountry.setText(name);
			countryIdSelected = mcCodem;
			// From now on search uses countryIdSelected instead of the first country in the list.
			checkSpinnerCountry = 1;
			networkNames.clear();
			// Calls size() on the result before the null check below, so a null result throws
			// here.
			tmpListNetwork = db.getAllNetwork(mcCodem, typeId);
			if (tmpListNetwork.size() > 1)
				networkNames.add(mContext.getResources().getString(R.string.all));
			if (tmpListNetwork != null) {
				for (Network net : tmpListNetwork) {
					networkNames.add(net.getName());
				}
				mNetworkAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rebuilds the network spinner for the picked country after a type change. Exceptions are
	 * printed and leave the spinner as it was.
	 */
	private void updateNetworkList() {
		try {
			// Before any country has been picked there is nothing to rebuild; the default
			// country's networks come from GetDataOfflineTask.
			if (countryIdSelected != null && !countryIdSelected.equals("")) {
				networkNames.clear();
				tmpListNetwork = db.getAllNetwork(countryIdSelected, typeId);
				if (tmpListNetwork.size() > 1)
					networkNames.add(mContext.getResources().getString(R.string.all));
				if (tmpListNetwork != null) {
					for (Network net : tmpListNetwork) {
						networkNames.add(net.getName());
					}
					mNetworkAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Manual-update variant that uses the general confirmation text.
	 */
	private void showPopupConfirmUpdate() {
		showPopupConfirmUpdate(mContext.getResources().getString(R.string.popup_confirm_update_price));
	}

	/**
	 * Shows a confirm/cancel popup. Confirm closes it and starts the full rate download; cancel
	 * only closes it.
	 */
	private void showPopupConfirmUpdate(String message) {
		final PopupConfirm popupConfirm = new PopupConfirm(mContext, message, true);
		popupConfirm.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupConfirm.dismiss();
				doGetRoamingChargeChanged();
			}
		},
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupConfirm.dismiss();
			}
		});
		popupConfirm.show();
	}

	/**
	 * Downloads the rate table and its preferential notes. A blocking progress dialog stays up
	 * until the response or the error has been handled.
	 */
	private void doGetRoamingChargeChanged() {
		showProgressDialog(true,
				getResources().getString(R.string.contact_please_wait));
		// Replaces any queue that getNewRates kept, so each download gets a fresh queue.
		queue = Volley.newRequestQueue(mContext);

		StringRequest request = new StringRequest(
				Request.Method.POST,
				UrlHelper.getAllRates,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Volley delivers this on the main thread, so all database writes in
						// processGetRateInfo run before the dialog is hidden.
						processGetRateInfo(response);
						showProgressDialog(false, "");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error only hides the dialog and shows the generic
						// error text; nothing is written.
						showProgressDialog(false, "");
						Utils.showMessage(mContext,mContext.getResources().getString(R.string.error));
					}
				}) {
			// Sends the stored update time and the current language from the "dbmanagers"
			// preferences, which defaults to "vi" when no language is stored.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> hashMaps = new HashMap<String, String>();
				SharedPreferences sharedPref = mContext.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
				String currentLanguage = sharedPref.getString("current_language", "vi");
				String lastTimeUpdatePriceTable = sharedPref2.getString("lastTimeUpdatePriceTable", AppConfig.getString("CONF_LAST_UPDATE_PRICE_TABLE"));
				hashMaps.put("updateAt", lastTimeUpdatePriceTable);
				hashMaps.put("type", currentLanguage);
				return hashMaps;
			}
		};
		queue.add(request);
	}


	/**
	 * Applies a full rate download. Only errorCode "0" writes anything. An empty response is
	 * ignored without a message, and any exception shows the generic error.
	 */
	private void processGetRateInfo(String response) {
		final String UPDATE_ERROR = mContext.getResources().getString(R.string.error);
		try {
			if (response.compareTo("") != 0) {
				JSONObject jObj = new JSONObject(response);
				String message = jObj.getString("message");
				String errCode = jObj.getString("errorCode");
				// The reply carries data.rate as an array of price rows and data.note as an object
				// holding the note arrays.
				if (errCode.equals("0")) {// Request successful
					JSONObject datas = jObj.getJSONObject("data");
					// One timestamp in dd/MM/yyyy HH:mm:ss is taken before parsing. It is stamped
					// on every written row and saved as the new update time.
					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					String currentTime = df.format(c.getTime());
					JSONArray roamingCharges = datas.getJSONArray("rate");
					JSONObject rateNotes = datas.getJSONObject("note");
					// Rows are applied before the notes. If a rate row throws, the notes are
					// skipped and the update time is not saved, but the rows already written stay
					// in the database.
					parseRoamingCharge(roamingCharges, currentTime);
					parsePreferentialNote(rateNotes);

					// The count reported is the number of rows received, deletions and skipped
					// rows included.
					Utils.showMessage(mContext, mContext.getResources().getString(R.string.roam_rates_update_successful_rates, String.valueOf(roamingCharges.length())));
					// Saved only after both parses return, so a failed rate parse makes the next
					// request send the older update time again.
					SharedPreferences.Editor ed = sharedPref2.edit();
					ed.putString("lastTimeUpdatePriceTable", currentTime);
					ed.commit();

					// Reloads the spinners from the updated database.
					doGetDataOffline();
				} else if (errCode.equals("29")) {// Rate table is the latest
													// version
					Utils.showMessage(mContext,mContext.getResources().getString(R.string.latest_roaming_rates_updated));
				} else {
					// Response failed
					Utils.showMessage(mContext, message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMessage(mContext, UPDATE_ERROR);
		}
	}
	
	/**
	 * Applies a reply whose data is a plain array of price rows, using the same id and is_delete
	 * rules as parseRoamingCharge but without preferential rates. Here the update time is saved
	 * before any row is applied.
	 */
	private void processGetRoamingChareChanged(String response) {
		final String UPDATE_ERROR = getResources().getString(R.string.error);
		try {
			// An empty response is ignored with no message.
			if (response.compareTo("") != 0) {
				JSONObject jObj = new JSONObject(response);
				String message = jObj.getString("message");
				String errCode = jObj.getString("errorCode");
				if (errCode.equals("0")) {// Request successful
					// In this reply, data is an array, not the object with rate and note that
					// processGetRateInfo expects.
					JSONArray datas = jObj.getJSONArray("data");

					Calendar c = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					String currentTime = df.format(c.getTime());
					// Committed before the rows are applied, so a failure partway through still
					// leaves the new update time stored.
					SharedPreferences.Editor ed = sharedPref2.edit();
					ed.putString("lastTimeUpdatePriceTable", currentTime);
					ed.commit();

					// Each getString throws if its key is missing, which ends the whole loop in
					// the outer catch. Rows already applied stay.
					for (int i = 0; i < datas.length(); i++) {
						JSONObject jsonObject = (JSONObject) datas.get(i);
						String id = jsonObject.getString("id");
						String mc_code = jsonObject.getString("mc_code");
						String mn_code = jsonObject.getString("mn_code");
						String type = jsonObject.getString("type");
						String area = jsonObject.getString("area");
						String price_call_vnd1 = jsonObject.getString("price_call_vnd1");
						String price_call_vnd2 = jsonObject.getString("price_call_vnd2");
						String price_call_vnd3 = jsonObject.getString("price_call_vnd3");
						String price_call_vnd5 = jsonObject.getString("price_call_vnd5");
						String price_sms_vnd = jsonObject.getString("price_sms_vnd");
						String price_recieve_sms_vnd = jsonObject.getString("price_recieve_sms_vnd");
						String price_data_vnd = jsonObject.getString("price_data_vnd");
						String price_ussd_callback = jsonObject.getString("price_ussd_callback");
						String group1 = jsonObject.getString("group1");
						String group_start_date = jsonObject.getString("group_start_date");
						String group_end_date = jsonObject.getString("group_end_date");
						String group_country_start_date = jsonObject.getString("group_country_start_date");
						String group_country_end_date = jsonObject.getString("group_country_end_date");
						String zone_call_start_date = jsonObject.getString("zone_call_start_date");
						String zone_call_end_date = jsonObject.getString("zone_call_end_date");
						String zone_data_start_date = jsonObject.getString("zone_data_start_date");
						String zone_data_end_date = jsonObject.getString("zone_data_end_date");
						String country_id = jsonObject.getString("country_id");
						if (country_id.equalsIgnoreCase("khm"))
							AppLogger.debug(TAG, country_id + "");
						String country_name = jsonObject.getString("country_name");

						String network_id = jsonObject.getString("network_id");
						String network_name = jsonObject.getString("network_name");
						String dcode = jsonObject.getString("dcode");
						String zone_call = jsonObject.getString("zone_call");
						String zone_data = jsonObject.getString("zone_data");
						String price_call_vnd4 = jsonObject.getString("price_call_vnd4");
						String post_price_call_block_vnd = jsonObject.getString("post_price_call_block_vnd");
						String price_call_video_vnd1 = jsonObject.getString("price_call_video_vnd1");
						String price_call_video_vnd2 = jsonObject.getString("price_call_video_vnd2");
						String price_call_video_vnd3 = jsonObject.getString("price_call_video_vnd3");
						String price_call_video_vnd4 = jsonObject.getString("price_call_video_vnd4");
						String price_call_video_vnd5 = jsonObject.getString("price_call_video_vnd5");
						String post_price_video_block_vnd = jsonObject.getString("post_price_video_block_vnd");
						String post_block_vnd = jsonObject.getString("post_block_vnd");
						String exc_rate = jsonObject.getString("exc_rate");
						String price_datadaily_vnd = jsonObject.getString("price_datadaily_vnd");
						String block_ussd_callback = jsonObject.getString("block_ussd_callback");
						String is_delete = jsonObject.getString("is_delete");

						// price_sms_trip is optional: a row without it is still stored, with null
						// in that field.
						String price_sms_trip;
						try{
							price_sms_trip = jsonObject.getString("price_sms_trip");
						}catch(JSONException e) {
							e.printStackTrace();
							price_sms_trip = null;
						}
						
						// Row rule: an empty id skips the row. A stored id is updated when
						// is_delete is "0" and deleted when it is "1". A new id is inserted only
						// when is_delete is "0", so deletes for unknown ids are ignored. Other
						// is_delete values change nothing.
						if (id == null || id.equalsIgnoreCase("")) {
							// Do NOTHING
						} else if (db.isExistsRoamingPrice(id)) {
							// Updates are done while holding the lock on the `db` object; deletes
							// and inserts are not.
							if (is_delete.equalsIgnoreCase("0")) {
								synchronized (db) {
									db.updateRoamingPrice(id, mc_code, mn_code, type, area,
											price_call_vnd1, price_call_vnd2, price_call_vnd3,
											price_call_vnd5, price_sms_vnd,
											price_recieve_sms_vnd, price_data_vnd,
											price_ussd_callback, group1, group_start_date,
											group_end_date, group_country_start_date,
											group_country_end_date, zone_call_start_date,
											zone_call_end_date, zone_data_start_date,
											zone_data_end_date, country_id, country_name, network_id,
											network_name, dcode, zone_call, zone_data, price_call_vnd4, post_price_call_block_vnd, 
											price_call_video_vnd1, price_call_video_vnd2, price_call_video_vnd3, price_call_video_vnd4, 
											price_call_video_vnd5, post_price_video_block_vnd,post_block_vnd,exc_rate,price_datadaily_vnd,block_ussd_callback, currentTime,price_sms_trip
											);
								}
							} else if (is_delete.equalsIgnoreCase("1")) {
								db.deleteRoamingPrice(id);
							}
						} else {
							// A new row is inserted only when is_delete is "0".
							if (is_delete.equalsIgnoreCase("0"))
								db.insertRoamingPrice(id, mc_code, mn_code, type, area,
										price_call_vnd1, price_call_vnd2, price_call_vnd3, price_call_vnd5,
										price_sms_vnd, price_recieve_sms_vnd,
										price_data_vnd, price_ussd_callback, group1,
										group_start_date, group_end_date,
										group_country_start_date, group_country_end_date,
										zone_call_start_date, zone_call_end_date,
										zone_data_start_date, zone_data_end_date, country_id, country_name,
										network_id, network_name, dcode, zone_call, zone_data, 
										price_call_vnd4, post_price_call_block_vnd, price_call_video_vnd1, price_call_video_vnd2, 
										price_call_video_vnd3, price_call_video_vnd4, price_call_video_vnd5, post_price_video_block_vnd, 
										post_block_vnd,exc_rate,price_datadaily_vnd,block_ussd_callback, currentTime,price_sms_trip
										);
						}
					}
					Utils.showMessage(
							mContext,
							getResources().getString(R.string.msg_update_success));
				} else if (errCode.equals("29")) {// Rate table is the latest
													// version
					Utils.showMessage(mContext,mContext.getResources().getString(R.string.latest_roaming_rates_updated));
				} else {
					// Response failed
					Utils.showMessage(mContext, message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMessage(mContext, UPDATE_ERROR);
		}
	}

	/**
	 * Writes each received price row with the same id and is_delete rules as
	 * processGetRoamingChareChanged, then keeps the matching preferential rate in step. Any
	 * exception in a row is rethrown, which stops all later rows while earlier ones stay written.
	 */
	private void parseRoamingCharge(JSONArray roamingCharges,
			String currentTime) throws Exception {

		// Every getString below throws JSONException when its key is missing, and the catch at the
		// end rethrows it to processGetRateInfo.
		for (int i = 0; i < roamingCharges.length(); i++) {
			try {
				JSONObject jsonObject = (JSONObject) roamingCharges.get(i);
				String id = jsonObject.getString("id");
				String mc_code = jsonObject.getString("mc_code");
				String mn_code = jsonObject.getString("mn_code");
				String type = jsonObject.getString("type");
				String area = jsonObject.getString("area");
				String price_call_vnd1 = jsonObject.getString("price_call_vnd1");
				String price_call_vnd2 = jsonObject.getString("price_call_vnd2");
				String price_call_vnd3 = jsonObject.getString("price_call_vnd3");
				String price_call_vnd5 = jsonObject.getString("price_call_vnd5");
				String price_sms_vnd = jsonObject.getString("price_sms_vnd");
				String price_recieve_sms_vnd = jsonObject.getString("price_recieve_sms_vnd");
				String price_data_vnd = jsonObject.getString("price_data_vnd");
				String price_ussd_callback = jsonObject
						.getString("price_ussd_callback");
				String group1 = jsonObject.getString("group1");
				String group_start_date = jsonObject
						.getString("group_start_date");
				String group_end_date = jsonObject.getString("group_end_date");
				String group_country_start_date = jsonObject
						.getString("group_country_start_date");
				String group_country_end_date = jsonObject
						.getString("group_country_end_date");
				String zone_call_start_date = jsonObject
						.getString("zone_call_start_date");
				String zone_call_end_date = jsonObject
						.getString("zone_call_end_date");
				String zone_data_start_date = jsonObject
						.getString("zone_data_start_date");
				String zone_data_end_date = jsonObject
						.getString("zone_data_end_date");
				String country_id = jsonObject.getString("country_id");
				String country_name = jsonObject.getString("country_name");
				String network_id = jsonObject.getString("network_id");
				String network_name = jsonObject.getString("network_name");
				String dcode = jsonObject.getString("dcode");
				String zone_call = jsonObject.getString("zone_call");
				String zone_data = jsonObject.getString("zone_data");
				String price_call_vnd4 = jsonObject.getString("price_call_vnd4");
				String post_price_call_block_vnd = jsonObject.getString("post_price_call_block_vnd");
				String price_call_video_vnd1 = jsonObject.getString("price_call_video_vnd1");
				String price_call_video_vnd2 = jsonObject.getString("price_call_video_vnd2");
				String price_call_video_vnd3 = jsonObject.getString("price_call_video_vnd3");
				String price_call_video_vnd4 = jsonObject.getString("price_call_video_vnd4");
				String price_call_video_vnd5 = jsonObject.getString("price_call_video_vnd5");
				String post_price_video_block_vnd = jsonObject.getString("post_price_video_block_vnd");
				String post_block_vnd = jsonObject.getString("post_block_vnd");
				String exc_rate = jsonObject.getString("exc_rate");
				String price_datadaily_vnd = jsonObject.getString("price_datadaily_vnd");
				String block_ussd_callback = jsonObject.getString("block_ussd_callback");
				String is_delete = jsonObject.getString("is_delete");
				String pref_rates_vi = jsonObject.getString("pref_rates_vi");
				String pref_rates_en = jsonObject.getString("pref_rates_en");
				String from_date = jsonObject.getString("from_date");
				String to_date = jsonObject.getString("to_date");
				// create_date defaults to an empty string when the key is absent or JSON null.
				String create_date = "";
				if (!jsonObject.isNull("create_date")) {
					create_date = jsonObject.getString("create_date");
				}
				// price_sms_trip is optional: a missing key stores null instead of failing the
				// row.
				String price_sms_trip ;
				try{
					price_sms_trip = jsonObject.getString("price_sms_trip");
				}catch(JSONException e) {
					e.printStackTrace();
					price_sms_trip = null;
				}
				// Skipping by id also skips the preferential rate handling further down for that
				// row.
				if (id == null || id.equalsIgnoreCase("")) {
					// Entries without an id are skipped entirely
					continue;
				} else if (db.isExistsRoamingPrice(id)) {
					// is_delete "0" refreshes a stored row and "1" removes it; any other value
					// leaves the row as it is.
					if (is_delete.equalsIgnoreCase("0")) {
						synchronized (db) {
							db.updateRoamingPrice(id, mc_code, mn_code, type, area,
									price_call_vnd1, price_call_vnd2, price_call_vnd3, price_call_vnd5,
									price_sms_vnd, price_recieve_sms_vnd,
									price_data_vnd, price_ussd_callback, group1,
									group_start_date, group_end_date,
									group_country_start_date, group_country_end_date,
									zone_call_start_date, zone_call_end_date,
									zone_data_start_date, zone_data_end_date, country_id, country_name, 
									network_id, network_name, dcode, zone_call, zone_data, price_call_vnd4,
									post_price_call_block_vnd, price_call_video_vnd1, price_call_video_vnd2, price_call_video_vnd3,
									price_call_video_vnd4, price_call_video_vnd5, post_price_video_block_vnd, post_block_vnd,
									exc_rate, price_datadaily_vnd, block_ussd_callback, currentTime,price_sms_trip);
						}
					} else if (is_delete.equalsIgnoreCase("1")) {
						db.deleteRoamingPrice(id);
					}
				} else {
					// An unknown id is inserted only when it is not flagged for deletion.
					if (is_delete.equalsIgnoreCase("0"))
						db.insertRoamingPrice(id, mc_code, mn_code, type, area,
								price_call_vnd1, price_call_vnd2, price_call_vnd3, price_call_vnd5,
								price_sms_vnd, price_recieve_sms_vnd, 
								price_data_vnd, price_ussd_callback, group1, group_start_date,
								group_end_date, group_country_start_date,
								group_country_end_date, zone_call_start_date,
								zone_call_end_date, zone_data_start_date,
								zone_data_end_date, country_id, country_name, network_id,
								network_name, dcode, zone_call, zone_data, price_call_vnd4, 
								post_price_call_block_vnd, price_call_video_vnd1, price_call_video_vnd2, 
								price_call_video_vnd3, price_call_video_vnd4, price_call_video_vnd5, 
								post_price_video_block_vnd, post_block_vnd, exc_rate, price_datadaily_vnd,
							    block_ussd_callback, currentTime,price_sms_trip);
				}

				// Preferential roaming rates
				int pref_rank = 0;
				// The rank comes from price_call_vnd2 read as a whole number. For example " 3 "
				// gives 3, while "1.5" or "" fails to parse and keeps 0.
				try {
					pref_rank = Integer.parseInt(price_call_vnd2.trim());
				} catch (Exception ignored) {

				}
				// Preferential rate rule: a stored rate is updated only when the row is live and
				// has non-empty Vietnamese text. In every other case, including is_delete "1", it
				// is deleted. A new rate is inserted only under the same live, non-empty
				// condition.
				if (db.isExistsRoamingPreferentialRate(id)) {
					// Clearing pref_rates_vi on the server therefore removes the stored rate, even
					// when the price row itself stays.
					if (is_delete.equals("0") && pref_rates_vi != null && !"".equals(pref_rates_vi)) {
						if (pref_rates_vi != null && !"".equals(pref_rates_vi))
							synchronized (db) {
								db.updateRoamingPreferentialRate(id, country_id,
										country_name, network_id, network_name, type,
										pref_rates_vi, pref_rates_en, from_date, to_date, 0.0, pref_rank);
							}
					} else {
						db.deleteRoamingPreferentialRate(id);
					}
				} else if (is_delete.equals("0")) {
					// The English text is stored as received; only the Vietnamese text decides
					// whether a rate exists.
					if (pref_rates_vi != null && !"".equals(pref_rates_vi)) {
						db.insertRoamingPreferentialRate(id, country_id,
								country_name, network_id, network_name, type,
								pref_rates_vi, pref_rates_en, from_date, to_date, 0.0, pref_rank);
					}
				}
			} catch (Exception ex) {
				// Rethrown so processGetRateInfo does not save the update time after a failed row.
				throw ex;
			}
		}
	}

	/**
	 * Syncs the Vietnamese and English note lists, stored under the language keys "vi" and "en".
	 * Any failure is caught here and shows the generic error, and processGetRateInfo then carries
	 * on with its success path.
	 */
	private void parsePreferentialNote(JSONObject rateNotes) {
		try {
			JSONArray noteVi = rateNotes.getJSONArray("noteVI");
			JSONArray noteEn = rateNotes.getJSONArray("noteEN");

			for (int i = 0; i < noteVi.length(); i++) {
				JSONObject obj = (JSONObject) noteVi.get(i);
				String note_id_str = obj.getString("id");
				String note_value = obj.getString("par_value");
				// A missing or null is_delete counts as "0", meaning the note is kept.
				String is_delete = obj.isNull("is_delete") ? "0" : obj.getString("is_delete");
				// Notes with an empty id are skipped.
				if (note_id_str != null && !note_id_str.equalsIgnoreCase("")) {
					// A stored note is updated for "0" and deleted for "1". A note id not yet
					// stored is inserted without checking is_delete.
					if (db.isExistsRoamingPreferentialNote(note_id_str, "vi")) {
						if (is_delete.equalsIgnoreCase("0"))
							synchronized (db) {
								db.updateRoamingPreferentialNote(note_id_str, note_value, "vi");
							}
						else if (is_delete.equalsIgnoreCase("1")) {
							db.deleteRoamingPreferentialNote(note_id_str, "vi");
						}
					} else {
						// Insert path for a note id not yet stored under "vi".
						db.insertRoamingPreferentialNote(note_id_str, note_value, "vi");
					}
				}
			}

			// Same rules as the Vietnamese loop, applied under the "en" key.
			for (int i = 0; i < noteEn.length(); i++) {
				JSONObject obj = (JSONObject) noteEn.get(i);
				String note_id_str = obj.getString("id");
				String note_value = obj.getString("par_value");
				String is_delete = obj.isNull("is_delete") ? "0" : obj.getString("is_delete");
				if (note_id_str != null && !note_id_str.equalsIgnoreCase("")) {
					if (db.isExistsRoamingPreferentialNote(note_id_str, "en")) {
						if (is_delete.equalsIgnoreCase("0"))
							synchronized (db) {
								db.updateRoamingPreferentialNote(note_id_str, note_value, "en");
							}
						else if (is_delete.equalsIgnoreCase("1")) {
							db.deleteRoamingPreferentialNote(note_id_str, "en");
						}
					} else {
						db.insertRoamingPreferentialNote(note_id_str, note_value, "en");
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
		}
	}

	/**
	 * One dialog instance is created on first use and reused afterwards. Hiding before it has ever
	 * been shown does nothing.
	 */
	private void showProgressDialog(boolean isShow, String message) {
		if (isShow) {
			if (prDialog == null)
				prDialog = new ProgressDialog(mContext);
			if (message != null)
				prDialog.setMessage(message);
			// Not cancelable, so the user cannot leave the dialog while a download and its
			// database writes are running.
			prDialog.setCancelable(false);
			prDialog.show();
		} else {
			// Hides the dialog only if it has been created.
			if (prDialog != null)
				prDialog.dismiss();
		}

	}

	/**
	 * Checking for all possible internet providers
	 * **/
	public boolean isConnectingToInternet() {
		// Returns true as soon as any network reports CONNECTED. It returns false when the service
		// or the network list is null.
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			// An empty array, like a null one, ends in false.
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Closes the helper opened in initData; callbacks that arrive after this would use a
		// closed database.
		db.close();
		super.onDestroy();
	}

	/**
	 * Casts the host to HomeActivity to set its title, so this fragment must only be hosted by
	 * HomeActivity, or a ClassCastException is thrown.
	 */
	@Override
	public void onResume() {
		((HomeActivity) getActivity()).txvTitleHome.setText(getResources().getString(R.string.Roaming_Price));
		super.onResume();
	}
}
