package com.brisara.player.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.device.DataStoreKt;
import app.device.Device;
import app.device.Orientation;
import com.brisara.player.DoohApplication;
import com.brisara.player.Stores;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.List;
import login.LoginViewModel;
import stubs.media.VideoDecoder;
import stubs.server.StandInServer;

/** The landscape screen LOBBY-0001 logged in on the stand-in as the app does it; logged out after. */
public final class LoggedIn {
    /**
     * Requests from other devices are dropped by sent(), which matches on this id.
     */
    public static final String DEVICE = "dev-lobby-0001";

    private LoggedIn() {
    }

    /** The launcher's start of the container, the saved mount, then the login screen's login. */
    public static void logIn(DoohApplication app) throws Exception {
        VideoDecoder.install();
        Stores.call(c -> app.container.initialize(c));
        // A session left behind by an earlier test would stand in for this login.
        Stores.call(c -> app.container.getDeviceSettings().clearDeviceState(c));
        // The mount has to match the credential's orientation: LoginJobTest shows a portrait
        // credential refused on this landscape mount.
        Stores.call(c -> app.container.getLastSlotStore().saveMount(new Device(Orientation.LANDSCAPE), c));
        new LoginViewModel(app.container.getApi(), app.container.getDeviceSettings(), () -> true).login("LOBBY-0001", Orientation.LANDSCAPE);
        // Login finishes in the background, so this waits until the session is published before
        // the test goes on.
        Stores.await("logged in", 50, () -> app.container.getSession().getValue() != null);
    }

    /**
     * Also runs before tests, so it has to work whether or not anyone is logged in.
     */
    public static void logOut(DoohApplication app) throws Exception {
        app.container.getRealtimeClient().stop();
        Stores.edit(DataStoreKt.getMountOrientationDataStore(app), p -> p.clear());
        Stores.call(c -> app.container.getDeviceSettings().clearDeviceState(c));
    }

    /**
     * Lets seconds pass on the main looper's clock, which in Robolectric is also the clock of
     * coroutine delays, with short real pauses so that work on other threads keeps up.
     */
    public static void pass(int seconds) throws InterruptedException {
        // Four 250 ms steps per second: pass(10) moves the looper 10 s in 40 steps, with about 1 s
        // of real sleep.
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
