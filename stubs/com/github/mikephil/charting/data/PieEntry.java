// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: one slice value of a pie chart.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }

    public float getValue() {
        return getY();
    }
}
