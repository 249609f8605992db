/*
 * Collects a phone number and password, checks them on the device, and posts them with Volley to
 * the register address from UrlHelper. A click on the register button validates the input and then
 * calls doRegister. Its response listener hands the body to processAuthenResponse. On error code
 * "0" that method stores the server's sender value in UrlHelper, opens KeycodeActivity and sets
 * IncomingSms.createAccount. The entered values are kept in public static fields, and the static
 * noHistory flag makes this screen close itself the next time it resumes.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.jalrolix.roamingapp.utils.UrlHelper;
import com.jalrolix.roamingapp.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private EditText editInputPhone;
    private EditText editInputPassWord;
    private CheckBox check;
    private Button btnRegister;
    /**
     * Written on every register click before validation, so it can hold a rejected value; other
     * classes can read it.
     */
    public static String password;
    /**
     * After the click handler's cleanup this holds only digits and dots, trimmed.
     */
    public static String phoneNumber;
    /**
     * Replaced by a new queue on each registration attempt in doRegister.
     */
    private RequestQueue queue;
    private ProgressDialog prDialog;
    /**
     * Checked in onResume; when true the flag is cleared and the activity finishes. This class
     * only ever sets it to false.
     */
    public static boolean noHistory;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends a screen-view hit named "Register Account Screen" each time onCreate runs.
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Register Account Screen").build());
        setContentView(R.layout.create_account);
        // initActionBar later turns home-as-up off again and supplies its own back icon in a
        // custom view.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mContext = this;
        initActionBar();
        // Must run before onClickControls, which attaches listeners to the views found here.
        initControls();
        onClickControls();
    }

    @SuppressLint("InflateParams")
    private void initActionBar() {
        // Add customify navbar for actionbar.
        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with no parent, so the root's layout params are dropped; the lint suppression
        // on this method covers that.
        View v = inflator.inflate(R.layout.actionbar_home, null);
        ImageView imgMenu = (ImageView) v.findViewById(R.id.imgMenu);
        ImageView imvIconHome = (ImageView) v.findViewById(R.id.imvIconHome);
        TextView txvTitleHome = (TextView) v.findViewById(R.id.txvTitleHome);
        ImageView imgEmergency = (ImageView) v.findViewById(R.id.imgEmergency);
        imvIconHome.setVisibility(View.GONE);
        txvTitleHome.setText(getResources().getString(R.string.package_detail_register_progress_1));
        txvTitleHome.setVisibility(View.VISIBLE);
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The left image acts as a back button through onBackPressed.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.onBackPressed();
            }
        });
        imgMenu.setImageResource(R.drawable.ic_action_back);
        imgEmergency.setVisibility(View.GONE);
    }

    private void initControls() {
        editInputPhone = (EditText) findViewById(R.id.editPhoneNumber_new);
        editInputPassWord = (EditText) findViewById(R.id.editPassword_new);
        btnRegister = (Button) findViewById(R.id.btnContinue);
        check = (CheckBox) findViewById(R.id.login_checkbox);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The system home/up item closes this screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onClickControls() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RegisterActivity.phoneNumber = editInputPhone.getText().toString();
                // Strips every character except digits and dots, for example "+84 (91) 234-5678"
                // becomes "84912345678".
                RegisterActivity.phoneNumber = phoneNumber.replaceAll("[^0-9.]", "");

                RegisterActivity.password = editInputPassWord.getText().toString();
                // Input that contains no digits or dots ends up empty after the strip and is
                // rejected here.
                if (phoneNumber == null || phoneNumber.equalsIgnoreCase("")) {
                    Utils.showMessage(mContext, getResources().getString(R.string.not_enter_phone_number));
                } else if (password == null || password.trim().equalsIgnoreCase("")) {
                    Utils.showMessage(mContext, getResources().getString(R.string.not_enter_password));
                } else if (password.length() >= 3) {
                    if (isConnectingToInternet()) {
                        // The number is trimmed and a leading plus sign removed just before
                        // sending; both happen only once the checks above pass.
                        phoneNumber = phoneNumber.trim();
                        if (phoneNumber.startsWith("+")) {
                            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                        }
                        doRegister(phoneNumber, password);
                    } else {
                        Utils.showMessage(mContext, getResources().getString(R.string.no_connection));
                    }
                } else {
                    Utils.showMessage(mContext, mContext.getString(R.string.not_lessthree_password));
                }
            }
        });

        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password and checked shows it in plain text. The cursor is
                // moved to the end so typing continues after the last character.
                if (!isChecked) {
                    editInputPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    editInputPassWord.setSelection(editInputPassWord.getText().length());
                } else {
                    editInputPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    editInputPassWord.setSelection(editInputPassWord.getText().length());
                }
            }
        });
    }

    /**
     * The final parameters shadow the static fields, so getParams below sends the values passed in
     * here.
     */
    private void doRegister(final String phoneNumber, final String password) {
        // The dialog is not cancelable and stays up until the success or error listener hides it.
        showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
        queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST,
                UrlHelper.Register, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgressDialog(false, "");
                processAuthenResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                Utils.showMessage(mContext, getResources().getString(R.string.error_register));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phoneNumber);
                params.put("password", password);
                return params;
            }
        };
        // Each attempt waits 2000 ms before timing out, with Volley's default retry count and
        // backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * One dialog is created lazily and reused. A null message keeps the previous text. Hiding
     * before the dialog exists does nothing.
     */
    private void showProgressDialog(boolean show, String message) {
        if (show) {
            if (prDialog == null) {
                prDialog = new ProgressDialog(this);
            }

            if (message != null) {
                prDialog.setMessage(message);
            }
            prDialog.setCancelable(false);
            prDialog.show();
        } else {
            if (prDialog != null) {
                prDialog.dismiss();
            }
        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is CONNECTED, and false
     * when there is no service, no list or no connected entry.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Process authentication response
     *
     * @param response
     */
    private void processAuthenResponse(String response) {
        // Any exception here, such as unparsable JSON or a missing key, shows the generic error
        // message.
        try {
            // An empty body counts as a failure.
            if (response.compareTo("") != 0) {
                JSONObject json = new JSONObject(response);
                // Both "message" and "errorCode" must be present; getString throws when either is
                // missing, which lands in the catch.
                String message = json.getString("message");
                String errorCode = json.getString("errorCode");

                // The code is compared as a string, so a JSON number 0 also matches once it is
                // read as "0".
                if (errorCode.equals("0")) {//success
                    JSONObject data = json.getJSONObject("data");
                    // The sender from the nested "data" object is kept in the static
                    // UrlHelper.sender for later screens.
                    UrlHelper.sender = data.getString("sender");
                    Intent intent = new Intent(RegisterActivity.this,
                            KeycodeActivity.class);
                    // Cleared before the start so KeycodeActivity does not close itself on its
                    // first resume.
                    KeycodeActivity.noHistory = false;
                    startActivity(intent);
                    IncomingSms.createAccount = true;
                } else if (errorCode.equals("23")) {//user exist
                    String errorMsg = mContext.getResources().getString(R.string.msg_user_reg_exist);
                    Utils.showMessage(mContext, errorMsg);
                } else {
                    // Every other code shows the server's own message text.
                    Utils.showMessage(mContext, message);
                }
            } else {
                Utils.showMessage(mContext, getResources().getString(R.string.error));
            }
        } catch (Exception ex) {
            Utils.showMessage(mContext, getResources().getString(R.string.error));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so it acts once, then the activity finishes.
        if (RegisterActivity.noHistory) {
            RegisterActivity.noHistory = false;
            finish();
        }
    }

}
