/*
 * onCreate opens the login preferences, sets up the action bar, finds the views and then attaches
 * the listeners, in that order, because the listeners use the view fields. A login tap validates
 * the input and, if all checks pass, doLogin sends a Volley POST while a dialog that cannot be
 * cancelled blocks the screen. Both response listeners dismiss that dialog. The success path hands
 * the body to processAuthenResponse, which either stores the login and moves on to HomeActivity or
 * shows a message.
 */
package com.jalrolix.roamingapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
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
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.MyStringRequest;
import com.jalrolix.roamingapp.utils.UrlHelper;
import com.jalrolix.roamingapp.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-in screen: posts the phone number and password to signin and, when the server answers
 * errorCode "0", saves the login (token, phone, is_login, last_login_time) in the
 * login_share_private preferences and opens HomeActivity. From here the user can create an
 * account (RegisterActivity), ask for a forgotten password (ForgotPassword) or go on to
 * HomeActivity without signing in.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * When set, the next onResume clears it and finishes this screen.
     */
    public static boolean noHistory = false;

    private EditText editPhone;
    private EditText editPassword;
    private CheckBox checkShowPassword;
    private Button btnLogin;
    private TextView txtCreateAccount;
    private TextView txtForgotPassword;
    private TextView txtSkipLogin;

    /**
     * Kept because `this` inside the anonymous listeners refers to the listener, not the activity.
     */
    private Context mContext;
    /**
     * Opened once in onCreate. processAuthenResponse writes the login here.
     */
    private SharedPreferences sharedPref;
    /**
     * A new queue is created on every login attempt.
     */
    private RequestQueue queue;
    /**
     * Created on first use and reused for later attempts.
     */
    private ProgressDialog prDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen to the shared tracker under the name "Login Screen".
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Login Screen").build());
        setContentView(R.layout.login);
        mContext = this;
        // The file name comes from a string resource, so every screen that opens the same resource
        // shares these values.
        sharedPref = getSharedPreferences(getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
        initActionBar();
        initControls();
        onClickControls();
    }

    @SuppressLint("InflateParams")
    private void initActionBar() {
        // A null root is used because the view becomes the action bar's custom view, not part of
        // this layout.
        View v = LayoutInflater.from(this).inflate(R.layout.actionbar_home, null);
        ImageView imgMenu = (ImageView) v.findViewById(R.id.imgMenu);
        ImageView imvIconHome = (ImageView) v.findViewById(R.id.imvIconHome);
        TextView txvTitleHome = (TextView) v.findViewById(R.id.txvTitleHome);
        ImageView imgEmergency = (ImageView) v.findViewById(R.id.imgEmergency);
        // Only the title is left visible on the shared home action bar layout.
        imgMenu.setVisibility(View.GONE);
        imvIconHome.setVisibility(View.GONE);
        imgEmergency.setVisibility(View.GONE);
        txvTitleHome.setText(getResources().getString(R.string.login));
        txvTitleHome.setVisibility(View.VISIBLE);
        // The custom view appears only because display-custom is turned on below, and the default
        // title is turned off so two titles do not show.
        getSupportActionBar().setCustomView(v);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void initControls() {
        editPhone = (EditText) findViewById(R.id.editPhoneNumber_login);
        editPassword = (EditText) findViewById(R.id.editPassword_login);
        checkShowPassword = (CheckBox) findViewById(R.id.login_checkbox);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtCreateAccount = (TextView) findViewById(R.id.txtCreateAccount);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        txtSkipLogin = (TextView) findViewById(R.id.txtSkipLogin);
    }

    private void onClickControls() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks and phone clean-up as RegisterActivity.
                String phone = editPhone.getText().toString().replaceAll("[^0-9.]", "");
                String password = editPassword.getText().toString();
                // Checks run in order and only the first failure is shown; the connection is
                // checked last. Whitespace-only passwords are rejected, but length counts the raw
                // text, so "ab" fails while " ab" passes.
                if (phone.equalsIgnoreCase("")) {
                    Utils.showMessage(mContext, getResources().getString(R.string.not_enter_phone_number));
                } else if (password.trim().equalsIgnoreCase("")) {
                    Utils.showMessage(mContext, getResources().getString(R.string.not_enter_password));
                } else if (password.length() < 3) {
                    Utils.showMessage(mContext, getResources().getString(R.string.not_lessthree_password));
                } else if (!Utils.hasConnection(mContext)) {
                    Utils.showMessage(mContext, getResources().getString(R.string.no_connection));
                } else {
                    // The password is sent as typed, without trimming.
                    doLogin(phone.trim(), password);
                }
            }
        });

        checkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                editPassword.setSelection(editPassword.getText().length());
            }
        });

        txtCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears that screen's static flag before opening it, so a value left by earlier
                // navigation does not carry over.
                RegisterActivity.noHistory = false;
                startActivity(new Intent(mContext, RegisterActivity.class));
            }
        });

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ForgotPassword.class));
            }
        });

        txtSkipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on without storing any login and closes this screen.
                gotoHomePage();
            }
        });
    }

    private void doLogin(final String phone, final String password) {
        // Because the dialog cannot be cancelled, the user waits until one of the listeners
        // dismisses it.
        showProgressDialog(true, getResources().getString(R.string.contact_please_wait));
        queue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        MyStringRequest request = new MyStringRequest(Request.Method.POST, UrlHelper.Signin,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProgressDialog(false, "");
                        processAuthenResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                // Network failures and timeouts, after the retry, all show the same generic error.
                Utils.showMessage(mContext, getResources().getString(R.string.error));
            }
        }, params, mContext);
        // 2000 ms timeout with one retry. With the default backoff multiplier of 1 the retry gets
        // 2000 + 2000 × 1 = 4000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * On "0" the reply carries token and phone, stored under the keys SplashActivity and the
     * screens read. "7" means the number is not a subscriber of the operator; any other code
     * shows the server's message.
     */
    private void processAuthenResponse(String response) {
        try {
            // An empty body is treated as a failure.
            if (response.compareTo("") != 0) {
                JSONObject json = new JSONObject(response);
                // getString throws when a key is missing, and the catch below turns that into the
                // generic error. message is read first, so a success reply without it fails too.
                String message = json.getString("message");
                String errorCode = json.getString("errorCode");
                if (errorCode.equals("0")) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("token", json.getString("token"));
                    editor.putString("phone", json.getString("phone"));
                    editor.putBoolean("is_login", true);
                    // valid for an offline start during 30 days, as SplashActivity checks it
                    int last_login_time = (int) (new Date().getTime() / 1000) + (30 * 24 * 3600);
                    editor.putInt("last_login_time", last_login_time);
                    // commit writes at once, before HomeActivity starts and reads these values.
                    editor.commit();
                    // the Wi-Fi roaming subscriber check runs again for the new login
                    AppConfig.setIsNewLogin(true);
                    gotoHomePage();
                } else if (errorCode.equals("7")) {
                    Utils.showMessage(mContext, getResources().getString(R.string.login_message_notviettel));
                } else {
                    Utils.showMessage(mContext, message);
                }
            } else {
                Utils.showMessage(mContext, getResources().getString(R.string.error));
            }
        } catch (Exception ex) {
            Utils.showMessage(mContext, getResources().getString(R.string.error));
        }
    }

    private void gotoHomePage() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from home does not return
        // here.
        finish();
    }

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

    @Override
    protected void onResume() {
        super.onResume();
        if (noHistory) {
            // The static flag outlives this instance, so it is cleared before finishing to make it
            // act only once.
            noHistory = false;
            finish();
        }
    }
}
