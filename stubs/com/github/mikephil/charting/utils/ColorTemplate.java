// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: colour arrays (own colour values).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(186, 226, 148), Color.rgb(250, 236, 150), Color.rgb(250, 200, 140),
            Color.rgb(150, 206, 236), Color.rgb(240, 160, 170)
    };
}
