/*
 * Checks a one-time key code typed by the user after registration. The code is reduced to digits
 * and dots and posted through Volley to the OTP verification URL, along with the phone number and
 * password copied from RegisterActivity's static fields. On success, the returned token, phone, a
 * login flag and an expiry time are saved to private shared preferences, then HomeActivity opens
 * and this screen finishes. A blocking progress dialog stays up while the request runs and is
 * dismissed on every response, error and exception path.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KeycodeActivity extends AppCompatActivity {
	/**
	 * Static flag shared across instances: onResume clears it and finishes the screen, so other
	 * code can make this screen close the next time it resumes.
	 */
	public static boolean noHistory = false;
	private Button btnContinue;
	private TextView txtGuide;
	/**
	 * Static, so it holds the field of whichever instance last ran initControls.
	 */
	public static EditText editKeycode;
	private Context mContext;

	private SharedPreferences sharedPref;
	private ProgressDialog prDialog;
	private RequestQueue queue;
	/**
	 * phoneNumber and password are set in initData; token is set only when the server answers
	 * errorCode "0".
	 */
	private String token, keycode, phoneNumber, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationActivity.tracker().send(
				new HitBuilders.ScreenViewBuilder()
						.set("&cd", "Keycode Screen").build());
		setContentView(R.layout.create_account_keycode);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		initActionBar();
		// initControls must run before onClickControls, which attaches a listener to btnContinue.
		// initData sets mContext and the queue used once Continue is pressed.
		initControls();
		initData();
		onClickControls();
	}

	@SuppressLint("InflateParams")
	private void initActionBar() {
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
				R.string.txt_Register_Roaming));
		txvTitleHome.setVisibility(View.VISIBLE);

		// The custom view replaces the title and the up arrow. The setDisplayHomeAsUpEnabled(true)
		// call in onCreate is undone below, so back navigation goes through imgMenu instead.
		getSupportActionBar().setCustomView(viewActionBar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeycodeActivity.this.onBackPressed();
			}
		});

		imgMenu.setImageResource(R.drawable.ic_action_back);
		imgEmergency.setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishes the screen if the platform home or up item is still delivered.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initControls() {
		editKeycode = (EditText) findViewById(R.id.editKeycode);
		btnContinue = (Button) findViewById(R.id.btnContinue_keycode);
		txtGuide = (TextView) findViewById(R.id.txtGuild_keycode);
		String guide = getResources().getString(
				R.string.login_keycode_txtguide1);
		txtGuide.setText(guide);
	}

	private void onClickControls() {
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keycode = editKeycode.getText().toString();
				// Keeps only digits and dots, so " 12-34 " becomes "1234". Input made only of
				// other characters ends up empty and shows the not-entered message.
				keycode = keycode.replaceAll("[^0-9.]", "");
				if (keycode == null || keycode.trim().equalsIgnoreCase("")) {
					Utils.showMessage(mContext,
							getResources().getString(R.string.not_enter_keycode));
					return;
				}
				doSendKeyCode(keycode);
			}
		});
	}

	private void initData() {
		mContext = KeycodeActivity.this;
		queue = Volley.newRequestQueue(this);

		sharedPref = getSharedPreferences(
				getResources().getString(R.string.login_share_private),
				Context.MODE_PRIVATE);
		// Requires RegisterActivity's static phoneNumber and password to be set before this screen
		// is created.
		phoneNumber = RegisterActivity.phoneNumber.trim();
		password = RegisterActivity.password.trim();
	}

	private void doSendKeyCode(final String keyCode) {
		showProgressDialog(true,
				getResources().getString(R.string.contact_please_wait));
		String url = UrlHelper.OtpVerification;
		StringRequest loginRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processAuthenResponse(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showProgressDialog(false, "");
						Utils.showMessage(mContext, getResources()
								.getString(R.string.error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("phone", phoneNumber);
				params.put("password", password);
				// keyCode already holds only digits and dots, so trim has nothing to remove.
				params.put("key_code", keyCode.trim());
				return params;
			}
		};
		// 2000 ms socket timeout with one retry, scaled by Volley's default backoff multiplier.
		loginRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(loginRequest);
	}

	private void showProgressDialog(boolean isLoading, String title) {
		if (isLoading) {
			// The dialog is created once and reused for later requests on this instance.
			if (prDialog == null) {
				prDialog = new ProgressDialog(KeycodeActivity.this);
			}
			if (title != null)
				prDialog.setMessage(title);
			prDialog.setCancelable(false);
			prDialog.show();
		} else {
			if (prDialog != null)
				prDialog.dismiss();
		}
	}

	private void processAuthenResponse(String response) {
		try {
			// An empty body is treated like a network error.
			if (response.compareTo("") != 0) {
				JSONObject respondAccountObj = new JSONObject(response);
				String message = respondAccountObj.getString("message");
				// getString throws if a key is missing, and the catch below then shows the generic
				// error. Codes are compared as strings: "0" means success, "14" means an invalid
				// OTP, and any other code shows the server's message.
				String errorCode = respondAccountObj.getString("errorCode");
				if (errorCode.equals("0")) {
					token = respondAccountObj.getString("token");
					String phone = respondAccountObj.getString("phone");
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("token", token);
					editor.putString("phone", phone);
					editor.putBoolean("is_login", true);
					// Stores an expiry in epoch seconds, 30 days (2,592,000 s) ahead. For example,
					// now = 1,700,000,000 s stores 1,702,592,000.
					editor.putInt("last_login_time", (int) (new Date().getTime() / 1000) + (30 * 24 * 3600));
					// commit writes synchronously, so the login state is on disk before
					// HomeActivity starts.
					editor.commit();
					Utils.showMessage(mContext, message);
					// The progress dialog is dismissed inside gotoHomePage, not on this path.
					gotoHomePage();
				} else if (errorCode.equals("14")) {
					showProgressDialog(false, "");
					Utils.showMessage(mContext, getResources()
							.getString(R.string.error_message_invalid_otp_code));
				} else {
					showProgressDialog(false, "");
					Utils.showMessage(mContext, message);
				}
			} else {
				showProgressDialog(false, "");
				Utils.showMessage(mContext,
						getResources().getString(R.string.error));
			}

		} catch (Exception e) {
			showProgressDialog(false, "");
			Utils.showMessage(mContext,
					getResources().getString(R.string.error));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (noHistory) {
			noHistory = false;
			// Returning skips the rest of resume handling for a screen that is closing.
			finish();
			return;
		}
	}

	private void gotoHomePage() {
		showProgressDialog(false, "");
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from the home screen does not
		// return here.
		this.finish();
	}
}
