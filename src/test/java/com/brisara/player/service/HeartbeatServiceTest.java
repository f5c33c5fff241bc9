package com.brisara.player.service;

import static com.brisara.player.Stores.await;
import static com.brisara.player.service.LoggedIn.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import app.heartbeat.SequenceTracker;
import com.brisara.player.DoohApplication;
import com.brisara.player.StandIn;
import com.brisara.player.ui.player.PlayerActivity;
import com.google.gson.JsonObject;
import container.AppContainer;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import stubs.server.StandInServer;

/** The heartbeat service (issue 7) as the player starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HeartbeatServiceTest {
    private final DoohApplication app = (DoohApplication) RuntimeEnvironment.getApplication();

    @After
    public void logOut() throws Exception {
        LoggedIn.logOut(app);
    }

    /** The slot that the player has put on screen. */
    private static int showing() {
        // The snapshot holds what a heartbeat reports, so this is the slot that the next send
        // carries.
        return SequenceTracker.snapshotRef.get().currentlyShowingSlot;
    }

    /** Whether a heartbeat is on its way to the stand-in. */
    private static boolean heartbeatInFlight(AppContainer container) {
        // A call counts only while the OkHttp dispatcher is running it. Queued calls are not
        // counted.
        return container.getOkHttpClient().dispatcher().runningCalls().stream()
                .anyMatch(call -> call.request().url().encodedPath().endsWith("/device/heartbeat"));
    }

    @Test
    public void reportsThePlayingSlotUntilPausedOrRevoked() throws Exception {
        StandInServer server = StandIn.server();
        LoggedIn.logIn(app);
        AppContainer container = app.container;
        int slotChanges = sent(server.slotChanges()).size();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        await("playing", 50, () -> sent(server.slotChanges()).size() > slotChanges);
        // The realtime link is stopped so that only heartbeats can bring the schedule refresh below.
        container.getRealtimeClient().stop();
        // The player started the service. Its intent is reused to create the service as the system
        // would.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
        int before = sent(server.heartbeats()).size();
        // The loop sends its first heartbeat as the service is created; the looper's clock (and with
        // it the slot on screen) stands until the stand-in has it.
        ServiceController<HeartbeatService> controller = Robolectric.buildService(HeartbeatService.class, started).create().startCommand(0, 1);
        // Read straight after create. The clock stands until the first heartbeat arrives, so this
        // is the slot that heartbeat reports.
        int playing = player.getViewModel().getPlaybackState().getValue().slotIndex;
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        // The foreground notification's channel must have been created.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
        await("first heartbeat", 0, () -> sent(server.heartbeats()).size() == before + 1);
        JsonObject first = sent(server.heartbeats()).get(before);
        assertEquals(playing, first.get("slot_index").getAsInt());
        assertEquals(playing, showing());

        // The loop sends again after the session's interval (30 s): the clock runs task by task up to
        // that send, so the slot on screen then is known; the sequence (uptime_ms) has risen with the slots.
        LoggedIn.pass(29);
        // Stops at the first task that puts the send in flight, or when it has already arrived.
        // The 100,000 cap keeps the loop from running forever.
        for (int i = 0; i < 100_000 && !heartbeatInFlight(container) && sent(server.heartbeats()).size() == before + 1; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        int showingAtSend = showing();
        await("next heartbeat", 0, () -> sent(server.heartbeats()).size() == before + 2);
        JsonObject next = sent(server.heartbeats()).get(before + 1);
        assertTrue(next + " after " + first, next.get("uptime_ms").getAsLong() > first.get("uptime_ms").getAsLong());
        assertEquals(showingAtSend, next.get("slot_index").getAsInt());

        // A heartbeat answered with another schedule version makes the player fetch the schedule again.
        server.setScheduleVersion("v-hb");
        try {
            HeartbeatService.wake(app);
            // wake starts the service with an intent. Handing that intent to the same controller
            // delivers it to the running instance.
            controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            await("refetched", 50, () -> "v-hb".equals(container.getScheduleManager().getVersion()));
        } finally {
            // Puts the shared server back on v1.
            server.setScheduleVersion("v1");
        }

        // Taken after the pause request and compared after 90 more, so any heartbeat sent during
        // the pause would show.
        List<JsonObject> paused = sent(server.heartbeats());
        controller.withIntent(new Intent(app, HeartbeatService.class).setAction("com.brisara.player.action.PAUSE_HEARTBEATS")).startCommand(0, 3);
        LoggedIn.pass(90);
        assertEquals("paused", paused.size(), sent(server.heartbeats()).size());

        // Revoked on the server: the next heartbeat is refused and the service stops itself.
        server.releaseSession(LoggedIn.DEVICE, "revoked");
        // A start without an action leads to a heartbeat, which the server refuses after the
        // release.
        controller.withIntent(new Intent(app, HeartbeatService.class)).startCommand(0, 4);
        await("stopped", 50, () -> shadowOf(controller.get()).isStoppedBySelf());
    }
}
