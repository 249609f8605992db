// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: one bar (plain or stacked) of a bar chart.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    /** A stacked bar: y is the sum of the stack values. */
    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        this.mYVals = vals;
    }

    public float[] getYVals() {
        return mYVals;
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float f : vals) {
            sum += f;
        }
        return sum;
    }
}
