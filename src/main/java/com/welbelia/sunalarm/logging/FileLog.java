/*
 * Mirrors debug, info and error messages to logcat and appends them, with a timestamp, to the file
 * set by open. Until open has run, write returns early, so messages reach logcat only. Before each
 * append, write compares the file size with maxFileSize and, when it is over, shifts older copies
 * to numbered names and starts an empty file. open, getLogFile and write share the class lock, so
 * the static state changes consistently.
 */
package com.welbelia.sunalarm.logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log to logcat and to a log file in the app's files directory (shared with the "send log file" feature).
 * When the file grows beyond the maximum size it is moved to "name.1" (and so on, keeping fileCount files).
 */
public class FileLog {
    private static final String TAG = "FileLog";

    private static File logFile;
    private static int fileCount;
    private static long maxFileSize;
    /**
     * SimpleDateFormat is not thread-safe, and it is only used inside the synchronized write.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * maxSize is in bytes, as compared with File.length. count is the number of files kept, the
     * current one included.
     */
    public static synchronized void open(String fileName, int count, int maxSize) {
        logFile = new File(fileName);
        fileCount = count;
        maxFileSize = maxSize;
    }

    public static synchronized File getLogFile() {
        return logFile;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        // The size is checked before writing, so a file can exceed the limit by one message. With
        // a limit of 1000000, a 1000010-byte file is rotated before the next line.
        if (logFile.length() > maxFileSize) {
            rotate();
        }
        // The file is opened in append mode and closed after each line, so no text waits in a
        // buffer between calls.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(dateFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Failed to write to log file: " + e.getMessage());
        }
    }

    private static void rotate() {
        String path = logFile.getPath();
        // Walks from the oldest slot down, so no copy is overwritten before it has moved. With
        // fileCount 3, name.1 becomes name.2 and then name becomes name.1. With fileCount 2, only
        // name becomes name.1.
        for (int i = fileCount - 1; i > 0; i--) {
            File older = new File(i > 1 ? path + "." + (i - 1) : path);
            File target = new File(path + "." + i);
            // An existing target is deleted first, since File.renameTo may fail when the target
            // exists.
            if (older.exists() && (!target.exists() || target.delete())) {
                older.renameTo(target);
            }
        }
        // After a successful rename the current file is already gone. If renaming failed, or
        // fileCount is 1 so the loop never ran, it is deleted here so the next write starts an
        // empty file.
        if (logFile.exists()) {
            logFile.delete();
        }
    }
}
