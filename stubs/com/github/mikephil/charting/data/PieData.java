// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: the data of a pie chart (one data set).
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return mDataSets.get(0);
    }
}
