/*
 * Lets the user pick one of the last three months and opens ChargeDetailActivity with that month
 * and year as extras, or dial a fixed USSD code once the call permission is granted. onCreateView
 * inflates the layout and wires the listeners, then initData fills in the current month and, when
 * the login flag in preferences is set, the account phone number. The chosen period lives in
 * txtMonth and txtYear, which initData, the month picker dialog and the date picker callback all
 * write with a two-digit month, the form the search button sends. Analytics events are sent when
 * the view is created and on each search.
 */
package com.jalrolix.roamingapp.chart;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.ChargeDetailActivity;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class ChargeDetailFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;
    private SharedPreferences sharedPref;
    private TextView tvAccountInfo;
    private LinearLayout llSelectMonth;
    private TextView tvSelectMonth;
    private Button btnSearch;
    private Button btnHotSearch;
    private Calendar calendar;
    private DisplayMetrics metrics;
    private boolean isLogin;
    private SimpleDateFormat simpleDateFormat = null;
    /**
     * Saved in onAttach because onCreateView reads the display metrics through it.
     */
    private Activity activityAttach;
    /**
     * Sent as the MONTH extra, always two digits ("03").
     */
    private String txtMonth;
    /**
     * Four-digit year as a string, sent as the YEAR extra.
     */
    private String txtYear;
    /**
     * Extra keys that ChargeDetailActivity is started with.
     */
    public static final String MONTH = "month";
    public static final String YEAR = "year";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityAttach = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtain the shared Tracker instance.
        MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming Manager")
                .setAction("Tab Detail")
                .setLabel("Tab Detail").build());

        mView = inflater.inflate(R.layout.fragment_detail_charge, container, false);
        // The host activity, used below for resources, preferences and starting activities.
        mContext = getActivity();
        tvAccountInfo = (TextView) mView.findViewById(R.id.tv_account_info);
        llSelectMonth = (LinearLayout) mView.findViewById(R.id.ll_select_month);
        tvSelectMonth = (TextView) mView.findViewById(R.id.tv_select_month);
        btnSearch = (Button) mView.findViewById(R.id.btn_search_charge_detail);
        btnHotSearch = (Button) mView.findViewById(R.id.btn_hot_search);
        metrics = new DisplayMetrics();
        // Relies on onAttach having run, which the fragment lifecycle does before onCreateView.
        activityAttach.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initListener();
        initData();
        return mView;
    }

    private void initListener() {
        llSelectMonth.setOnClickListener(this);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send Tracker Google Analytics
                MyApplicationActivity.tracker().send(new HitBuilders.EventBuilder().setCategory("Roaming Manager Tab Detai")
                        .setAction("Search")
                        .setLabel("Search Detail").build());

                // Send Key to another activity
                Intent intent = new Intent(mContext, ChargeDetailActivity.class);
                // Month travels as two digits and year as four, both as strings.
                intent.putExtra(MONTH, txtMonth);
                intent.putExtra(YEAR, txtYear);
                mContext.startActivity(intent);
            }
        });
        btnHotSearch.setOnClickListener(this);
    }

    private void initData() {
        // Login state and phone number come from the private preferences file named by
        // login_share_private.
        sharedPref = mContext.getSharedPreferences(getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
        calendar = Calendar.getInstance();
        simpleDateFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
        String getCurrentMonth = simpleDateFormat.format(calendar.getTime());
        tvSelectMonth.setText(getCurrentMonth);

        // Calendar.MONTH starts at 0, so March reads as 2; the step below turns it into "03".
        txtMonth = Integer.toString(calendar.get(Calendar.MONTH));
        txtYear = Integer.toString(calendar.get(Calendar.YEAR));

        // Convert the zero-based month to a two-digit month number
        if (Integer.valueOf(txtMonth) + 1 < 10) {
            txtMonth = "0" + (Integer.valueOf(txtMonth) + 1);
        } else {
            // October to December need no padding: a zero-based 9 becomes "10".
            txtMonth = "" + (Integer.valueOf(txtMonth) + 1);
        }

        isLogin = sharedPref.getBoolean("is_login", false);
        if (isLogin) {
            // Shown as the account label, a colon and the stored phone, with "0" when none is
            // saved.
            tvAccountInfo.setText(mContext.getResources().getString(R.string.account) + ":" + " " + sharedPref.getString("phone", "0"));
            tvAccountInfo.setVisibility(View.VISIBLE);
        } else {
            tvAccountInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_month:
                show();
                break;

            case R.id.btn_hot_search:
                // PermissionsUtil asks for CALL_PHONE if needed and reports back through the
                // listener; a denial does nothing.
                PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        // Kiem tra quyen truy cap
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // The # is percent-encoded because a raw # in a URI would start a fragment
                        // and be cut from the number.
                        intent.setData(Uri.parse("tel:" + "*199" + Uri.encode("#")));
                        startActivity(intent);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {

                    }
                }, new String[]{Manifest.permission.CALL_PHONE});

                break;
        }
    }

    private void showDatePickerDialog() {
        // Accepts a month only from the current one back to two months earlier, within the current
        // year; later months show a future-date alert and earlier ones a three-month-limit alert.
        DatePickerDialog.OnDateSetListener listerner = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendarNow = Calendar.getInstance();
                simpleDateFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
                int yearCurrent = calendarNow.get(Calendar.YEAR);
                int monthCurrent = calendarNow.get(Calendar.MONTH);
                Log.e("dev_tag", "monthOfYear" + monthOfYear);
                Log.e("dev_tag", "monthCurrent" + monthCurrent);
                // Example: with the current zero-based month 5, picks of 3, 4 and 5 pass, 6 is in
                // the future and 2 is too old; any pick in an earlier year counts as too old.
                if (year > yearCurrent || (year == yearCurrent && monthOfYear > monthCurrent)) {
                    showPopupAlert(mContext.getResources().getString(R.string.error_time_greater_now));
                } else if (year < yearCurrent || (year == yearCurrent && monthOfYear < monthCurrent - 2)) {
                    showPopupAlert(mContext.getResources().getString(R.string.popup_charge_three_month));
                } else {
                    String monthTime;
                    String yearTime;
                    // Only picks in the current year reach here, so the current year equals the
                    // picked one.
                    yearTime = String.valueOf(yearCurrent);
                    int month = monthOfYear + 1;
                    if (month < 10) {
                        monthTime = "0" + month;
                    } else {
                        monthTime = "" + month;
                    }
                    tvSelectMonth.setText(monthTime + "/" + year);
                    txtMonth = monthTime;
                    txtYear = yearTime;
                    calendarNow.set(year, monthOfYear, dayOfMonth);
                }
            }
        };

        // Opens on the month already shown, parsed from its MM/yyyy text and turned back into a
        // zero-based month, on day 1.
        String dialogString = tvSelectMonth.getText().toString();
        String[] dialogArrary = dialogString.split("/");
        int month = Integer.parseInt(dialogArrary[0]);
        int calendarMonth = month - 1;
        int year = Integer.parseInt(dialogArrary[1]);

        DatePickerDialog date = null;
        try {
            date = new DatePickerDialog(mContext, listerner, year, calendarMonth, 1);
            // Reads the dialog's private mDatePicker field by reflection to reach the day column.
            Field datePickerDialogField = date.getClass().getDeclaredField("mDatePicker");
            datePickerDialogField.setAccessible(true);
            DatePicker datePicker = (DatePicker) datePickerDialogField.get(date);
            // Hide the day column so only month and year can be chosen
            datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"))
                    .setVisibility(View.GONE);
        } catch (Exception ex) {

        }
        // If the field or the day view cannot be found, the exception is ignored and the dialog
        // shows with its day column.
        date.show();
    }

    /**
     * Shows a message in a PopupAlert whose button only closes it.
     */
    private void showPopupAlert(String message) {
        final PopupAlert popupAlert = new PopupAlert(mContext, message);
        popupAlert.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupAlert.dismiss();

            }
        });
        popupAlert.show();
    }

    /**
     * Offers the current month and the two before it in a NumberPicker, labelled in the language
     * stored under current_language ("vi" by default). On confirm it stores the picked month in
     * the label, txtMonth and txtYear.
     */
    public void show() {
        final Dialog d = new Dialog(getContext());
        d.setTitle(getString(R.string.choose_month));
        d.setContentView(R.layout.months_spiker);
        Button setButton = (Button) d.findViewById(R.id.button1);
        final NumberPicker nopicker = (NumberPicker) d.findViewById(R.id.numberPicker1);
        Calendar calendar = Calendar.getInstance();
        Date dateNow = calendar.getTime();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
        String languageName = sharedPreferences.getString("current_language", "vi");
        Locale locale = new Locale(languageName);
        // date nay
        SimpleDateFormat sdfnow = new SimpleDateFormat("MMM - yyyy", locale);
        SimpleDateFormat sdfnowFormat = new SimpleDateFormat("MM/yyyy", locale);
        String nowMonthString = sdfnow.format(dateNow);
        final String nowMonthStringFormat = sdfnowFormat.format(dateNow);
        // date truoc day 1
        calendar.add(Calendar.MONTH, -1);
        Date dateBeforeMonth = calendar.getTime();
        SimpleDateFormat sdfBeforeMonth = new SimpleDateFormat("MMM - yyyy", locale);
        SimpleDateFormat sdfBeforeMonthFormat = new SimpleDateFormat("MM/yyyy", locale);
        String dateBeforeMonthString = sdfBeforeMonth.format(dateBeforeMonth);
        final String dateBeforeMonthStringFormat = sdfBeforeMonthFormat.format(dateBeforeMonth);
        // date truoc day 2
        calendar.add(Calendar.MONTH, -1);
        Date dateBefore2Month = calendar.getTime();
        SimpleDateFormat sdfBefore2Month = new SimpleDateFormat("MMM - yyyy", locale);
        SimpleDateFormat sdfBefore2MonthFormat = new SimpleDateFormat("MM/yyyy", locale);
        String dateBefore2MonthString = sdfBefore2Month.format(dateBefore2Month);
        final String dateBefore2MonthStringFormat = sdfBefore2MonthFormat.format(dateBefore2Month);

        // The two arrays run in parallel: the picker shows the first, and the chosen index reads
        // the second.
        final String[] listDateString = {
                nowMonthString, dateBeforeMonthString, dateBefore2MonthString};
        final String[] listDateStringFormat = {
                nowMonthStringFormat, dateBeforeMonthStringFormat, dateBefore2MonthStringFormat};
        // Three labels fit the 0 to 2 range set next, and wrapping lets the wheel cycle between
        // them.
        nopicker.setDisplayedValues(listDateString);
        nopicker.setWrapSelectorWheel(true);

        nopicker.setMinValue(0);
        nopicker.setMaxValue(2);
        setButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                d.dismiss();
                tvSelectMonth.setText(listDateStringFormat[nopicker.getValue()]);
                // Parsing the stored text back with a digits-only MM/yyyy pattern gives the month
                // and year to keep.
                SimpleDateFormat sdfincomeMonth = new SimpleDateFormat("MM/yyyy");
                Date dateIncomeMonth = null;
                try {
                    dateIncomeMonth = sdfincomeMonth.parse(listDateStringFormat[nopicker.getValue()]);
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(dateIncomeMonth);
                    // Two digits, as initData and onDateSet store it, for example "03".
                    txtMonth = String.format("%02d", calendar1.get(Calendar.MONTH) + 1);
                    // On a parse failure, txtMonth and txtYear keep their previous values while
                    // the label already shows the new month.
                    txtYear = "" + calendar1.get(Calendar.YEAR);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        d.show();

    }
}
