/*
 * Lets the user pick one of the last three calendar months and opens a charge detail screen for
 * it. onCreateView labels three tappable views with the current month, the previous month and the
 * month before that. Tapping one stores a zero-padded month string in txtMonth and the matching
 * year in txtYear through onClick. The search button sends these two strings to
 * ChargeDetailActivity only once a month has been chosen. initData shows the logged-in phone
 * number from the login preferences when the is_login flag is set.
 */
package com.jalrolix.roamingapp.chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.ChargeDetailActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
public class ChargeSearchFragment extends Fragment implements View.OnClickListener {
	public static final String YEAR = "year";
	public static final String MONTH = "month";

	/**
	 * Set in onAttach before onCreateView runs, so the window metrics lookup can use it.
	 */
	private Activity activityAttach;
	private View mView;
	private Context mContext;
	private DisplayMetrics metrics;
	private Button btnSearch;
	/**
	 * Current month in the range 1 to 12, because Calendar.MONTH is zero-based and one is added.
	 */
	int month;
	int year;
	private String txtMonth, txtYear;
	private SharedPreferences sharedPref;
	private TextView tvAccountInfo;
	private boolean isLogin;
	private SimpleDateFormat simpleDateFormat = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activityAttach = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyApplicationActivity.tracker().send(
				new HitBuilders.EventBuilder().setCategory("Roaming Manager")
						.setAction("Tab Detail").setLabel("Tab Detail").build());
		mView = inflater.inflate(R.layout.fragment_search_charge, container,
				false);
		mContext = getActivity();

		btnSearch = (Button) mView.findViewById(R.id.button);
		metrics = new DisplayMetrics();
		activityAttach.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		tvAccountInfo = (TextView) mView.findViewById(R.id.tv_account_info);
		TextView tvSechatThanghaitruoc = (TextView) mView
				.findViewById(R.id.button2);
		TextView tvSechatThang2 = (TextView) mView.findViewById(R.id.button3);
		TextView tvSechatThang3 = (TextView) mView.findViewById(R.id.button4);

		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts January as 0, so adding 1 gives the 1 to 12 range that the label
		// arithmetic below expects.
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		txtYear = String.valueOf(year);
		String monthLabel = getString(R.string.search_charge_month);
		tvSechatThang3.setText(monthLabel + " " + (month));
		// (month + 10) % 12 + 1 gives the previous month with wrap-around, for example month 1
		// gives 11 % 12 + 1 = 12 and month 5 gives 15 % 12 + 1 = 4.
		tvSechatThang2.setText(monthLabel + " " + ((month + 10) % 12 + 1));
		// (month + 9) % 12 + 1 goes back two months, for example month 2 gives 11 % 12 + 1 = 12
		// and month 3 gives 12 % 12 + 1 = 1.
		tvSechatThanghaitruoc.setText(monthLabel + " " + ((month + 9) % 12 + 1));

		tvSechatThang3.setOnClickListener(this);
		tvSechatThang2.setOnClickListener(this);
		tvSechatThanghaitruoc.setOnClickListener(this);

		initListener();
		initData();
		return mView;
	}

	private void initListener() {
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// txtMonth stays null until one of the three month views is tapped, so pressing
				// search first does nothing; txtYear already holds the current year from
				// onCreateView.
				if (txtMonth != null && !"".equals(txtMonth)) {
					MyApplicationActivity.tracker().send(
							new HitBuilders.EventBuilder()
									.setCategory("Roaming Manager Tab Detai")
									.setAction("Search")
									.setLabel("Search Detail").build());
					Intent intent = new Intent(mContext, ChargeDetailActivity.class);
					intent.putExtra(MONTH, txtMonth);
					intent.putExtra(YEAR, txtYear);

					mContext.startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		sharedPref = mContext.getSharedPreferences(
				getResources().getString(R.string.login_share_private),
				Context.MODE_PRIVATE);
		// With no stored flag the default is false and the account line is hidden.
		isLogin = sharedPref.getBoolean("is_login", false);
		if (isLogin) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.account) + ": "
							+ sharedPref.getString("phone", ""),
					Toast.LENGTH_LONG).show();
			tvAccountInfo.setText(mContext.getResources().getString(
					R.string.account)
					+ ": " + sharedPref.getString("phone", ""));
			tvAccountInfo.setVisibility(View.VISIBLE);
		} else {
			tvAccountInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			txtMonth = convertStringMonth((month + 9) % 12 + 1);
			// Going back two months crosses into the previous year only when the current month is
			// January or February, for example month 2 gives December of year - 1.
			txtYear = String.valueOf(month > 2 ? year : year - 1);
			break;

		case R.id.button3:
			txtMonth = convertStringMonth((month + 10) % 12 + 1);
			// Only January needs the previous year for last month.
			txtYear = String.valueOf(month > 1 ? year : year - 1);
			break;
		case R.id.button4:
			txtMonth = convertStringMonth(month);
			txtYear = String.valueOf(year);
			break;
		}

	}

	/**
	 * Pads single-digit months with a leading zero so the extra always has two characters, for
	 * example 3 gives "03" and 11 gives "11".
	 */
	private String convertStringMonth(int month) {
		if (month < 10) {
			return "0" + month;
		}

		return "" + month;
	}

}
