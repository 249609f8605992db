/*
 * Lets a user reset a password with an OTP sent to a phone number passed in through the
 * phone_forgot extra. Tapping the resend text posts the phone and the stored language to the
 * send-OTP URL. Tapping confirm validates the form and posts phone, OTP, new password and captcha
 * to the change-password URL. Each request shows a blocking progress dialog that its response or
 * error listener dismisses before the JSON reply is turned into a message. A captcha row stays
 * hidden until the server answers with code 17, and a successful change opens LoginActivity and
 * closes this screen.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.utils.MyStringRequest;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ChangePassWithOtp extends AppCompatActivity {
	
	private EditText etNewPassWord;
	private EditText etEnterNewPass;
	private EditText etOtpCode;
	private TextView tvReSentOtpCode;
	private EditText etCaptcha;
	private WebView wvCaptcha;
	private Button btnExcept;
	private Button btnCancel;
	private LinearLayout groupCaptcha;

	
	/**
	 * Phone number from the launching intent; both requests send it and nothing on this screen
	 * edits it, so a null or blank value stops the resend path in validateForgotPass.
	 */
	private String phone;
	/**
	 * Language code saved by ChangeLanguageActivity; it is empty when no language was ever chosen,
	 * and only the resend request sends it.
	 */
	private String txtLang;
	
	private ProgressDialog prDialog;
	private Context mContext;
	private SharedPreferences sharedManager;
	/**
	 * Replaced with a new Volley queue on every request rather than created once.
	 */
	private RequestQueue queue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Forgot Password Screen").build());
		setContentView(R.layout.change_pass_with_otp);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		mContext = this;
		phone = getIntent().getStringExtra("phone_forgot");
		
		sharedManager = getSharedPreferences("dbmanagers", MODE_PRIVATE);
		txtLang = sharedManager.getString("current_language", "");
		
		initActionBar();
		initControls();
		onClickControls();		
	}
		
    private void initActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View v = inflator.inflate(R.layout.actionbar_detail_campaign, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.title_forgot_password));
        getSupportActionBar().setCustomView(v);
    }
    
    private void initControls() {
    	etNewPassWord = (EditText) findViewById(R.id.etNewPass);
    	etEnterNewPass = (EditText) findViewById(R.id.etEnterNewPass);
    	etOtpCode = (EditText) findViewById(R.id.etOtpCode);
    	tvReSentOtpCode = (TextView) findViewById(R.id.tvReSentOtpCode);
    	etCaptcha = (EditText) findViewById(R.id.etCaptcha);
    	wvCaptcha =  (WebView) findViewById(R.id.wvCaptcha);
    	btnExcept = (Button) findViewById(R.id.btnExcept);
    	btnCancel = (Button) findViewById(R.id.btnCancel);
    	groupCaptcha = (LinearLayout) findViewById(R.id.groupCaptcha);
    	// Hidden at start, so the captcha check in validateChangePass is skipped until a code-17
    	// reply shows this row.
    	groupCaptcha.setVisibility(View.GONE);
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
    
    private void onClickControls() {
    	btnExcept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateChangePass(etNewPassWord.getText().toString(),
						etEnterNewPass.getText().toString(),
						etOtpCode.getText().toString(),
						etCaptcha.getText().toString());
			}
		});
    	
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the login screen without calling finish, so this activity stays on the
				// back stack.
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
		});
    	
    	tvReSentOtpCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateForgotPass(phone);
			}
		});
    }
    
    /**
     * Guards the resend: a missing or blank phone, or no connected network, shows a message and
     * sends nothing.
     */
    private void validateForgotPass(String phone) {
    	if (phone == null || phone.trim().length() <= 0) {
			Utils.showMessage(mContext, mContext.getString(R.string.not_enter_phone_number));
			return;
		}
    	
    	if (!isConnectingToInternet()) {
	        Utils.showMessage(mContext, getResources().getString(R.string.no_connection));
	        return;
	    }
    	
    	doSendPhoneForgotPass(phone);
    }
    
    private void doSendPhoneForgotPass(String phone) {
    	showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
    	queue = Volley.newRequestQueue(this); 
    	final String phoneNumber = phone;
    	StringRequest request = new StringRequest(Method.POST, UrlHelper.SentOtpResetPass,
				new Response.Listener<String>() {
			
					@Override
					public void onResponse(String response) {
						showProgressDialog(false, "");
						processAuthenResponseForgotPass(response);
					}
				}, new Response.ErrorListener() {
			
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgressDialog(false, "");
						Utils.showMessage(mContext, getResources().getString(R.string.error));
					}
				}) {
    		// Volley calls this when building the POST body, so the form fields are the final
    		// phone and the language read in onCreate.
    		@Override
    		protected Map<String, String> getParams() {
				Map<String, String>  params = new HashMap<String, String>();

				params.put("phone", phoneNumber);
				params.put("lang", txtLang);
				return params;
			};
    	};
        
        queue.add(request);
    }
    
    /**
     * An empty reply, a reply that is not JSON, or one missing message or errorCode shows nothing.
     * Otherwise the error code picks a localized string, and unknown codes show the server's own
     * message text.
     */
    private void processAuthenResponseForgotPass(String response) {
    	String error = null;
		try {
			if (response.compareTo("") != 0) {
				JSONObject jsonObject = new JSONObject(response);
				String text = jsonObject.getString("message");
				String errorCode = jsonObject.getString("errorCode");
				
				if (errorCode.equals("0")) {
					error = getResources().getString(R.string.login_send_success);
					// A fresh OTP was sent, so any captcha shown for the previous code is hidden
					// again.
					groupCaptcha.setVisibility(View.GONE);
				}else if (errorCode.equals("7")) {
					error = getResources().getString(R.string.login_message_notviettel);
				}else if (errorCode.equals("16")) {					
					// This branch reads the phone from the MyPreferences store under phone_forgot,
					// not from the intent extra, so it formats an empty string when that
					// preference was never written.
					String  mPhone 	= mContext.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getString("phone_forgot","");
					error = String.format(getResources().getString(R.string.max_Num_Otp_Sent),mPhone);
				}else if (errorCode.equals("18")) {
					error = getResources().getString(R.string.acount_not_exists);
				}else {
					error = text;
				}
			}
			
		} catch (Exception e) {
			// a malformed response shows nothing
		} finally {
			if (error != null)
				Utils.showMessage(mContext, error);
		}
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure, focusing the offending field. The
     * new password must be present and at least 3 characters after trimming, and the confirmation
     * must be present and equal ignoring case. Then the OTP must be present, the captcha only
     * while its row is visible, and finally a network must be connected.
     */
    private void validateChangePass(String password, String rePassword, String otpCode, String captcha) {
    	if (password == null || password.trim().length() == 0) {
			Utils.showMessage(mContext, getResources().getString(R.string.not_enter_password));
			etNewPassWord.requestFocus();
			return;
		}
    	
    	// Length is measured after trimming, so " ab " counts as 2 characters and is rejected.
    	if (password.trim().length() < 3) {
			Utils.showMessage(mContext, getResources().getString(R.string.not_lessthree_password));
			etNewPassWord.requestFocus();
			return;
		}
    	
    	if (rePassword == null || rePassword.trim().length() == 0) {
			Utils.showMessage(mContext, getResources().getString(R.string.not_enter_password));
			etEnterNewPass.requestFocus();
			return;
		}
    	
    	// The untrimmed strings are compared ignoring case, so Pass1 and pass1 are accepted as a
    	// match.
    	if (!password.equalsIgnoreCase(rePassword)) {
			Utils.showMessage(mContext, getResources().getString(R.string.Error_reset_pass_not_match));
			etEnterNewPass.requestFocus();
			return;
		}
    	
    	if (otpCode == null || otpCode.trim().length() == 0) {
			Utils.showMessage(mContext, getResources().getString(R.string.not_enter_keycode));
			etOtpCode.requestFocus();
			return;
		}
    	
    	if (groupCaptcha.getVisibility() == View.VISIBLE && 
    			(captcha == null || captcha.trim().length() == 0)) {
			Utils.showMessage(mContext, getResources().getString(R.string.dialog_not_enter_captcha));
			etCaptcha.requestFocus();
			return;
		}
    	
    	if (!isConnectingToInternet()) {
	        Utils.showMessage(mContext, getResources().getString(R.string.no_connection));
	        return;
	    }
    	
    	// Re-reads the text fields, giving the same values passed in; the captcha text is sent
    	// even while its row is hidden.
    	doSendPhoneChangePass(phone, etNewPassWord.getText().toString(), etOtpCode.getText().toString(), etCaptcha.getText().toString());
    }
    
    /**
     * Builds the body up front and passes it, with the context, to MyStringRequest; unlike the
     * resend request it carries no lang field.
     */
    private void doSendPhoneChangePass(String phone, String password, String otpCode, String captcha) {
    	showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
    	queue = Volley.newRequestQueue(this); 
    	final String mPhone = phone;
    	final String mPassword = password;
    	final String mOtpCode = otpCode;
    	final String mCaptCha = captcha;

    	Map<String, String> params = new HashMap<String, String>();
    	params.put("phone", mPhone);
    	params.put("otp", mOtpCode);
    	params.put("password", mPassword);
    	params.put("captcha", mCaptCha);
    	MyStringRequest request = new MyStringRequest(Method.POST, UrlHelper.ChangePassWithOtpCode,
    			new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						showProgressDialog(false, "");
						processAuthenResponseChangePass(response);
					}
				}, new Response.ErrorListener() {
			
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgressDialog(false, "");
						Utils.showMessage(mContext, getResources().getString(R.string.error));
					}
				}, params, mContext);
        
        queue.add(request);
    }
    
    /**
     * The message field is read only so that a reply lacking it fails; any parse failure or null
     * reply falls into the catch and shows the generic error. Success returns with error still
     * null, so only its own message appears, and codes other than those listed show nothing.
     */
    private void processAuthenResponseChangePass(String response) {
    	String error = null;
		try {
			if (response.compareTo("") != 0) {
				JSONObject jsonObject = new JSONObject(response);
				jsonObject.getString("message");
				String errorCode = jsonObject.getString("errorCode");
				
				if (errorCode.equals("0")) {
					Utils.showMessage(mContext, getResources().getString(R.string.CHANGE_PASS_SUCCESS));
					
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);									
					finish();
				}else if (errorCode.equals("7")) {
					error = getResources().getString(R.string.login_message_notviettel);
				}else if (errorCode.equals("16")) {					
					// Formats with the intent's phone, unlike the resend handler, which reads the
					// preference store.
					error = String.format(getResources().getString(R.string.max_Num_Otp_Sent), phone);
				}else if (errorCode.equals("17")) {
					// Code 17 carries a base64 image in captcha. It is wrapped in an HTML img tag
					// as a JPEG data URI and loaded into the WebView, and the captcha row is made
					// visible so the next submit requires an answer.
					String text2 = jsonObject.getString("captcha");					
	    			StringBuffer data = new StringBuffer();
	        		data.append("<html><body><img style='max-width:100%;max-height:80%;text-align: center;margin:auto;overflow: hidden;' src='data:image/jpeg;base64,");
	        		data.append(text2);
	        		data.append("'/></body></html>");     		  		
	        		wvCaptcha.loadData(data.toString(), "text/html", "UTF-8");
	        		
	        		error = getResources().getString(R.string.error_message_invalid_otp_code);
					groupCaptcha.setVisibility(View.VISIBLE);
				}else if (errorCode.equals("18")) {
					error = getResources().getString(R.string.acount_not_exists);
				}else if (errorCode.equals("14")) {
					error = getResources().getString(R.string.error_message_invalid_otp_code);
				}
			}
			
		} catch (Exception e) {
			error = getResources().getString(R.string.error);
		} finally {
			if (error != null)
				Utils.showMessage(mContext, error);
		}
    }
    
    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, and false
     * when the service or the array is missing or none is connected.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity =
        		(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }
    
    /**
     * Keeps one dialog per activity, created on first show and reused afterwards. The user cannot
     * cancel it, so it stays up until a listener calls this with false; a null message keeps the
     * previous text.
     */
    private void showProgressDialog(boolean isCreate, String message) {
		if (isCreate) {
			if (prDialog == null) {
				prDialog = new ProgressDialog(this);
			}
			
			if (message != null) {
				prDialog.setMessage(message);
			}
			prDialog.setCancelable(false);
			prDialog.show();
		} else {
			if(prDialog != null)
				prDialog.dismiss();
		}

	}
}
