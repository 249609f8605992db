/*
 * Formats numbers with digit grouping and no fractional digits through one shared DecimalFormat,
 * and supplies a fallback for null strings.
 */
package com.jalrolix.roamingapp.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StringUtil {
    private static final NumberFormat df = new DecimalFormat("#,###");

    public static String formatNumber(int obj) {
        return  df.format(obj);
    }

    public static String formatNumber(short obj) {
        return  df.format(obj);
    }

    public static String formatNumber(long obj) {
        return  df.format(obj);
    }

    /**
     * Fractions are rounded away using the format's default half-even mode, so 1234.5 becomes
     * "1,234" and 1235.5 becomes "1,236".
     */
    public static String formatNumber(double obj) {
        return  df.format(obj);
    }

    public static String formatNumber(float obj) {
        return  df.format(obj);
    }

    public static String nvl(String object, String value) {
        return object == null ? value : object;
    }
}
