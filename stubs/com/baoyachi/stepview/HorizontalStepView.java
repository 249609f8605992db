// Stand-in for StepView (com.baoyachi.stepview), not the real library: a strip of steps, each an icon for its state on a line with its name below.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyachi.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

public class HorizontalStepView extends LinearLayout {
    private final Indicator indicator;
    private final LinearLayout textRow;
    private List<StepBean> steps = new ArrayList<>();
    private int textSize = 14;
    private int completedLineColor = Color.WHITE;
    private int unCompletedLineColor = Color.GRAY;
    private int completedTextColor = Color.WHITE;
    private int unCompletedTextColor = Color.GRAY;
    private Drawable completeIcon;
    private Drawable defaultIcon;
    private Drawable attentionIcon;

    public HorizontalStepView(Context context) {
        this(context, null);
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        indicator = new Indicator(context);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(28)));
        textRow = new LinearLayout(context);
        textRow.setOrientation(HORIZONTAL);
        addView(textRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> stepsBeanList) {
        steps = stepsBeanList;
        textRow.removeAllViews();
        for (StepBean step : steps) {
            TextView text = new TextView(getContext());
            text.setText(step.getName());
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            textRow.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        refresh();
        return this;
    }

    public List<StepBean> getStepViewTexts() {
        return steps;
    }

    public HorizontalStepView setTextSize(int textSize) {
        this.textSize = textSize;
        refresh();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        completedLineColor = color;
        refresh();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        refresh();
        return this;
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        completedTextColor = color;
        refresh();
        return this;
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        unCompletedTextColor = color;
        refresh();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        refresh();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        refresh();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        attentionIcon = icon;
        refresh();
        return this;
    }

    /** Applies the text size and the state colours to the names and redraws the indicator. */
    private void refresh() {
        for (int i = 0; i < textRow.getChildCount() && i < steps.size(); i++) {
            TextView text = (TextView) textRow.getChildAt(i);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            text.setTextColor(steps.get(i).getState() == StepBean.STEP_UNDO ? unCompletedTextColor : completedTextColor);
        }
        indicator.invalidate();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Draws, per step, its state icon at the centre of its column and the lines between them. */
    private class Indicator extends View {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Indicator(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = steps.size();
            if (count == 0) {
                return;
            }
            float column = (float) getWidth() / count;
            float centerY = getHeight() / 2f;
            int iconSize = Math.min(getHeight(), dp(20));
            linePaint.setStrokeWidth(dp(2));
            for (int i = 0; i + 1 < count; i++) {
                // The line to a step takes the colour of that step's state: reached or not.
                linePaint.setColor(steps.get(i + 1).getState() == StepBean.STEP_UNDO ? unCompletedLineColor : completedLineColor);
                canvas.drawLine(column * (i + 0.5f), centerY, column * (i + 1.5f), centerY, linePaint);
            }
            for (int i = 0; i < count; i++) {
                int state = steps.get(i).getState();
                Drawable icon = state == StepBean.STEP_COMPLETED ? completeIcon
                        : state == StepBean.STEP_CURRENT ? attentionIcon : defaultIcon;
                // A step whose icon was never set draws no icon in this stub, unlike StepView,
                // which starts with its own default icon for each state.
                if (icon != null) {
                    int left = (int) (column * (i + 0.5f) - iconSize / 2f);
                    int top = (int) (centerY - iconSize / 2f);
                    icon.setBounds(left, top, left + iconSize, top + iconSize);
                    icon.draw(canvas);
                }
            }
        }
    }
}
