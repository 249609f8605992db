/*
 * Runs the roaming service screen. Two spinners choose voice or data service, and three buttons
 * register, check or unregister. Each action opens a confirmation popup, then branches on the
 * saved login flag, network connectivity, SIM readiness and the roaming and location checks in
 * Utils. Logged-in users get Volley POST requests that carry the saved token. Other users either
 * pick a SIM in a dual-SIM chooser and pass a captcha dialog, or fall back to the SMS app with a
 * prefilled message. JSON replies with errorCode and message fields become alert, confirm or
 * re-login popups, while the type field, captcha sessionId, request queue and one progress dialog
 * are shared across these steps.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.LoginActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.model.CustomPopupChoice;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.model.PopupRegister;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.utils.TelephonyInfo;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * A Fragment whose state is built in onAttach and onCreateView. Every network call, popup and SMS
 * intent depends on the fields filled there, so the handlers below assume the view has already
 * been created.
 */
public class RegisterRoamingFragment extends Fragment {

    private View mView;
    private Context mContext;
    /**
     * Host activity kept from onAttach. It supplies the window for display metrics and owns the
     * ProgressDialog. The fragment lifecycle calls onAttach before onCreateView, so it is set
     * before either use.
     */
    private Activity activityAttach;
    /**
     * Volley queue created in initData. Every request in this class is added to this one queue, so
     * responses come back on the main thread through their listeners.
     */
    private RequestQueue queue;
    /**
     * The captcha dialog most recently built by showPopupRegister. doGetCaptcha and
     * processGetCaptchaResponse read its progress bar and image view, so they rely on this field
     * being assigned first.
     */
    private PopupRegister popupRegister;
    private SharedPreferences sharedPref;
    private SharedPreferences sharedPrefLang;
    /**
     * Request type chosen by the register and unregister buttons: "1" for spinner position 0 and
     * "3" otherwise. regRoamingWhenLoginFlow later reads it, so it holds whatever the last button
     * press set.
     */
    String type;
    /**
     * Captcha session returned with the captcha image. It starts empty and is overwritten on each
     * successful captcha response, then sent with the captcha-based registration.
     */
    private String sessionId = "";
    private Button btnCheckRoaming;
    private Button btnRegisterRoaming;
    private Button btnUnregisterRoaming;
    private DisplayMetrics metrics;
    private Spinner spRegist;
    private Spinner spUnregist;
    /**
     * Progress bar inside the current captcha dialog. It is refetched on every captcha request and
     * hidden only after the image loads.
     */
    private ProgressBar pgbCaptcha;
    /**
     * Single lazily created progress dialog reused by every request, so repeated show calls update
     * one dialog instead of stacking several.
     */
    private ProgressDialog prDialog;
    /**
     * Stays null until READ_PHONE_STATE is granted. Every SIM lookup below treats null as "no
     * number", which leads to the popup_error alerts.
     */
    private TelephonyInfo telephonyInfo;
    public static boolean isCallFromApp;
    /**
     * Language sent with most requests. It is read from the "dbmanagers" preferences and falls
     * back to "vi" when no language is saved.
     */
    private String lang;

    /**
     * Keeps the host activity for later use. The view does not exist yet at this point.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, because that method reads the window manager through
        // this reference.
        activityAttach = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reports a screen view to the analytics tracker. The "&cd" parameter carries the screen
        // name.
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder().set("&cd", "Register Roaming Screen").build());
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_register_roaming, container, false);
        // mContext is the host activity. Later code casts it back to Activity in
        // showPopupUnAuthenticated.
        mContext = getActivity();
        btnRegisterRoaming = (Button) mView.findViewById(R.id.btnRegisterRoaming);
        btnCheckRoaming = (Button) mView.findViewById(R.id.btnCheckRoaming);
        btnUnregisterRoaming = (Button) mView.findViewById(R.id.btnUnregisterRoaming);
        metrics = new DisplayMetrics();
        // Fills metrics with the current display's size and density, using the activity stored in
        // onAttach.
        activityAttach.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        spRegist = (Spinner) mView.findViewById(R.id.spinner);
        RelativeLayout spinnerLayout = (RelativeLayout) mView.findViewById(R.id.layout1);
        // Both spinners load the same string array, so position 0 means the same service in the
        // register and unregister rows.
        initSpinner(R.array.types_roaming, spRegist, spinnerLayout);
        spUnregist = (Spinner) mView.findViewById(R.id.spinner2);
        RelativeLayout spinnerLayout2 = (RelativeLayout) mView.findViewById(R.id.layout2);
        initSpinner(R.array.types_roaming, spUnregist, spinnerLayout2);
        // Listeners are wired before initData assigns sharedPref and queue. Both are set within
        // this same call, before the view is returned and can receive clicks.
        initListener();
        initData();
        return mView;
    }

    /**
     * Binds a string-array adapter to the spinner and makes the surrounding layout open the
     * spinner when tapped, so the whole row acts as the control.
     */
    private void initSpinner(int resId, final Spinner spinner, View layout) {
        // The adapter's item layout comes from the platform, while setDropDownViewResource swaps
        // in the app's own layout for the open list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, resId, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
    }

