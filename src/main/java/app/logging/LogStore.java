/*
 * Records error logs in three places: Logcat, a bounded in-memory deque shared through a static
 * field, and a small text file that is rewritten on each error once logFile has been set. logError
 * first builds the entry through addEntry and then reuses that entry's timestamp for the file
 * line, so the memory copy and the file copy carry the same time.
 */
package app.logging;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedDeque;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class LogStore {
    /**
     * Null until assigned outside this class; while it is null, errors go only to Logcat and
     * memory.
     */
    public static File logFile;
    /**
     * Holds at most 500 LogEntry objects, oldest at the head; a concurrent deque lets callers on
     * different threads add and trim without locking.
     */
    public static final ConcurrentLinkedDeque recentEntries = new ConcurrentLinkedDeque();
    /**
     * No time zone is set, so the prefixes of persisted lines use the device's default zone.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static void logError(String tag, String message, Throwable throwable) {
        LogEntry entry;
        Intrinsics.checkNotNullParameter(message, "message");
        if (throwable != null) {
            Log.e(tag, message, throwable);
            entry = addEntry("E", tag, message, throwable);
        } else {
            Log.e(tag, message);
            entry = addEntry("E", tag, message, null);
        }
        File file = logFile;
        if (file == null) {
            return;
        }
        try {
            // Keep the last 49 persisted lines and append the new entry.
            String text = CollectionsKt.joinToString(CollectionsKt.plus(file.exists() ? CollectionsKt.takeLast(FilesKt.readLines(file, Charsets.UTF_8), 49) : CollectionsKt.emptyList(), "[" + timestampFormat.format(new Date(entry.timestamp)) + "] " + entry.tag + ": " + entry.message), "\n", "", "", -1, "...", null);
            Charset charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(text, "text");
            Intrinsics.checkNotNullParameter(charset, "charset");
            // Opening without append truncates the file, so the joined text replaces it entirely
            // and has no trailing newline.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(text.getBytes(charset));
            } catch (Throwable writeError) {
                CloseableKt.closeFinally(fileOutputStream, writeError);
                throw writeError;
            }
            fileOutputStream.close();
        } catch (Exception e) {
            Log.w("AppLog", "Failed to persist error: " + e.getMessage());
        }
    }

    /**
     * Builds the entry with the current wall-clock time and the full stack trace text when a
     * throwable is given, appends it, then trims the deque.
     */
    public static LogEntry addEntry(String level, String tag, String message, Throwable throwable) {
        long currentTimeMillis = System.currentTimeMillis();
        ConcurrentLinkedDeque entries = recentEntries;
        LogEntry logEntry = new LogEntry(currentTimeMillis, level, tag, message, throwable != null ? Log.getStackTraceString(throwable) : null);
        entries.addLast(logEntry);
        // The size is rechecked on each pass, so concurrent adds are also trimmed back to 500 by
        // removing from the oldest end.
        while (entries.size() > 500) {
            entries.pollFirst();
        }
        return logEntry;
    }
}
