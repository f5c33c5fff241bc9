package com.brisara.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.heartbeat.PersistClockState;
import app.heartbeat.SequenceTracker;
import app.network.ServerClock;
import com.brisara.player.ui.setup.OrientationSetupActivity;
import container.AppContainer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final DoohApplication app = (DoohApplication) RuntimeEnvironment.getApplication();

    @After
    public void forgetRestoredState() throws Exception {
        Stores.edit(SequenceTracker.getSequenceDataStore(app), p -> p.clear());
        Stores.edit(ServerClock.getServerClockDataStore(app), p -> p.clear());
        SequenceTracker.sequenceCounter.set(0);
        SequenceTracker.highWaterMark.set(0);
        ServerClock.serverOffsetMs.set(0);
        ServerClock.serverTimeMs.set(0);
    }

    @Test
    public void startsApplicationAndLauncherThroughManifest() throws Exception {
        AppContainer container = app.container;
        assertNotNull(container);
        // The start has initialised it: the realtime hooks are in place.
        Stores.waitFor(() -> container.getRealtimeClient().refreshListener.get() != null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        OrientationSetupActivity activity =
                (OrientationSetupActivity) Robolectric.buildActivity(OrientationSetupActivity.class, launch).setup().get();
        Stores.waitFor(() -> activity.findViewById(R.id.orientationStep).isShown() || activity.findViewById(R.id.permissionStep).isShown());
        assertSame(container, app.container);
    }

    @Test
    public void startRestoresHeartbeatSequenceAndKeepsOffsetOnlyForServerAhead() throws Exception {
        long serverTime = System.currentTimeMillis() - 3_600_000L;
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
