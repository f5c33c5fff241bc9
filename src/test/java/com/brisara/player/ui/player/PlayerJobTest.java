package com.brisara.player.ui.player;

import static com.brisara.player.Stores.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ad.schedule.cache.AdPlaybackItem;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.Player;
import app.logging.TimeFormats;
import app.schedule.PlayableState;
import com.brisara.player.DoohApplication;
import com.brisara.player.StandIn;
import com.brisara.player.Stores;
import com.brisara.player.service.LoggedIn;
import container.AppContainer;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

/** The player job from a stored session and mount, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlayerJobTest {
    private final DoohApplication app = (DoohApplication) RuntimeEnvironment.getApplication();
    private final AppContainer container = app.container;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The host's network: down sends the app's HTTPS through a proxy that refuses connections. */
    private void network(boolean up) {
        if (up) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        } else {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
            System.setProperty("http.nonProxyHosts", ""); // empty: no default bypass of 127.*
            // Pooled connections opened while the network was up would skip the proxy, so they are
            // dropped.
            container.getOkHttpClient().connectionPool().evictAll();
        }
    }

    @Before
    public void logIn() throws Exception {
        LoggedIn.logIn(app);
    }

    @After
    public void logOut() throws Exception {
        // The proxy properties are process-wide, so they are cleared even when a test failed
        // halfway.
        network(true);
        LoggedIn.logOut(app);
    }

    private static AdPlaybackItem shown(PlayerActivity activity) {
        return activity.getViewModel().getPlaybackState().getValue();
    }

    @Test
    public void cachesAndRotatesTheScheduleThenResumesAndRefreshes() throws Exception {
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class).create();
        PlayerActivity activity = first.get();
        // The overlay is checked right after create, before any item can play.
        assertEquals(View.VISIBLE, activity.getBinding().loadingOverlay.getVisibility());
        first.start().resume().visible();
        await("first item", 50, () -> shown(activity) != null);
        File media = new File(activity.getFilesDir(), "media");
        await("media cached", 50, () -> media.list((d, n) -> n.endsWith(".png")).length == 2 && media.list((d, n) -> n.endsWith(".mp4")).length == 1);
        // Modification times are kept here to prove at the offline restart that nothing was
        // downloaded again.
        Map<String, Long> cached = new HashMap<>();
        for (File f : media.listFiles()) cached.put(f.getName(), f.lastModified());
        assertEquals(activity.getViewModel().getUiState().getValue().toString(), View.GONE, activity.getBinding().loadingOverlay.getVisibility());

        // Slots 1, 2 (images) and 3 (the clip, looped: it is shorter than its slot), 10 s each, then 1 again.
        // Each change is seen within the 50 ms looper step that makes it.
        List<Integer> slots = new ArrayList<>();
        List<Integer> repeat = new ArrayList<>();
        long[] changed = new long[4];
        for (int i = 0; i < 4; i++) {
            AdPlaybackItem item = shown(activity);
            slots.add(item.slotIndex);
            // REPEAT_MODE_ONE is expected only for the clip, because it is shorter than its slot.
            repeat.add(activity.getPlaybackController().player.getRepeatMode());
            await("next item", 50, () -> shown(activity) != item);
            changed[i] = SystemClock.uptimeMillis();
        }
        assertEquals(List.of(1, 2, 3, 1), slots);
        assertEquals(List.of(Player.REPEAT_MODE_OFF, Player.REPEAT_MODE_OFF, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF), repeat);
        // The 50 ms tolerance is one looper step.
        assertEquals(10_000, changed[1] - changed[0], 50);
        assertEquals(10_000, changed[2] - changed[1], 50);
        String deviceId = container.getSession().getValue().deviceId;
        // The saved slot is keyed by device and day, and it is 1 once the rotation has wrapped.
        await("slot saved", 50, () -> Integer.valueOf(1).equals(
                Stores.call(c -> container.getLastSlotStore().resumeSlot(deviceId, TimeFormats.currentDateString(), c))));
        first.pause().stop().destroy();

        // A restart on the same day while offline resumes the saved slot from the cached media.
        network(false);
        ActivityController<PlayerActivity> second = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity again = second.get();
        await("resumed item", 50, () -> shown(again) != null);
        // slots.get(3) is 1, the slot saved before the restart.
        assertEquals(slots.get(3), (Integer) shown(again).slotIndex);
        await("offline fallback", 50, () -> again.getViewModel().getUiState().getValue() instanceof PlayableState
                && ((PlayableState) again.getViewModel().getUiState().getValue()).getFromFallback());
        // Unchanged times mean the cached files were not rewritten.
        for (File f : media.listFiles()) assertEquals(f.getName(), cached.get(f.getName()), (Long) f.lastModified());

        // The player takes a configuration change itself (the manifest names the ones it handles) and plays on.
        AdPlaybackItem before = shown(again);
        Configuration turned = new Configuration(again.getResources().getConfiguration());
        // Flip whichever orientation is current, so that a real change is delivered.
        turned.orientation = turned.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        second.configurationChange(turned);
        // The same instance means the activity was not recreated.
        assertSame(again, second.get());
        await("next item after the change", 50, () -> shown(again) != before);

        // Network back: the schedule is fetched again (the stand-in's new version arrives).
        StandIn.server().setScheduleVersion("v-net");
        try {
            network(true);
            // This broadcast is what makes the player fetch the schedule again.
            LocalBroadcastManager.getInstance(again).sendBroadcast(new Intent("com.brisara.player.action.NETWORK_AVAILABLE"));
            await("refetched", 50, () -> "v-net".equals(container.getScheduleManager().getVersion()));
        } finally {
            StandIn.server().setScheduleVersion("v1");
        }
        second.pause().stop().destroy();
    }
}
