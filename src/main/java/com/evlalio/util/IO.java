/*
 * Closes streams and other Closeables when a failure on close must not propagate.
 */
package com.evlalio.util;

import java.io.Closeable;
import java.io.IOException;

public class IO {

	/**
	 * Closes c, ignoring null and the errors of closing.
	 */
	public static void close(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
