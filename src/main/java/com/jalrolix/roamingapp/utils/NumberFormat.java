/*
 * Wraps a DecimalFormat built from a caller-given pattern, with comma as the decimal separator and
 * dot for grouping, so 1234.5 with pattern "#,##0.00" gives "1.234,50".
 */
package com.jalrolix.roamingapp.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormat {
    DecimalFormat decimalFormat;
    public NumberFormat(String format) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("vi", "VN"));
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        decimalFormat = new DecimalFormat(format, symbols);
    }

    public String format(Double value) {
        return decimalFormat.format(value);
    }

    public String format(Float value) {
        return decimalFormat.format(value);
    }

    /**
     * DecimalFormat accepts only Number values here and throws IllegalArgumentException for any
     * other type.
     */
    public String format(Object value) {
        return decimalFormat.format(value);
    }

    public String format(Long value) {
        return decimalFormat.format(value);
    }
}
