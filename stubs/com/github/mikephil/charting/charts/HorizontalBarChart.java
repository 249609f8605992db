// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a bar view whose bars grow from the left, the x values running bottom to top.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isHorizontal() {
        return true;
    }
}
