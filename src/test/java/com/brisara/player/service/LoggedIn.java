package com.brisara.player.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import app.device.DataStoreKt;
import app.device.Device;
import app.device.Orientation;
import com.brisara.player.DoohApplication;
import com.brisara.player.Stores;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import login.LoginViewModel;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import stubs.server.StandInServer;

/** The landscape screen LOBBY-0001 logged in on the stand-in as the login screen does it; logged out after. */
public final class LoggedIn {
    public static final String DEVICE = "dev-lobby-0001";

    private LoggedIn() {
    }

    public static void logIn(DoohApplication app) throws Exception {
        // The host's part for the stand-in's H.264 clip: a pass-through decoder (Robolectric has none).
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addDecoder("host.avc.decoder", new ShadowMediaCodec.CodecConfig(200_000, 200_000, (in, out) -> out.put(in)));
        // A session left behind by an earlier test would stand in for this login.
        Stores.call(c -> app.container.getDeviceSettings().clearDeviceState(c));
        Stores.call(c -> app.container.getLastSlotStore().saveMount(new Device(Orientation.LANDSCAPE), c));
        new LoginViewModel(app.container.getApi(), app.container.getDeviceSettings(), () -> true).login("LOBBY-0001", Orientation.LANDSCAPE);
        await("logged in", 10_000, () -> app.container.getSession().getValue() != null);
    }

    public static void logOut(DoohApplication app) throws Exception {
        app.container.getRealtimeClient().stop();
        Stores.edit(DataStoreKt.getMountOrientationDataStore(app), p -> p.clear());
        Stores.call(c -> app.container.getDeviceSettings().clearDeviceState(c));
    }

    /** Runs the main looper (its clock too) until the condition holds, for up to ms of real time. */
    public static void await(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Lets seconds pass on the main looper's clock, which in Robolectric is also the clock of
     * coroutine delays, with short real pauses so that work on other threads keeps up.
     */
    public static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
    }

    /** What this screen sent to the stand-in. */
    public static List<JsonObject> sent(List<StandInServer.Received> received) {
        return received.stream().filter(r -> r.deviceId().equals(DEVICE)).map(StandInServer.Received::body).toList();
    }
}
