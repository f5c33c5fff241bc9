package app.heartbeat;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import datastore.DataStore;
import preferences.PreferenceKey;
import reflect.KProperty;
import runtime.PropertyReference1Impl;
import util.ViewStyler;

/**
 * Process-wide sequence counters and the current snapshot. All of this state is static and built
 * once in the static block.
 */
public final class SequenceTracker {
    public static final SequenceTracker instance = new SequenceTracker();
    public static Context appContext;
    public static final KProperty[] delegates;
    public static final AtomicLong highWaterMark;
    public static final PreferenceKey highWaterKey;
    public static final DataStore heartbeatSequenceStore;
    public static final PlaybackSnapshot idleSnapshot;
    public static final AtomicLong sequenceCounter;
    public static final AtomicReference snapshotRef;

    static {
        PropertyReference1Impl delegate = new PropertyReference1Impl(
                SequenceTracker.class,
                "sequenceDataStore",
                "getSequenceDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;"
        );
        delegates = new KProperty[]{delegate};
        sequenceCounter = new AtomicLong(0L);
        highWaterMark = new AtomicLong(0L);
        idleSnapshot = new PlaybackSnapshot(0, "", null, null, "idle", 0L);
        // Starts out holding the idle snapshot, so readers see a non-null value from the outset.
        snapshotRef = new AtomicReference(idleSnapshot);
        heartbeatSequenceStore = ViewStyler.createDataStore("heartbeat_sequence", null, 14);
        highWaterKey = new PreferenceKey("sequence_high_water");
    }

    // Puts the idle snapshot back, carrying the current sequence number
    public static void refreshSnapshot() {
        AtomicLong atomicLong = sequenceCounter;
        // Mask 31 includes bit 0x10, so the null status passed here is dropped and the status
        // stays idle. Only the sequence is refreshed.
        snapshotRef.set(PlaybackSnapshot.copy(idleSnapshot, null, atomicLong.get(), 31));
    }
}
