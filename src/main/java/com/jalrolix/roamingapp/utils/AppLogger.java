package com.jalrolix.roamingapp.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static logger. setLogLevel must run first: it stores the context used by the permission check
 * and the package name used in the log file names and directory.
 */
public class AppLogger {
    
    public static final int NONE = 0;
    public static String SD_LOG_FILE_TXT = "sd_log.txt";
    public static String SD_LOG_PREV_FILE_TXT = "sd_log_prev.txt";
    public static final String LOG_TXT = "log.txt";
    private static final String TAG = "AppLogger";
    private static int lineCount = 0;
    private static String packageName = "";
    private static String sdlogdir = "";
    public static boolean mediaMounted;
    
    /**
     * False by default. Set to true in setLogLevel
     */
    public static boolean showError = false,
            showWarn = false,
            showInfo = false,
            showDebug = false,
            showVerbose = false;
    
    /**
     * Maximum length of an Android Logcat message
     */
    public static final int MAX_LOG_LENGTH = 4000;
    private static Context context;
    
    /**
     * Log levels.
     *
     */
    public enum LogLevel {
        NONE(0),
        ERROR(1),
        WARN(2),
        INFO(3),
        DEBUG(4),
        VERBOSE(5);
        
        private int type;
        
        private LogLevel(int type) {
            this.type = type;
        }
        
        public int getNumericType() {
            return type;
        }
    }
    
    public static String getSDLogDir() {
        // Cached after the first call, so the package name in effect at that moment is kept for
        // the life of the process.
        if (sdlogdir.length() == 0) sdlogdir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VTel/" + packageName + "/";
        return sdlogdir;
    }
    
