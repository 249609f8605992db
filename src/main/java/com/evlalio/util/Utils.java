/*
 * Integer clamping: between(0, 10, 15) gives 10, and between(0, 10, -3) gives 0.
 */
package com.evlalio.util;

public class Utils {

	/**
	 * Returns value kept within [min, max].
	 */
	public static int between(int min, int max, int value) {
		return Math.max(min, Math.min(max, value));
	}
}
