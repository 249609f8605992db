/*
 * Shows two bar charts of recent activity: one of SMS counts and outgoing and incoming call
 * minutes read from the system SMS and call-log providers, and one of per-day amounts that
 * DBSupport returns for the mobile, Wi-Fi and roaming keys. onCreateView and each tab click set
 * the field n to 5 or 30 and start a chain of two AsyncTasks. The first task reloads the SMS and
 * call lists and builds the first chart's data, then starts the second, which builds the usage
 * data, draws both charts and hides the progress dialog. With n of 5 each bar is one day; with 30
 * the grouping helpers sum six days per bar. The per-day helpers read the shared lists listSMS,
 * outgoings and incomings, so those are refilled before any bar is computed.
 */
package com.jalrolix.roamingapp.chart;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.helper.DBSupport;

import java.util.ArrayList;

/**
 * The fragment itself serves both listener interfaces: the chart selection callbacks are empty,
 * and clicks come only from the two range tabs.
 */
@SuppressLint("ResourceAsColor")
public class UseGeneralFragment extends Fragment implements OnChartValueSelectedListener, View.OnClickListener {
    /**
     * Root view, kept so onClick can look the charts up again by id.
     */
    private View mView;
    /**
     * Hidden in onCreateView and on each tab switch, and shown again by draw once both data sets
     * exist.
     */
    BarChart twocolumnchart, threecolumnchart;
    private Context context;
    private DBSupport dbSupport;
    /**
     * Non-null only while the dialog opened by the first task is showing;
     * showProgressDialog(false) clears it.
     */
    private ProgressDialog mDialog = null;
    private RelativeLayout rl_tab_seven, rl_tab_thirty;
    private TextView textView1, textView2;
    /**
     * Day strings, one per SMS row, refilled by getBarDataTwoColumn and counted per day by
     * getNumberSMSInOneDay.
     */
    private ArrayList<String> listSMS;
    /**
     * Outgoing and incoming calls, each with a day string and a duration in minutes, rebuilt by
     * getNumberOutGoing.
     */
    ArrayList<HistoryCall> outgoings, incomings;
    /**
     * Range in days: 5 at start and for the first tab, 30 for the second; the six-day grouping
     * helpers use this field as their loop bound rather than a parameter.
     */
    private int n = 5;
    /**
     * Written by getBarDataTwoColumn only; getBarDataThreeColumn declares locals of the same names
     * that shadow these.
     */
    ArrayList<BarEntry> yVals1, yVals2, yVals3;
    /**
     * Results of the two tasks, held until draw renders them.
     */
    private BarData twoBarData, threeBarData;
    private Typeface mTf;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_use_general, container, false);
        context = getActivity();
        dbSupport = DBSupport.getInstance(getActivity());
        twocolumnchart = (BarChart) mView.findViewById(R.id.twocolumnchart);
        // Charts stay hidden until the first load finishes, so no empty chart shows while the data
        // loads.
        twocolumnchart.setVisibility(View.GONE);
        threecolumnchart = (BarChart) mView.findViewById(R.id.threecolumnchart);
        threecolumnchart.setVisibility(View.GONE);
        rl_tab_seven = (RelativeLayout) mView.findViewById(R.id.rl_tab_seven);
        rl_tab_seven.setOnClickListener(this);
        rl_tab_thirty = (RelativeLayout) mView.findViewById(R.id.rl_tab_thirty);
        rl_tab_thirty.setOnClickListener(this);
        textView1 = (TextView) mView.findViewById(R.id.textView1);
        textView2 = (TextView) mView.findViewById(R.id.textView2);
        // The first tab starts styled as selected, matching the initial n of 5.
        rl_tab_seven.setBackgroundResource(R.drawable.bg_tab_managerroaming_selected);
        textView1.setTextColor(context.getResources().getColor(R.color.text_tab_selected));
        // Created here so the helpers see non-null lists even before the first load fills them.
        outgoings = new ArrayList<>();
        incomings = new ArrayList<>();
        listSMS = new ArrayList<>();
        // Starts the load chain; it returns at once and the view appears with both charts hidden.
        getDataTwoAsyncTask(n);
        return mView;
    }

    /**
     * First step of the load: shows the progress dialog on the UI thread, builds the SMS and call
     * data off it, then stores the result and starts the second task from onPostExecute, so the
     * two tasks of a chain run one after the other.
     */
    private void getDataTwoAsyncTask(final int n) {
        new AsyncTask<String, Void, BarData>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(true);
            }

            @Override
            protected BarData doInBackground(String... params) {
                // Runs on a worker thread with the captured parameter n, which equals the field at
                // the time of the call.
                return getBarDataTwoColumn(n);
            }

            @Override
            protected void onPostExecute(BarData barData) {
                twoBarData = barData;
                // Passing the same range on keeps both charts of one chain over the same days.
                getDataThreeAsyncTask(n);

            }
        }.execute();

    }

    /**
     * Second step: builds the usage data in the background, then draws both charts and closes the
     * dialog that the first step opened.
     */
    private void getDataThreeAsyncTask(final int n) {
        new AsyncTask<String, Void, BarData>() {
            @Override
            protected BarData doInBackground(String... params) {
                return getBarDataThreeColumn(n);
            }

            @Override
            protected void onPostExecute(BarData barData) {
                threeBarData = barData;
                // draw runs only here, after both twoBarData and threeBarData are set.
                draw();
                showProgressDialog(false);
            }
        }.execute();
    }

    /**
     * Applies each data set to its chart and makes both charts visible again.
     */
    private void draw() {
        drawbarchattwoColumn(twoBarData);
        drawbarchatthreeColumn(threeBarData);
        twocolumnchart.setVisibility(View.VISIBLE);
        threecolumnchart.setVisibility(View.VISIBLE);
    }

    /**
     * Reads every row of the SMS provider and returns each message's date as a day string from
     * ChartUtils.convertLongToString, so a day's count is the number of equal strings.
     */
    private ArrayList<String> getNumberSMS() {

        ArrayList<String> listData = new ArrayList<>();
        try {
            Uri uri = Uri.parse("content://sms");
            ContentResolver cr = context.getContentResolver();
            // All columns and rows, with no filter or sort; only the date column is read.
            Cursor c = cr.query(uri, null, null, null, null);
            // moveToFirst is false for an empty result, which leaves the list empty.
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getCount(); i++) {
                    try {
                        // getColumnIndexOrThrow throws when there is no date column; the catch
                        // still advances the cursor, so the loop visits each row once.
                        long dateTimeMillis = c.getLong(c.getColumnIndexOrThrow("date"));
                        listData.add(ChartUtils.convertLongToString(dateTimeMillis));
                        c.moveToNext();
                    } catch (Exception e) {
                        c.moveToNext();
                    }
                }
            }
            c.close();
        } catch (Exception ignored) {

        }
        // When the query fails, for example with a null cursor or a refused permission, the
        // exception is swallowed and the rows read so far are returned.
        return listData;
    }

    /**
     * Refills outgoings and incomings from the call log, keeping only the outgoing and incoming
     * types and skipping the rest. Fresh lists are made first so calls from an earlier load are
     * not counted twice.
     */
    private void getNumberOutGoing() {
        outgoings = new ArrayList<>();
        incomings = new ArrayList<>();
        Uri callLogsUri = Uri.parse("content://call_log/calls");
        try {
            Cursor managedCursor = context.getContentResolver().query(callLogsUri, null, null, null, null);
            if (managedCursor.moveToFirst()) {

                for (int i = 0; i < managedCursor.getCount(); i++) {
                    try {
                        int calltype = managedCursor.getInt(managedCursor.getColumnIndex(CallLog.Calls.TYPE));
                        if (calltype == CallLog.Calls.OUTGOING_TYPE) {
                            long call_date = managedCursor.getLong(managedCursor.getColumnIndex(CallLog.Calls.DATE));
                            // DURATION is in seconds; dividing by 60 gives minutes, so a 90-second
                            // call becomes 1.5.
                            float duration = managedCursor.getLong(managedCursor.getColumnIndex(CallLog.Calls.DURATION)) / 60.0F;
                            HistoryCall lg = new HistoryCall(ChartUtils.convertLongToString(call_date), duration);
                            outgoings.add(lg);
                        } else if (calltype == CallLog.Calls.INCOMING_TYPE) {
                            long call_date = managedCursor.getLong(managedCursor.getColumnIndex(CallLog.Calls.DATE));
                            float duration = managedCursor.getLong(managedCursor.getColumnIndex(CallLog.Calls.DURATION)) / 60.0F;
                            HistoryCall lg = new HistoryCall(ChartUtils.convertLongToString(call_date), duration);
                            incomings.add(lg);
                        }
                        // Advancing in both the try and the catch keeps one move per loop turn, so
                        // the getCount iterations cover each row.
                        managedCursor.moveToNext();
                    } catch (Exception e) {
                        managedCursor.moveToNext();
                    }
                }
            }
            managedCursor.close();
        } catch (Exception ignored) {
        }


    }

    /**
     * Configures the first chart after setting its data: legend below the chart, x axis at the
     * bottom without grid lines, left axis with five labels and 20 percent headroom above the
     * tallest bar, right axis hidden.
     */
    private void drawbarchattwoColumn(BarData data) {
        twocolumnchart.setHorizontalScrollBarEnabled(true);
        twocolumnchart.setData(data);

        Legend l = twocolumnchart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTypeface(mTf);


        // Selections go to the empty callbacks below, so tapping a bar triggers no action here.
        twocolumnchart.setOnChartValueSelectedListener(this);
        twocolumnchart.setDescription(null);

        twocolumnchart.setPinchZoom(true);

        twocolumnchart.setDrawBarShadow(false);

        twocolumnchart.setDrawGridBackground(false);

        XAxis xl = twocolumnchart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(mTf);
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(true);

        YAxis leftAxis = twocolumnchart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(5);
        leftAxis.setSpaceTop(20f);

        YAxis rightAxis = twocolumnchart.getAxisRight();
        rightAxis.setEnabled(false);

        // The 700 ms y animation also redraws the chart with the new data.
        twocolumnchart.animateY(700);

    }

    /**
     * Same settings as drawbarchattwoColumn, applied to the usage chart.
     */
    private void drawbarchatthreeColumn(BarData data) {
        threecolumnchart.setHorizontalScrollBarEnabled(true);
        threecolumnchart.setData(data);

        Legend l = threecolumnchart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTypeface(mTf);


        threecolumnchart.setOnChartValueSelectedListener(this);
        threecolumnchart.setDescription(null);

        threecolumnchart.setDrawGridBackground(false);
        threecolumnchart.setDrawBarShadow(false);
        threecolumnchart.setPinchZoom(true);

        XAxis xl = threecolumnchart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(mTf);
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(true);

        YAxis leftAxis = threecolumnchart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(5);
        leftAxis.setSpaceTop(20f);


        YAxis rightAxis = threecolumnchart.getAxisRight();
        rightAxis.setEnabled(false);

        threecolumnchart.animateY(700);

    }

    /**
     * Builds the usage chart's three data sets. xVals holds the day strings from
     * ChartUtils.getrecentNDay; for a range other than 30, bar j shows day xVals.get(j) starting
     * at x 0, while for 30 the grouped helper gives six-day bars starting at x 1.
     */
    private BarData getBarDataThreeColumn(int Day) {
        ArrayList<String> xVals = ChartUtils.getrecentNDay(Day);
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<BarEntry> yVals2 = new ArrayList<>();
        ArrayList<BarEntry> yVals3 = new ArrayList<>();
        // Only 30 takes the grouped path; any other value, such as 5, gives one bar per day and
        // needs xVals to hold at least Day entries.
        if (Day == 30) {

            yVals1 = getThreeDatathirty(xVals, context.getResources().getString(R.string.access_mobile));
            yVals2 = getThreeDatathirty(xVals, context.getResources().getString(R.string.access_wifi));
            yVals3 = getThreeDatathirty(xVals, context.getResources().getString(R.string.access_roaming));

        } else {
            for (int j = 0; j < Day; j++) {
                String dateInput = xVals.get(j);

                // getDayData is keyed by the resource string and the day string;
                // formatFloatByteUsed turns its result into the plotted float.
                float mb_mobile = ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_mobile), dateInput));
                BarEntry entry = new BarEntry(j, mb_mobile);
                yVals1.add(entry);

            }
            for (int j = 0; j < Day; j++) {
                String strdate = xVals.get(j);
                dbSupport.getDayData(context.getResources().getString(R.string.access_wifi), strdate);
                float mb_wifi = ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_wifi), strdate));
                BarEntry entry = new BarEntry(j, mb_wifi);
                yVals2.add(entry);
            }
            for (int j = 0; j < Day; j++) {
                String strdate = xVals.get(j);
                float mb_roaming = ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_roaming), strdate));
                BarEntry entry = new BarEntry(j, mb_roaming);
                yVals3.add(entry);
            }

        }
        // Legend labels come from other strings than the lookup keys: access_Data, access_wifidata
        // and access_Roaming.
        BarDataSet set1 = new BarDataSet(yVals1, context.getResources().getString(R.string.access_Data));
        set1.setColor(context.getResources().getColor(R.color.text_mobile));

        BarDataSet set2 = new BarDataSet(yVals2, context.getResources().getString(R.string.access_wifidata));
        set2.setColor(context.getResources().getColor(R.color.text_wifi));

        BarDataSet set3 = new BarDataSet(yVals3, context.getResources().getString(R.string.access_Roaming));
        set3.setColor(context.getResources().getColor(R.color.text_roaming));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // The order added sets the order of the sets inside BarData: Wi-Fi, then mobile, then
        // roaming.
        dataSets.add(set2);
        dataSets.add(set1);
        dataSets.add(set3);
        ChartUtils.convertDateStringToString(xVals, Day);
        BarData data = new BarData(dataSets);

        return data;
    }

    /**
     * Builds the communication chart's data, first reloading the shared SMS and call lists that
     * every per-day helper below reads; running the helpers before this refresh would count the
     * previous load's data.
     */
    private BarData getBarDataTwoColumn(int Day) {
        listSMS = getNumberSMS();
        getNumberOutGoing();
        ArrayList<String> xVals = ChartUtils.getrecentNDay(Day);
        yVals1 = new ArrayList<>();
        yVals2 = new ArrayList<>();
        yVals3 = new ArrayList<>();
        // Same split as the usage chart: 30 uses the six-day sums, any other value one bar per
        // day.
        if (Day == 30) {
            yVals1 = getTwoOutGoingCallthirty(xVals);
            yVals2 = getTwoInCominggCallthirty(xVals);
            yVals3 = getOneBarDatathirty(xVals);
        } else {
            for (int j = 0; j < Day; j++) {

                String strdate = xVals.get(j);
                // Sums outgoing minutes for that exact day string, then formatFloatByteGenenerUsed
                // shapes the sum for plotting.
                float outgoingCall = getNumberOutGoingCallOneDay(strdate);
                float callDuration_outgoing = ChartUtils.formatFloatByteGenenerUsed(outgoingCall);
                BarEntry entry = new BarEntry(j, callDuration_outgoing);
                yVals1.add(entry);
            }
            for (int j = 0; j < Day; j++) {
                String strdate = xVals.get(j);
                float coming = getNumberInCoingCallOneDay(strdate);
                float callDuration_coming = ChartUtils.formatFloatByteGenenerUsed(coming);
                BarEntry entry = new BarEntry(j, callDuration_coming);
                yVals2.add(entry);
            }
            for (int j = 0; j < Day; j++) {
                String strdate = xVals.get(j);
                // The day's SMS count goes through the same formatting as the call minutes.
                float mb_sms = getNumberSMSInOneDay(strdate);
                mb_sms = ChartUtils.formatFloatByteGenenerUsed(mb_sms);
                BarEntry entry = new BarEntry(j, mb_sms);
                yVals3.add(entry);
            }
        }
        // Legend order is SMS, outgoing, incoming; SMS takes the roaming color, outgoing the Wi-Fi
        // color and incoming the mobile color, the same color resources the usage chart uses.
        BarDataSet set1 = new BarDataSet(yVals3, "SMS");
        set1.setColor(context.getResources().getColor(R.color.text_roaming));
        BarDataSet set2 = new BarDataSet(yVals1, context.getResources().getString(R.string.title_outgoing));
        set2.setColor(context.getResources().getColor(R.color.text_wifi));
        BarDataSet set3 = new BarDataSet(yVals2, context.getResources().getString(R.string.title_incoming));

        set3.setColor(context.getResources().getColor(R.color.text_mobile));
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        ChartUtils.convertDateStringToString(xVals, Day);
        BarData data = new BarData(dataSets);
        return data;
    }

    // Groups every six consecutive days into one bar
    private ArrayList<BarEntry> getOneBarDatathirty(ArrayList<String> xVals) {
        // checkday counts days in the current group from 1 to 6; on the sixth day that day is
        // added, the sum is formatted, and a bar is stored at the next x, which starts at 1. With
        // n of 30, bars fall at i 5, 11, 17, 23 and 29, giving x 1 to 5, each the sum of six days;
        // if n were not a multiple of six, the days after the last full group would give no bar.
        ArrayList<BarEntry> yVals = new ArrayList<>();
        int checkday = 1;
        float value = 0;
        int j = 0;
        // The bound is the field n, not xVals.size(), so xVals must hold at least n days.
        for (int i = 0; i < n; i++) {
            if (checkday == 6) {
                j = j + 1;
                value = value + getNumberSMSInOneDay(xVals.get(i));
                // Only the six-day total is formatted, not each day.
                value = ChartUtils.formatFloatByteGenenerUsed(value);

                BarEntry entry = new BarEntry(j, value);
                yVals.add(entry);
                checkday = 1;
                // Reset for the next group.
                value = 0;

            } else {
                value = value + getNumberSMSInOneDay(xVals.get(i));
                checkday++;
            }
        }
        return yVals;
    }

    /**
     * Same six-day grouping as getOneBarDatathirty, summing outgoing call minutes per group.
     */
    private ArrayList<BarEntry> getTwoOutGoingCallthirty(ArrayList<String> xVals) {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        int checkday = 1;
        float value = 0;
        int j = 0;
        for (int i = 0; i < n; i++) {
            if (checkday == 6) {
                j = j + 1;
                value = value + getNumberOutGoingCallOneDay(xVals.get(i));
                value = ChartUtils.formatFloatByteGenenerUsed(value);

                BarEntry entry = new BarEntry(j, value);
                yVals.add(entry);
                checkday = 1;
                value = 0;

            } else {
                value = value + getNumberOutGoingCallOneDay(xVals.get(i));
                checkday++;
            }
        }
        return yVals;
    }

    /**
     * Same six-day grouping, summing incoming call minutes per group.
     */
    private ArrayList<BarEntry> getTwoInCominggCallthirty(ArrayList<String> xVals) {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        int checkday = 1;
        float value = 0;
        int j = 0;
        for (int i = 0; i < n; i++) {
            if (checkday == 6) {
                j = j + 1;
                value = value + getNumberInCoingCallOneDay(xVals.get(i));
                value = ChartUtils.formatFloatByteGenenerUsed(value);

                BarEntry entry = new BarEntry(j, value);
                yVals.add(entry);
                checkday = 1;
                value = 0;

            } else {
                value = value + getNumberInCoingCallOneDay(xVals.get(i));
                checkday++;
            }
        }
        return yVals;
    }

    /**
     * Six-day grouping of usage for the key given in string; each day is formatted with
     * formatFloatByteUsed before it is added, unlike the call and SMS groups, which format only
     * the total. A key matching none of the three resource strings adds nothing, so every bar is
     * 0.
     */
    private ArrayList<BarEntry> getThreeDatathirty(ArrayList<String> xVals, String string) {
        ArrayList<BarEntry> yVals = new ArrayList<>();
        int checkday = 1;
        float value = 0;
        int j = 0;
        for (int i = 0; i < n; i++) {
            if (checkday == 6) {
                j = j + 1;
                // The key is compared with the resource strings for every day; only an exact match
                // picks which getDayData lookup runs.
                if (string.equals(context.getResources().getString(R.string.access_roaming)))
                    value = value + ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_roaming), xVals.get(i)));
                else if (string.equals(context.getResources().getString(R.string.access_mobile)))
                    value = value + ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_mobile), xVals.get(i)));
                else if (string.equals(context.getResources().getString(R.string.access_wifi)))
                    value = value + ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_wifi), xVals.get(i)));

                BarEntry entry = new BarEntry(j, value);
                yVals.add(entry);
                checkday = 1;
                value = 0;

            } else {
                if (string.equals(context.getResources().getString(R.string.access_roaming)))
                    value = value + ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_roaming), xVals.get(i)));
                else if (string.equals(context.getResources().getString(R.string.access_mobile)))
                    value = value + ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_mobile), xVals.get(i)));
                else if (string.equals(context.getResources().getString(R.string.access_wifi)))
                    value = value + ChartUtils.formatFloatByteUsed(dbSupport.getDayData(context.getResources().getString(R.string.access_wifi), xVals.get(i)));

                checkday++;
            }
        }
        return yVals;
    }

    /**
     * Counts the entries in listSMS equal to the given day string; three messages dated that day
     * give 3.0, and an empty list gives 0.
     */
    private float getNumberSMSInOneDay(String string) {
        float number = 0;
        float count = 0;
        try {
            for (int i = 0; i < listSMS.size(); i++) {
                if (listSMS.get(i).equals(string)) {
                    count += 1;
                }
            }
            number = count;
        } catch (Exception ignored) {

        }

        return number;
    }

    /**
     * Adds the minutes of every outgoing call whose day string equals the given one; calls of 60
     * and 30 seconds on that day give 1.5. Matching depends on ChartUtils producing the same text
     * for call dates and for xVals.
     */
    private float getNumberOutGoingCallOneDay(String string) {
        float callDuration = 0;
        for (int i = 0; i < outgoings.size(); i++) {
            if (outgoings.get(i).getDate().equals(string)) {
                callDuration = callDuration + outgoings.get(i).getDuration();
            }

        }
        return callDuration;
    }

    /**
     * Same sum over incoming calls.
     */
    private float getNumberInCoingCallOneDay(String string) {
        float callDuration = 0;
        for (int i = 0; i < incomings.size(); i++) {
            if (incomings.get(i).getDate().equals(string)) {
                callDuration = callDuration + incomings.get(i).getDuration();
            }

        }
        return callDuration;
    }

    /**
     * Required by OnChartValueSelectedListener; both callbacks do nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Each tab styles itself as selected and the other as unselected, hides both charts, sets n
     * and restarts the full two-task load; n is set before the load because the grouping helpers
     * read the field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tab_seven:
                rl_tab_seven.setBackgroundResource(R.drawable.bg_tab_managerroaming_selected);
                rl_tab_thirty.setBackgroundResource(R.drawable.bg_tab_managerroaming_unselected);
                textView1.setTextColor(context.getResources().getColor(R.color.text_tab_selected));
                textView2.setTextColor(context.getResources().getColor(R.color.text_tab));
                twocolumnchart.removeAllViews();
                threecolumnchart.removeAllViews();
                twocolumnchart.setVisibility(View.GONE);
                threecolumnchart.setVisibility(View.GONE);
                // The ids match those in onCreateView, so this finds the same chart views inside
                // mView.
                threecolumnchart = (BarChart) mView.findViewById(R.id.threecolumnchart);
                twocolumnchart = (BarChart) mView.findViewById(R.id.twocolumnchart);
                // The first tab loads a range of 5 days.
                n = 5;
                getDataTwoAsyncTask(n);
                break;
            case R.id.rl_tab_thirty:
                rl_tab_thirty.setBackgroundResource(R.drawable.bg_tab_managerroaming_selected);
                rl_tab_seven.setBackgroundResource(R.drawable.bg_tab_managerroaming_unselected);
                textView1.setTextColor(context.getResources().getColor(R.color.text_tab));
                textView2.setTextColor(context.getResources().getColor(R.color.text_tab_selected));
                twocolumnchart.removeAllViews();
                threecolumnchart.removeAllViews();
                twocolumnchart.setVisibility(View.GONE);
                threecolumnchart.setVisibility(View.GONE);
                threecolumnchart = (BarChart) mView.findViewById(R.id.threecolumnchart);
                twocolumnchart = (BarChart) mView.findViewById(R.id.twocolumnchart);
                // 30 days, which the builders turn into five bars of six days each.
                n = 30;
                getDataTwoAsyncTask(n);
                break;
            default:
                break;

        }
    }

    /**
     * Each show builds a new dialog that the back key can cancel but a touch outside cannot.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setMessage(getResources().getString(R.string.message_show_progress));
            mDialog.setCancelable(true);
            mDialog.show();
        } else {
            // The null check and reset make a second hide, or a hide with no dialog, do nothing.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }
}
