// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: settings shared by the x and y axes.
package com.github.mikephil.charting.components;

/**
 * Nothing in this stub draws from these settings, while the library draws axis lines, grid lines
 * and labels from them.
 */
public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected float mGridLineWidth = 1f;
    protected int mLabelCount = 6;

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }
}
