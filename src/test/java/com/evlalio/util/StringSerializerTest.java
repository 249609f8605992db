/*
 * Writes about 2000 lines of non-ASCII text through StringSerializer in UTF-8, reads them back,
 * and requires the result to equal the written string exactly, newlines included.
 */
package com.evlalio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class StringSerializerTest {

    @Test
    public void writesAndReadsBackTextLongerThanItsBuffer() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) text.append("Vùng phủ sóng ").append(i).append('\n');
        StringSerializer serializer = new StringSerializer("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.write(out, text.toString());
        assertEquals(text.toString(), serializer.read(new ByteArrayInputStream(out.toByteArray())));
    }
}
