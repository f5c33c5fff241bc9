package com.brisara.player.data.realtime;

import static com.brisara.player.Stores.await;
import static com.brisara.player.service.LoggedIn.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import com.brisara.player.DoohApplication;
import com.brisara.player.R;
import com.brisara.player.StandIn;
import com.brisara.player.Stores;
import com.brisara.player.service.LoggedIn;
import com.brisara.player.ui.login.LoginActivity;
import com.brisara.player.ui.player.PlayerActivity;
import container.AppContainer;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;
import stubs.server.StandInServer;

/** The realtime link (issue 8) as the app runs it: launcher's initialize, login, then the player. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RealtimeLinkTest {
    private static final String DEVICE = LoggedIn.DEVICE;
    /**
     * One server serves the whole run, so counts are taken as baselines rather than assumed to be
     * zero.
     */
    private static StandInServer server;
    private final DoohApplication app = (DoohApplication) RuntimeEnvironment.getApplication();
    private final AppContainer container = app.container;
    private ScreenHealthWebSocketClient client;
    private int pings;

    @BeforeClass
    public static void standIn() throws Exception {
        server = StandIn.server();
    }

    @Before
    public void logIn() throws Exception {
        // Each log line carries the looper time at which it was written.
        ShadowLog.setTimeSupplier(() -> Long.toString(SystemClock.uptimeMillis()));
        client = container.getRealtimeClient();
        // The launcher initialises the container before any session exists: no socket then.
        Stores.call(c -> container.initialize(c));
        assertNull(client.socket.get());
        // Pings from earlier tests are counted here, so later checks look only for new ones.
        pings = sent(server.pings()).size();
        LoggedIn.logIn(app);
    }

    @After
    public void logOut() throws Exception {
        LoggedIn.logOut(app);
    }

    /** Looper times of the realtime client's log lines that start with the prefix. */
    private static List<Long> logged(String prefix) {
        // Relies on the time supplier set in logIn: timeString holds the looper uptime as a
        // number.
        return ShadowLog.getLogsForTag("ScreenHealthWs").stream().filter(l -> l.msg.startsWith(prefix))
                .map(l -> Long.parseLong(l.timeString)).toList();
    }

    @Test
    public void linkFollowsTheServerWhileThePlayerRuns() throws Exception {
        await("socket after login", 50, () -> client.connected.get());
        WebSocket socket = client.socket.get();
        await("PING on open", 50, () -> sent(server.pings()).size() > pings);

        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity activity = player.get();
        await("playing", 50, () -> activity.getViewModel().getPlaybackState().getValue() != null);
        // This is the slot that the SLOT_CHANGED message for this device must report.
        int slot = activity.getViewModel().getPlaybackState().getValue().slotIndex;
        await("SLOT_CHANGED", 50, () -> server.slotChanges().stream()
                .anyMatch(r -> r.deviceId().equals(DEVICE) && r.body().get("slot_index").getAsInt() == slot));

        // The periodic PING (25 s) brings a PONG with the changed version; PURGE and SCHEDULE_UPDATED refetch too.
        try {
            server.setScheduleVersion("v-pong");
            await("PONG version refetched", 50, () -> "v-pong".equals(container.getScheduleManager().getVersion()));
            // A refetch triggered by a PONG must not replace a socket that is still healthy.
            assertSame("healthy socket kept", socket, client.socket.get());
            server.setScheduleVersion("v-purge");
            server.pushPurge(DEVICE);
            await("PURGE refetched", 50, () -> "v-purge".equals(container.getScheduleManager().getVersion()));
            server.setScheduleVersion("v-push");
            server.pushScheduleUpdated(DEVICE, "admin edit");
            await("SCHEDULE_UPDATED refetched", 50, () -> "v-push".equals(container.getScheduleManager().getVersion()));
        } finally {
            // Puts the shared server back on v1 for the tests that follow.
            server.setScheduleVersion("v1");
        }

        // The server drops the link: the clock stands until the client has begun its backoff, which
        // after a long-lived link is the first one (1 to 1.25 s), then moves to the next connect.
        int backoffs = logged("Reconnecting in").size();
        int connects = logged("Connecting to").size();
        server.dropLinks(DEVICE);
        await("backoff", 0, () -> logged("Reconnecting in").size() > backoffs);
        await("reconnected", 50, () -> client.connected.get() && client.socket.get() != socket);
        // Both times are looper time. The indices come from counts taken before the drop, so they
        // pick the first lines logged after it.
        long took = logged("Connecting to").get(connects) - logged("Reconnecting in").get(backoffs);
        // A 1 s base with up to a quarter added.
        assertTrue("reconnect after " + took + " ms", took >= 1_000 && took <= 1_250);

        // Finishing the player closes the link for good.
        activity.finish();
        player.pause().stop().destroy();
        await("closed", 50, () -> client.socket.get() == null);
        // More time passes without a reconnect reopening the link.
        LoggedIn.pass(5);
        assertNull(client.socket.get());
    }

    @Test
    public void sessionReleasedBringsTheLoginScreenWithItsMessage() throws Exception {
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        await("socket", 50, () -> client.connected.get());
        server.releaseSession(DEVICE, "released by admin");
        // Waits for the login intent in particular, since it is the next started activity that
        // matters.
        await("login screen", 50, () -> shadowOf(app).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        // get consumes the intent that peek only looked at.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertTrue(player.get().isFinishing());
        // The screen is built from the app's own intent, so the message it shows has to come from
        // that intent.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        await("release message", 50, () -> app.getString(R.string.login_session_released)
                .equals(screen.getForm().sessionMessage.getText().toString()));
        await("link closed", 50, () -> !client.connected.get());
    }

    @Test
    public void sameSlotIsResentOnlyAfterEightSeconds() throws Exception {
        await("socket", 50, () -> client.connected.get());
        // Baseline of slot changes already sent in this run.
        int sent = sent(server.slotChanges()).size();
        client.updateSlot(2, "booking-2", "media-2", "v1", 1_000, null);
        client.sendSlotChanged();
        // The same slot sent again at once is suppressed. Slot 3 differs and is sent, so two of
        // the three calls reach the server.
        client.updateSlot(2, "booking-2", "media-2", "v1", 1_000, null);
        client.sendSlotChanged();
        client.updateSlot(3, "booking-3", "media-3", "v1", 2_000, null);
        client.sendSlotChanged();
        await("two sent", 50, () -> sent(server.slotChanges()).size() == sent + 2);
        // Half a second with no third message shows the repeat was dropped, not just late.
        Thread.sleep(500);
        assertEquals(sent + 2, sent(server.slotChanges()).size());
        // Together with the 500 ms above, this passes eight seconds of real time. The test does
        // not advance the looper clock for it.
        Thread.sleep(8_000);
        client.sendSlotChanged();
        await("same slot again after 8 s", 50, () -> sent(server.slotChanges()).size() == sent + 3);
    }

    @Test
    public void refusedLinkBacksOffOneTwoFourSeconds() throws Exception {
        await("socket", 50, () -> client.connected.get());
        int connects = logged("Connecting to").size();
        // The app's client without its auth interceptor, so that the stand-in refuses the token.
        OkHttpClient.Builder http = container.getOkHttpClient().newBuilder();
        http.interceptors().clear();
        ScreenHealthWebSocketClient refused = new ScreenHealthWebSocketClient(http.build(), container.getGson());
        // Run as the app runs it (on the main scope), so its delays follow the main looper's clock.
        Job loop = BuildersKt.launch(app.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, c) -> refused.keepConnected(DEVICE, "dtk_revoked", c));
        for (int n = 1; n < 4; n++) {
            // The clock stands while the stand-in refuses attempt n, then moves to attempt n + 1.
            int attempt = n;
            await("refused " + n, 0, () -> logged("Reconnecting in").size() == attempt);
            await("attempt " + (n + 1), 50, () -> logged("Connecting to").size() == connects + attempt + 1);
        }
        // Cancelled before the logs are read, so no later attempt adds lines.
        loop.cancel(null);
        // Backoff lines count from 0, because the awaits required their count to equal the attempt
        // number. Connect lines are offset by those logged before.
        List<Long> backoffs = logged("Reconnecting in"), attempts = logged("Connecting to");
        for (int i = 1; i < 4; i++) {
            // Attempt i + 1 follows the i-th backoff by base = 1000 << (i - 1) ms, that is 1, 2
            // and 4 s. Each gap may run up to a quarter longer, for example 2000 to 2500 ms.
            long gap = attempts.get(connects + i) - backoffs.get(i - 1), base = 1_000L << (i - 1);
            assertTrue("gap " + i + " = " + gap, gap >= base && gap <= base * 5 / 4);
        }
    }
}
