/*
 * Runs logcat once per call to turn one log buffer into text. getLogCat only records the buffer
 * name, and each getNextCapture starts a new logcat process that prints what the buffer holds and
 * exits, so the reader reaches end of stream. A failure is logged under logTag, which
 * initLogReader can replace, and the caller gets whatever was read before it.
 */
package com.jalrolix.roamingapp.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the device log through the logcat command (the app sees its own lines, or all of them
 * with READ_LOGS).
 */
public class LogReader {

    private static String logTag = TagUtil.tag(LogReader.class);

    /**
     * Sets the tag under which the reader logs its own errors.
     */
    public static void initLogReader(String tag) {
        logTag = tag;
    }

    /**
     * A capture of the given log buffer ("main", "system", "events", "radio").
     */
    public static LogCapture getLogCat(String buffer) {
        return new LogCapture(buffer);
    }

    public static class LogCapture {
        private final String buffer;

        private LogCapture(String buffer) {
            this.buffer = buffer;
        }

        /**
         * Dumps the buffer as it is now, one line per entry with its time.
         */
        public StringBuilder getNextCapture() {
            StringBuilder log = new StringBuilder();
            try {
                // -d makes logcat dump and exit instead of following the log, so without it
                // readLine would wait for new entries and the loop would not end.
                Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-b", buffer});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        log.append(line).append('\n');
                    }
                } finally {
                    // Closing the reader in finally also closes it when a read fails part way, and
                    // the text read up to then is still returned.
                    reader.close();
                }
            } catch (Exception e) {
                Log.e(logTag, "Cannot read logcat " + buffer, e);
            }
            return log;
        }
    }
}
