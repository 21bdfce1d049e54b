/*
 * Logs to logcat under the tag znzk. When a file is set, each line is also appended to it with a
 * timestamp. Both methods hold the same class lock, so no line is written to a file that is being
 * swapped.
 */
package com.galvono.znzk.util;

import android.util.Log;

import com.galvono.znzk.BuildConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LogUtil {
    public static boolean isDebug = BuildConfig.DEBUG;
    private static final String TAG = "znzk";
    private static Writer logFile;

    public static synchronized void i(String msg) {
        Log.i(TAG, msg);
        if (logFile != null) {
            try {
                logFile.write(DateUtil.formatUnixTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss ") + msg + "\n");
                // Flushed after each line, so the file keeps every line written before the process
                // dies.
                logFile.flush();
            } catch (IOException e) {
                Log.w(TAG, "log file: " + e);
            }
        }
    }

    /**
     * Appends the lines to file from now on; null stops that.
     */
    public static synchronized void setLogFile(File file) {
        try {
            if (logFile != null) logFile.close();
            // Append mode keeps the earlier content. If opening fails, the file is dropped and
            // only logcat receives lines.
            logFile = file == null ? null : new FileWriter(file, true);
        } catch (IOException e) {
            Log.w(TAG, "log file: " + e);
            logFile = null;
        }
    }
}
