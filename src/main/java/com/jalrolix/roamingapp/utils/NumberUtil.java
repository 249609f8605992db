/*
 * Rounds half-up to a given count of decimal places through BigDecimal, returning boxed results.
 */
package com.jalrolix.roamingapp.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {
    /**
     * Rounds the decimal value as written (BigDecimal.valueOf), so 2.675 at 2 places gives 2.68.
     */
    public static Double round(double value, int decimalPlaces) {
        return BigDecimal.valueOf(value)
                .setScale(decimalPlaces, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Positive scales leave a long unchanged; negative ones round to tens or hundreds, e.g. 1250
     * at -2 gives 1300.
     */
    public static Long round(long value, int decimalPlaces) {
        return new BigDecimal(value)
                .setScale(decimalPlaces, RoundingMode.HALF_UP).longValue();
    }

    public static Float round(float value, int decimalPlaces) {
        // Float.toString keeps the short decimal form, so 0.1f rounds as 0.1 rather than its
        // longer binary expansion.
        return new BigDecimal(Float.toString(value))
                .setScale(decimalPlaces, RoundingMode.HALF_UP).floatValue();
    }
}
