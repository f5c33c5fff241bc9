package com.brisara.player;

import java.net.URI;
import stubs.keystore.AndroidKeyStoreProvider;
import stubs.server.StandInServer;

/**
 * The one stand-in server of a test run, on the port of the dooh.api.base setting that the build
 * gives the tests (BuildConfig reads it once). Call {@link #server()} from @BeforeClass, before the
 * application builds its HTTP client; it also installs the Keystore stand-in.
 */
public final class StandIn {
    /**
     * Shared by every test class in the run. The synchronized accessor starts it at most once.
     */
    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() throws Exception {
        // Runs on every call, including calls made after the server has started.
        AndroidKeyStoreProvider.install();
        if (server == null) {
            // Only the port of the dooh.api.base URI is used.
            server = StandInServer.start(URI.create(System.getProperty("dooh.api.base")).getPort());
            server.useAsAppServer();
        }
        return server;
    }
}
