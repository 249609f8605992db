/*
 * Shows a tabbed roaming-manager screen and, when a network is connected, posts the saved login
 * token to a usage-summary endpoint to refresh cached usage data. onCreateView inflates a themed
 * layout and calls initView, which links the pager to its tab indicator, opens the login
 * preferences and starts the update, asking the user first when a mobile connection is up.
 * processAuthenResponse parses the Volley reply and, on errorCode "0", stores the data object and
 * a timestamp in the same preferences before broadcasting an update intent. mContent comes from
 * onAttach, so it must be set before onCreateView runs.
 */
package com.jalrolix.roamingapp.chart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoamingManagerFragment extends Fragment {
	private View mView;
	private Context mContent;
	private TabPageIndicator tabContentTitle;
	private String titleName[];
	private RoamingManagerPagerAdapter myAdapter;
	private ViewPager pagerHome;
	private boolean doUpdate;
	private RequestQueue queue;
	private SharedPreferences sharedPref;
	/**
	 * Holds the progress dialog while a request is pending and is reset to null once it is
	 * dismissed.
	 */
	private ProgressDialog mDialog = null;

	/**
	 * Attaches an empty argument Bundle, so the fragment reads no arguments.
	 */
	public static RoamingManagerFragment newInstance() {

		RoamingManagerFragment fragment = new RoamingManagerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for resources, preferences and messages, including inside the Volley callbacks.
		mContent = activity;
		super.onAttach(activity);

	}

	private void initView(View v) {
		MyApplicationActivity
				.tracker()
				.send(new HitBuilders.ScreenViewBuilder().set("&cd",
						"Roaming Manager Screen").build());

		pagerHome = (ViewPager) v.findViewById(R.id.pagerHomeContact);
		tabContentTitle = (TabPageIndicator) v
				.findViewById(R.id.tabContentTitleContact);

		titleName = mContent.getResources().getStringArray(
				R.array.roaming_manager_tab);
		myAdapter = new RoamingManagerPagerAdapter(
				getChildFragmentManager(),
				titleName);

		pagerHome.setAdapter(myAdapter);
		tabContentTitle.setViewPager(pagerHome);

		// The file name comes from a string resource, and this same file supplies the token and
		// receives the downloaded summary.
		sharedPref = mContent
				.getSharedPreferences(
						getResources().getString(R.string.login_share_private),
						Context.MODE_PRIVATE);

		// With no connected network, no request is sent and no message is shown, so any previously
		// cached data stays as it is.
		if (isConnectingToInternet()) {
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// devices without a mobile radio return no mobile network info
			NetworkInfo mobileInfo = cm.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			boolean is3G = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
			
			// is3G only checks the mobile network, so the prompt still appears when Wi-Fi is also
			// connected.
			if(is3G) {
				final PopupConfirm popupConfirm = new PopupConfirm(mContent,
						mContent.getResources().getString(R.string.popup_confirm_update_3g), true);
				popupConfirm.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popupConfirm.dismiss();
						updateUsageData();
						
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Declining only closes the popup, leaving the stored usage data
						// unchanged.
						popupConfirm.dismiss();
					}
					
				});
				popupConfirm.show();
			} else {
				updateUsageData();
			}
		}

	}
	
	private void updateUsageData() {
		try {
			// An empty string is sent when no token is saved, and any exception while building the
			// request is printed and swallowed.
			doUpdateData(sharedPref.getString("token", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns true on the first network whose state is CONNECTED, so a network that is only
	 * connecting does not count.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getActivity()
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

	/**
	 * show progress dialog
	 * 
	 * @param show
	 */
	private void showProgressDialog(boolean show) {
		if (show) {
			// A new dialog is created on each call; the back key can close it but a touch outside
			// cannot, and closing it does not cancel the request.
			mDialog = new ProgressDialog(getActivity());
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage(getResources().getString(
					R.string.contact_please_wait));
			mDialog.setCancelable(true);
			mDialog.show();
		} else {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

		}
	}

	private void doUpdateData(final String token) {
		showProgressDialog(true);
		queue = Volley.newRequestQueue(mContent);
		StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.GetSumRoaming,
				new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						showProgressDialog(false);
						processAuthenResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						showProgressDialog(false);
						Utils.showMessage(mContent, mContent.getResources().getString(
								R.string.error_register));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);

				return params;
			}
		};
		// Uses a 10000 ms initial timeout together with Volley's default retry count and backoff
		// multiplier.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(sr);

	}

	
	private void processAuthenResponse(String response) {
		try {
			// An empty body is treated as a failure and shows the generic error.
			if (response.compareTo("") != 0) {
				JSONObject json = new JSONObject(response);
				String message = json.getString("message");
				String errorCode = json.getString("errorCode");
				// errorCode is compared as text: "0" saves the data, "401" is ignored silently,
				// and any other code shows the server's message, while missing keys throw and fall
				// through to the generic error.
				if (errorCode.equals("0")) {
					JSONObject data = json.getJSONObject("data");
					Calendar c = Calendar.getInstance();
					// Produces a local time of hours and minutes followed by day, month and
					// four-digit year.
					SimpleDateFormat format = new SimpleDateFormat(
							"HH:mm dd/MM/yyyy");
					String formattedDate = format.format(c.getTime());
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("SumDataUser", data.toString());
					editor.putString("LastTimeSumDataUpdated", formattedDate);
					// commit writes synchronously, so the new data is stored before the broadcast
					// goes out.
					editor.commit();
					
					String infoStr = mContent.getResources().getString(R.string.common_msg_updated_data_successful);
					
					Utils.showMessage(mContent, infoStr);
					notifyUpdatedData();
					
				} else if (!errorCode.equals("401")) {
					Utils.showMessage(mContent, message);
				}
				
			} else {
				Utils.showMessage(mContent, mContent.getResources().getString(R.string.error));
			}
		}catch (Exception e){
			Utils.showMessage(mContent, mContent.getResources().getString(R.string.error));
		}
	}
	
	private void notifyUpdatedData() {
        // Any receiver registered for this action is told that fresh summary data is now in the
        // preferences.
        Intent i = new Intent("com.jalrolix.roaming.UPDATED_CURRENT_USAGE_CHART");
        mContent.sendBroadcast(i);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cloning the inflater with a theme wrapper applies MyThemeCustom to this layout whatever
		// the host activity's theme is.
		LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(
				mContent, R.style.MyThemeCustom));
		mView = localInflater.inflate(R.layout.fragment_manager, container,
				false);
		initView(mView);
		return mView;
	}
	
	@Override
	public void onResume() {
		// The cast requires the host to be HomeActivity, whose title view is set to the roaming
		// manager title each time the fragment resumes.
		HomeActivity act = (HomeActivity) getActivity();
		String homeTitleStr = getResources().getString(R.string.Roaming_Manager);
		act.txvTitleHome.setText(homeTitleStr);
		super.onResume();
	}

}
