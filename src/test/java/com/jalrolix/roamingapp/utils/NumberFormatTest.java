/*
 * Checks that the project's NumberFormat groups thousands with dots and separates decimals with a
 * comma. Also checks that NumberUtil.round gives 2.68 for 2.675 in both double and float; binary
 * floating point stores 2.675 just below that value, so naive rounding would give 2.67.
 */
package com.jalrolix.roamingapp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatTest {

    @Test
    public void pricesUseDotsForThousandsAndCommaForDecimals() {
        assertEquals("1.234.567", new NumberFormat("#,###").format(1234567L));
        assertEquals("1.234,5", new NumberFormat("#,###.##").format(1234.5d));
    }

    @Test
    public void usagePercentagesRoundHalfUpOnTheDecimalValue() {
        assertEquals(2.68, NumberUtil.round(2.675, 2), 0);
        assertEquals(2.68f, NumberUtil.round(2.675f, 2), 0);
    }
}
