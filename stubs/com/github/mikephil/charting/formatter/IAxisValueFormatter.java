// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: formats the labels of an axis.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
