// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: the y axis settings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** Space above the highest value, in percent of the value range. */
    private float mSpaceTop = 10f;

    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }
}