    /**
     * Loads preferences and the language, creates the request queue, and asks for phone-state
     * permission. Only on that grant does the SIM information object come into existence.
     */
    private void initData() {
        // Login preferences whose file name comes from a string resource. The same file holds
        // is_login, token, phone, password and the stored captcha sessionId read elsewhere.
        sharedPref = mContext.getSharedPreferences(getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
        sharedPrefLang = mContext.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
        lang = sharedPrefLang.getString("current_language", "vi");
        queue = Volley.newRequestQueue(mContext);
        sharedPref.getBoolean("is_login", false);
        // On grant, telephonyInfo is created for IMSI lookups. On denial nothing is assigned, so
        // the SIM-based flows later resolve a null number and show their error alerts.
        PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {
                telephonyInfo = TelephonyInfo.getInstance(mContext);
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                return;
            }
        }, new String[]{Manifest.permission.READ_PHONE_STATE});
    }

    /**
     * Attaches the three button handlers. The register and unregister handlers set the shared type
     * field before opening their confirm popups.
     */
    private void initListener() {
        btnRegisterRoaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("choose", "position: "+spRegist.getSelectedItemPosition());
                // Position 0 selects the voice path with type "1". Any other position selects the
                // data path with type "3" and the data confirm popup.
                if (spRegist.getSelectedItemPosition() == 0) {
                    type = "1";
                    showPopupConfirmReg();
                } else {
                    type = "3";
                    showPopupConfirmRegData();
                }
            }
        });

        btnCheckRoaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephonyManager telephonyMgr = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String operator = telephonyMgr.getNetworkOperator();
                // A logged-in, connected user is checked by the server using the saved token and
                // phone, with request type "1".
                if (sharedPref.getBoolean("is_login", false) && Utils.hasConnection(mContext)) {
                    String token = sharedPref.getString("token", "");
                    String phone = sharedPref.getString("phone", "");
                    if (Utils.hasConnection(mContext))
                        doCheckRegRoaming(token, phone, "1");
                    else {
                        String message = mContext.getResources().getString(R.string.dialog_register_failed_des);
                        showPopupAlert(message);
                    }
                } else {
                    // Without login, a check needs a non-empty network operator code and a SIM in
                    // the READY state. Otherwise the failure alert is shown.
                    if (operator != null && operator.length() > 0 && telephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        // A server check is made only when the device is neither roaming nor in
                        // Vietnam. In every other case the status request goes out as a prefilled
                        // SMS.
                        if (!Utils.isRoaming(mContext) && !Utils.isInVietnam(mContext)) {
                            actionCheckRoaming();
                        } else {
                            checkRoamingByUSSD();
                        }
                    } else {
                        String message = mContext.getResources().getString(R.string.dialog_register_failed_des);
                        showPopupAlert(message);
                    }
                }
            }
        });
        btnUnregisterRoaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the register button: position 0 chooses voice unregistration with type
                // "1", and any other position chooses data with type "3".
                if (spUnregist.getSelectedItemPosition() == 0) {
                    type = "1";
                    showPopupConfirmUnReg();
                } else {
                    type = "3";
                    showPopupConfirmUnregData();
                }
            }
        });
    }

    /**
     * Resolves which SIM to register and hands it on. When the dual-SIM check passes, the user
     * picks the SIM instead, with flag 4 for data and 1 for voice. Otherwise the value comes from
     * telephonyInfo: null when permission was not granted, Utils.getSIMViettel over both IMSIs on
     * a dual-SIM device, or SIM1's IMSI. The variable is named msisdn but carries that IMSI
     * string.
     */
    private void actionRegRoaming(boolean isDataRoaming) {
        String msisdn;
        if (validateDualSimViettel()) {
            showPopupDualSim(isDataRoaming ? 4 : 1);
        } else {
            if (telephonyInfo == null) {
                msisdn = null;
            } else if (telephonyInfo.isDualSIM()) {
                msisdn = Utils.getSIMViettel(telephonyInfo.getImsiSIM1(),
                        telephonyInfo.getImsiSIM2());
            } else {
                msisdn = telephonyInfo.getImsiSIM1();
            }
            // regRoamingFlow handles the null case, so a missing telephonyInfo ends in an alert
            // rather than a request.
            regRoamingFlow(msisdn, isDataRoaming);
        }
    }


    /**
     * Same SIM resolution as actionRegRoaming, but flag 2 routes the chooser's result to
     * unRegisterFlow.
     */
    private void actionUnregRoaming() {
        String msisdn;
        if (validateDualSimViettel()) {
            showPopupDualSim(2);
        } else {
            if (telephonyInfo == null) {
                msisdn = null;
            } else if (telephonyInfo.isDualSIM()) {
                msisdn = Utils.getSIMViettel(telephonyInfo.getImsiSIM1(),
                        telephonyInfo.getImsiSIM2());
            } else {
                msisdn = telephonyInfo.getImsiSIM1();
            }
            unRegisterFlow(msisdn);
        }
    }

    /**
     * Same SIM resolution again, with flag 3 sending the chosen SIM to checkRegRoamingFlow.
     */
    private void actionCheckRoaming() {
        String msisdn;
        if (validateDualSimViettel()) {
            showPopupDualSim(3);
        } else {
            if (telephonyInfo == null) {
                msisdn = null;
            } else if (telephonyInfo.isDualSIM()) {
                msisdn = Utils.getSIMViettel(telephonyInfo.getImsiSIM1(),
                        telephonyInfo.getImsiSIM2());
            } else {
                msisdn = telephonyInfo.getImsiSIM1();
            }
            checkRegRoamingFlow(msisdn);
        }
    }

    /**
     * A null identifier shows popup_error_regRoaming. Any other value goes to the captcha flow for
     * users who are not logged in.
     */
    private void regRoamingFlow(String msisdn, boolean isDataRoaming) {
        if (msisdn == null) {
            String message = mContext.getResources().getString(R.string.popup_error_regRoaming);
            showPopupAlert(message);
        } else {
            regRoamingWhenNotLoginFlow(msisdn, isDataRoaming);
        }
    }

    /**
     * Registration for a logged-in user. It sends the saved token and phone with the type field
     * chosen by the button and an empty captcha and session. isDataRoaming is false, so
     * doRegRoaming always makes the HTTP request here.
     */
    private void regRoamingWhenLoginFlow() {
        if (Utils.hasConnection(mContext)) {
            String token = sharedPref.getString("token", "");
            String phone = sharedPref.getString("phone", "");
            showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));
            doRegRoaming(token, phone, type, "", "", false);
        } else {
            String message = mContext.getResources().getString(R.string.dialog_register_failed_des);
            showPopupAlert(message);
        }
    }

    /**
     * Needs connectivity only to fetch the captcha. The actual request is sent when the user
     * submits the captcha dialog.
     */
    private void regRoamingWhenNotLoginFlow(final String imsi, final boolean isDataRoaming) {
        if (Utils.hasConnection(mContext)) {
            showPopupRegister(imsi, isDataRoaming);
        } else {
            String message = mContext.getResources().getString(R.string.dialog_register_failed_des);
            showPopupAlert(message);
        }
    }

    /**
     * With isDataRoaming true, no request is made and the SMS composer opens via regRoamingByUSSD.
     * Otherwise it POSTs to UrlHelper.RegRoaming, hides the dialog on any reply, and passes the
     * body to processRegRoamingResponse with isDataRoaming false.
     */
    private void doRegRoaming(final String token, final String msisdn, final String type,
                              final String captcha, final String sessionId, boolean isDataRoaming) {
        if (isDataRoaming) {
            regRoamingByUSSD();

        } else {
            showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));
            StringRequest reqRegisterRoaming = new StringRequest(Request.Method.POST,
                    UrlHelper.RegRoaming,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            showProgressDialog(false, "");
                            processRegRoamingResponse(msisdn, response, false);
                            Log.e("test", "regist output: "+response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showProgressDialog(false, "");
                            Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("language", lang);
                    params.put("msidn", msisdn);
                    params.put("type", type);
                    params.put("captcha", captcha);
                    params.put("sessionId", sessionId);
                    Log.e("test", "regist input: "+msisdn+", "+type+", "+captcha);
                    return params;
                }
            };
            // 30-second socket timeout with one retry. With backoff multiplier 1.0, Volley grows
            // the timeout to 30000 + 30000 × 1.0 = 60000 ms for the retry, so a silent server
            // keeps the dialog up for about 90 seconds in total.
            reqRegisterRoaming.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(30), // SOCKET_TIMEOUT_MS,
                    1, // DEFAULT_MAX_RETRIES
                    1.0f)); // DEFAULT_BACKOFF_MULT

            queue.add(reqRegisterRoaming);
        }
    }

    /**
     * Turns a registration reply into a popup. An empty body shows the generic error. A null body,
     * bad JSON, or a missing errorCode or message throws inside the try and also ends in the
     * generic error.
     */
    private void processRegRoamingResponse(String msisdn, String response, boolean isDataRoaming) {
        try {
            if (response.compareTo("") != 0) {
                JSONObject jsonObj = new JSONObject(response);
                String errorCode = jsonObj.getString("errorCode");
                String message = jsonObj.getString("message");
                // Branch order matters. Success code "0" shows a local string for voice but the
                // server's message for data, and "401" leads to re-login. For example,
                // {"errorCode":"24","message":"x"} shows msg_roaming_reg_exist instead of "x".
                if (!isDataRoaming && errorCode.equals("0")) {
                    String messageSucceed = mContext.getString(R.string.register_roaming_msg_reg_roaming_success);
                    showPopupAlert(messageSucceed);
                } else if (isDataRoaming && errorCode.equals("0")) {
                    String messageSucceed = message;
                    showPopupAlert(messageSucceed);
                } else if (errorCode.equals("401")) {
                    showPopupUnAuthenticated();
                } else if ("24".equals(errorCode)) {
                    String messageExist = mContext.getResources().getString(R.string.msg_roaming_reg_exist);
                    showPopupAlert(messageExist);
                } else if ("52".equals(errorCode) || "1".equals(errorCode)) {
                    showPopupConfirm(mContext.getResources().getString(R.string.on_off_data_error_21), msisdn);
                } else {
                    showPopupAlert(message);
                }
            } else {
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        } catch (Exception e) {
            Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
        }
    }

    /**
     * Shows or hides the shared dialog. A null message keeps the previous text. The dialog is not
     * cancelable, so only a response handler's hide call closes it. Hiding before any show does
     * nothing because prDialog is still null.
     */
    private void showProgressDialog(boolean isShow, String message) {
        if (isShow) {
            if (prDialog == null) {
                // Owned by the activity stored in onAttach, not by mContext, though both refer to
                // the same host here.
                prDialog = new ProgressDialog(activityAttach);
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
     * Shows a one-button alert that closes itself when tapped. No further action is chained after
     * it.
     */
    private void showPopupAlert(String message) {
        final PopupAlert popupAlert = new PopupAlert(mContext, message);
        popupAlert.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupAlert.dismiss();
            }
        });
        popupAlert.show();
    }

    /**
     * Builds the captcha dialog with three handlers: one reloads the captcha, one submits, one
     * cancels. A submit strips all whitespace, so " ab 12 " becomes "ab12". Non-empty text sends a
     * type "2" registration with the saved token, the identifier and the current sessionId. Empty
     * text only shows a notice.
     */
    private void showPopupRegister(final String imsi, final boolean isDataRoaming) {
        popupRegister = new PopupRegister(mContext);
        popupRegister.setCanceledOnTouchOutside(true);
        popupRegister.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doGetCaptcha(imsi, "2");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before validation, so an empty captcha also closes it
                // and the user must start over.
                popupRegister.dismiss();
                String captcha = popupRegister.getEdtCaptcha().getText().toString().replaceAll("\\s", "");
                if (captcha.length() > 0) {
                    String token = sharedPref.getString("token", "");
                    doRegRoaming(token, imsi, "2", captcha, sessionId, isDataRoaming);
                } else {
                    Utils.showMessage(mContext, getResources().getString(R.string.dialog_not_enter_captcha));
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupRegister.dismiss();
            }
        });

        // The dialog is shown and then a captcha is requested at once. Both captcha methods read
        // their views from this same popupRegister instance.
        popupRegister.show();
        doGetCaptcha(imsi, "2");
    }

    /**
     * POSTs the identifier and type to UrlHelper.GetCaptcha while the dialog's own progress bar
     * spins. On a network error the whole captcha dialog is dismissed and the generic error shown.
     */
    private void doGetCaptcha(final String msisdn, final String type) {
        pgbCaptcha = popupRegister.getPgbCaptcha();
        pgbCaptcha.setVisibility(View.VISIBLE);
        StringRequest reqCaptcha = new StringRequest(Request.Method.POST, UrlHelper.GetCaptcha, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // No progress dialog is opened for this request. The hide call here is harmless,
                // because dismissing an unshown or absent dialog has no effect.
                showProgressDialog(false, "");
                processGetCaptchaResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                popupRegister.dismiss();
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("msidn", msisdn);
                params.put("type", type);
                return params;
            }
        };
        //change the timeout length, if you want
        reqCaptcha.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(2), // SOCKET_TIMEOUT_MS,
                1, // DEFAULT_MAX_RETRIES
                1.0f)); // DEFAULT_BACKOFF_MULT

        queue.add(reqCaptcha);
    }

    /**
     * On errorCode "0", reads the image address and the sessionId. The sessionId is stored in the
     * field at once, so a submit sends it even before the image appears. "401" leads to re-login,
     * and any other code or a parse failure leaves the dialog as it is.
     */
    private void processGetCaptchaResponse(String response) {
        try {
            if (response.compareTo("") != 0) {
                JSONObject jsonObj = new JSONObject(response);
                String errorCode = jsonObj.getString("errorCode");
                if (errorCode.equals("0")) {
                    String linkCaptcha = jsonObj.getString("captcha");
                    sessionId = jsonObj.getString("sessionId");
                    // Picasso loads the captcha into the dialog's image view. Only a successful
                    // load persists sessionId to preferences and hides the small progress bar. If
                    // the load fails, the bar stays visible.
                    Picasso.with(mContext)
                            .load(linkCaptcha)
                            .into(popupRegister.getImvCaptcha(), new Callback() {
                                @Override
                                public void onSuccess() {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("sessionId", sessionId);
                                    editor.commit();
                                    pgbCaptcha.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                } else if (errorCode.equals("401")) {
                    showPopupUnAuthenticated();
                }
            } else {
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        } catch (Exception e) {

        }

    }

    /**
     * A null identifier shows popup_error_checkRoaming. Otherwise, when connected, it asks the
     * server with an empty token and type "2", which is the non-login form of the check.
     */
    private void checkRegRoamingFlow(String msisdn) {
        if (msisdn == null) {
            String message = mContext.getResources().getString(R.string.popup_error_checkRoaming);
            showPopupAlert(message);
        } else {
            if (Utils.hasConnection(mContext)) {
                doCheckRegRoaming("", msisdn, "2");
            } else {
                String message = mContext.getResources().getString(R.string.dialog_register_failed_des);
                showPopupAlert(message);
            }
        }
    }

    /**
     * Confirm popup for retrying registration. When connected, a logged-in user registers with the
     * saved phone and type "1", and anyone else gets the captcha dialog for imsi as a voice
     * registration. When offline, it falls back to the SMS registration.
     */
    private void showPopupConfirm(String message, final String imsi) {
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, message);
        popupConfirm.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
                if (Utils.hasConnection(mContext)) {
                    if (sharedPref.getBoolean("is_login", false)) {
                        String token = sharedPref.getString("token", "");
                        String phone = sharedPref.getString("phone", "");
                        doRegRoaming(token, phone, "1", "", "", false);
                    } else {
                        showPopupRegister(imsi, false);
                    }
                } else {
                    popupConfirm.dismiss();
                    regRoamingByUSSD();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
            }
        });

        popupConfirm.show();
    }

    /**
     * Despite the name, this opens the SMS composer rather than dialing a code. The body depends
     * on the register spinner at call time, not on the caller's data flag: position 1 gives "DATA"
     * and any other position gives "CVQT".
     */
    private void regRoamingByUSSD() {
        String message;
        if (spRegist.getSelectedItemPosition() == 1) {//data
            message = "DATA";
        } else {
            message = "CVQT";
        }
        sendSMS("138", message);
    }

    /**
     * Opens the SMS composer with the fixed status-check text for the same short number.
     */
    private void checkRoamingByUSSD() {
        sendSMS("138", "Trang Thai");
    }

    /**
     * Unregister counterpart that reads the unregister spinner: position 1 gives "HUY DATA" and
     * any other position gives "HUY".
     */
    private void unRegRoamingbyUSSD() {
        String message;
        if (spUnregist.getSelectedItemPosition() == 1) {
            message = "HUY DATA";
        } else {
            message = "HUY";
        }
        sendSMS("138", message);
    }

    /**
     * Prefills an SMS through ACTION_VIEW with the number in both the URI and the "address" extra
     * and the text in "sms_body". The app sends nothing itself; the user sends the message from
     * the chosen SMS app.
     */
    private void sendSMS(String number, String content) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+number));
        smsIntent.putExtra("sms_body",content);
        smsIntent.putExtra("address", number);
        smsIntent.setType("vnd.android-dir/mms-sms");
        startActivity(smsIntent);
    }

    /**
     * POSTs a status check to UrlHelper.checkRoamingStatus and passes msisdn on to the response
     * handler. The token argument is not put in the body; getParams reads the saved token from
     * preferences instead.
     */
    private void doCheckRegRoaming(String token, final String msisdn, final String type) {
        showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));
        StringRequest reqRegisterRoaming = new StringRequest(Request.Method.POST, UrlHelper.checkRoamingStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgressDialog(false, "");
                processCheckRegRoamingResponse(response, msisdn);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Any exception while filling the map is swallowed, so the request goes out with
                // whatever keys were already added.
                try {
                    params.put("token", sharedPref.getString("token", ""));
                    params.put("language", lang);
                    params.put("msidn", msisdn);
                    params.put("type", type);
                } catch (Exception e) {

                }
                return params;
            }
        };
        //change the timeout length, if you want
        reqRegisterRoaming.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30), // SOCKET_TIMEOUT_MS,
                1, // DEFAULT_MAX_RETRIES
                1.0f)); // DEFAULT_BACKOFF_MULT

        queue.add(reqRegisterRoaming);
    }

    /**
     * Reads message and then errorCode, so both keys must exist or the catch shows the generic
     * error. Codes "50" and "51" select two different "already registered" texts. "52" or "1"
     * opens the retry confirm with the server's own message and the same msisdn. Every other code
     * shows dialog_check_roaming_error.
     */
    private void processCheckRegRoamingResponse(String response, String msisdn) {
        try {
            if (response.compareTo("") != 0) {
                JSONObject jsonObj = new JSONObject(response);
                String message = jsonObj.getString("message");
                String errorCode = jsonObj.getString("errorCode");
                if ("50".equals(errorCode)) {
                    String messageExist = mContext.getResources().getString(R.string.dialog_registered_des);
                    showPopupAlert(messageExist);
                } else if ("51".equals(errorCode)) {
                    String messageExist = mContext.getResources().getString(R.string.dialog_registered_des2);
                    showPopupAlert(messageExist);
                } else if ("52".equals(errorCode) || "1".equals(errorCode)) {
                    String messageRetry = mContext.getResources().getString(R.string.dialog_register_des);
                    showPopupConfirm(message, msisdn);
                } else {
                    String messageError = mContext.getResources().getString(R.string.dialog_check_roaming_error);
                    showPopupAlert(messageError);
                }
            } else {
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        } catch (Exception ex) {
            Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
        }
    }

    /**
     * A null identifier shows popup_error_unRegRoaming. When connected, spinner position 0 POSTs
     * an unregister with an empty token and type "2". Any other position opens the unregister SMS.
     * When offline, the failure alert appears even though the SMS fallback would not need a
     * connection.
     */
    private void unRegisterFlow(String msisdn) {
        if (msisdn == null) {
            String message = mContext.getResources().getString(R.string.popup_error_unRegRoaming);
            showPopupAlert(message);
        } else {
            if (Utils.hasConnection(mContext)) {
                if (spUnregist.getSelectedItemPosition() == 0)
                    doUnRegRoaming("", msisdn, "2");
                else
                    unRegRoamingbyUSSD();
            } else {
                String message = mContext.getResources().getString(R.string.dialog_register_failed_des);
                showPopupAlert(message);
            }
        }
    }

    /**
     * POSTs to UrlHelper.UnRegRoaming. The reply handler hides the dialog first, inside the try,
     * so a malformed body is only printed and the dialog is already closed. Code "0" shows the
     * local success text, "401" leads to re-login, "20" shows the not-registered text, and
     * anything else shows the server's message.
     */
    private void doUnRegRoaming(final String token, final String msisdn, final String type) {
        showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));
        StringRequest reqUnRegisterRoaming = new StringRequest(Request.Method.POST, UrlHelper.UnRegRoaming, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    showProgressDialog(false, "");
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    String errorCode = jsonObj.getString("errorCode");
                    if (errorCode.equals("0")) {
                        String messageSucceed = mContext.getString(R.string.register_roaming_msg_unreg_roaming_success);
                        showPopupAlert(messageSucceed);
                    } else if (errorCode.equals("401")) {
                        showPopupUnAuthenticated();
                    } else if ("20".equals(errorCode)) {
                        String messageNotExist = mContext.getString(R.string.register_roaming_msg_not_reg_roaming);
                        showPopupAlert(messageNotExist);
                    } else
                        showPopupAlert(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // The token is included only for type "1", which is the logged-in call. The
                    // non-login type "2" call sends only the identifier, type and language.
                    if (type.equals("1"))
                        params.put("token", token);
                    params.put("msidn", msisdn);
                    params.put("type", type);
                    params.put("language", lang);
                    Log.e("test", "unRegist input: "+msisdn+", "+type);
                } catch (Exception e) {
                }
                return params;
            }
        };
        //change the timeout length, if you want
        reqUnRegisterRoaming.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30), // SOCKET_TIMEOUT_MS,
                1, // DEFAULT_MAX_RETRIES
                1.0f)); // DEFAULT_BACKOFF_MULT

        queue.add(reqUnRegisterRoaming);
    }

    /**
     * Returns true only when telephonyInfo exists, the device reports dual SIM, and at least one
     * SIM's IMSI passes Utils.checkSIMViettel. Any exception during these lookups yields false,
     * and callers then take the single-SIM path.
     */
    private boolean validateDualSimViettel() {
        boolean flag = false;
        try {
            if (telephonyInfo != null) {
                if (telephonyInfo.isDualSIM()) {
                    boolean isViettelSIM1 = Utils.checkSIMViettel(telephonyInfo.getImsiSIM1());
                    boolean isViettelSIM2 = Utils.checkSIMViettel(telephonyInfo.getImsiSIM2());
                    if (isViettelSIM1 || isViettelSIM2)
                        flag = true;
                }
            }
        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * Asks the user to choose a SIM and continues with that SIM's IMSI: row 0 gives SIM1 and any
     * other row gives SIM2. For example, a data registration passes flag 4; tapping row 1 then
     * calls regRoamingFlow with SIM2's IMSI and true, which after the captcha ends in the SMS
     * composer. A flag other than 1 to 4 only closes the list.
     */
    private void showPopupDualSim(final int flag) {
        String title = mContext.getString(R.string.popup_confim_choose_sim);
        String[] items = mContext.getResources().getStringArray(
                R.array.option_dualsim);
        final CustomPopupChoice popup = new CustomPopupChoice(mContext,
                title, items);
        popup.setClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                popup.dismiss();
                String imsi = position == 0 ? telephonyInfo.getImsiSIM1() : telephonyInfo.getImsiSIM2();
                if (flag == 1) {
                    regRoamingFlow(imsi, false);
                } else if (flag == 4) {
                    regRoamingFlow(imsi, true);
                } else if (flag == 2) {
                    unRegisterFlow(imsi);
                } else if (flag == 3) {
                    checkRegRoamingFlow(imsi);
                }
            }
        });
        popup.show();
    }

    /**
     * Re-login prompt for errorCode "401". Confirming inside HomeActivity starts LoginActivity and
     * finishes the host. From any other activity, it restarts HomeActivity with CLEAR_TOP and the
     * EXIT extra, so activities above an existing HomeActivity in the task are finished.
     */
    private void showPopupUnAuthenticated() {
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, mContext.getResources().getString(R.string.popup_un_authenticated_has_retry), true);
        popupConfirm.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
                // The cast assumes mContext is an Activity, which holds because onCreateView set
                // it from getActivity.
                Activity activity = (Activity) mContext;
                if (activity instanceof HomeActivity) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).finish();
                } else {
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }

    /**
     * Uses the default register confirmation text and delegates to the overload below.
     */
    private void showPopupConfirmReg() {
        showPopupConfirmReg(mContext.getResources().getString(R.string.popup_confirm_reg));
    }

    /**
     * Voice registration decision. Logged in and connected uses the token flow. Without that and
     * with a ready SIM: roaming opens the SMS, not roaming while connected and outside Vietnam
     * resolves the SIM, and not roaming while offline opens the SMS. When the SIM is not ready it
     * still resolves the SIM, which ends in an error alert if telephonyInfo is null.
     */
    private void showPopupConfirmReg(String message) {
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, message, true);
        popupConfirm.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
                TelephonyManager telephonyMgr = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String operator = telephonyMgr.getNetworkOperator();
                if (sharedPref.getBoolean("is_login", false) && Utils.hasConnection(mContext)) {
                    regRoamingWhenLoginFlow();
                } else {
                    if (operator != null && operator.length() > 0 && telephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        if (Utils.isRoaming(mContext)) {
                            regRoamingByUSSD();
                        } else if (!Utils.isRoaming(mContext) && Utils.hasConnection(mContext)) {
                            // For a connected, non-roaming device inside Vietnam, this inner test
                            // fails and no branch runs, so the dialog simply closes.
                            if (!Utils.isRoaming(mContext) && !Utils.isInVietnam(mContext)) {
                                actionRegRoaming(false);
                            }
                        } else if (!Utils.isRoaming(mContext) && !Utils.hasConnection(mContext)) {
                            regRoamingByUSSD();
                        }
                    } else {
                        actionRegRoaming(false);
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }


    /**
     * Unregister decision with the same layout as the register one. A logged-in, connected user
     * gets a type "1" request with the saved phone. Otherwise the roaming, connectivity and
     * location checks choose between the SMS and actionUnregRoaming. Inside Vietnam while
     * connected and not roaming, nothing further happens.
     */
    private void showPopupConfirmUnReg() {
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, mContext.getResources().getString(R.string.popup_confirm_unReg), true);
        popupConfirm.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
                TelephonyManager telephonyMgr = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String operator = telephonyMgr.getNetworkOperator();
                if (sharedPref.getBoolean("is_login", false) && Utils.hasConnection(mContext)) {
                    String token = sharedPref.getString("token", "");
                    String phone = sharedPref.getString("phone", "");
                    // Repeats the outer connection test, which was already true to reach this
                    // point.
                    if (Utils.hasConnection(mContext))
                        doUnRegRoaming(token, phone, "1");
                    else {
                        String message = mContext.getResources().getString(R.string.dialog_register_failed_des);
                        showPopupAlert(message);
                    }
                } else {
                    if (operator != null && operator.length() > 0 && telephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        if (Utils.isRoaming(mContext)) {
                            unRegRoamingbyUSSD();
                        } else if (!Utils.isRoaming(mContext) && Utils.hasConnection(mContext)) {
                            if (!Utils.isRoaming(mContext) && !Utils.isInVietnam(mContext)) {
                                actionUnregRoaming();
                            }
                        } else if (!Utils.isRoaming(mContext) && !Utils.hasConnection(mContext)) {
                            unRegRoamingbyUSSD();
                        }
                    } else {
                        actionUnregRoaming();
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }

    /**
     * Requires the host to be HomeActivity, whose public title view shows this screen's name. Any
     * other host would fail the cast when the fragment resumes.
     */
    @Override
    public void onResume() {
        HomeActivity activity = (HomeActivity) getActivity();
        String name = getResources().getString(R.string.Register_Roaming);
        activity.txvTitleHome.setText(name);
        super.onResume();
    }

    /**
     * Data registration decision. Logged in and connected uses the token-based data request.
     * Otherwise a ready SIM outside Vietnam and not roaming resolves the SIM with the data flag,
     * while roaming or being in Vietnam opens the SMS. A SIM that is not ready shows
     * common_error_register_failed_des2.
     */
    private void showPopupConfirmRegData() {
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, mContext.getResources().getString(R.string.data_popup1), true);
        popupConfirm.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
                TelephonyManager telephonyMgr = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String operator = telephonyMgr.getNetworkOperator();
                if (sharedPref.getBoolean("is_login", false) && Utils.hasConnection(mContext))
                    regRoamingDataWhenLoginFlow();
                else {
                    if (operator != null && operator.length() > 0 && telephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        if (!Utils.isRoaming(mContext)) {
                            if (!Utils.isInVietnam(mContext))
                                actionRegRoaming(true);
                            else regRoamingByUSSD();
                        } else if (Utils.isRoaming(mContext)) {
                            regRoamingByUSSD();
                        }
                    } else {
                        String message = mContext.getResources().getString(R.string.common_error_register_failed_des2);
                        showPopupAlert(message);
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }

    /**
     * POSTs to UrlHelper.RegRoamingData with only the saved token and language in the body. imsi
     * is passed to processRegRoamingResponse with isDataRoaming true, so success shows the
     * server's message and a "52" or "1" reply offers a retry for that IMSI.
     */
    private void doRegRoamingData(final String phone, final String password, final String imsi) {
        showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));
        StringRequest reqRegisterRoaming = new StringRequest(Request.Method.POST,
                UrlHelper.RegRoamingData,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProgressDialog(false, "");
                        processRegRoamingResponse(imsi, response, true);
                        Log.e("test", "regist output: "+response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgressDialog(false, "");
                        Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", sharedPref.getString("token", ""));
                params.put("language", lang);
                return params;
            }
        };
        // Same retry policy as the voice request: 30 s, then one retry at 60 s.
        reqRegisterRoaming.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30), // SOCKET_TIMEOUT_MS,
                1, // DEFAULT_MAX_RETRIES
                1.0f)); // DEFAULT_BACKOFF_MULT
        queue.add(reqRegisterRoaming);
    }

    /**
     * Logged-in data registration. The progress dialog is shown here and again inside
     * doRegRoamingData, but showProgressDialog reuses one dialog, so only one appears.
     */
    private void regRoamingDataWhenLoginFlow() {
        if (Utils.hasConnection(mContext)) {
            String password = sharedPref.getString("password", "");
            String phone = sharedPref.getString("phone", "");
            showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));
            // Same SIM resolution as the action methods, written as a nested conditional. It is
            // null when permission was never granted.
            String imsi = telephonyInfo == null ? null : telephonyInfo.isDualSIM()
                    ? Utils.getSIMViettel(telephonyInfo.getImsiSIM1(),
                    telephonyInfo.getImsiSIM2()) : telephonyInfo.getImsiSIM1();
            doRegRoamingData(phone, password, imsi);
        } else {
            String message = mContext.getResources().getString(R.string.dialog_register_failed_des);
            showPopupAlert(message);
        }
    }

    /**
     * Data unregister decision. A logged-in, connected user gets the token-based request.
     * Otherwise, not roaming and abroad calls actionUnregRoaming. With the spinner at position 1
     * and one SIM, that reaches unRegisterFlow, which when connected opens the SMS with "HUY
     * DATA". Roaming or being in Vietnam opens that SMS directly.
     */
    private void showPopupConfirmUnregData() {
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, mContext.getResources().getString(R.string.data_popup2), true);
        popupConfirm.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
                TelephonyManager telephonyMgr = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String operator = telephonyMgr.getNetworkOperator();
                if (sharedPref.getBoolean("is_login", false) && Utils.hasConnection(mContext)) {
                    String password = sharedPref.getString("password", "");
                    String phone = sharedPref.getString("phone", "");
                    String imsi = telephonyInfo == null ? null : telephonyInfo.isDualSIM()
                            ? Utils.getSIMViettel(telephonyInfo.getImsiSIM1(),
                            telephonyInfo.getImsiSIM2()) : telephonyInfo.getImsiSIM1();
                    doUnRegRoamingData(phone, password, imsi);
                } else {
                    if (operator != null && operator.length() > 0 && telephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        if (!Utils.isRoaming(mContext)) {
                            if (!Utils.isInVietnam(mContext))
                                actionUnregRoaming();
                            else unRegRoamingbyUSSD();
                        } else if (Utils.isRoaming(mContext)) {
                            unRegRoamingbyUSSD();
                        }
                    } else {
                        String message = mContext.getResources().getString(R.string.common_error_register_failed_des2);
                        showPopupAlert(message);
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }

    /**
     * POSTs to UrlHelper.UnRegRoamingData with the token and language only. Code "0" shows the
     * local data-unregister success text, "401" leads to re-login, and other codes show the
     * server's message. A parse failure is ignored after the dialog has already been hidden.
     */
    private void doUnRegRoamingData(final String phone, final String password, final String imsi) {
        showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));
        StringRequest reqRegisterRoaming = new StringRequest(Request.Method.POST, UrlHelper.UnRegRoamingData, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    showProgressDialog(false, "");
                    JSONObject jsonObj = new JSONObject(response);
                    String message = jsonObj.getString("message");
                    String errorCode = jsonObj.getString("errorCode");
                    if (errorCode.equals("0")) {
                        String messageSucceed = mContext.getResources().getString(R.string.on_off_data_roaming_unreg_data_success);
                        showPopupAlert(messageSucceed);
                    } else if (errorCode.equals("401")) {
                        showPopupUnAuthenticated();
                    } else {
                        showPopupAlert(message);
                    }
                } catch (Exception ex) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", sharedPref.getString("token", ""));
                params.put("language", lang);
                return params;
            }
        };

        //change the timeout length, if you want
        reqRegisterRoaming.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30), // SOCKET_TIMEOUT_MS,
                1, // DEFAULT_MAX_RETRIES
                1.0f)); // DEFAULT_BACKOFF_MULT

        queue.add(reqRegisterRoaming);
    }
}