    public static boolean haveWriteExternalStoragePermission() {
        // Needs the context stored by setLogLevel; it is null before that.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * Clears every level flag, then enables each level up to ConfigType. For example, INFO(3)
     * turns on error, warn and info but not debug or verbose. NONE disables everything and, with
     * storage permission, deletes the log files.
     */
    public static void setLogLevel(Context context, final LogLevel ConfigType) {
        AppLogger.context = context;
        AppLogger.packageName = AppLogger.context.getPackageName();
        SD_LOG_PREV_FILE_TXT = "sd_log_prev" + packageName + ".txt";
        SD_LOG_FILE_TXT = "sd_log" + packageName + ".txt";
        
        // This still uses the previous level's flag, because the flags are reset just below.
        if (showDebug) debug(TAG, "androidLogLevel is " + ConfigType);
        
        showError = false;
        showWarn = false;
        showInfo = false;
        showDebug = false;
        showVerbose = false;
        
        // The nesting depends on the numeric order NONE < ERROR < WARN < INFO < DEBUG < VERBOSE.
        // Renumbering the enum changes which flags get set.
        if (ConfigType.getNumericType() >= LogLevel.ERROR.getNumericType()) {
            showError = true;
            if (ConfigType.getNumericType() >= LogLevel.WARN.getNumericType()) {
                showWarn = true;
                if (ConfigType.getNumericType() >= LogLevel.INFO.getNumericType()) {
                    showInfo = true;
                    if (ConfigType.getNumericType() >= LogLevel.DEBUG.getNumericType()) {
                        showDebug = true;
                        if (ConfigType.getNumericType() >= LogLevel.VERBOSE.getNumericType()) {
                            showVerbose = true;
                        }
                    }
                }
            }
        }
        
        //Note: cannot delete previous log files without write external storage permission
        // Delete previous log files if logging turned off
        if (ConfigType == LogLevel.NONE && haveWriteExternalStoragePermission()) {
            new DeleteLogsTask().execute(packageName);
        }
        // Read only here. appendLog trusts this value, so a later change in storage state is seen
        // only after the next setLogLevel.
        mediaMounted = "mounted".equals(Environment.getExternalStorageState()) ? true : false;
    }
    
    /**
     * Appends one line to the external log file, opening and closing the file each time. Does
     * nothing without write permission or mounted storage.
     */
    private static void appendLog(String logString) {
        if (haveWriteExternalStoragePermission() && mediaMounted) {
            BufferedWriter writer = null;
            
            File dir = new File(getSDLogDir());
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(dir + "/" + SD_LOG_FILE_TXT);
            
            //move previous log file
            try {
                // Rotation: after more than 10000 lines in this process, the file is renamed to
                // the previous-log name. lineCount lives only in memory, so it restarts at 0 on
                // each launch and ignores lines already in the file.
                if (file.exists() && lineCount > 10000) {
                    File tmpfile = new File(dir + "/" + SD_LOG_PREV_FILE_TXT);
                    file.renameTo(tmpfile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            //create new log file if not exists
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    // The counter resets only when a fresh file is created, that is after rotation
                    // or when the file was missing.
                    lineCount = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            try {
                // true opens the file in append mode.
                writer = new BufferedWriter(new FileWriter(file, true));
                writer.append(logString);
                writer.newLine();
                lineCount++;
                
            } catch (Exception e) {
            } finally {
                try {
                    if (writer != null) writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            }
        }
    }
    
    /**
     * Builds a prefix such as "D: MM/dd/yyyy HH:mm:ss  7    ". getTime adds its own trailing
     * space, and the thread id is left-justified in 5 columns.
     */
    private static String getInfoString(LogLevel processType) {
        // VERBOSE and NONE both fall through to "V:".
        String tag = "V:";
        if (processType == LogLevel.ERROR) tag = "E:";
        else if (processType == LogLevel.WARN) tag = "W:";
        else if (processType == LogLevel.INFO) tag = "I:";
        else if (processType == LogLevel.DEBUG) tag = "D:";
        
        Thread currentThread = Thread.currentThread();
        return tag + " " + getTime() + " " + String.format("%-5d", currentThread.getId()) + " ";
    }
    
    private static String getTime() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and logging
        // comes from many threads. It uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = new Date();
        
        return sdf.format(date) + " ";
    }
    
    /**
     * Output appears only at debug level. Action and extras pass through ObjectSanitizer. Errors
     * while reading extras are swallowed so dumping never throws to the caller.
     */
    public static void dumpIntent(final Intent intent) {
        if (intent != null) {
            try {
                String actionStr = intent.getAction();
                
                if (showDebug) debug(TAG, "INTENT: action: " + ObjectSanitizer.sanitizeString(actionStr));
                
                Bundle extrasBundle = intent.getExtras();
                if (extrasBundle != null) {
                    if (showDebug) debug(TAG, "INTENT: Dumping Intent start");
                    
                    for (String key : extrasBundle.keySet()) {
                        if (showDebug) debug(TAG, ObjectSanitizer.sanitizeString("INTENT: [" + key + "=" + extrasBundle.get(key) + "]"));
                    }
                    
                    if (showDebug) debug(TAG, "INTENT: Dumping Intent end");
                }
            } catch (Exception e) {
            }
            
        } else {
            if (showDebug) debug(TAG, "INTENT: null");
        }
    }
    
    
    /**
     * Splits str into chunks of at most MAX_LOG_LENGTH characters; 9000 characters log as 4000,
     * 4000 and 1000. This writes straight to Logcat, bypassing showError and the file. A null str
     * throws.
     */
    public static void longE(final String tag, String str) {
        int start = 0;
        int maxLength = MAX_LOG_LENGTH;
        int strLength = str.length();
        while (true) {
            int eof = start + maxLength;
            String segment;
            if (eof > strLength) {
                eof = strLength;
            }
            segment = str.substring(start, eof);
            Log.e(tag, segment);
            // The check comes after logging, so an empty string still logs one empty segment.
            if (eof >= strLength) break;
            start = eof;
        }
    }
    
    
    /**
     * Same chunking as longE, but through warn, so it obeys showWarn and is also written to the
     * file.
     */
    public static void longW(final String tag, String strW) {
        int start = 0;
        int maxLength = MAX_LOG_LENGTH;
        int strLength = strW.length();
        while (true) {
            int eof = start + maxLength;
            String segment;
            if (eof > strLength) {
                eof = strLength;
            }
            segment = strW.substring(start, eof);
            warn(tag, segment);
            if (eof >= strLength) break;
            start = eof;
        }
    }
    
    
    /**
     * Same chunking, through info.
     */
    public static void longI(final String tag, String str) {
        int start = 0;
        int maxLength = MAX_LOG_LENGTH;
        int strLength = str.length();
        while (true) {
            int eof = start + maxLength;
            String segment;
            if (eof > strLength) {
                eof = strLength;
            }
            segment = str.substring(start, eof);
            info(tag, segment);
            if (eof >= strLength) break;
            start = eof;
        }
    }
    
    
    /**
     * Same chunking, through debug.
     */
    public static void longD(final String tag, String str) {
        int start = 0;
        int maxLength = MAX_LOG_LENGTH;
        int strLength = str.length();
        while (true) {
            int eof = start + maxLength;
            String segment;
            if (eof > strLength) {
                eof = strLength;
            }
            segment = str.substring(start, eof);
            debug(tag, segment);
            if (eof >= strLength) break;
            start = eof;
        }
    }
    
    
    /**
     * Same chunking, through verb.
     */
    public static void longV(final String tag, String str) {
        int start = 0;
        int maxLength = MAX_LOG_LENGTH;
        int strLength = str.length();
        while (true) {
            int eof = start + maxLength;
            String segment;
            if (eof > strLength) {
                eof = strLength;
            }
            segment = str.substring(start, eof);
            verb(tag, segment);
            if (eof >= strLength) break;
            start = eof;
        }
    }
    
    /**
     * Print ERROR message if error logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void err(final String tag, String message) {
        // Failures while writing the file are swallowed so logging never throws to the caller.
        if (showError) {
            Log.e(tag, message);
            try {
                appendLog(getInfoString(LogLevel.ERROR) + tag + " " + message);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Print ERROR message if error logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void err(final String tag, String message, Throwable e) {
        if (showError) {
            Log.e(tag, message, e);
            try {
                appendLog(getInfoString(LogLevel.ERROR) + tag + " " + message + "\n" + Log.getStackTraceString(e));
            } catch (Exception e1) {
            }
        }
    }
    
    /**
     * Print WARNING message if warning logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void warn(final String tag, String message) {
        if (showWarn) {
            Log.w(tag, message);
            try {
                appendLog(getInfoString(LogLevel.WARN) + tag + " " + message);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Print WARNING message if warning logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void warn(final String tag, String message, Throwable e) {
        if (showWarn) {
            Log.w(tag, message, e);
            try {
                appendLog(getInfoString(LogLevel.WARN) + tag + " " + message + e.getStackTrace());
            } catch (Exception e1) {
            }
        }
    }
    
    /**
     * Print INFORMATION message if info logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void info(final String tag, String message) {
        if (showInfo) {
            Log.i(tag, message);
            try {
                appendLog(getInfoString(LogLevel.INFO) + tag + " " + message);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Print INFORMATION message if info logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void info(final String tag, String message, Throwable e) {
        if (showInfo) {
            Log.i(tag, message, e);
            try {
                appendLog(getInfoString(LogLevel.INFO) + tag + " " + message + e.getStackTrace());
            } catch (Exception e1) {
            }
        }
    }
    
    /**
     * Print DEBUG message if debug logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void debug(final String tag, String message) {
        if (showDebug) {
            Log.d(tag, message);
            try {
                appendLog(getInfoString(LogLevel.DEBUG) + tag + " " + message);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Print DEBUG message if debug logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void debug(final String tag, String message, Throwable e) {
        if (showDebug) {
            Log.d(tag, message, e);
            try {
                appendLog(getInfoString(LogLevel.DEBUG) + tag + " " + message + e.getStackTrace());
            } catch (Exception e1) {
            }
        }
    }
    
    /**
     * Print VERBOSE message if verbose logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void verb(final String tag, String message) {
        if (showVerbose) {
            Log.v(tag, message);
            try {
                appendLog(getInfoString(LogLevel.VERBOSE) + tag + " " + message);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Print VERBOSE message if verbose logging is enabled.
     *
     * @param tag     - The tag to be used.
     * @param message - The message to display.
     */
    public static void verb(final String tag, String message, Throwable e) {
        if (showVerbose) {
            Log.v(tag, message, e);
            try {
                appendLog(getInfoString(LogLevel.VERBOSE) + tag + " " + message + e.getStackTrace());
            } catch (Exception e1) {
            }
        }
    }
    
    
    /**
     * Diagnostic method for tracking specific messages in the logs by appending a random identifier
     * to the message.
     *
     * @param tag     - The tag to be used.
     * @param id      - The random identifier to be used for this message.
     * @param message - The message to display.
     */
    public static void trackErr(final String tag, int id, String message) {
        // The id is zero-padded to 10 digits, so 42 becomes "0000000042". A negative id keeps its
        // minus sign inside the width.
        err(tag, "Random tracker [" + String.format("%010d", id) + "] " + message);
    }
    
    /**
     * Diagnostic method for tracking specific messages in the logs by appending a random identifier
     * to the message.
     *
     * @param tag     - The tag to be used.
     * @param id      - The random identifier to be used for this message.
     * @param message - The message to display.
     */
    public static void trackWarn(final String tag, int id, String message) {
        warn(tag, "Random tracker [" + String.format("%010d", id) + "] " + message);
    }
    
    /**
     * Diagnostic method for tracking specific messages in the logs by appending a random identifier
     * to the message.
     *
     * @param tag     - The tag to be used.
     * @param id      - The random identifier to be used for this message.
     * @param message - The message to display.
     */
    public static void trackInfo(final String tag, int id, String message) {
        info(tag, "Random tracker [" + String.format("%010d", id) + "] " + message);
    }
    
    /**
     * Diagnostic method for tracking specific messages in the logs by appending a random identifier
     * to the message.
     *
     * @param tag     - The tag to be used.
     * @param id      - The random identifier to be used for this message.
     * @param message - The message to display.
     */
    public static void trackDebug(final String tag, int id, String message) {
        debug(tag, "Random tracker [" + String.format("%010d", id) + "] " + message);
    }
    
    /**
     * Diagnostic method for tracking specific messages in the logs by appending a random identifier
     * to the message.
     *
     * @param tag     - The tag to be used.
     * @param id      - The random identifier to be used for this message.
     * @param message - The message to display.
     */
    public static void trackVerb(final String tag, int id, String message) {
        verb(tag, "Random tracker [" + String.format("%010d", id) + "] " + message);
    }
    
    /**
     * Deletes every regular file in the log directory, including files this class did not write.
     * Subdirectories are left in place.
     */
    private static final class DeleteLogsTask extends AsyncTask<String, Void, Void> {
        @Override protected void onPreExecute() {
            
        }
        
        @Override protected final Void doInBackground(String... arg0) {
            try {
                String state = Environment.getExternalStorageState();
                String packageName = arg0[0];
                File[] files = null;
                // Checks the current storage state rather than the cached mediaMounted.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File hd = new File(getSDLogDir());
                    if (hd.exists() && hd.isDirectory()) {
                        files = hd.listFiles();
                        if (files != null) {
                            for (int idx = 0; idx < files.length; idx++) {// for each file.
                                try {
                                    if (files[idx].isFile()) {
                                        files[idx].delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected final void onPostExecute(Void v1) {
        }
    }
}
