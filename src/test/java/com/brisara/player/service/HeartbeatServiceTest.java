package com.brisara.player.service;

import static com.brisara.player.service.LoggedIn.await;
import static com.brisara.player.service.LoggedIn.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.brisara.player.DoohApplication;
import com.brisara.player.StandIn;
import com.brisara.player.ui.player.PlayerActivity;
import com.google.gson.JsonObject;
import container.AppContainer;
import java.util.List;
import java.util.function.IntSupplier;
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

    @Test
    public void reportsThePlayingSlotUntilPausedOrRevoked() throws Exception {
        StandInServer server = StandIn.server();
        LoggedIn.logIn(app);
        AppContainer container = app.container;
        int slotChanges = sent(server.slotChanges()).size();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        IntSupplier playing = () -> player.getViewModel().getPlaybackState().getValue().slotIndex;
        await("playing", 60_000, () -> sent(server.slotChanges()).size() > slotChanges);
        // The realtime link is stopped so that only heartbeats can bring the schedule refresh below.
        container.getRealtimeClient().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
        int before = sent(server.heartbeats()).size();
        ServiceController<HeartbeatService> controller = Robolectric.buildService(HeartbeatService.class, started).create().startCommand(0, 1);
        Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));

        await("first heartbeat", 10_000, () -> sent(server.heartbeats()).size() == before + 1);
        JsonObject first = sent(server.heartbeats()).get(before);
        assertEquals(playing.getAsInt(), first.get("slot_index").getAsInt());
        // The loop sends again after the session's interval (30 s); the sequence (uptime_ms) has risen with the slots.
        LoggedIn.pass(30);
        await("next heartbeat", 10_000, () -> sent(server.heartbeats()).size() == before + 2);
        JsonObject next = sent(server.heartbeats()).get(before + 1);
        assertTrue(next + " after " + first, next.get("uptime_ms").getAsLong() > first.get("uptime_ms").getAsLong());
        assertEquals(playing.getAsInt(), next.get("slot_index").getAsInt());

        // A heartbeat answered with another schedule version makes the player fetch the schedule again.
        server.setScheduleVersion("v-hb");
        HeartbeatService.wake(app);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        await("refetched", 10_000, () -> "v-hb".equals(container.getScheduleManager().getVersion()));
        server.setScheduleVersion("v1");

        List<JsonObject> paused = sent(server.heartbeats());
        controller.withIntent(new Intent(app, HeartbeatService.class).setAction("com.brisara.player.action.PAUSE_HEARTBEATS")).startCommand(0, 3);
        LoggedIn.pass(90);
        assertEquals("paused", paused.size(), sent(server.heartbeats()).size());

        // Revoked on the server: the next heartbeat is refused and the service stops itself.
        server.releaseSession(LoggedIn.DEVICE, "revoked");
        controller.withIntent(new Intent(app, HeartbeatService.class)).startCommand(0, 4);
        await("stopped", 10_000, () -> shadowOf(controller.get()).isStoppedBySelf());
    }
}
