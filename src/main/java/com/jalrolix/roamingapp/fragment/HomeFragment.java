/*
 * Runs the home screen: it builds a grid of tiles that each open another section through the host
 * activity, and on first use it runs roaming and registration checks. onCreateView requests
 * READ_PHONE_STATE. If it is granted, the fragment reads SIM data and first checks whether the
 * device is on a foreign network it has not announced yet. If there is no such announcement, it
 * asks the server once per install whether the subscriber is registered. A "not registered" answer
 * leads to a confirm popup, which then either registers directly with the login token, opens a
 * captcha popup before registering, or opens an SMS composer when offline. The steps share the
 * preferences file, the Volley queue, the captcha sessionId and the current PopupRegister.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.helper.DataRoamingPriceHelper;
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

import org.json.JSONObject;

/**
 * Implements OnClickListener so that the single onClick below handles every tile, telling them
 * apart by view id.
 */
public class HomeFragment extends Fragment implements OnClickListener {
	private LinearLayout llRegisterRoaming, llRoamingPrice;
    private LinearLayout llRoamingManager, llWifiRoaming;
    private LinearLayout lltroaming_callback, lltsetting;
    private LinearLayout lltintrodution;
    private LinearLayout llUSSD_SMS, llMissedCall;

    /**
     * Kept so the permission callbacks can bind views on the inflated layout.
     */
    private View mView;
	private SharedPreferences sharedPref;
    /**
     * Filled from the captcha response and sent with the captcha-based registration; it stays ""
     * until a captcha request succeeds.
     */
    private String sessionId = "";
	/**
	 * Replaced on every showPopupRegister call; doGetCaptcha and processGetCaptchaResponse read
	 * it, so they must only run after that popup exists.
	 */
	private PopupRegister popupRegister;

	private Context mContext;
    /**
     * Set in onAttach; used for navigation and as the context of the shared ProgressDialog.
     */
    private HomeActivity homeActivity;
    /**
     * A new Volley queue is created on each onCreateView, and all three requests in this fragment
     * go through it.
     */
    private RequestQueue queue;
	private ProgressBar pgbCaptcha;

    private ProgressDialog prDialog;
    /**
     * Assigned only when READ_PHONE_STATE is granted; initData reads it, and initData is reached
     * only through that branch.
     */
    private TelephonyInfo telephonyInfo;

