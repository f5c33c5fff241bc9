/*
 * Produces date and time strings from the device clock shifted by ServerClock.serverOffsetMs, or
 * straight from ServerClock.serverTimeMs, either as a UTC ISO-8601 timestamp or as a yyyy-MM-dd
 * date in the Asia/Kolkata zone. The daily formatter is one shared instance built once in the
 * static initializer.
 */
package app.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.network.ServerClock;
import kotlin.jvm.internal.Intrinsics;

public abstract class TimeFormats {
    public static final SimpleDateFormat dailyDateFormat;

    static {
        SimpleDateFormat dailyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dailyFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        dailyDateFormat = dailyFormat;
    }

    public static String currentIsoTimestamp() {
        // A new formatter is built on every call; the literal 'Z' in the pattern matches only
        // because the zone is set to UTC just below.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long currentTimeMillis = System.currentTimeMillis();
        // The offset is added to local time, so an offset of 1000 ms moves the output one second
        // later.
        String formatted = isoFormat.format(new Date(ServerClock.serverOffsetMs.get() + currentTimeMillis));
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    public static String currentDateString() {
        Date date = new Date(System.currentTimeMillis() + ServerClock.serverOffsetMs.get());
        String formatted = dailyDateFormat.format(date);
        Intrinsics.checkNotNullExpressionValue(formatted, "format(...)");
        return formatted;
    }

    /**
     * Returns null when serverTimeMs is zero or negative; otherwise that instant formatted as a
     * Kolkata calendar date.
     */
    public static String formatStoredDate() {
        Date date;
        Long storedTime = null;
        long serverTime = ServerClock.serverTimeMs.get();
        if (serverTime > 0) {
            storedTime = Long.valueOf(serverTime);
        }
        if (storedTime != null) {
            long storedMillis = storedTime.longValue();
            date = new Date(storedMillis);
        } else {
            date = null;
        }
        if (date == null) {
            return null;
        }
        return dailyDateFormat.format(date);
    }
}
