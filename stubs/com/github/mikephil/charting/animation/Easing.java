// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: easing curves for animateY.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    /**
     * Only EaseInOutQuad exists here, while the library offers many more options.
     */
    public enum EasingOption implements TimeInterpolator {
        EaseInOutQuad {
            @Override
            public float getInterpolation(float input) {
                float t = input * 2f;
                if (t < 1f) {
                    return 0.5f * t * t;
                }
                t -= 1f;
                return -0.5f * (t * (t - 2f) - 1f);
            }
        }
    }
}
