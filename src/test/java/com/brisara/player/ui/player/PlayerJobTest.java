package com.brisara.player.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.schedule.cache.AdPlaybackItem;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.Player;
import app.device.Device;
import app.device.Orientation;
import app.schedule.PlayableState;
import com.brisara.player.DoohApplication;
import com.brisara.player.StandIn;
import com.brisara.player.data.model.ApiResponse;
import com.brisara.player.data.model.DeviceLoginRequest;
import com.brisara.player.data.model.DeviceLoginResponse;
import container.AppContainer;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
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
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The player job from a stored session and mount, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PlayerJobTest {
    private AppContainer container;

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The host's part for the stand-in's H.264 clip: a pass-through decoder (Robolectric has none). */
    static void addVideoDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        ShadowMediaCodec.addDecoder("host.avc.decoder", new ShadowMediaCodec.CodecConfig(200_000, 200_000, (in, out) -> out.put(in)));
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static <T> T run(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block)
            throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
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
            container.getOkHttpClient().connectionPool().evictAll();
        }
    }

    @Before
    public void logIn() throws Exception {
        container = loggedIn();
    }

    /** Logs LOBBY-0001 in on a landscape mount, as the login screen would, and starts the container. */
    static AppContainer loggedIn() throws Exception {
        addVideoDecoder();
        AppContainer container = ((DoohApplication) RuntimeEnvironment.getApplication()).container;
        run((s, c) -> container.getLastSlotStore().saveMount(new Device(Orientation.LANDSCAPE), c));
        // ApiClient.login's two steps (its Result return has no Java name): the stand-in's login, then the stored session.
        ApiResponse<DeviceLoginResponse> login =
                run((s, c) -> container.getDeviceApi().login(new DeviceLoginRequest("LOBBY-0001", "landscape"), c));
        run((s, c) -> container.getDeviceSettings().applyLoginResponse(login.getData(), c));
        run((s, c) -> container.initialize(c));
        return container;
    }

    @After
    public void logOut() throws Exception {
        network(true);
        com.brisara.player.service.LoggedIn.logOut((DoohApplication) RuntimeEnvironment.getApplication());
    }

    private static AdPlaybackItem shown(PlayerActivity activity) {
        return activity.getViewModel().getPlaybackState().getValue();
    }

    @Test
    public void cachesAndRotatesTheScheduleThenResumesAndRefreshes() throws Exception {
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class).create();
        PlayerActivity activity = first.get();
        assertEquals(View.VISIBLE, activity.getBinding().loadingOverlayOrStore.getVisibility());
        first.start().resume().visible();
        await("first item", () -> shown(activity) != null);
        File media = new File(activity.getFilesDir(), "media");
        await("media cached", () -> media.list((d, n) -> n.endsWith(".png")).length == 2 && media.list((d, n) -> n.endsWith(".mp4")).length == 1);
        Map<String, Long> cached = new HashMap<>();
        for (File f : media.listFiles()) cached.put(f.getName(), f.lastModified());
        assertEquals(activity.getViewModel().getUiState().getValue().toString(), View.GONE, activity.getBinding().loadingOverlayOrStore.getVisibility());

        // Slots 1, 2 (images) and 3 (the clip, looped: it is shorter than its slot), 10 s each, then 1 again.
        List<Integer> slots = new ArrayList<>();
        List<Integer> repeat = new ArrayList<>();
        long[] started = new long[5];
        for (int i = 0; i < 4; i++) {
            AdPlaybackItem item = shown(activity);
            slots.add(item.slotIndex);
            started[i] = android.os.SystemClock.uptimeMillis();
            repeat.add(activity.getPlaybackController().player.getRepeatMode());
            final AdPlaybackItem was = item;
            await("next item", () -> shown(activity) != was);
        }
        assertEquals(List.of(1, 2, 3, 1), slots);
        assertEquals(List.of(Player.REPEAT_MODE_OFF, Player.REPEAT_MODE_OFF, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_OFF), repeat);
        String deviceId = container.getSession().getValue().deviceId;
        await("slot saved", () -> {
            try {
                return Integer.valueOf(1).equals(run((s, c) -> container.getLastSlotStore().resumeSlot(deviceId, app.logging.TimeFormats.currentDateString(), c)));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(10_000, started[1] - started[0], 300);
        assertEquals(10_000, started[3] - started[2], 300);
        first.pause().stop().destroy();

        // A restart on the same day while offline resumes the saved slot from the cached media.
        network(false);
        ActivityController<PlayerActivity> second = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity again = second.get();
        await("resumed item", () -> shown(again) != null);
        assertEquals(slots.get(3), (Integer) shown(again).slotIndex);
        await("offline fallback", () -> again.getViewModel().getUiState().getValue() instanceof PlayableState
                && ((PlayableState) again.getViewModel().getUiState().getValue()).getFromFallback());
        for (File f : media.listFiles()) assertEquals(f.getName(), cached.get(f.getName()), (Long) f.lastModified());

        // Network back: the schedule is fetched again (the stand-in's new version arrives).
        StandIn.server().setScheduleVersion("v-net");
        network(true);
        LocalBroadcastManager.getInstance(again).sendBroadcast(new Intent("com.brisara.player.action.NETWORK_AVAILABLE"));
        await("refetched", () -> "v-net".equals(container.getScheduleManager().getVersion()));
        StandIn.server().setScheduleVersion("v1");
        second.pause().stop().destroy();
    }
}
