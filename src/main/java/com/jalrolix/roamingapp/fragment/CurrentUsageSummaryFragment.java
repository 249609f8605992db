/*
 * Builds the current-usage summary screen: it inflates the layout, loads two OpenSans typefaces
 * from assets, looks up the text views, update button, pie chart and sortable table, then styles
 * the chart and the table header. The two styling helpers run inside initWindow's try block, so an
 * exception from asset loading or styling goes to AM.showErrorDetail and the inflated view is
 * still returned. The typefaces must be loaded before setChartProperties, which applies them to
 * the chart's labels.
 */
package com.jalrolix.roamingapp.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.model.UsageDetailItem;
import com.jalrolix.roamingapp.utils.AM;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;
import de.codecrafters.tableview.toolkit.SimpleTableHeaderAdapter;

import java.util.List;

public class CurrentUsageSummaryFragment extends Fragment {
    private View currentView;
    private TextView txtLastUpdate;
    private TextView txtSumUsageDesc;
    private TextView txtSumUsage;
    private Button btnUpdate;
    private Typeface tfRegular, tfLight;
    private PieChart chartUsageDetail;
    private SortableTableView tblUsageDetail;

    /**
     * Header captions for the usage table; its length also sets the column count of the weight
     * model, so adding a caption adds a column.
     */
    private final String[] USAGE_TABLE_HEADER_COLUMNS = {"Mục cước", "Lưu lượng", "Cước (VND)"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_current_usage_summary, container, false);

        initWindow();
        return currentView;
    }

    /**
     * Order matters: the view references and typefaces are filled before the styling helpers use
     * them.
     */
    private void initWindow() {
        try {
            tfRegular = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
            tfLight = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");

            txtLastUpdate = (TextView) currentView.findViewById(R.id.txtLastUpdate);
            txtSumUsageDesc = (TextView) currentView.findViewById(R.id.txtSumUsageDesc);
            txtSumUsage = (TextView) currentView.findViewById(R.id.txtSumUsage);
            btnUpdate = (Button) currentView.findViewById(R.id.btnUpdate);
            chartUsageDetail = (PieChart) currentView.findViewById(R.id.chartUsageDetail);
            tblUsageDetail = (SortableTableView) currentView.findViewById(R.id.tblUsageDetail);

            setChartProperties(chartUsageDetail);
            setTableProperties(tblUsageDetail);
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    private void setChartProperties(PieChart mChart) throws Exception {
        // Slices show their share of the total rather than raw values; for example, slices of 30
        // and 10 display as 75% and 25%.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setCenterTextTypeface(tfLight);

        mChart.setDrawHoleEnabled(false);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(80f);
        mChart.setTransparentCircleRadius(68f);

        mChart.setDrawCenterText(false);

        // With rotation and tap highlighting off, the pie stays static and touches do not select
        // slices.
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);

        // The legend sits above the chart at the right, entries in one row 7 units apart, and is
        // drawn outside the pie area so it does not cover slices.
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // Slice labels are white in the regular typeface at 12 so they read on coloured slices.
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTypeface(tfRegular);
        mChart.setEntryLabelTextSize(12f);
    }

    private void setTableProperties(SortableTableView table) throws Exception {
        // The header adapter renders the fixed caption array at text size 12.
        SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(getContext(), USAGE_TABLE_HEADER_COLUMNS);
        simpleTableHeaderAdapter.setTextSize(12);
        table.setHeaderAdapter(simpleTableHeaderAdapter);

        // All three columns get weight 2, so each takes 2/6, one third, of the table width;
        // changing one weight shifts the split.
        TableColumnWeightModel tableColumnWeightModel = new TableColumnWeightModel(USAGE_TABLE_HEADER_COLUMNS.length);
        tableColumnWeightModel.setColumnWeight(0, 2);
        tableColumnWeightModel.setColumnWeight(1, 2);
        tableColumnWeightModel.setColumnWeight(2, 2);
        table.setColumnModel(tableColumnWeightModel);
    }

    public void setData(List<UsageDetailItem> listData) {

    }
}
