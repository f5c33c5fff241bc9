package com.brisara.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.heartbeat.PersistClockState;
import app.heartbeat.SequenceTracker;
import app.network.ServerClock;
import app.schedule.RefreshListener;
import com.brisara.player.data.realtime.ScreenHealthWebSocketClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final DoohApplication app = (DoohApplication) RuntimeEnvironment.getApplication();

    @After
    public void forgetRestoredState() throws Exception {
        // The data stores outlive each test, so both the stored values and the in-memory counters
        // are reset.
        Stores.edit(SequenceTracker.getSequenceDataStore(app), p -> p.clear());
        Stores.edit(ServerClock.getServerClockDataStore(app), p -> p.clear());
        SequenceTracker.sequenceCounter.set(0);
        SequenceTracker.highWaterMark.set(0);
        ServerClock.serverOffsetMs.set(0);
        ServerClock.serverTimeMs.set(0);
    }

    @Test
    public void startInitialisesTheContainerOnce() throws Exception {
        // Taken before waiting, so the checks below follow the same client that the start wired
        // up.
        ScreenHealthWebSocketClient realtime = app.container.getRealtimeClient();
        // The start has initialised the container: the realtime hooks are in place. The launcher's
        // later initialize keeps them.
        Stores.await("initialised", 0, () -> realtime.refreshListener.get() != null);
        RefreshListener hooks = realtime.refreshListener.get();
        // A second initialize must leave the hooks from the first one untouched.
        Stores.call(c -> app.container.initialize(c));
        assertSame(hooks, realtime.refreshListener.get());
    }

    @Test
    public void startRestoresHeartbeatSequenceAndKeepsOffsetOnlyForServerAhead() throws Exception {
        // One hour behind the device clock. Taken as is, this would give an offset of about
        // -3,600,000 ms.
        long serverTime = System.currentTimeMillis() - 3_600_000L;
        // Persists a flushed sequence of 5200 and the earlier server time, then restarts the app
        // so it restores both.
        Stores.call(c -> new PersistClockState(app, 5200L, 0).invoke(null, c));
        Stores.call(c -> new PersistClockState(app, serverTime, 1).invoke(null, c));
        app.onCreate();
        // The counter restarts 1000 past the last flushed value; the flushed value is kept.
        assertEquals(6200L, SequenceTracker.sequenceCounter.get());
        assertEquals(5200L, SequenceTracker.highWaterMark.get());
        // A device clock ahead of the last server time keeps no offset (not -1 h).
        assertTrue(Math.abs(ServerClock.serverOffsetMs.get()) < 5_000L);
    }
}
