package com.brisara.player.ui.player;

import static com.brisara.player.Stores.await;
import static org.junit.Assert.assertEquals;

import ad.schedule.cache.AdPlaybackItem;
import android.content.Intent;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.schedule.IdleState;
import com.brisara.player.DoohApplication;
import com.brisara.player.R;
import com.brisara.player.StandIn;
import com.brisara.player.service.LoggedIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import java.io.File;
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
import org.robolectric.shadows.ShadowStatFs;

/** The player's storage-full, media-unavailable, missing-file and idle screens, from a stored session against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlayerOverlaysTest {
    private DoohApplication app;
    private ActivityController<PlayerActivity> player;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void logIn() throws Exception {
        app = (DoohApplication) RuntimeEnvironment.getApplication();
        LoggedIn.logIn(app);
    }

    @After
    public void logOut() throws Exception {
        // Null when the test failed before start().
        if (player != null) player.pause().stop().destroy();
        LoggedIn.logOut(app);
    }

    private PlayerActivity start() {
        player = Robolectric.buildActivity(PlayerActivity.class).setup();
        return player.get();
    }

    private static int shown(View v) {
        return v.getVisibility();
    }

    @Test
    public void lowFreeSpaceOnTheMediaVolumeShowsStorageFull() throws Exception {
        // 40 MiB free (10240 blocks of 4 KiB): at the limit, nothing may be downloaded.
        ShadowStatFs.registerStats(new File(app.getFilesDir(), "media"), 1 << 20, 10240, 10240);
        PlayerActivity activity = start();
        View storage = activity.findViewById(R.id.playerStorageOverlay);
        await("storage full", 50, () -> shown(storage) == View.VISIBLE);
        assertEquals(View.GONE, shown(activity.findViewById(R.id.playerMediaUnavailableOverlay)));
        assertEquals(View.GONE, shown(activity.findViewById(R.id.playerIdleOverlay)));
        // Nothing was ever handed to the player.
        assertEquals(null, activity.getViewModel().getPlaybackState().getValue());
    }

    @Test
    public void aCachedFileThatDisappearsIsSkippedWithoutTheUnavailableScreen() throws Exception {
        // The looper's clock stands while the media downloads, so slot 1 stays on screen meanwhile.
        PlayerActivity activity = start();
        // With 0 the looper's clock stands, as the comment above relies on.
        await("first item", 0, () -> activity.getViewModel().getPlaybackState().getValue() != null);
        AdPlaybackItem first = activity.getViewModel().getPlaybackState().getValue();
        assertEquals(1, first.slotIndex);
        File media = new File(activity.getFilesDir(), "media");
        await("media cached", 0, () -> media.list((d, n) -> n.endsWith(".png")).length == 2 && media.list((d, n) -> n.endsWith(".mp4")).length == 1);
        // Slot 2's image vanishes from the cache while slot 1 plays: CachedMedia.isCached no longer
        // holds, so the rotation goes on to slot 3; one missing file is not "media unavailable".
        for (File f : media.listFiles((d, n) -> n.endsWith(".png"))) if (!f.getName().equals(new File(first.localPath).getName())) f.delete();
        // This wait moves the clock, so slot 1's time runs out.
        await("next item", 50, () -> activity.getViewModel().getPlaybackState().getValue().slotIndex != 1);
        assertEquals(3, activity.getViewModel().getPlaybackState().getValue().slotIndex);
        assertEquals(View.GONE, shown(activity.findViewById(R.id.playerMediaUnavailableOverlay)));
        assertEquals(View.GONE, shown(activity.findViewById(R.id.playerErrorMessage)));
    }

    @Test
    public void aScheduleWithNothingToPlayShowsIdle() throws Exception {
        // The stand-in's data always books media, so its day is emptied for this test and put back after.
        JsonArray positions = StandIn.server().replacePositions(new JsonArray());
        try {
            PlayerActivity activity = start();
            View idle = activity.findViewById(R.id.playerIdleOverlay);
            await("idle", 50, () -> shown(idle) == View.VISIBLE);
            assertEquals(View.GONE, shown(activity.findViewById(R.id.playerLoadingOverlay)));
            assertEquals(View.GONE, shown(activity.findViewById(R.id.playerStorageOverlay)));
        } finally {
            StandIn.server().replacePositions(positions);
        }
    }

    @Test
    public void mediaThatCantBeDownloadedShowsMediaUnavailable() throws Exception {
        // The only booked position names a file the stand-in doesn't have (404), with room to spare.
        JsonArray missing = JsonParser.parseString("[{\"slot_index\": 1, \"type\": \"booked\", \"booking_id\": \"bk-9\", \"media\": "
                + "[{\"id\": \"md-9\", \"url\": \"media/gone.png\", \"media_type\": \"image\", \"mime_type\": \"image/png\", \"duration\": 10}]}]").getAsJsonArray();
        JsonArray positions = StandIn.server().replacePositions(missing);
        try {
            PlayerActivity activity = start();
            View unavailable = activity.findViewById(R.id.playerMediaUnavailableOverlay);
            await("media unavailable", 50, () -> shown(unavailable) == View.VISIBLE);
            assertEquals(View.GONE, shown(activity.findViewById(R.id.playerIdleOverlay)));
            assertEquals(View.GONE, shown(activity.findViewById(R.id.playerStorageOverlay)));
            assertEquals(null, activity.getViewModel().getPlaybackState().getValue());

            // The day is emptied and fetched again (the network comes back) while the looper stands,
            // so the screen goes from media unavailable straight to idle, and the unavailable screen goes.
            StandIn.server().replacePositions(new JsonArray());
            StandIn.server().setScheduleVersion("v-empty");
            // Sync delivery starts the refetch on this thread without idling the looper.
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("com.brisara.player.action.NETWORK_AVAILABLE"));
            // Waits in real time, up to 2400 × 25 ms = 60 s, for IdleState while the looper's
            // clock stands.
            for (int i = 0; i < 2400 && !(activity.getViewModel().getUiState().getValue() instanceof IdleState); i++) Thread.sleep(25);
            View idle = activity.findViewById(R.id.playerIdleOverlay);
            // Gives the looper a turn so the views follow the idle state.
            await("idle", 0, () -> shown(idle) == View.VISIBLE);
            assertEquals(View.GONE, shown(unavailable));
        } finally {
            StandIn.server().replacePositions(positions);
            // Both the positions and the version are shared with other tests.
            StandIn.server().setScheduleVersion("v1");
        }
    }
}
