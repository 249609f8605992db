/*
 * Shows one page of roaming charge details for the month and year passed in the Intent, with a
 * horizontal strip of page numbers and first, previous, next and last buttons. Every page change
 * goes through searchChargeDetail. That method needs a login flag and a connection, then posts
 * month, year, page, language and the stored token with Volley. The response handler fills the
 * total-charge line, loads the returned HTML into a WebView with JavaScript off, and records
 * totalPage. initIndexPage then rebuilds the page strip and shows or hides the navigation buttons.
 * Error codes in the reply switch the screen to a tappable error text instead.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.evlalio.android.view.HorzListView;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.adapter.PageAdapter;
import com.jalrolix.roamingapp.model.IndexPage;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChargeDetailActivity extends AppCompatActivity implements View.OnClickListener {

	private WebView wvContent;
	private TextView txtError, txtTotalCharge;
	private ProgressDialog mDialog;
	private SharedPreferences sharedPref, sharedManager;
	private LinearLayout llIndexPage;
	private ImageView btnIndexBegin, btnIndexEnd, btnPrevious, btnNext;

	private HorzListView hrzListView;
	private PageAdapter mAdapter;
	private List<IndexPage> listIndex;
	/**
	 * Set from each successful response and 0 until then, so the next and last buttons do nothing
	 * before the first load.
	 */
	private int totalPage;
	private int page = 1; // trang mac dinh la hien thi dau tien
	/**
	 * When true, the next successful response rebuilds the page-number list from scratch.
	 * initIndexPage clears the flag afterwards, so later page changes keep the same list.
	 */
	private boolean isNewData = false;
	/**
	 * Set by a 401 reply and never cleared. From then on, tapping the error text opens
	 * LoginActivity and closes this screen.
	 */
	private boolean isUnAuthenticated = false;

	private boolean isLogin;
	private RequestQueue queue;
	private String txtLang;
	private String txtMonth, txtYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Chare Detail Screen").build());

		setContentView(R.layout.activity_detail_charge);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		txtError = (TextView) findViewById(R.id.txtError);
		llIndexPage = (LinearLayout) findViewById(R.id.llIndex);
		btnIndexBegin = (ImageView) findViewById(R.id.btnIndexBegin);
		btnIndexEnd = (ImageView) findViewById(R.id.btnIndexEnd);
		btnPrevious = (ImageView) findViewById(R.id.btnPreIndex);
		btnNext = (ImageView) findViewById(R.id.btnNextIndex);
		hrzListView = (HorzListView) findViewById(R.id.horizontal_lv);
		txtTotalCharge = (TextView) findViewById(R.id.txtTotalCharge);

		listIndex = new ArrayList<IndexPage>();
		mAdapter = new PageAdapter(ChargeDetailActivity.this, listIndex);
		hrzListView.setAdapter(mAdapter);

		wvContent = (WebView) findViewById(R.id.wv_content_roaming_detail);
		wvContent.getSettings().setJavaScriptEnabled(false);
		wvContent.setVisibility(View.GONE);

		sharedPref = getSharedPreferences(getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
		queue = Volley.newRequestQueue(this);
		// Read once in onCreate. A login made later in another screen does not reach this instance
		// until it is recreated.
		isLogin = sharedPref.getBoolean("is_login", false);
		sharedManager = getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
		txtLang = sharedManager.getString("current_language", "");

		initActionBar();
		initListener();
		initData();

	}

	@SuppressLint("InflateParams")
	private void initActionBar() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.actionbar_home, null);
		ImageView imvMenu = (ImageView) customView.findViewById(R.id.imgMenu);
		ImageView imvIcon = (ImageView) customView.findViewById(R.id.imvIconHome);
		TextView txvTitleActionBar = (TextView) customView.findViewById(R.id.txvTitleHome);
		ImageView iconEmergency = (ImageView) customView.findViewById(R.id.imgEmergency);

		imvIcon.setVisibility(View.GONE);

		txvTitleActionBar.setText(getString(R.string.title_activity_charge));
		txvTitleActionBar.setVisibility(View.VISIBLE);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(customView);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		imvMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imvMenu.setImageResource(R.drawable.ic_action_back);
		iconEmergency.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initListener() {
		btnNext.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnIndexBegin.setOnClickListener(this);
		btnIndexEnd.setOnClickListener(this);

		hrzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The strip's positions start at 0 while pages start at 1, so position 2 loads
				// page 3.
				page = position + 1;
				searchChargeDetail(page);
				hrzListView.setSelection(page - 1);
			}
		});

		txtError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUnAuthenticated) {
					Intent mintent = new Intent(ChargeDetailActivity.this, LoginActivity.class);
					startActivity(mintent);
					finish();
				}
			}
		});
	}

	/**
	 * Month and year come only from the Intent and are reused for every later page request.
	 * Setting isNewData here makes the first reply build the page list.
	 */
	private void initData() {
		txtMonth = getIntent().getStringExtra("month");
		txtYear = getIntent().getStringExtra("year");
		isNewData = true;
		page = 1;
		searchChargeDetail(page);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_search_charge_detail:
				isNewData = true;
				page = 1;
				searchChargeDetail(page);
				break;
			case R.id.btnPreIndex:
				if (page > 1) {
					page--;
					searchChargeDetail(page);
					// Scrolls the strip only when landing on pages 1, 4, 7 and so on. For example,
					// going from page 3 to 4 selects position 3, but going from 4 to 5 leaves the
					// strip where it is.
					if (page % 3 == 1)
						hrzListView.setSelection(page - 1);
				}
				break;
			case R.id.btnNextIndex:
				if (page < totalPage) {
					page++;
					searchChargeDetail(page);
					if (page % 3 == 1)
						hrzListView.setSelection(page - 1);
				}
				break;
			case R.id.btnIndexBegin:
				if (page != 1) {
					page = 1;
					searchChargeDetail(page);
					hrzListView.setSelection(page - 1);
				}
				break;
			case R.id.btnIndexEnd:
				if (page != totalPage) {
					page = totalPage;
					searchChargeDetail(page);
					// Selects the position three before the last page. With 7 pages it selects
					// position 4, which is page 5.
					hrzListView.setSelection(page - 3);
				}
				break;
		}
	}

	private void searchChargeDetail(int page) {
		// Not logged in shows a message and opens the login screen. Logged in but offline only
		// shows the no-connection message, and no request is sent.
		if (isLogin) {
			if (Utils.hasConnection(getApplicationContext())) {
				doSearchDetailRoaming(txtMonth, txtYear, page);
			} else
				Utils.showMessage(getApplicationContext(), getApplicationContext().getResources().getString(R.string.no_connection));
		} else {
			Utils.showMessage(getApplicationContext(), getApplicationContext().getResources().getString(R.string.login_before_search));
			gotoLogin();
		}
	}

	/**
	 * process search detail roaming when success or fail
	 *
	 * @param data
	 */
	private void processSearchDetailRoamingResponse(String data) {
		try {
			if (data.compareTo("") != 0) {
				JSONObject jsonObject = new JSONObject(data);
				String errorCode = jsonObject.getString("errorCode");
				if (errorCode.equals("0")) {
					// get data when search success
					JSONObject jsonData = jsonObject.getJSONObject("data");
					String totalAmout = jsonData.getString("totalAmont");

					// service_type 1 chooses the prepaid template and any other number the
					// postpaid one. Both get "month/year" and the formatted amount, then ".00 "
					// and the currency string. A non-numeric service_type throws and is only
					// logged, leaving the screen as it was.
					if (Integer.parseInt(jsonData.getString("service_type")) == 1) {
						txtTotalCharge.setText(String.format(getApplicationContext().getResources().getString(R.string.text_total_prepaid),
								txtMonth + "/" + txtYear, Utils.formatMoney(totalAmout)) + ".00 " +getResources().getString(R.string.str_fulldong));
					} else {
						txtTotalCharge.setText(String.format(getApplicationContext().getResources().getString(R.string.text_total_postpaid),
								txtMonth + "/" + txtYear, Utils.formatMoney(totalAmout)) + ".00 " +getResources().getString(R.string.str_fulldong));
					}

					String content = jsonData.getString("content");
					// Must be set before initIndexPage, which uses it for the list size and button
					// states.
					totalPage = jsonData.getInt("totalPage");

					wvContent.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
					wvContent.setVisibility(View.VISIBLE);
					txtError.setVisibility(View.GONE);
					initIndexPage();
				} else if (errorCode.equals("29")) {
					// get message when have no data
					txtError.setText(getApplicationContext().getResources().getString(R.string.no_data));
					txtError.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.GONE);
				} else if (errorCode.equals("401")) {
					// Unlike the other error codes, this one also arms the tap-to-login on the
					// error text.
					isUnAuthenticated = true;
					txtError.setText(getApplicationContext().getResources().getString(R.string.un_authenticated_has_retry));
					txtError.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.GONE);
				} else {
					// get message when search error
					txtError.setText(getApplicationContext().getResources().getString(R.string.error));
					txtError.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.GONE);
				}
			} else
				Utils.showMessage(getApplicationContext(), getResources().getString(R.string.error));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initIndexPage() {
		if (totalPage > 0) {
			llIndexPage.setVisibility(View.VISIBLE);
			// With totalPage 5 on a fresh search, the list becomes entries "1" to "5". On later
			// page changes only the highlighted position moves.
			if (isNewData) {
				listIndex.clear();
				for (int i = 1; i <= totalPage; i++) {
					IndexPage pagePresent = new IndexPage();
					pagePresent.setIndex(i + "");
					listIndex.add(pagePresent);
				}
				isNewData = false;
			}
			mAdapter.updateUI(page - 1);
			mAdapter.notifyDataSetChanged();
			// Page 1 hides begin and previous, the last page hides end and next, and any page in
			// between shows all four. When totalPage is 0 the whole block is skipped, so the strip
			// keeps its earlier state.
			if (page == 1) {
				btnIndexBegin.setVisibility(View.GONE);
				btnPrevious.setVisibility(View.GONE);
				btnIndexEnd.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
			} else if (page == totalPage) {
				btnIndexEnd.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
				btnIndexBegin.setVisibility(View.VISIBLE);
				btnPrevious.setVisibility(View.VISIBLE);
			} else {
				btnIndexEnd.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				btnIndexBegin.setVisibility(View.VISIBLE);
				btnPrevious.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * search detail roaming
	 *
	 * @param month
	 * @param year
	 */
	private void doSearchDetailRoaming(final String month, final String year, final int page) {
		// hien thi waitting dialog
		showProgressDialog(true);
		// gui request search detail roaming
		StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHelper.SearchDetailRoaming, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The reply is handled before the dialog is dismissed, so the dialog stays up
				// while the WebView content is set. Each request's first attempt times out after
				// 2000 ms.
				processSearchDetailRoamingResponse(response);
				showProgressDialog(false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgressDialog(false);
				Utils.showMessage(getApplicationContext(), getResources().getString(R.string.error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("month", month);
				params.put("year", year);
				// page is the method's parameter captured at call time, not the field, so a later
				// tap cannot change a request already queued.
				params.put("page", page + "");
				params.put("lang", txtLang);
				try {
					// The token is read when Volley builds the body. A missing token is sent as an
					// empty string, and any exception here drops the token parameter without
					// failing the request.
					String oldToken = getApplicationContext().getSharedPreferences(getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE)
							.getString("token", "");
					params.put("token", oldToken);
				} catch (Exception ex) {
				}
				return params;
			}
		};

		// thoi gian timeout khi request search detail roaming
		postRequest.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// queue search detail request
		queue.add(postRequest);
	}

	/**
	 * goto login when user not already login
	 */
	private void gotoLogin() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing LoginActivity in the task instead of
		// stacking a new one. This screen itself is not finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * show progress waitting dialog when search detail roaming
	 *
	 * @param isShow
	 */
	private void showProgressDialog(boolean isShow) {
		if (isShow) {
			// A new cancelable dialog is created on every show and set to null on dismiss. The
			// user can back out of the wait, but the request still runs and its reply is still
			// handled.
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getResources().getString(R.string.message_show_progress));
			mDialog.setCancelable(true);
			mDialog.show();
		} else {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
	}

}
