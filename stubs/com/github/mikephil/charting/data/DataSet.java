// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a labelled list of entries and the colours they are drawn in.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected List<T> mValues;
    private String mLabel;
    private List<Integer> mColors;

    public DataSet(List<T> values, String label) {
        // A null list is kept, so later reads throw, unlike MPAndroidChart, which starts an empty
        // list.
        this.mValues = values;
        this.mLabel = label;
        this.mColors = new ArrayList<Integer>();
        // The default colour here is not MPAndroidChart's.
        this.mColors.add(Color.rgb(120, 180, 230));
    }

    public String getLabel() {
        return mLabel;
    }

    public List<T> getValues() {
        return mValues;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setColor(int color) {
        mColors = new ArrayList<Integer>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<Integer>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public List<Integer> getColors() {
        return mColors;
    }

    /** The colour for the given index; the colours repeat when there are fewer than indexes. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mValues) {
            min = Math.min(min, e.getY());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mValues) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : mValues) {
            min = Math.min(min, e.getX());
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mValues) {
            max = Math.max(max, e.getX());
        }
        return max;
    }
}
