// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: a pie view that keeps its settings and draws one solid arc per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private final RectF mCircleBox = new RectF();

    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private Typeface mCenterTextTypeface;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mDrawEntryLabels = true;
    private boolean mUsePercentValues = false;
    private int mEntryLabelColor = Color.WHITE;
    private Typeface mEntryLabelTypeface;
    private float mEntryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet dataSet = mData.getDataSet();
        float total = getTotal(dataSet);
        if (total <= 0f || !computeCircleBox()) {
            return;
        }
        float angle = mRotationAngle;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            float sweep = Math.abs(dataSet.getEntryForIndex(i).getValue()) / total * 360f * mPhaseY;
            mRenderPaint.setColor(dataSet.getColor(i));
            canvas.drawArc(mCircleBox, angle, sweep, true, mRenderPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            float radius = mCircleBox.width() / 2f;
            if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
                mRenderPaint.setColor(mTransparentCircleColor);
                mRenderPaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(mCircleBox.centerX(), mCircleBox.centerY(),
                        radius * mTransparentCircleRadiusPercent / 100f, mRenderPaint);
            }
            mRenderPaint.setColor(mHoleColor);
            canvas.drawCircle(mCircleBox.centerX(), mCircleBox.centerY(),
                    radius * mHoleRadiusPercent / 100f, mRenderPaint);
        }
    }

    @Override
    protected Hit getHitByTouchPoint(float x, float y) {
        PieDataSet dataSet = mData.getDataSet();
        float total = getTotal(dataSet);
        if (total <= 0f || !computeCircleBox()) {
            return null;
        }
        float dx = x - mCircleBox.centerX();
        float dy = y - mCircleBox.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > mCircleBox.width() / 2f) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((touchAngle - mRotationAngle) % 360f + 360f) % 360f;
        float angle = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            PieEntry e = dataSet.getEntryForIndex(i);
            angle += Math.abs(e.getValue()) / total * 360f * mPhaseY;
            if (relative < angle) {
                return new Hit(e, new Highlight(i, e.getValue(), 0));
            }
        }
        return null;
    }

    private boolean computeCircleBox() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - top;
        float diameter = Math.min(width, height);
        if (diameter <= 0f) {
            return false;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        mCircleBox.set(cx - diameter / 2f, cy - diameter / 2f, cx + diameter / 2f, cy + diameter / 2f);
        return true;
    }

    private static float getTotal(PieDataSet dataSet) {
        float total = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            total += Math.abs(dataSet.getEntryForIndex(i).getValue());
        }
        return total;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public int getHoleColor() {
        return mHoleColor;
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public int getTransparentCircleColor() {
        return mTransparentCircleColor;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public int getTransparentCircleAlpha() {
        return mTransparentCircleAlpha;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadiusPercent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return mDrawCenterText;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterTextTypeface(Typeface t) {
        mCenterTextTypeface = t;
    }

    public Typeface getCenterTextTypeface() {
        return mCenterTextTypeface;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /**
     * Stored only: touches never rotate this stub's pie, while the library turns it on drag when
     * rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return mDrawEntryLabels;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public int getEntryLabelColor() {
        return mEntryLabelColor;
    }

    public void setEntryLabelTypeface(Typeface tf) {
        mEntryLabelTypeface = tf;
    }

    public Typeface getEntryLabelTypeface() {
        return mEntryLabelTypeface;
    }

    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    public float getEntryLabelTextSize() {
        return mEntryLabelTextSize;
    }
}
