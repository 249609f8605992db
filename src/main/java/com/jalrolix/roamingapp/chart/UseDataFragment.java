/*
 * The fragment shows how much data apps used over Wi-Fi, mobile and roaming during a recent 7-day
 * or 30-day window. When the fragment becomes visible, or when a range tab is tapped, it refreshes
 * the start/end pair in listMoths. It then runs an AsyncTask that shows a progress dialog, reads
 * usage rows for that window on a worker thread, and updates the views back on the main thread.
 * Per-app usage is summed into three totals, which feed the pie chart and three text views. A
 * separate query for the top five apps drives the stacked horizontal bar chart. The background
 * read depends on dbSupport, which is assigned in setUserVisibleHint, and on listMoths being
 * refreshed before each task starts.
 */
package com.jalrolix.roamingapp.chart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.MyApplicationActivity;
import com.jalrolix.roamingapp.chart.model.DataUsedAppObject;
import com.jalrolix.roamingapp.helper.RoamingUsageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Handles clicks on both range tabs through one onClick, switching on the view id.
 */
public class UseDataFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private HorizontalBarChart horizontalBarChart;
    private RoamingUsageDatabase dbSupport;
    /**
     * Holds the window returned by ChartUtils.getrecentStartEndDay. The entries at index 0 and 1
     * are passed to the database query as start and end.
     */
    ArrayList<String> listMoths;
    private Typeface mTf;
    private TextView txtWifiValues,txtRoamingValues,txtMobileValues;
    private PieChartView pieChartView;
    private Context context;
    /**
     * The progress dialog currently shown, or null when none is showing.
     */
    private ProgressDialog mDialog = null;
    /**
     * Window length in days: 7 by default, set to 30 by the second tab. Because it is stored in a
     * field, a later visibility change reloads the range chosen last.
     */
    private int dayRange = 7;
    private RelativeLayout rl_tab_seven, rl_tab_thirty;
    private TextView textView1,textView2;

    @Override
    public void onAttach(Activity activity) {
        // Cached for the resource lookups in onCreateView and the chart builders.
        // setUserVisibleHint assigns it again before each load.
        context = getActivity();
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sends an analytics event each time the view is created.
        MyApplicationActivity.tracker()
                .send(new HitBuilders.EventBuilder().setCategory("Roaming Manager").setAction("Tab Data Usage")
                .setLabel("Tab Data Usage").build());

        mView  = inflater.inflate(R.layout.fragment_use_data,container,false);
        horizontalBarChart = (HorizontalBarChart) mView.findViewById(R.id.horizontalBarChart);
        txtWifiValues = (TextView)mView.findViewById(R.id.txtWifiValues);
        txtRoamingValues = (TextView)mView.findViewById(R.id.txtRoamingValues);
        txtMobileValues = (TextView)mView.findViewById(R.id.txtMobileValues);
        rl_tab_seven = (RelativeLayout)mView.findViewById(R.id.rl_tab_seven);
        textView1 = (TextView)mView.findViewById(R.id.textView1);
        textView2 = (TextView)mView.findViewById(R.id.textView2);
        // The 7-day tab starts out styled as selected, matching the default dayRange.
        rl_tab_seven.setBackgroundResource(R.drawable.bg_tab_managerroaming_selected);
        textView1.setTextColor(context.getResources().getColor(R.color.text_tab_selected));
        rl_tab_seven.setOnClickListener(this);
        rl_tab_thirty = (RelativeLayout)mView.findViewById(R.id.rl_tab_thirty);
        rl_tab_thirty.setOnClickListener(this);
        // The bar chart stays hidden until drawstackbarchart has data for it.
        horizontalBarChart.setVisibility(View.GONE);
        listMoths = new ArrayList<>();
        // Loads the font from the app assets; it is applied to all chart axis labels.
        mTf = Typeface.createFromAsset(context.getResources().getAssets(),"OpenSans-Regular.ttf");
        pieChartView = (PieChartView) mView.findViewById(R.id.pieChartDataManager);
        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Data loads each time the fragment turns visible to the user, not when its view is
        // created, so returning to it re-queries the current range.
        if(isVisibleToUser) {
            context = getActivity();
            dbSupport = RoamingUsageDatabase.getInstance(context);
            getDataForDay(dayRange);
            getDataAsyncTask();
        }
    }

    private void getDataForDay(int dateRange){
        // Replaces the list with a fresh start/end pair counted back dateRange days.
        listMoths =   ChartUtils.getrecentStartEndDay(dateRange);
    }

    /**
     * Take the first k elements and return them in reverse order
     */
    private Vector<DataUsedAppObject> getDataUsedAppObjects(Vector<DataUsedAppObject> list,int k){
        Vector<DataUsedAppObject> elements = new Vector<>();
        // Copies at most k items from the front and reverses them. For example, 8 items with k = 5
        // yields indices 4, 3, 2, 1, 0; 3 items yields 2, 1, 0.
        if(list.size() > k){
            for(int i = 0; i < k; i++){
                elements.add(list.get(i));
            }
            Collections.reverse(elements);// reverse vector order
        }else{
            for(int i = 0; i < list.size(); i++){
                elements.add(list.get(i));
            }
            Collections.reverse(elements);// reverse vector order
        }
        return  elements;
    }



    /**
     * Sets the data first, then styles the chart and axes, and only then makes the chart visible.
     */
    private void drawstackbarchart(BarData mChartData){
        horizontalBarChart.setData(mChartData);
        horizontalBarChart.setDescription(null);
        horizontalBarChart.setDrawBarShadow(false);
        horizontalBarChart.setDrawValueAboveBar(true);
        horizontalBarChart.setDescription(null);
        // Value labels are drawn only while fewer than 60 entries are visible.
        horizontalBarChart.setMaxVisibleValueCount(60);
        horizontalBarChart.setPinchZoom(true);
        horizontalBarChart.setDrawGridBackground(false);
        XAxis xAxis = horizontalBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8f);
        xAxis.setTypeface(mTf);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.3f);
        YAxis leftAxis = horizontalBarChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setTextSize(8f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(0.3f);
        YAxis rightAxis = horizontalBarChart.getAxisRight();
        rightAxis.setTextSize(8f);
        rightAxis.setTypeface(mTf);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        // Bars grow in over 2500 ms, along the value axis.
        horizontalBarChart.animateY(2500);
        horizontalBarChart.getLegend().setEnabled(false);
        horizontalBarChart.setVisibility(View.VISIBLE);
    }


    /**
     * Build stacked bar data (wifi, mobile, roaming) for the given apps
     * @return bar data, or null if there is nothing to show
     */
    private BarData getBarDataStackColumn(Vector<DataUsedAppObject> dataUsedAppObjects){

        ArrayList<String> listAppName = new ArrayList<String>();
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        // Returns null for null or empty input. Null items are skipped, but their index still
        // counts as an x position. For example, with item 1 null, bars sit at x = 0 and x = 2.
        if (dataUsedAppObjects != null && dataUsedAppObjects.size() > 0) {
            for (int i = 0; i < dataUsedAppObjects.size() ; i++) {
                if (dataUsedAppObjects.get(i)!= null) {
                    float wifi = ChartUtils.formatFloatByteUsed(dataUsedAppObjects.get(i).getCapacityWifi());
                    float mobile = ChartUtils.formatFloatByteUsed(dataUsedAppObjects.get(i).getCapacityMobile());
                    float roaming = ChartUtils.formatFloatByteUsed(dataUsedAppObjects.get(i).getCapacityRoaming());
                    listAppName.add(dataUsedAppObjects.get(i).getName());
                    // One stacked bar at x = i, with segments in the order wifi, mobile, roaming.
                    // Each value is converted by formatFloatByteUsed.
                    yVals1.add(new BarEntry(i,new float[]{wifi, mobile , roaming}));
                }
            }


            BarDataSet set1;

            set1 = new BarDataSet(yVals1, "");
            set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
            set1.setStackLabels(new String[]{"", "", ""});
            // The three colors apply to the stack segments in the same order as the values: wifi,
            // mobile, roaming. Stack labels are empty and the legend is disabled, so colors alone
            // tell the segments apart.
            set1.setColors(context.getResources().getColor(R.color.text_wifi),
                    context.getResources().getColor(R.color.text_mobile),
                    context.getResources().getColor(R.color.text_roaming));


            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            return data;
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        // Ids other than the two tabs fall through with no effect.
        switch (v.getId()){
            case R.id.rl_tab_seven:
                rl_tab_seven.setBackgroundResource(R.drawable.bg_tab_managerroaming_selected);
                rl_tab_thirty.setBackgroundResource(R.drawable.bg_tab_managerroaming_unselected);
                textView1.setTextColor(context.getResources().getColor(R.color.text_tab_selected));
                textView2.setTextColor(context.getResources().getColor(R.color.text_tab));
                // Hides the chart so old bars are not shown while the new range loads;
                // drawstackbarchart shows it again.
                horizontalBarChart.removeAllViews();
                horizontalBarChart.setVisibility(View.GONE);
                // dayRange must be set before getDataForDay, and the window must be refreshed
                // before the task starts, because the background read uses listMoths.
                dayRange = 7;
                getDataForDay(dayRange);
                getDataAsyncTask();
                break;
            case R.id.rl_tab_thirty:
                rl_tab_thirty.setBackgroundResource(R.drawable.bg_tab_managerroaming_selected);
                rl_tab_seven.setBackgroundResource(R.drawable.bg_tab_managerroaming_unselected);
                textView1.setTextColor(context.getResources().getColor(R.color.text_tab));
                textView2.setTextColor(context.getResources().getColor(R.color.text_tab_selected));
                horizontalBarChart.removeAllViews();
                horizontalBarChart.setVisibility(View.GONE);
                dayRange = 30;
                getDataForDay(dayRange);
                getDataAsyncTask();
                break;
        }
    }

    private void getDataAsyncTask(){
        // onPreExecute and onPostExecute run on the main thread, doInBackground on a worker. Each
        // call starts a new task and does not cancel an earlier one.
        new AsyncTask<String, Void, Vector<DataUsedAppObject>>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog(true);
            }
            @Override
            protected Vector<DataUsedAppObject> doInBackground(String... params) {
                // Reads listMoths and dbSupport at the moment the worker runs.
                return getDataUsedAppObjectsfromDB();
            }


            @Override
            protected void onPostExecute(Vector<DataUsedAppObject> dataResult) {

                super.onPostExecute(dataResult);
                // The dialog is dismissed before the views are updated, including when dataResult
                // is null.
                showProgressDialog(false);
                updateUI(dataResult);

            }
        }.execute();
    }

    /**
     * Get data usage
     *
     * @return A collection of elements representing the data
     *         for the usage.
     */
    private Vector<DataUsedAppObject> getDataUsedAppObjectsfromDB() {
        // Get data by start end day
        return dbSupport.getDataStartEnd(listMoths.get(0),
                listMoths.get(1),context);
    }

    private void showProgressDialog(boolean show) {
        if (show) {
            // A new dialog is created on each show. mDialog keeps only the latest one, so a hide
            // dismisses only that one.
            mDialog = new ProgressDialog(getActivity());

            mDialog.setMessage(getResources().getString(
                    R.string.message_show_progress));
            // The user can close the dialog with Back; the task still completes and updates the
            // views.
            mDialog.setCancelable(true);
            mDialog.show();
        } else {
            // Makes a hide call with no dialog showing a no-op.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    /**
     * Update ui
     */
    private void updateUI(Vector<DataUsedAppObject> dataResult){
        if(dataResult != null){
            // Sorts apps by total usage, largest first. A null result skips every view update.
            Collections.sort(dataResult, new ItemLocationComparator());
            float totalCapacityWifi=0, totalCapacityMobile=0, totalCapacityRoaming=0;
            if (dataResult != null) {
                for (int i = 0; i < dataResult.size() ; i++) {
                    // Each capacity goes through formatFloatByteUsed before being added. Each
                    // total then goes through formatFloatByteGenenerUsed before display.
                    totalCapacityWifi = totalCapacityWifi + ChartUtils.formatFloatByteUsed(dataResult.get(i).getCapacityWifi());
                    totalCapacityMobile = totalCapacityMobile + ChartUtils.formatFloatByteUsed(dataResult.get(i).getCapacityMobile());
                    totalCapacityRoaming = totalCapacityRoaming + ChartUtils.formatFloatByteUsed(dataResult.get(i).getCapacityRoaming());
                }
            }
            // Arguments are passed in the order wifi, roaming, mobile to match updateText's
            // parameters.
            updateText(ChartUtils.formatFloatByteGenenerUsed(totalCapacityWifi),ChartUtils.formatFloatByteGenenerUsed(totalCapacityRoaming),ChartUtils.formatFloatByteGenenerUsed(totalCapacityMobile));
            // The bars come from their own query for five apps, not from dataResult. When it
            // yields nothing, the chart stays hidden.
            BarData mBarchartData =  getBarDataStackColumn(dbSupport.getLimitAppBy(5));
            if(mBarchartData != null)
                drawstackbarchart(mBarchartData);
        }
    }

    /**
     * set pie chart and value texts
     */
    private void updateText(float wifi,float roaming,float mobile){
        // The pie takes its values in the order wifi, mobile, roaming, the same order as the bar
        // stacks, even though the parameters arrive as wifi, roaming, mobile.
        float[] dataPoints = {wifi, mobile, roaming};
        pieChartView.setDataPoints(dataPoints);
        pieChartView.setVisibility(View.VISIBLE);
        // Each label fills the values_type format string with the value rendered by
        // String.valueOf.
        txtWifiValues.setText(String.format(context.getResources().getString(R.string.values_type),String.valueOf(wifi)));
        txtRoamingValues.setText(String.format(context.getResources().getString(R.string.values_type),String.valueOf(roaming)));
        txtMobileValues.setText(String.format(context.getResources().getString(R.string.values_type),String.valueOf(mobile)));
    }
    /**
     * This comparator class sorts the list by total capacity,
     * largest first.
      */
    private class ItemLocationComparator implements Comparator<DataUsedAppObject> {
        /**
         * Compares the summed long totals in reverse, so larger totals sort first. For example,
         * totals of 100 and 300 return 1, placing t1 first. Equal totals return 0, and the stable
         * Collections.sort keeps their existing order.
         */
        @Override
        public int compare(DataUsedAppObject t0, DataUsedAppObject t1) {
            long lValue0 = 0;
            long lValue1 = 0;
            lValue0 = t0.getCapacityMobile()
                    + t0.getCapacityWifi()
                    + t0.getCapacityRoaming();
            lValue1 = t1.getCapacityMobile()
                    + t1.getCapacityWifi()
                    + t1.getCapacityRoaming();
            if (lValue0 < lValue1) {
                return 1;
            } else if (lValue0 > lValue1) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
