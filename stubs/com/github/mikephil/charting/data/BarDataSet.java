// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: the bars of one series.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private String[] mStackLabels = new String[]{"Stack"};

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }

    @Override
    public String[] getStackLabels() {
        return mStackLabels;
    }

    /** The lowest bar end: a stacked bar's negative values reach below its sum. */
    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (BarEntry e : mValues) {
            min = Math.min(min, e.isStacked() ? negativeSum(e.getYVals()) : e.getY());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry e : mValues) {
            max = Math.max(max, e.isStacked() ? positiveSum(e.getYVals()) : e.getY());
        }
        return max;
    }

    private static float negativeSum(float[] vals) {
        float sum = 0f;
        for (float f : vals) {
            if (f < 0f) sum += f;
        }
        return sum;
    }

    private static float positiveSum(float[] vals) {
        float sum = 0f;
        for (float f : vals) {
            if (f > 0f) sum += f;
        }
        return sum;
    }
}
