/*
 * Axis label formatter for the charting library that prints a float axis value as a whole number
 * with thousands grouping.
 */
package com.jalrolix.roamingapp.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter implements IAxisValueFormatter {

	DecimalFormat mFormatter;

	public MyValueFormatter() {
		// The pattern has no fraction part, so values are rounded to whole numbers, for example
		// 1234567.6 prints as 1,234,568.
		mFormatter = new DecimalFormat("###,###,###");
	}

	@Override
	public String getFormattedValue(float value, AxisBase axis) {

		// "value" represents the position of the label on the axis (x or y)
		return mFormatter.format(value);
	}
}
