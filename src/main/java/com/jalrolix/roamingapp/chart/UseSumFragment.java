/*
 * Shows the user's roaming usage summary: per-category volumes and charges, a grand total, and a
 * pie chart of the non-zero charges. The data is a JSON object cached in shared preferences under
 * "SumDataUser". It is drawn from that cache when the view is created and again whenever the
 * broadcast action registered in onCreateView arrives. Tapping the update button checks
 * connectivity and asks for confirmation. It then POSTs the stored token through Volley, caches
 * the returned "data" object with a local timestamp, and redraws. The receiver registered in
 * onCreateView is unregistered in onDestroyView.
 */
package com.jalrolix.roamingapp.chart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.helper.DBSupport;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UseSumFragment extends Fragment {
	/**
	 * Created by showProgressDialog(true) before a request and dismissed and set to null by
	 * showProgressDialog(false) in both the success and error callbacks.
	 */
	private ProgressDialog mDialog = null;
	/**
	 * A new Volley queue is created for each update request in doUpdateData.
	 */
	private RequestQueue queue;
	private Context mContext;
	/**
	 * Private preferences file named by the login_share_private resource; it holds "token", the
	 * cached "SumDataUser" JSON and "LastTimeSumDataUpdated".
	 */
	private SharedPreferences sharedPref;
	private View mView;
	private Button btnUpdateCharge;
	/**
	 * Redraws from the cache when an update broadcast arrives; it is registered in onCreateView
	 * and unregistered in onDestroyView.
	 */
	private BroadcastReceiver notifyUpdateReceiver;

	private TextView txtSumPrice;
	private TextView txtCallOutVol;
	private TextView txtCallOutPrice;
	private TextView txtCallInVol;
	private TextView txtCallInPrice;
	private TextView txtCallbackVol;
	private TextView txtCallbackPrice;
	private TextView txtSmsVol;
	private TextView txtSmsPrice;
	private TextView txtDataVol;
	private TextView txtDataPrice;
	private TextView txtTimeUpdated;
	private TextView txtSMSTripVol;
	private TextView txtSMSTripPrice;

	private TextView txtLastUpdated;
	/**
	 * Set to true on confirm and to false on cancel by showPopupConfirmUpdate3g.
	 */
	private boolean isUpdate3g = false;

	ArrayList<String> listMoths;
	private PieChart pieChartView;
	private String[] titleName;
	private DBSupport dbSupport;
	/**
	 * Set to true on confirm and to false on cancel by showPopupConfirmUpdate3gRoaming.
	 */
	private boolean doUpdate;

	@Override
	public void onAttach(Activity acitivty){
		super.onAttach(acitivty);
	}
	
	/**
	 * Sends an analytics event, binds every view, then draws cached data before registering for
	 * update broadcasts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming Manager").setAction("Tab Total").setLabel("Tab Total").build());

		mContext = getActivity();
      	mView = inflater.inflate(R.layout.fragment_use_sum, container, false);

		btnUpdateCharge = (Button) mView.findViewById(R.id.btnUpdateCharge);
		txtLastUpdated = (TextView) mView.findViewById(R.id.txtUpdatedTime);
		txtTimeUpdated = (TextView) mView.findViewById(R.id.txtTimeUpdate);
		txtCallOutVol = (TextView) mView.findViewById(R.id.txtCallOutVol);
		txtCallOutPrice = (TextView) mView.findViewById(R.id.txtCallOutPrice);
		txtCallInVol = (TextView) mView.findViewById(R.id.txtCallInVol);
		txtCallInPrice = (TextView) mView.findViewById(R.id.txtCallInPrice);
		txtCallbackVol = (TextView) mView.findViewById(R.id.txtCallbackVol);
		txtCallbackPrice = (TextView) mView.findViewById(R.id.txtCallbackPrice);
		txtSmsVol = (TextView) mView.findViewById(R.id.txtSmsVol);
		txtSmsPrice = (TextView) mView.findViewById(R.id.txtSmsPrice);
		txtDataVol = (TextView) mView.findViewById(R.id.txtDataVol);
		txtDataPrice = (TextView) mView.findViewById(R.id.txtDataPrice);
		txtSumPrice = (TextView) mView.findViewById(R.id.txtSumPrice);

		txtSMSTripVol = mView.findViewById(R.id.txtSMSTripVol);
		txtSMSTripPrice = mView.findViewById(R.id.txtSMSTripPrice);

		pieChartView = (PieChart) mView.findViewById(R.id.pieChartDataManager);
		pieChartView.setDrawHoleEnabled(false);

		// Must be assigned before showCachedData below, which reads from it; otherwise that call
		// would throw on a null field.
		sharedPref = mContext.getSharedPreferences(getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);

		initListener();
		
		showCachedData();

		notifyUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showCachedData();
			}
		};
		// Registered on getContext(), the same context onDestroyView unregisters from, so each
		// created view is paired with one unregister.
		getContext().registerReceiver(notifyUpdateReceiver, new IntentFilter("com.jalrolix.roaming.UPDATED_CURRENT_USAGE_CHART"));

		return mView;
	}

    /**
     * An empty default means nothing has been cached yet, so the layout keeps its initial texts
     * and the chart stays empty. Malformed JSON is reported through AM.showErrorDetail instead of
     * crashing the view.
     */
    private void showCachedData() {
        try {
            String data = sharedPref.getString("SumDataUser", "");
            if (!data.equals("")) {
                JSONObject dataRespone = new JSONObject(data);
                setData(dataRespone);
            }
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    private void initListener() {
        btnUpdateCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupConfirmUpdate();
            }
        });
    }

	/**
	 * Fills the text views and the pie chart from one summary object. Every charge is read as a
	 * string, so a key that is missing makes getString throw, and control jumps to the catch
	 * below.
	 */
	private void setData(JSONObject dataRespone) {
		ArrayList<PieEntry> entries = new ArrayList<>();
		ArrayList<Integer> listColor = new ArrayList<>();
		try {
			String callInCharge = dataRespone.getString("callInCharge");
			String dataCharge = dataRespone.getString("dataCharge");
			String callOutCharge = dataRespone.getString("callOutCharge");
			String smsCharge = dataRespone.getString("smsCharge");
			String callbackCharge = dataRespone.getString("callbackCharge");

			// Thong ke biểu đồ
			if (!callInCharge.equals("0")) {
				entries.add(new PieEntry(Float.parseFloat(callInCharge), 0));
			}
			if (!dataCharge.equals("0")) {
				entries.add(new PieEntry(Float.parseFloat(dataCharge), 0));
			}
			if (!callOutCharge.equals("0")) {
				entries.add(new PieEntry(Float.parseFloat(callOutCharge), 0));
			}
			if (!smsCharge.equals("0")) {
				entries.add(new PieEntry(Float.parseFloat(smsCharge), 0));
			}
			if (!callbackCharge.equals("0")) {
				entries.add(new PieEntry(Float.parseFloat(callbackCharge), 0));
			}

			// Colors are added under the same conditions and in the same order as the entries, so
			// slice i gets color i. For example, if only data and SMS are non-zero, the entries
			// are [data, sms] and the colors are [pie_color3, pie_color5].
			if (!callInCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color2));
			}
			if (!dataCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color3));
			}
			if (!callOutCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color4));
			}
			if (!smsCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color5));
			}
			if (!callbackCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color6));
			}

			// Thời gian load data mới nhất
			String lastTimeUpdated = sharedPref.getString("LastTimeSumDataUpdated", "");
            String messages = String.format(mContext.getResources().getString(R.string.title_last_update), lastTimeUpdated);
            txtLastUpdated.setText(messages);

			// "date" comes from the server object and is inserted into the title_sum_text format.
			// The last-updated string above comes from the local timestamp saved by
			// processAuthenResponse, and is empty if no update has succeeded yet.
			String timeUpdate = dataRespone.getString("date");
			String message = String.format(mContext.getResources().getString(R.string.title_sum_text), timeUpdate);
			txtTimeUpdated.setText(message);

			txtCallOutVol.setText(dataRespone.getString("callOutVol"));
			txtCallOutPrice.setText(Utils.formatMoney(dataRespone.getString("callOutCharge")));

			txtCallInVol.setText(dataRespone.getString("callInVol"));
			txtCallInPrice.setText(Utils.formatMoney(dataRespone.getString("callInCharge")));

			txtCallbackVol.setText(dataRespone.getString("callbackVol"));
			txtCallbackPrice.setText(Utils.formatMoney(dataRespone.getString("callbackCharge")));

			// SMS and data volumes are passed through formatMoney for digit grouping, then get a
			// unit suffix.
			txtSmsVol.setText(Utils.formatMoney(dataRespone.getString("smsVol")) + " (sms)");
			txtSmsPrice.setText(Utils.formatMoney(dataRespone.getString("smsCharge")));

			txtDataVol.setText(Utils.formatMoney(dataRespone.getString("dataVol")) + " (MB)");
			txtDataPrice.setText(Utils.formatMoney(dataRespone.getString("dataCharge")));

			// Adds totalCharge, the five category charges and smsTripCharge. getInt throws if any
			// of the first six keys is missing or not numeric, while optInt yields 0 when
			// smsTripCharge is absent. For example, totalCharge 0, dataCharge 5000 and
			// callOutCharge 2000 give 7000.
			int totalPrice = dataRespone.getInt("totalCharge") + dataRespone.getInt("callInCharge") +
					dataRespone.getInt("dataCharge") + dataRespone.getInt("callOutCharge") +
					dataRespone.getInt("smsCharge") + dataRespone.getInt("callbackCharge") +
					dataRespone.optInt("smsTripCharge");

			txtSumPrice.setText(Utils.formatMoney(String.valueOf(totalPrice)));

			// The SMS-trip keys are optional, so "0" is shown when a key is absent instead of
			// throwing.
			txtSMSTripVol.setText(dataRespone.has("smsTripVol") ? Utils.formatMoney(dataRespone.getString("smsTripVol")) : "0");
			txtSMSTripPrice.setText(dataRespone.has("smsTripCharge") ? Utils.formatMoney(dataRespone.getString("smsTripCharge")) : "0");

			if (!callInCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color2));
			}
			if (!dataCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color3));
			}
			if (!callOutCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color4));
			}
			if (!smsCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color5));
			}

			if (!callbackCharge.equals("0")) {
				listColor.add(ContextCompat.getColor(getContext(), R.color.pie_color6));
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		// When no charge is non-zero, or parsing failed early, the method returns and the chart
		// keeps whatever it showed before.
		if (listColor.isEmpty() || listColor.size() == 0) {
			return;
		}

		ArrayList<String> xVals = new ArrayList<>();
		titleName = getActivity().getResources().getStringArray(R.array.used_sum_item);
        // Titles are picked cyclically by i % length; with four titles the indexes are 0, 1, 2, 3,
        // 0, 1.
        for (int i = 0; i < 6; i++) {
            xVals.add(titleName[i % titleName.length]);
        }

		// The data set label is empty because the legend is disabled below.
		PieDataSet dataSet = new PieDataSet(entries, "");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(5f);
		dataSet.setColors(listColor);

		new PieData(dataSet);
		// With setUsePercentValues(true), PercentFormatter shows each slice as its share of the
		// sum of the entries. For example, data 3000 and SMS 1000 show 75% and 25%.
		PieData pieData = new PieData(dataSet);
		pieData.setValueFormatter(new PercentFormatter());
		pieData.setValueTextSize(11f);
		pieData.setValueTextColor(Color.BLACK);
		pieChartView.setData(pieData);

		pieChartView.setDescription(null);
		pieChartView.setDrawSliceText(false); // Ten
		pieChartView.getLegend().setEnabled(false); // Chu ben duoi
		pieChartView.setUsePercentValues(true); // phan tram
		// Clears any selected slice, then invalidate forces a redraw with the new data.
		pieChartView.highlightValues(null);
		pieChartView.invalidate();
	}

	/**
	 * Stops with a no_connection toast when offline. Otherwise it shows the mobile-network wording
	 * when a mobile connection is up or coming up. Confirm dismisses the popup, then starts the
	 * update; cancel only dismisses it.
	 */
	private void showPopupConfirmUpdate() {
		if (isConnectingToInternet() == false) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
			return;
		}

		String message = "";
		if (is3gConnection()) {
			message = mContext.getResources().getString(R.string.popup_confirm_update_3g);
		} else {
			message = mContext.getResources().getString(R.string.popup_confirm_update);
		}

		final PopupConfirm popupConfirm = new PopupConfirm(mContext, message, true);
		popupConfirm.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupConfirm.dismiss();
				processUpdateData();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupConfirm.dismiss();
			}
		});
		popupConfirm.show();
	}

	private void showProgressDialog(boolean isCreate) {
		if (isCreate) {
			// Cancelable with the back key but not by touching outside. Cancelling does not stop
			// the request, and the later showProgressDialog(false) is guarded by the null check.
			mDialog = new ProgressDialog(UseSumFragment.this.getActivity());
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage(UseSumFragment.this.getResources().getString(R.string.contact_please_wait));
			mDialog.setCancelable(true);
			mDialog.show();
		} else {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
	}

	private void processUpdateData() {
		// Connectivity is checked again because it can change while the popup is open. An empty
		// string is sent when no token is stored.
		if (isConnectingToInternet()) {
			String token = sharedPref.getString("token", "");
			doUpdateData(token);
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
		}
	}

	private void doUpdateData(final String token) {
		// POSTs the token as a form parameter with a 10-second timeout and Volley's default retry
		// count and backoff. Both callbacks close the progress dialog before handling the result.
		showProgressDialog(true);
		queue = Volley.newRequestQueue(mContext);
		StringRequest sr = new StringRequest(Request.Method.POST, UrlHelper.GetSumRoaming, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgressDialog(false);
                processAuthenResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false);
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error_register));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("token", token);
                return mParams;
            }
        };
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(sr);
	}

	/**
	 * Expects JSON with "message", "errorCode" and, on success, "data". Code "0" caches the data
	 * and refreshes the view; code "401" shows nothing; any other code shows the server's message.
	 * An empty body, a missing key or a parse error shows the generic error text.
	 */
	private void processAuthenResponse(String response) {
		try {
			if (response.compareTo("") != 0) {
				JSONObject json = new JSONObject(response);
				String message = json.getString("message");
				String code = json.getString("errorCode");
				if (code.equals("0")) {
					JSONObject dataRespone = json.getJSONObject("data");

					Calendar c = Calendar.getInstance();
					// Hours and minutes, then day/month/year, taken from the device clock in its
					// default time zone.
					SimpleDateFormat df = new SimpleDateFormat("HH:mm dd/MM/yyyy");
					String formattedDate = df.format(c.getTime());

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("SumDataUser", dataRespone.toString());
					editor.putString("LastTimeSumDataUpdated", formattedDate);
					// commit writes synchronously, so the cache already holds the new data when
					// setData runs and when any later broadcast triggers showCachedData.
					editor.commit();

					// update UI
					setData(dataRespone);

					String success = mContext.getResources().getString(R.string.common_msg_updated_data_successful);
					Utils.showMessage(mContext, success);
				} else if (code.equals("401")) {
					// Do nothing
				} else {
					Utils.showMessage(mContext, message);
				}
			} else {
				Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
			}
		} catch (Exception e) {
			Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
		}
	}

	// Check connecting wifi or 3g
	public boolean isConnectingToInternet() {
		// True as soon as any network, Wi-Fi or mobile, reports CONNECTED. getActivity() must be
		// non-null, so this is only valid while the fragment is attached.
		ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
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

	// check network
	public boolean is3gConnection() {
		// True whenever the mobile network is connected or connecting, even if Wi-Fi is also up.
		// It is false when the service or the mobile network info is unavailable.
		ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo mobileNetwork = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void showPopupConfirmUpdate3g() {
		// Only records the user's answer in isUpdate3g; no request is started here.
		String message = mContext.getResources().getString(R.string.popup_confirm_update_3g);
		final PopupConfirm popupConfirm = new PopupConfirm(mContext, message, true);
		popupConfirm.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupConfirm.dismiss();
				isUpdate3g = true;
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupConfirm.dismiss();
				isUpdate3g = false;
			}
		});
		popupConfirm.show();
	}

	private void showPopupConfirmUpdate3gRoaming() {
		// Only records the user's answer in doUpdate; no request is started here.
		String message = mContext.getResources().getString(R.string.popup_confirm_update_3g);
		final PopupConfirm popupConfirm = new PopupConfirm(mContext, message, true);
		popupConfirm.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupConfirm.dismiss();
				doUpdate = true;
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupConfirm.dismiss();
				doUpdate = false;
			}
		});
		popupConfirm.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering a receiver that is not registered throws, so the call is wrapped and the
		// error is only logged.
		try {
			if (notifyUpdateReceiver != null) {
				getContext().unregisterReceiver(notifyUpdateReceiver);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
