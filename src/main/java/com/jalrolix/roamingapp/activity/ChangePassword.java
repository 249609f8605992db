/*
 * Lets the user enter a phone number and asks the server to send a new password to it. Tapping the
 * send button checks for a network connection, strips the input down to digits and dots, and
 * checks its length. It then posts the number with Volley while a non-cancelable progress dialog
 * blocks the screen. A success reply stores the number in static fields on IncomingSms before the
 * screen closes. Any other reply, or an unreadable one, shows a message and leaves the screen
 * open.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalrolix.roamingapp.receiver.IncomingSms;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ChangePassword extends AppCompatActivity {
	private EditText editPhone;
	private Button btnSend;
	/**
	 * Holds the cleaned number from the last send tap. processAuthenResponse reads this field
	 * rather than the request parameter, so it should not change while a request is in flight.
	 */
	private String phone;
	private TextView txtView;
	private ProgressDialog prDialog;
	private RequestQueue queue;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Change Password Screen").build());
		setContentView(R.layout.change_password);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		mContext = this;
		initActionBar();
		initControls();
		onClickControls();
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(ChangePassword.this);
		View customView = inflater.inflate(R.layout.actionbar_detail_campaign, null);
		TextView titleDetailCampaign = (TextView) customView.findViewById(R.id.title);
		titleDetailCampaign.setText(this.getResources().getString(R.string.changepass));
		getSupportActionBar().setCustomView(customView);
	}

	private void initControls() {
		editPhone = (EditText) findViewById(R.id.editPhoneNumber_forgot);
		btnSend = (Button) findViewById(R.id.btnSend_forgot);
		txtView = (TextView) findViewById(R.id.tv_forgotpassword);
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

	private void onClickControls() {
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The connection check comes first, so no input is read or checked while offline.
				if (isConnectingToInternet() == false) {
					Utils.showMessage(mContext, getResources().getString(R.string.no_connection));
				} else {
					phone = editPhone.getText().toString();
					// Keeps digits and dots only. For example, "090-123 4567" becomes
					// "0901234567", while "090.123.4567" keeps all 12 characters.
					phone = phone.replaceAll("[^0-9.]", "");

					// kiem tra xem da nhap du lieu so dien thoai hay chua
					if (phone != null && !phone.equalsIgnoreCase("")) {
						// Accepts only 10 to 12 characters after cleaning. The 10-character
						// example above is sent; 9 or 13 characters show the wrong-number message
						// instead.
						if (phone.length() > 9 && phone.length() < 13) {
							doSendPhone(phone);
						} else {
							Utils.showMessage(mContext, mContext.getResources().getString(R.string.forget_message_numberfail));
						}
					} else {
						Utils.showMessage(mContext, mContext.getResources().getString(R.string.not_enter_phone_number));
					}
				}

			}
		});

	}

	/**
	 * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
	 * state. It returns false when there is no service, no network list, or no connected entry.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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

	private void doSendPhone(final String phone) {

		showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
		// Builds a new request queue on every send rather than reusing the field.
		queue = Volley.newRequestQueue(this);
		StringRequest postRequest = new StringRequest(Request.Method.POST, UrlHelper.ReceivePassword, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showProgressDialog(false, "");
				processAuthenResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgressDialog(false, "");
				Utils.showMessage(mContext, getResources().getString(R.string.error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				return params;
			}
		};

		// The first attempt times out after 2000 ms; retries and backoff use Volley's defaults.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(postRequest);
	}

	/**
	 * Reuses one dialog across calls and only updates its message, which is skipped when null.
	 * Hiding is a no-op if no dialog was ever shown.
	 */
	private void showProgressDialog(boolean isShow, String message) {
		if (isShow) {
			if (prDialog == null) {
				prDialog = new ProgressDialog(this);
			}
			if (message != null)
				prDialog.setMessage(message);
			prDialog.setCancelable(false);
			prDialog.show();
		} else {
			if (prDialog != null) {
				prDialog.dismiss();
			}
		}
	}

	/**
	 * Starts from the generic error text and succeeds only when the JSON has errorCode "0". An
	 * empty body, invalid JSON, or a missing key falls through to the finally block with isSuccess
	 * still false.
	 */
	private void processAuthenResponse(String data) {
		boolean isSuccess = false;
		String messageError = getResources().getString(R.string.error);

		try {
			if (data.compareTo("") != 0) {
				JSONObject jsonObject = new JSONObject(data);
				// Read before errorCode, so a failure reply shows the server's own message. If
				// "message" is missing, the exception keeps the generic error text.
				messageError = jsonObject.getString("message");
				if (jsonObject.getString("errorCode").equals("0")) {
					isSuccess = true;
					txtView.setText(getResources().getString(R.string.login_send_success));
					// hien thi xac nhan OTP
					IncomingSms.forgotPass = true;
					// Uses the phone field, not the request parameter, so it holds whatever was
					// last typed and sent.
					IncomingSms.phoneForgotPass = phone;
				}
			}

		} catch (Exception e) {
		} finally {
			// Runs whether or not parsing threw. On success it shows the sent message and closes
			// the screen; otherwise it shows messageError.
			if (!isSuccess) {
				Utils.showMessage(mContext, messageError);
			} else {
				Utils.showMessage(mContext, getResources().getString(R.string.login_send_success));
				this.finish();
			}
		}
	}

}
