/*
 * Subtracts the two millisecond times and converts the difference with TimeUnit.convert, which
 * truncates toward zero: 90 minutes in TimeUnit.HOURS gives 1, and minus 90 minutes gives minus 1.
 */
package com.jalrolix.roamingapp.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtil {

    /**
     * Time passed from date1 to date2, in the given unit (negative when date2 is before date1).
     * A null date throws NullPointerException; the callers catch it.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }
}
