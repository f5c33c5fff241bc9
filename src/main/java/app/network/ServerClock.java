/*
 * Holds the offset between server time and device time, taken from HTTP date text, in process-wide
 * atomics that ServerClockTrustManager reads when checking certificates. update parses the date
 * and stores both the server time and the offset. Both values start at 0, which the trust manager
 * treats as no server time yet. A preferences DataStore named server_clock, created through a
 * property delegate, is exposed together with a key for the last server time. This class itself
 * never reads or writes that key.
 */
package app.network;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import app.device.DeviceSettingsRepositoryKt;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class ServerClock {

    private static final String DATA_STORE_NAME = "server_clock";

    /**
     * Property reference passed to the delegate's getValue, which expects a KProperty even though
     * the store is reached through a static getter.
     */
    public static final KProperty[] delegatedProperties = new KProperty[]{
            new PropertyReference1Impl(ServerClock.class, "serverClockDataStore",
                    "getServerClockDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0)
    };

    public static final ServerClock INSTANCE = new ServerClock();

    /**
     * Server time minus device time in ms; adding it to System.currentTimeMillis() estimates
     * server time now. Example: a server time of 1,700,000,060,000 seen at device time
     * 1,700,000,000,000 gives an offset of 60,000.
     */
    public static final AtomicLong serverOffsetMs = new AtomicLong(0);

    /**
     * Last parsed server time in ms; 0 until the first successful update.
     */
    public static final AtomicLong serverTimeMs = new AtomicLong(0);

    public static final SimpleDateFormat dateFormat;

    static {
        // The HTTP date format. Locale.US makes day and month names parse in English whatever the
        // device language, and GMT matches the zone HTTP dates carry.
        SimpleDateFormat format = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss zzz",
                Locale.US
        );
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat = format;
    }

    public static final ReadOnlyProperty dataStore$delegate = DeviceSettingsRepositoryKt.preferencesStore(
            DATA_STORE_NAME,
            null
    );

    public static final Preferences.Key<Long> lastServerTimeKey =
            PreferencesKeys.longKey("last_server_time_ms");

    /** The "server_clock" store, which keeps lastServerTimeKey. */
    public static DataStore<Preferences> getServerClockDataStore(Context context) {
        return (DataStore<Preferences>) dataStore$delegate.getValue(context, delegatedProperties[0]);
    }

    /**
     * Records a server time seen at device time {@code deviceTimeMs}: the offset becomes
     * server minus device time. Returns false for a text that is not an HTTP date.
     */
    public static boolean update(String httpDate, long deviceTimeMs) {
        long parsed;
        try {
            // SimpleDateFormat keeps mutable state during parse, so the shared instance is locked
            // while parsing.
            synchronized (dateFormat) {
                parsed = dateFormat.parse(httpDate).getTime();
            }
        } catch (Exception e) {
            // Null or unparseable text throws inside parse and is caught, leaving both stored
            // values unchanged.
            return false;
        }
        serverTimeMs.set(parsed);
        // Offset uses the device time the caller passes in, which should be taken when the date
        // was received so the difference is accurate.
        serverOffsetMs.set(parsed - deviceTimeMs);
        return true;
    }
}
