// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: base chart view that keeps its data and settings and draws plain shapes.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Fraction (0..1) of each value drawn; animateY runs it from 0 to 1. */
    protected float mPhaseY = 1f;

    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight[] mIndicesToHighlight;
    private boolean mHighLightPerTapEnabled = true;
    private int mAnimationDuration;
    private Easing.EasingOption mEasingOption;
    private float mDownX, mDownY;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return mSelectionListener;
    }

    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighLightPerTapEnabled;
    }

    public void animateY(int durationMillis) {
        animate(durationMillis, null, new LinearInterpolator());
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animate(durationMillis, easing, easing);
    }

    private void animate(int durationMillis, Easing.EasingOption easing, TimeInterpolator interpolator) {
        mAnimationDuration = durationMillis;
        mEasingOption = easing;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    public Easing.EasingOption getEasingOption() {
        return mEasingOption;
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(l, t, r, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike the library, which draws its no-data text.
        if (mData != null) {
            drawData(canvas);
        }
    }

    /** Draws the data as plain solid shapes. */
    protected abstract void drawData(Canvas canvas);

    /** The value drawn at the touch point, or null. */
    protected abstract Hit getHitByTouchPoint(float x, float y);

    /** A drawn value and the highlight that names it. */
    protected static final class Hit {
        final Entry entry;
        final Highlight highlight;

        Hit(Entry entry, Highlight highlight) {
            this.entry = entry;
            this.highlight = highlight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled in this stub. The library also handles drags, zooms and flings.
        if (mData == null || !mHighLightPerTapEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    Hit hit = getHitByTouchPoint(event.getX(), event.getY());
                    if (hit == null) {
                        highlightValues(null);
                        if (mSelectionListener != null) {
                            mSelectionListener.onNothingSelected();
                        }
                    } else {
                        // A second tap on the same value selects it again here. In the library,
                        // that tap clears the highlight and reports that nothing is selected.
                        highlightValues(new Highlight[]{hit.highlight});
                        if (mSelectionListener != null) {
                            mSelectionListener.onValueSelected(hit.entry, hit.highlight);
                        }
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
