// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a bar view that keeps its settings and draws one solid rectangle per bar (stack segment).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends Chart<BarData> {
    /** Part of one x unit filled by the bars of that x value (the data sets side by side). */
    private static final float GROUP_WIDTH = 0.85f;
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private int mMaxVisibleCount = 100;
    private boolean mPinchZoomEnabled = false;
    /**
     * Grid background is on by default in this stub, while the library starts with it off.
     */
    private boolean mDrawGridBackground = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One drawn rectangle: a bar, or one segment of a stacked bar. */
    private static class Bar {
        final RectF rect;
        final int color;
        final BarEntry entry;
        final int dataSetIndex;

        Bar(RectF rect, int color, BarEntry entry, int dataSetIndex) {
            this.rect = rect;
            this.color = color;
            this.entry = entry;
            this.dataSetIndex = dataSetIndex;
        }
    }

    /** Bars grow upwards here; HorizontalBarChart grows them to the right. */
    boolean isHorizontal() {
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (mDrawGridBackground) {
            mRenderPaint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), mRenderPaint);
        }
        for (Bar bar : computeBars()) {
            mRenderPaint.setColor(bar.color);
            canvas.drawRect(bar.rect, mRenderPaint);
        }
    }

    @Override
    protected Hit getHitByTouchPoint(float x, float y) {
        for (Bar bar : computeBars()) {
            if (bar.rect.contains(x, y)) {
                return new Hit(bar.entry, new Highlight(bar.entry.getX(), bar.entry.getY(), bar.dataSetIndex));
            }
        }
        return null;
    }

    private List<Bar> computeBars() {
        List<Bar> bars = new ArrayList<>();
        List<IBarDataSet> sets = mData.getDataSets();
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float yMin = 0f, yMax = 0f;
        for (IBarDataSet set : sets) {
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (xMin > xMax) {
            return bars;
        }
        yMax += (yMax - yMin) * mAxisLeft.getSpaceTop() / 100f;
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - top;
        float xStart = xMin - 0.5f;
        float xUnits = xMax - xMin + 1f;
        // Data sets share each x unit side by side here. In the library, bars of different data
        // sets overlap at the same x unless they are grouped.
        float barWidth = GROUP_WIDTH / sets.size();

        for (int i = 0; i < sets.size(); i++) {
            IBarDataSet set = sets.get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float s0 = (e.getX() - GROUP_WIDTH / 2f + i * barWidth - xStart) / xUnits;
                float s1 = s0 + barWidth / xUnits;
                if (e.isStacked()) {
                    float[] vals = e.getYVals();
                    float pos = 0f, neg = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        float from, to;
                        if (vals[k] >= 0f) {
                            from = pos;
                            pos += vals[k];
                            to = pos;
                        } else {
                            from = neg;
                            neg += vals[k];
                            to = neg;
                        }
                        RectF r = toRect(s0, s1, (from * mPhaseY - yMin) / (yMax - yMin),
                                (to * mPhaseY - yMin) / (yMax - yMin), left, top, width, height);
                        bars.add(new Bar(r, set.getColor(k), e, i));
                    }
                } else {
                    RectF r = toRect(s0, s1, (0f - yMin) / (yMax - yMin),
                            (e.getY() * mPhaseY - yMin) / (yMax - yMin), left, top, width, height);
                    bars.add(new Bar(r, set.getColor(j), e, i));
                }
            }
        }
        return bars;
    }

    /** Slot s0..s1 and values v0..v1 as fractions (0..1) of the x and value ranges, to pixels. */
    private RectF toRect(float s0, float s1, float v0, float v1, float left, float top, float width, float height) {
        float vLow = Math.min(v0, v1), vHigh = Math.max(v0, v1);
        if (isHorizontal()) {
            return new RectF(left + vLow * width, top + (1f - s1) * height,
                    left + vHigh * width, top + (1f - s0) * height);
        }
        return new RectF(left + s0 * width, top + (1f - vHigh) * height,
                left + s1 * width, top + (1f - vLow) * height);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public int getMaxVisibleCount() {
        return mMaxVisibleCount;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return mDrawGridBackground;
    }
}
