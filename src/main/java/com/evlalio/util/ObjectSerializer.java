/*
 * Pairs a read and a write of one object type over byte streams, so callers can plug in any stored
 * format.
 */
package com.evlalio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads an object of type T from a stream and writes it to one.
 */
public interface ObjectSerializer<T> {

	T read(InputStream in) throws IOException;

	boolean write(OutputStream out, T object) throws IOException;
}
