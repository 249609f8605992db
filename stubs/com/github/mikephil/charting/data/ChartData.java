// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: the data sets of a chart and how their values are labelled.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public abstract class ChartData<T> {
    protected List<T> mDataSets;
    private IValueFormatter mValueFormatter;
    private float mValueTextSize = 17f;
    private int mValueTextColor = Color.BLACK;
    private Typeface mValueTypeface;

    public ChartData(List<T> dataSets) {
        this.mDataSets = dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /**
     * These setters only store values on the chart data, unlike MPAndroidChart, which passes each
     * setting on to every data set.
     */
    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }

    public IValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTypeface(Typeface tf) {
        mValueTypeface = tf;
    }

    public Typeface getValueTypeface() {
        return mValueTypeface;
    }
}
