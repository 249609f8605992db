/*
 * Requests a password reset for a phone number. The click handler checks connectivity, strips and
 * length-checks the typed number, then doSendPhone posts it with Volley to
 * UrlHelper.ReceivePassword behind a non-cancelable progress dialog. processAuthenResponse reads
 * the JSON reply. An errorCode of "0" records the number in the static forgotPass and
 * phoneForgotPass fields of IncomingSms and closes the screen; any other outcome shows the
 * server's message or a generic error.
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
import com.jalrolix.roamingapp.receiver.IncomingSms;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ForgotPassword extends AppCompatActivity{
	
	private EditText editPhone;
	private Button btnSend;
	private TextView txtView;
	private Context mContext;
	/**
	 * Replaced by a new queue on every send, so only the latest one is held here.
	 */
	private RequestQueue queue;
	private ProgressDialog prDialog;
	/**
	 * Digits-only number from the last valid click; processAuthenResponse copies it into
	 * IncomingSms on success.
	 */
	private String phone;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Forgot Password Screen").build());
		setContentView(R.layout.forgot_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		mContext = this;
	    initActionBar();
	    initControls();
	    // Must follow initControls, since it attaches the listener to btnSend, which is null until
	    // then.
	    onClickControls();
	}
	
	private void initActionBar() {
        View actionBar = LayoutInflater.from(this).inflate(R.layout.actionbar_home, null);
        ImageView iconMenu = (ImageView)actionBar.findViewById(R.id.imgMenu);
        ImageView imvIconHome = (ImageView)actionBar.findViewById(R.id.imvIconHome);
        TextView titleHome = (TextView)actionBar.findViewById(R.id.txvTitleHome);
        ImageView imgEmergency = (ImageView) actionBar.findViewById(R.id.imgEmergency);

        imvIconHome.setVisibility(View.GONE);
        titleHome.setText(getResources().getString(R.string.title_forgot_password));
        titleHome.setVisibility(View.VISIBLE);

        getSupportActionBar().setCustomView(actionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Switches off the up arrow enabled in onCreate; the back icon in the custom view, wired
        // below to onBackPressed, takes its place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        iconMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iconMenu.setImageResource(R.drawable.ic_action_back);
        imgEmergency.setVisibility(View.GONE);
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
				if(! isConnectingToInternet()){
					Utils.showMessage(mContext, getResources().getString(R.string.no_connection));
					return;
				}
				phone = editPhone.getText().toString();
				// Keeps only digits and dots, so spaces, dashes, brackets and a plus sign are
				// dropped. Example: "012-345 6789" becomes "0123456789".
				phone = phone.replaceAll("[^0-9.]","");
				if(phone==null || phone.equalsIgnoreCase("")){
					Utils.showMessage(mContext, mContext.getResources().getString(R.string.not_enter_phone_number));
					
				}else if(phone.length()>9 && phone.length()<13){
					phone=phone.trim();
					if(phone.startsWith("+"))
					{
						phone = phone.substring(1, phone.length());
					}
					doSendPhone(phone);
				}else{
					Utils.showMessage(mContext, mContext.getResources().getString(R.string.forget_message_numberfail));
				}
			}
		});
	}
	/******************************************
	 * Check internet
	 ******************************************/
	public boolean isConnectingToInternet() {
		// Returns true as soon as any network reports CONNECTED; with no connectivity service or
		// no network info it returns false.
		ConnectivityManager connectivity = (ConnectivityManager) this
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
	/******************************************
	 * Forgot password request
	 ******************************************/
	private void doSendPhone(final String phone) {
		// The dialog is shown before the request is queued, and both the success and the error
		// listener dismiss it.
		showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
		queue = Volley.newRequestQueue(this);
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlHelper.ReceivePassword, new Response.Listener<String>() {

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
			// Volley sends these as form fields of the POST body; the phone used is the argument
			// passed to doSendPhone.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> parameter = new HashMap<String, String>();
				parameter.put("phone", phone);
				return parameter;
			}
		};
		// Each attempt times out after 2000 ms, and there is one retry scaled by Volley's default
		// backoff multiplier before onErrorResponse runs.
		request.setRetryPolicy(new DefaultRetryPolicy(
			    2000, 
			    1, 
			    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}
	
	/**
	 * Reuses one dialog instance for the activity; hiding does nothing if the dialog was never
	 * created.
	 */
	private void showProgressDialog(boolean istate, String message) {
		if (istate) {
			if (prDialog == null)
				prDialog = new ProgressDialog(this);
			if (message != null)
				prDialog.setMessage(message);
			// Non-cancelable, so the user cannot dismiss it while the request is in flight.
			prDialog.setCancelable(false);
			prDialog.show();

		} else {
			if (prDialog != null)
				prDialog.dismiss();
		}
	}
	
	private void processAuthenResponse(String response) {
		// Default message, kept when the reply is empty, is not JSON, or lacks a message field.
		String messageContent = getResources().getString(R.string.error);
		boolean success = false;

		try {
			if (response.compareTo("") != 0) {
				JSONObject jsonObject = new JSONObject(response);
				// Read before errorCode, so if errorCode is missing, the server's message is still
				// what the finally block shows.
				messageContent = jsonObject.getString("message");

				String errorCode = jsonObject.getString("errorCode");

				// Only the string "0" counts as success; any other code leaves success false, and
				// the server's message is shown.
				if (errorCode.equals("0")) {
					success = true;
					txtView.setText(getResources().getString(R.string.login_send_success));
					IncomingSms.forgotPass=true;
					IncomingSms.phoneForgotPass=phone;
				} 
			}
			
		} catch (Exception e) {
		}finally{
			// Runs on every path, including a swallowed parse exception: success shows a
			// confirmation and calls finish(), and anything else shows messageContent.
			if (success) {
				Utils.showMessage(mContext, getResources().getString(R.string.login_send_success));
				finish();
			} else {
				Utils.showMessage(mContext, messageContent);
			}
		}

	}
}
