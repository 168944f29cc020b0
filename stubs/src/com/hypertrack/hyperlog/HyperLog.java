// Stand-in for the HyperLog library (com.hypertrack.hyperlog): writes to logcat and, once
// initialised, keeps the lines at or above the log level in memory until they are fetched as a
// file.
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HyperLog {

    private static final String TAG = "HyperLog";
    private static final List<String> lines = new ArrayList<>();
    private static boolean initialized;
    private static int logLevel = Log.WARN;

    public static void initialize(Context context) {
        initialized = true;
    }

    /** Lines below this android.util.Log level are not kept. */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        keep(Log.DEBUG, "D", tag, message);
    }

    private static synchronized void keep(int level, String levelName, String tag, String message) {
        if (!initialized || level < logLevel) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        lines.add(time + " " + levelName + "/" + tag + ": " + message);
    }

    /**
     * Writes the kept lines to a new file in files/LogFiles and forgets them. With no lines kept,
     * returns a file that does not exist.
     */
    public static synchronized File getDeviceLogsInFile(Context context) {
        File directory = new File(context.getFilesDir(), "LogFiles");
        String name = "logs_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".txt";
        File file = new File(directory, name);
        if (lines.isEmpty()) {
            return file;
        }
        directory.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
            lines.clear();
        } catch (IOException e) {
            Log.e(TAG, "Could not write the log file", e);
            file.delete();
        }
        return file;
    }
}
