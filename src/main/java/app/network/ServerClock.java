package app.network;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import m5.l_2;

public final class ServerClock {

    private static final String DATA_STORE_NAME = "server_clock";

    public static final r5.c_2[] delegatedProperties = new r5.c_2[]{
            new l_2(ServerClock.class, "serverClockDataStore",
                    "getServerClockDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;")
    };

    public static final ServerClock INSTANCE = new ServerClock();

    public static final AtomicLong serverOffsetMs = new AtomicLong(0);

    public static final AtomicLong serverTimeMs = new AtomicLong(0);

    public static final SimpleDateFormat dateFormat;

    static {
        SimpleDateFormat format = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss zzz",
                Locale.US
        );
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat = format;
    }

    public static final s0.c_2 dataStore$delegate = m6.d_2.x(
            DATA_STORE_NAME,
            null,
            14
    );

    public static final t0.d_2 lastServerTimeKey =
            new t0.d_2("last_server_time_ms");
}
