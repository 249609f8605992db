/*
 * Settings screen where the user turns usage notifications and USSD call checking on or off,
 * enables separate roaming and mobile data limits, enters those limits in megabytes, and opens a
 * language picker. Values live in two private SharedPreferences files: "dbsettings" holds the two
 * switches, and "dbmanagers" holds the limits, their enabled flags, the counting start times and
 * the chosen language code. onAttach must run before onCreateView because the inflated layout is
 * handed to the host HomeActivity. onCreateView then opens both files, fills the views and wires
 * the listeners. Saving a limit converts it to bytes, compares it with the usage DBSupport reports
 * since the stored start time, and picks a dialog from that result.
 */
package com.jalrolix.roamingapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.ChangeLanguageActivity;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.chart.ChartUtils;
import com.jalrolix.roamingapp.helper.DBSupport;
import com.jalrolix.roamingapp.model.CustomPopupChoice;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.receiver.RoamingService;
import com.jalrolix.roamingapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SettingFragment extends Fragment {

    private View mView;
    private EditText edRoamingNotify, edMobileNotify;
    private Context context;
    private CheckBox cbNotification, cbussdcallback, chbRoaming, chbMobile;
    private TextView btnSaveRoaming;
    private TextView btnSaveMobile;
    /**
     * sharedpreferences is the "dbsettings" file and sharedManager is "dbmanagers". Both are
     * opened in onCreateView, so every helper that reads or writes through them can only run after
     * the view has been created.
     */
    private SharedPreferences sharedpreferences, sharedManager;

    public SettingFragment() {
    }

    /**
     * Cached copies of the stored switch states. The check listeners update them and write them
     * back, while the save buttons re-read the two limit flags from sharedManager before acting.
     */
    private boolean IsNotification = false;
    private boolean IsUssdCallback = false;
    private boolean IsMobile = false;
    private boolean IsRoaming = false;
    /**
     * Tag passed to the two roaming dialogs as intentData. Their save branches only run when the
     * tag equals this value, and both callers in this class pass this field.
     */
    private int roaming = 1;
    /**
     * Start times in "yyyy-MM-dd HH:mm:ss" form, read once in initFirtData. Used bytes are summed
     * from these points when a limit is checked.
     */
    private String mobileStartDate, roamingStartDate;
    private String roamingLimit;
    private String mobileLimit;
    private TextView txtLanguage;
    private RelativeLayout btnChangeLang;
    private HomeActivity homeActivity;
    private DBSupport dbSupport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports a screen view to Google Analytics, with the "&cd" parameter carrying the screen
        // name.
        MyApplicationActivity.tracker().send(new HitBuilders.ScreenViewBuilder()
                .set("&cd", "Setting Screen").build());
        context = getActivity();
        mView = inflater.inflate(R.layout.setting_layout, container, false);
        // homeActivity is set only in onAttach, so this relies on the fragment being attached to a
        // HomeActivity before the view is built.
        homeActivity.setupUI(mView);

        cbNotification = (CheckBox) mView.findViewById(R.id.chbNotification);
        cbussdcallback = (CheckBox) mView.findViewById(R.id.chbUssd);
        chbRoaming = (CheckBox) mView.findViewById(R.id.chbRoaming);
        chbMobile = (CheckBox) mView.findViewById(R.id.chbMobile);
        edRoamingNotify = (EditText) mView.findViewById(R.id.edRoamingNotify);
        edMobileNotify = (EditText) mView.findViewById(R.id.edThreeGNotify);
        btnSaveRoaming = (TextView) mView.findViewById(R.id.btnSaveRoaming);
        btnSaveMobile = (TextView) mView.findViewById(R.id.btnSaveMobile);
        txtLanguage = (TextView) mView.findViewById(R.id.txtLanguage);
        btnChangeLang = (RelativeLayout) mView.findViewById(R.id.rl_language);

        sharedpreferences = getActivity().getSharedPreferences("dbsettings", Context.MODE_PRIVATE);
        sharedManager = getActivity().getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
        dbSupport = DBSupport.getInstance(context);

        // initFirtData needs the views, both preference files and dbSupport to be set first. The
        // handlers from initOnClick read fields that initFirtData fills.
        initFirtData();
        initOnClick();

        return mView;
    }

    /**
     * Loads the stored settings with defaults: both switches and both limit flags on, a roaming
     * limit of 5 MB, a mobile limit of 600 MB and start times of now. It shows them and only then
     * adds the check listeners, so setting the initial checked states here does not fire them.
     */
    private void initFirtData() {
        IsNotification = sharedpreferences.getBoolean("isnotification", true);
        IsUssdCallback = sharedpreferences.getBoolean("callchecking", true);
        roamingLimit = sharedManager.getString("roaminglimit", "5");
        mobileLimit = sharedManager.getString("mobilelimit", "600");
        // When no start date is saved, the current time is used but not written back, so each
        // visit computes a fresh default until one is stored.
        mobileStartDate = sharedManager.getString("mobilestartdate", getTimeNow());
        roamingStartDate = sharedManager.getString("ROAMINGstartdate", getTimeNow());
        IsMobile = sharedManager.getBoolean("statemobileactive", true);
        IsRoaming = sharedManager.getBoolean("stateroamingactive", true);

        // A limit field can be edited only while its limit is switched on.
        setEnable(edRoamingNotify, IsRoaming);
        setEnable(edMobileNotify, IsMobile);

        edRoamingNotify.setText(roamingLimit);
        // An empty code means no language was ever chosen, so the device's default language name
        // is shown. Codes other than "vi" and "en" are shown through the Locale display name,
        // rendered in the current default locale.
        String current_language = sharedManager.getString("current_language", "");
        if (current_language.equals("")) {
            String lang = Locale.getDefault().getDisplayLanguage();
            txtLanguage.setText(lang);
        } else if (current_language.equals("vi"))
            txtLanguage.setText(getResources().getString(R.string.lang_vi));
        else if (current_language.equals("en"))
            txtLanguage.setText(getResources().getString(R.string.lang_en));
        else {
            Locale e = new Locale(current_language);
            txtLanguage.setText(e.getDisplayLanguage());
        }
        edMobileNotify.setText(mobileLimit);
        chbRoaming.setChecked(IsRoaming);
        chbMobile.setChecked(IsMobile);
        cbNotification.setChecked(IsNotification);
        cbussdcallback.setChecked(IsUssdCallback);
        // Writes the loaded switch values back at once, which also stores the defaults of true
        // when the keys were missing.
        savingPreferences(IsNotification, IsUssdCallback);
        cbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the cached flag on every change instead of reading isChecked. It matches
                // the box because both the flag and the box were loaded from the same key.
                if (IsNotification) {
                    IsNotification = false;

                } else {

                    IsNotification = true;

                }
                savingPreferences(IsNotification, IsUssdCallback);
                // Turning notifications on while Utils reports roaming starts RoamingService right
                // away.
                if (IsNotification && Utils.isRoaming(context)) {
                    context.startService(new Intent(context, RoamingService.class));
                }
            }
        });

        cbussdcallback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (IsUssdCallback) {
                    IsUssdCallback = false;

                } else {
                    IsUssdCallback = true;

                }
                savingPreferences(IsNotification, IsUssdCallback);
            }
        });

        chbMobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mobile and roaming boxes store isChecked directly under their
                // "state...active" keys and enable or disable the matching limit field.
                IsMobile = isChecked;
                saveBooleanValue("statemobileactive", isChecked);
                setEnable(edMobileNotify, IsMobile);
            }
        });

        chbRoaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                IsRoaming = isChecked;
                saveBooleanValue("stateroamingactive", isChecked);
                setEnable(edRoamingNotify, IsRoaming);
            }
        });
    }

    private void initOnClick() {
        btnSaveRoaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is taken from storage rather than from the cached field before anything
                // is checked.
                IsRoaming = sharedManager.getBoolean("stateroamingactive", true);
                if (IsRoaming) {
                    String _limitRoaming = edRoamingNotify.getText().toString();
                    if (validateInputNotify(_limitRoaming)) {
                        // Usage is counted from roamingStartDate. Example: 5 MB is 5 × 1048576 =
                        // 5,242,880 bytes. With 3,000,000 bytes used, the limit is still ahead and
                        // the choice dialog opens; with 6,000,000 used, the confirm dialog opens.
                        long totalByteRoaming = dbSupport.getUsedByteRoaming(roamingStartDate);
                        // limit is entered in MB
                        if (Long.parseLong(_limitRoaming) * 1048576L > totalByteRoaming) {
                            showPopupGreater(roaming);
                        } else {
                            showPopupLesser(roaming);
                        }
                    }
                }
            }
        });

        btnSaveMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsMobile = sharedManager.getBoolean("statemobileactive", true);
                if (IsMobile) {
                    String mobileLimit = edMobileNotify.getText().toString();
                    if (validateInputNotify(mobileLimit)) {
                        long totalByte = dbSupport.getUsedByteMobile(mobileStartDate);
                        // Example: 600 MB is 629,145,600 bytes. If usage already reaches that, an
                        // alert quoting the formatted limit asks before saving; otherwise the
                        // limit is saved at once.
                        if (Long.parseLong(mobileLimit) * 1048576L <= totalByte) {
                            showPopupAlert(String.valueOf(ChartUtils.formatFloatByteUsed(Long.parseLong(mobileLimit) * 1048576L)));
                        } else if (Long.parseLong(mobileLimit) * 1048576L > totalByte) {
                            mobileLimit = Utils.convertZero(mobileLimit);
                            // Saving a limit above current usage also clears "statemobileonce".
                            // The mobile start date is left unchanged.
                            saveBooleanValue("statemobileonce", false);
                            saveStringValue("mobilelimit", mobileLimit);
                            Utils.showMessage(context, context.getResources().getString(R.string.popup_success));
                            edMobileNotify.setText(mobileLimit);
                        }
                    }
                }
            }
        });

        btnChangeLang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Started through the activity, so the result with request code 4 goes to the host
                // activity's onActivityResult, not to this fragment. updateSelectedLanguage lets
                // the host refresh the label.
                getActivity().startActivityForResult(
                        new Intent(context, ChangeLanguageActivity.class), 4);
            }
        });
    }

    /**
     * Alert shown when the entered mobile limit is already used up. data is the formatted byte
     * size inserted into the dialog_greater_limit format string. Confirming saves the field text,
     * after Utils.convertZero, as "mobilelimit" and touches neither "statemobileonce" nor the
     * start date.
     */
    private void showPopupAlert(String data) {
        String msg = String.format(context.getResources().getString(R.string.dialog_greater_limit), data);
        final PopupAlert alert = new PopupAlert(context, msg);

        alert.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileLimit = Utils.convertZero(edMobileNotify.getText().toString());

                saveStringValue("mobilelimit", mobileLimit);
                Utils.showMessage(context, context.getResources().getString(R.string.popup_success));
                alert.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a HomeActivity.
        homeActivity = (HomeActivity) activity;
    }

    /**
     * Clearing the editor first removes every other key in "dbsettings", so after each call the
     * file holds only these two booleans. commit writes synchronously.
     */
    public void savingPreferences(boolean IsNotifications, boolean IsUSSD) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.putBoolean("isnotification", IsNotifications);
        editor.putBoolean("callchecking", IsUSSD);
        editor.commit();
    }

    @SuppressLint("SimpleDateFormat")
    private String getTimeNow() {
        Calendar currentDate = Calendar.getInstance();
        // Same pattern as every stored start date, in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = formatter.format(currentDate.getTime());
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    private String getTimeEnd(String date, int dayOfMonth) {
        String startDate = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(formatter.parse(date));
            mCalendar.set(Calendar.DAY_OF_YEAR, dayOfMonth);
            startDate = formatter.format(mCalendar.getTime());
        } catch (Exception e) {
        }
        return startDate;
    }

    /**
     * Rejects only the exact strings "0" and "". A value such as "00" passes and is left to the
     * later steps.
     */
    private boolean validateInputNotify(String value) {
        if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("")) {
            Utils.showMessageLong(context, context.getResources().getString(R.string.popup_notify_equals_zero));
            return false;
        }
        return true;
    }

    /**
     * Both savers write to "dbmanagers" and commit synchronously.
     */
    private void saveStringValue(String key, String data) {
        SharedPreferences.Editor editor = sharedManager.edit();
        editor.putString(key, data);
        editor.commit();
    }

    private void saveBooleanValue(String key, boolean data) {
        SharedPreferences.Editor editor = sharedManager.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    /**
     * Confirm dialog shown when the entered roaming limit is at or below usage so far. Confirming
     * stores the field text as the limit and resets ROAMINGstartdate to now, so counting restarts;
     * cancelling only closes the dialog.
     */
    private void showPopupLesser(final int intentData) {
        final PopupConfirm alert = new PopupConfirm(context, context.getResources().getString(R.string.popup_confim_settings_greater), true);
        alert.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the previously loaded limit. This only shows in the field if the tag
                // check below fails, since that branch overwrites roamingLimit with the field
                // text.
                roamingLimit = Utils.convertZero(roamingLimit);
                if (intentData == roaming) {
                    roamingLimit = edRoamingNotify.getText().toString();
                    saveStringValue("roaminglimit", roamingLimit);
                    saveStringValue("ROAMINGstartdate", getTimeNow());
                    Utils.showMessage(context, context.getResources().getString(R.string.popup_success));
                    alert.dismiss();
                }
                // The field is reset to roamingLimit after every positive click, whether or not
                // the branch ran.
                edRoamingNotify.setText(roamingLimit);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Choice dialog shown when the entered roaming limit is still above usage, with its options
     * taken from R.array.option_data. Position 0 stores the limit and keeps the current counting
     * period.
     */
    private void showPopupGreater(final int intentData) {
        final String[] data = context.getResources().getStringArray(R.array.option_data);
        String title = context.getString(R.string.popup_confim_settings_lesser);
        final CustomPopupChoice alert = new CustomPopupChoice(context, title, data);
        alert.setClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                roamingLimit = edRoamingNotify.getText().toString();
                roamingLimit = Utils.convertZero(roamingLimit);
                if (position == 0) {
                    saveStringValue("roaminglimit", roamingLimit);
                    Utils.showMessage(context, context.getResources().getString(R.string.popup_success));
                    alert.dismiss();
                } else {
                    // other options also restart the roaming counting period
                    if (intentData == roaming) {
                        saveStringValue("roaminglimit", roamingLimit);
                        saveStringValue("ROAMINGstartdate", getTimeNow());
                        Utils.showMessage(context, context.getResources().getString(R.string.popup_success));
                        alert.dismiss();
                    }
                }
                edRoamingNotify.setText(roamingLimit);
            }
        });
        alert.show();
    }

    /**
     * Passes value straight through to setEnabled.
     */
    private void setEnable(View view, boolean value) {
        if (value)
            view.setEnabled(true);
        else
            view.setEnabled(false);
    }

    /**
     * Public so the host can show a newly picked language name.
     */
    public void updateSelectedLanguage(String newLanguageName) {
        txtLanguage.setText(newLanguageName);
    }
}
