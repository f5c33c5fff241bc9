/*
 * Process-wide heartbeat sequence state, all held in static fields: an atomic counter, an atomic
 * high-water mark, and an atomic reference to the current PlaybackSnapshot, which starts as the
 * idle snapshot. The high-water mark is kept under highWaterKey in a preferences DataStore named
 * "heartbeat_sequence", reached through getSequenceDataStore. refreshSnapshot resets the shared
 * snapshot to idle and stamps it with the counter's current value.
 */
package app.heartbeat;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

import app.device.DeviceSettingsRepositoryKt;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class SequenceTracker {
    public static final SequenceTracker instance = new SequenceTracker();
    public static Context appContext;
    public static final KProperty[] delegates;
    public static final AtomicLong highWaterMark;
    public static final Preferences.Key<Long> highWaterKey;
    public static final ReadOnlyProperty heartbeatSequenceStore;
    public static final PlaybackSnapshot idleSnapshot;
    public static final AtomicLong sequenceCounter;
    public static final AtomicReference<PlaybackSnapshot> snapshotRef;

    static {
        // Property reference passed to the delegate's getValue as the KProperty argument;
        // getSequenceDataStore reads it back as delegates[0].
        PropertyReference1Impl delegate = new PropertyReference1Impl(
                SequenceTracker.class,
                "sequenceDataStore",
                "getSequenceDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;",
                0
        );
        delegates = new KProperty[]{delegate};
        sequenceCounter = new AtomicLong(0L);
        highWaterMark = new AtomicLong(0L);
        // Uses an empty image rather than null, because the snapshot constructor rejects a null
        // image.
        idleSnapshot = new PlaybackSnapshot(0, "", null, null, "idle", 0L);
        snapshotRef = new AtomicReference(idleSnapshot);
        heartbeatSequenceStore = DeviceSettingsRepositoryKt.preferencesStore("heartbeat_sequence", null);
        highWaterKey = PreferencesKeys.longKey("sequence_high_water");
    }

    /** The "heartbeat_sequence" store, which keeps highWaterKey. */
    public static DataStore<Preferences> getSequenceDataStore(Context context) {
        return (DataStore<Preferences>) heartbeatSequenceStore.getValue(context, delegates[0]);
    }

    // Puts the idle snapshot back, carrying the current sequence number
    public static void refreshSnapshot() {
        // Mask 31 carries bit 0x10, so copy keeps "idle" and drops the null status; set replaces
        // whatever snapshot was there.
        snapshotRef.set(PlaybackSnapshot.copy(idleSnapshot, null, sequenceCounter.get(), 31));
    }
}