    private TextView txtPrice, txtRoamingCallback, txtSMSTrip, txtWifiRoaming;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity.
        homeActivity = (HomeActivity) activity;
    }

    /**
     * Binds the tiles and labels, points every tile at this fragment's onClick, and records a
     * screen view. It reads sharedPref, so onCreateView must assign sharedPref before either
     * permission callback calls this.
     */
    private void initView(View view) {

        Tracker mTracker = MyApplicationActivity.tracker();
        // Sends an Analytics screen-view hit whose screen name is "Home Screen".
        mTracker.send(new HitBuilders.ScreenViewBuilder().set("&cd", "Home Screen").build());
        lltroaming_callback = (LinearLayout) view.findViewById(R.id.lltroaming_callback);
        lltsetting = (LinearLayout) view.findViewById(R.id.lltsetting);
        lltintrodution = (LinearLayout) view.findViewById(R.id.lltintrodution);
        llRegisterRoaming = (LinearLayout) view.findViewById(R.id.llRegisterRoaming);
        llRoamingPrice = (LinearLayout) view.findViewById(R.id.llRoamingPrice);
        llRoamingManager = (LinearLayout) view.findViewById(R.id.llRoamingManager);
        llWifiRoaming = (LinearLayout) view.findViewById(R.id.llWifiRoaming);

        txtPrice = (TextView) view.findViewById(R.id.txtPrice);
        txtRoamingCallback = (TextView) view.findViewById(R.id.txtRoamingCallback);
        txtSMSTrip = (TextView) view.findViewById(R.id.txtUSSD_SMS);
        txtWifiRoaming = (TextView) view.findViewById(R.id.txtWifiRoaming);

        llUSSD_SMS = (LinearLayout) view.findViewById(R.id.llUSSD_SMS);
        llMissedCall = (LinearLayout) view.findViewById(R.id.llMissCall);

        llRegisterRoaming.setOnClickListener(this);
        llRoamingPrice.setOnClickListener(this);
        llRoamingManager.setOnClickListener(this);
        llWifiRoaming.setOnClickListener(this);
        lltroaming_callback.setOnClickListener(this);
        lltsetting.setOnClickListener(this);
        lltintrodution.setOnClickListener(this);
        llUSSD_SMS.setOnClickListener(this);
        llMissedCall.setOnClickListener(this);

        // set default color for text views (not login)
        if (!sharedPref.getBoolean("is_login",false)) {
            // is_login defaults to false, so a missing key counts as logged out. Only the four
            // labels are recoloured; the tiles keep their listeners and still navigate.
            txtPrice.setTextColor(getResources().getColor(R.color.text_not_login));
            txtRoamingCallback.setTextColor(getResources().getColor(R.color.text_not_login));
            txtSMSTrip.setTextColor(getResources().getColor(R.color.text_not_login));
            txtWifiRoaming.setTextColor(getResources().getColor(R.color.text_not_login));
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        mContext = getActivity();
		queue = Volley.newRequestQueue(mContext);
		// The preferences file name comes from a string resource. It holds login state, the token,
		// the phone number and the first_open, first_roaming and sessionId flags used below.
		sharedPref = mContext.getSharedPreferences(getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);

        // check permission
        PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                // Telephony data, the roaming popup and the registration check need the granted
                // permission. initView runs first so the tiles work regardless of the outcome.
                telephonyInfo = TelephonyInfo.getInstance(mContext);
                initView(mView);
                checkFirstRoaming();
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
                // Without the permission only the tiles are wired; no roaming or registration
                // check is done.
                initView(mView);
            }
        }, new String[]{Manifest.permission.READ_PHONE_STATE});

        return mView;
	}

    @Override
	public void onClick(View v) {
		// Each tile maps to a fixed index passed to HomeActivity.selectItem. Ids that are not
		// listed fall through to default and are ignored.
		switch (v.getId()) {
        case R.id.llRegisterRoaming:
            homeActivity.selectItem(7);
			break;
        case R.id.llRoamingPrice:
            homeActivity.selectItem(6);
            break;
        case R.id.llRoamingManager:
            homeActivity.selectItem(4);
            break;
        case R.id.llWifiRoaming:
            homeActivity.selectItem(3);
            break;
        case R.id.lltroaming_callback:
            homeActivity.selectItem(1);
            break;
        case R.id.lltsetting:
            homeActivity.selectItem(2);
            break;
        case R.id.lltintrodution:
            homeActivity.selectItem(9);
            break;
        case R.id.llUSSD_SMS:
            homeActivity.selectItem(12);
            break;
        case R.id.llMissCall:
            homeActivity.selectItem(13);
            break;
		default:
			break;
		}
	}

    /**
     * Kiem tra trang thai dang ky truoc
     */
    private void initData() {
        // first_open defaults to true and is set to false below, whatever happened here. The check
        // therefore runs at most once, and an offline first open skips it for good.
        if (sharedPref.getBoolean("first_open", true)) {

            String simNumber;
            // On a dual-SIM device a Utils helper picks one of the two IMSIs; otherwise SIM1's
            // IMSI is used.
            if (telephonyInfo.isDualSIM()) {
                simNumber = Utils.getSIMViettel(telephonyInfo.getImsiSIM1(), telephonyInfo.getImsiSIM2());
            } else {
                simNumber = telephonyInfo.getImsiSIM1();
            }

            if (Utils.hasConnection(mContext)) {
                // A logged-in user is checked as type "1" with the stored token and phone. Anyone
                // else is checked as type "2" with the SIM value and no token.
                if (sharedPref.getBoolean("is_login", false)) {
                    // goi API kiem tra dang ky
                    String token = sharedPref.getString("token","");
                    String phone = sharedPref.getString("phone", "");
                    doCheckRegRoaming(token, phone, "1");
                } else {
                    // goi API kiem tra dang ky
                    doCheckRegRoaming("", simNumber, "2");
                }
            }
        }

        // Runs whether or not a request was sent; any failure while saving is ignored.
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("first_open", false);
            editor.commit();
        } catch (Exception ex) {
        }

    }

    /**
     * Hien thong bao neu la lan dau vao mang lạ
     */
    private void checkFirstRoaming() {
        // Holds the MCC of the last foreign network a popup was shown for; it defaults to "",
        // which never equals a real MCC.
        String firstRoaming = sharedPref.getString("first_roaming", "");
        TelephonyManager tm =  (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator returns MCC followed by MNC, so the first three characters are the
        // MCC, e.g. "23415" gives "234". If the string is empty, neither the popup nor initData
        // runs.
        String networkOperator = tm.getNetworkOperator();
        if (networkOperator != null && networkOperator.length() > 0) {
            String mcc = networkOperator.substring(0, 3);
            // The popup appears only when the MCC differs from the stored one, is not "452", and
            // Utils reports roaming. In every other case the registration check runs instead, so
            // one launch never does both.
            if (!mcc.equals(firstRoaming) && !mcc.equals("452") && Utils.isRoaming(mContext)) {
                // hien tin nhan thong bao dang dung mang lạ
                try {
                    // Looks up a country name for the MCC in the local price database. If the
                    // result is null or the text "null", the raw MCC is shown in the message
                    // instead.
                    DataRoamingPriceHelper dataRoamingPriceHelp = new DataRoamingPriceHelper(mContext);
                    dataRoamingPriceHelp.getReadableDatabase();
                    String nameCountry = dataRoamingPriceHelp.getRoamingCountry(mcc);
                    if (nameCountry != null && !"null".equals(nameCountry)) {
                        showPopupFirstRoaming(nameCountry, mcc);
                    } else {
                        showPopupFirstRoaming(mcc, mcc);
                    }
                } catch (Exception ex) {

                }

                // Saves the MCC even if showing the popup threw, so the same network is not
                // announced again on later launches.
                try {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("first_roaming", mcc);
                    editor.commit();
                } catch (Exception ex) {

                }
            } else {
                initData();
            }
        }

    }

    /**
     * Hien thong bao tin nhan dang dung mang lạ lần đầu
     * @param country
     * @param mcc
     */
    private void showPopupFirstRoaming(String country, String mcc) {
        // The country (or raw MCC) is inserted into the format placeholder of the roaming message
        // resource.
        String msg = String.format(mContext.getResources().getString(R.string.text_popup_roaming), country);
        final PopupAlert popupAlert = new PopupAlert(mContext, msg);

        popupAlert.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAlert.dismiss();
            }
        });
        popupAlert.show();

    }

    /**
     * Hien thong bao de nghi dang ky cho user
     * @param msg
     * @param simNumber
     */
    private void showPopupConfirm(String msg, final String simNumber) {
        // PopupConfirm takes two listeners: the first confirms and the second only closes the
        // popup.
        final PopupConfirm popupConfirm = new PopupConfirm(mContext, msg);
        popupConfirm.setClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm: online and logged in registers directly as type "1"; online
                        // and logged out opens the captcha popup for the same SIM value; offline
                        // opens the SMS composer.
                        popupConfirm.dismiss();
                        if (Utils.hasConnection(mContext)) {
                            if (sharedPref.getBoolean("is_login",false)) {
                                // goi API dang ky online
                                String token = sharedPref.getString("token", "");
                                String phone = sharedPref.getString("phone", "");
                                doRegRoaming(token, phone, "1", "", "");

                            } else {

                                showPopupRegister(simNumber);
                            }
                        } else {
                            popupConfirm.dismiss();
                            regRoamingByUSSD();
                        }

                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupConfirm.dismiss();
                    }
                });

        popupConfirm.show();
    }

    /**
     * Soan tin nhan dang ký roaming
     */
    private void regRoamingByUSSD() {
        // Opens the messaging app with the recipient and body prefilled; the user still has to
        // send the message.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW , Uri .parse( "sms:" + "138"));
        sendIntent.putExtra( "sms_body" , "CVQT");
        sendIntent.putExtra( "address" , "138");
        // Intent.setType clears the data URI set by the constructor, so the recipient reaches the
        // messaging app through the "address" extra.
        sendIntent.setType( "vnd.android-dir/mms-sms" );
        startActivity(sendIntent);
    }

    /**
     * Hiển thị popup đăng ký cho khách hàng
     * @param simNumber
     */
    private void showPopupRegister(final String simNumber) {
        // The new popup replaces the field, so later captcha callbacks write into the popup that
        // is currently on screen.
        popupRegister = new PopupRegister(mContext);
		popupRegister.setCanceledOnTouchOutside(true);
		// The three listeners, in order, reload the captcha, submit, and cancel.
		popupRegister.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // goi lai api lay ma capcha
                doGetCaptcha(simNumber, "2");
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupRegister.dismiss();
                // All whitespace is removed before the length check. The popup is already
                // dismissed, so an empty entry closes it and only shows a message, with no request
                // sent.
                String captcha = popupRegister.getEdtCaptcha().getText().toString().replaceAll("\\s", "");
                if (captcha.length() > 0) {
                    // goi API dang ky
                    String token = sharedPref.getString("token","");
                    // Uses the stored token, which is "" when missing, and the sessionId of the
                    // latest successful captcha response.
                    doRegRoaming(token, simNumber, "2", captcha, sessionId);
                } else {
                    // Khong nhap ma capcha
                    Utils.showMessage(mContext, getResources().getString(R.string.dialog_not_enter_captcha));
                }
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupRegister.dismiss();
			}
		});
		// The popup is shown before the captcha request is queued, so its spinner and image view
		// exist when the response arrives.
		popupRegister.show();

        // goi API lấy ma capcha
        doGetCaptcha(simNumber, "2");
    }

    /**
     * Goi API để lấy mã capcha
     * @param simNumber
     * @param type
     */
    private void doGetCaptcha(final String simNumber, final String type) {
        // The spinner is hidden only when the captcha image loads; after a network error, an error
        // code or a failed image load it stays visible.
        pgbCaptcha = popupRegister.getPgbCaptcha();
        pgbCaptcha.setVisibility(View.VISIBLE);
        StringRequest loggin = new StringRequest(Request.Method.POST, UrlHelper.GetCaptcha,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProgressDialog(false,"");
                        processGetCaptchaResponse(response);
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
                Map<String, String> data = new HashMap<String, String>();
                // The parameter names are sent exactly as written here and in the other two
                // requests.
                data.put("msidn", simNumber);
                data.put("type", type);
                return data;
            }
        };
        // A 2000 ms timeout, one retry and a backoff multiplier of 1 mean the retry also waits
        // 2000 ms, about 4 s in all before the error listener runs.
        loggin.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1f));
        queue.add(loggin);
    }

    /**
     * Xử lý dữ liệu về mã capcha
     * @param response
     */
    private void processGetCaptchaResponse(String response)  {
        try {
            // An empty body shows the generic error, a non-zero errorCode is ignored, and JSON or
            // missing-field exceptions are swallowed.
            if (response.compareTo("") != 0 ) {
                JSONObject jsObjResponse = new JSONObject(response);
                String errorCode = jsObjResponse.getString("errorCode");
                if (errorCode.equals("0")) {
                    // set anh captcha
                    final String url = jsObjResponse.getString("captcha");
                    // The sessionId field is updated at once, so a submit works even if the image
                    // fails. It is written to preferences only after Picasso reports the image
                    // loaded.
                    sessionId = jsObjResponse.getString("sessionId");
                    Picasso.with(mContext).load(url).into(popupRegister.getImvCaptcha(), new Callback() {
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
                }
            } else {
                Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Goi API dang ky
     * @param token
     * @param book
     * @param type
     * @param captcha
     * @param sessionId
     */
    private void doRegRoaming(final String token, final String book, final String type, final String captcha, final String sessionId) {
        // hien dialog cho viec dang ky
        showProgressDialog(true, mContext.getResources().getString(R.string.contact_please_wait));

        // The blocking progress dialog opened above is closed by both the success and the error
        // listener before the result is handled.
        StringRequest loggin = new StringRequest(Request.Method.POST, UrlHelper.RegRoaming,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // dong dialog
                        showProgressDialog(false, "");
                        processRegRoamingResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // dong dialog
                        showProgressDialog(false, "");
                        Utils.showMessage(mContext, mContext.getResources().getString(R.string.error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                data.put("token", token);
                data.put("msidn", book);
                data.put("type", type);
                data.put("captcha", captcha);
                data.put("sessionId", sessionId);
                return data;
            }
        };
        // A 30000 ms timeout with one retry and multiplier 1 allows up to about 60 s before
        // failure is reported.
        loggin.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(loggin);
    }

    /**
     * Xử lý dữ liệu trả về khi đăng ký
     * @param response
     */
    private void processRegRoamingResponse(String response)  {
        try {
            if (response.compareTo("") != 0 ) {
                JSONObject jsObjResponse = new JSONObject(response);
                String errorCode = jsObjResponse.getString("errorCode");
                // message is read before errorCode is tested. A response without it throws, and
                // the catch below then shows the generic error even when errorCode is "0".
                String message = jsObjResponse.getString("message");

                // errorCode "0" shows the localized success text; any other code shows the
                // server's own message.
                if (errorCode.equals("0")) {
                    // hien tin nhan thong bao dang ky thanh cong
                    String msg = mContext.getResources().getString(R.string.msg_roaming_reg_success);
                    Utils.showMessage(mContext, msg);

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

    /**
     * Goi API kiem tra dang ky truoc
     * @param token
     * @param book
     * @param type
     */
    private void doCheckRegRoaming(final String token, final String book, final String type) {
        // Runs without a progress dialog, and a network error is ignored, so the user sees nothing
        // unless a valid status comes back.
        StringRequest loggin = new StringRequest(Request.Method.POST, UrlHelper.CheckRegRoaming,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The number or SIM value is passed along so a "not registered" answer can
                        // offer registration for the same subscriber.
                        processCheckRegRoamingResponse(response, book);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                try {
                    // The token is added only for type "1"; type "2" sends just the msidn and
                    // type.
                    if (type.equals("1")) {
                        data.put("token", token);
                    }
                    data.put("msidn", book);
                    data.put("type", type);
                } catch (Exception e) {
                }
                return data;
            }
        };
        loggin.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        queue.add(loggin);
    }

    /**
     * Xử lý dữ liệu về kiểm tra trạng thái đăng ký thuê bao khi mới cai app
     * @param response
     */
    private void processCheckRegRoamingResponse(String response, String book)  {
        try {
            if (response.compareTo("") != 0 ) {
                JSONObject jsObjResponse = new JSONObject(response);
                String errorCode = jsObjResponse.getString("errorCode");
                if (errorCode.equals("0")) {
                    showProgressDialog(false,"");
                    // status 0 offers registration through the confirm popup, status 1 says the
                    // subscriber is already registered, and any other value shows nothing.
                    int status = jsObjResponse.getInt("status");
                    if (status == 0) {
                        // de nghi dang ky
                        String msg = mContext.getResources().getString(R.string.dialog_register_des);
                        showPopupConfirm(msg, book);
                    } else if (status == 1) {
                        // thong bao da dang ky
                        String msg = mContext.getResources().getString(R.string.dialog_registered_des);
                        showPopupAlert(msg);
                    }
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * Hien thi dialog
     * @param show
     * @param message
     */
    private void showProgressDialog(boolean show, String message) {
        // A single ProgressDialog is created lazily on the host activity and reused. It cannot be
        // cancelled by the user. Hiding it before it exists does nothing.
        if (show) {
            if (prDialog == null) {
                prDialog = new ProgressDialog(homeActivity);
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
     * Hien thi popup voi tin nhan
     * @param msg
     */
    private void showPopupAlert(String msg) {
        final PopupAlert popupAlert = new PopupAlert(mContext, msg);

        popupAlert.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAlert.dismiss();
            }
        });
        popupAlert.show();
    }

    @Override
    public void onResume() {

        // Hides the host's title text and shows its home icon whenever this screen comes back to
        // the front, by setting those HomeActivity fields directly.
        HomeActivity mainActivity = (HomeActivity) getActivity();
        mainActivity.txvTitleHome.setVisibility(View.GONE);
        mainActivity.imvIconHome.setVisibility(View.VISIBLE);

        super.onResume();
    }
}
