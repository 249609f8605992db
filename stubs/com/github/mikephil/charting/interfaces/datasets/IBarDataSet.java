// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: what a bar chart reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    List<Integer> getColors();

    int getColor(int index);

    String[] getStackLabels();

    float getYMin();

    float getYMax();

    float getXMin();

    float getXMax();
}
