/*
 * Turns a byte stream into a String and back, using the charset name given to the constructor, or
 * the platform default when none was given. read drains the reader into a builder until end of
 * stream. write encodes the whole string, then hands the writer to IO.close and reports true.
 */
package com.evlalio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class StringSerializer implements ObjectSerializer<String> {


	private static final int BUFF_SIZE = 5*1024; // 5K
	private String enc;



	/**
	 * Constructor.
	 */
	public StringSerializer() {}

	/**
	 * Constructor.
	 */
	public StringSerializer(String enc) {
		this.enc = enc;
	}


	@Override
	public String read(InputStream in) throws IOException {
		InputStreamReader r = enc == null ? new InputStreamReader(in) : new InputStreamReader(in, enc);
		int avail = in.available();
		int buffSize = Utils.between(Math.min(32, BUFF_SIZE), Math.max(32, BUFF_SIZE), avail);
		StringBuilder sb = new StringBuilder(Math.max(buffSize, avail));
		char[] b = new char[buffSize];
		int c;
		while ((c = r.read(b, 0, b.length)) != -1) sb.append(b, 0, c);
		return sb.toString();
	}

	@Override
	public boolean write(OutputStream out, String s) throws IOException {
		OutputStreamWriter w = enc == null ? new OutputStreamWriter(out) : new OutputStreamWriter(out, enc);
		w.write(s);
		IO.close(w);
		return true;
	}


}
