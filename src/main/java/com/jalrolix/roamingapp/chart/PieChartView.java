/*
 * Draws a filled pie chart from an array of values passed in through setDataPoints, which stores
 * them and requests a redraw. onDraw turns each value into a sweep angle via scale and getTotal
 * and paints the slices one after another in a square sized from the view width. Nothing is drawn
 * until data has been set.
 */
package com.jalrolix.roamingapp.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalrolix.roamingapp.R;

// Custom view that draws a pie chart.
@SuppressLint("DrawAllocation")
public class PieChartView extends View {

    private RectF rectf ;
    private Paint slicePaint = new Paint() ;
    private float[] datapoints ;
    /**
     * Slice colours by position: the first value gets the text_wifi colour, the second text_mobile
     * and the third text_roaming.
     */
    private int[] sliceClrs ;

    public PieChartView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        //implement our paint object
        slicePaint.setAntiAlias(true);
        slicePaint.setDither(true);
        slicePaint.setStyle(Paint.Style.FILL);

        //all the colors for slices 
        sliceClrs = new int[]{context.getResources().getColor(R.color.text_wifi), context.getResources().getColor(R.color.text_mobile), context.getResources().getColor(R.color.text_roaming)};
    }

    @Override
    protected void onDraw(Canvas c)
    {
        if(datapoints != null)
        {
            //set chart to a square, specifically width
            int w = getWidth();
            // Height is taken from the width as well, so the pie is a circle with a diameter equal
            // to the view width regardless of the view's height.
            int h = getWidth();
            rectf = new RectF(0, 0, w, h);

            //use this method to scale each slice
            float[] ss = scale();

            // specify the start angle so when it is -90, the slice will be at top center. 
            //if set to 0, it will be right center
            float prevVal = 0f ; 
            for(int i = 0 ; i < ss.length ; i++)
            {
                // update our paint
                slicePaint.setColor(sliceClrs[i]);
                
                // drawArc measures from the right-hand centre and sweeps clockwise, and each slice
                // starts where the previous one ended, so the sweeps add up to a full 360 degrees.
                c.drawArc(rectf, prevVal, ss[i], true, slicePaint);
                prevVal += ss[i];
            }
        }
    }

    //this method will actually set the actual values
    public void setDataPoints(float[] dp)
    {
        this.datapoints = dp ;
        // invalidate schedules onDraw, so the new values appear on the next frame.
        this.invalidate();
    }

    private float[] scale()
    { 
        float[] sl = new float[datapoints.length];
        float st = getTotal() ;

        // the idea here is to get the percent %
        for(int i = 0 ; i < datapoints.length ;i++)
        {
            // Each value's share of the total becomes degrees, for example [1, 1, 2] gives 90, 90
            // and 180.
            sl[i] = (datapoints[i]/st) * 360 ;
        }

        return sl ;
    }

    private float getTotal()
    {
        float total = 0f;

        for(float s : this.datapoints)
        {
            total += s ;
        }

        return total ;
    }

}
