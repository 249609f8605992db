// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: formats the values of a chart's entries.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
