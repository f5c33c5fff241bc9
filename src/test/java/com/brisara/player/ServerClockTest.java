package com.brisara.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.datastore.preferences.core.Preferences;
import app.network.RetrofitClientFactory;
import app.network.ServerClock;
import app.network.ServerClockTrustManager;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import kotlinx.coroutines.flow.FlowKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HeldCertificate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServerClockTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;
    private final DoohApplication app = (DoohApplication) RuntimeEnvironment.getApplication();

    @After
    public void forgetServerTime() throws Exception {
        Stores.edit(ServerClock.getServerClockDataStore(app), p -> p.clear());
        ServerClock.serverOffsetMs.set(0);
        ServerClock.serverTimeMs.set(0);
    }

    @Test
    public void serverDateSetsClockForCertificatesAndSurvivesRestart() throws Exception {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        KeyStore anchors = KeyStore.getInstance(KeyStore.getDefaultType());
        anchors.load(null);
        anchors.setCertificateEntry("root", root.certificate());
        ServerClockTrustManager trust = new ServerClockTrustManager(null, anchors);
        long now = System.currentTimeMillis();
        // Valid from day 29 to day 60. It is not yet valid on the device clock, but it is valid at
        // the server's day 30.
        X509Certificate[] validAtServerTimeOnly = {leaf(root, now + 29 * DAY, now + 60 * DAY)};
        // Valid from day -60 to day 10. It is valid on the device clock but expired at the
        // server's day 30.
        X509Certificate[] expiredAtServerTime = {leaf(root, now - 60 * DAY, now + 10 * DAY)};
        long serverTime = now + 30 * DAY;
        try (MockWebServer server = new MockWebServer()) {
            // The Date header, in the RFC 1123 form that HTTP uses, carries a server time 30 days
            // ahead. Reading it through the app's own client is what sets the offset.
            server.enqueue(new MockResponse().setHeader("Date",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(serverTime).atZone(ZoneOffset.UTC))));
            app.container.getOkHttpClient().newCall(new Request.Builder().url(server.url("/")).build()).execute().close();
        }
        // The offset is server time minus device time, about +30 days.
        assertNear(30 * DAY, ServerClock.serverOffsetMs.get());

        // Certificates are checked at the server's time, not the device's.
        trust.checkServerTrusted(validAtServerTimeOnly, "RSA");
        assertThrows(CertificateException.class, () -> trust.checkServerTrusted(expiredAtServerTime, "RSA"));

        // Persisted, and restored by the next start.
        long seen = ServerClock.serverTimeMs.get();
        // Persisting happens off the test thread, so the test waits until the stored key equals
        // the in-memory server time.
        Stores.await("persisted", 0, () -> Long.valueOf(seen).equals(Stores.<Preferences>call(c ->
                FlowKt.first(ServerClock.getServerClockDataStore(app).getData(), c)).get(ServerClock.lastServerTimeKey)));
        // Zeroing the in-memory values shows that the 30-day offset after onCreate comes from the
        // store.
        ServerClock.serverOffsetMs.set(0);
        ServerClock.serverTimeMs.set(0);
        app.onCreate();
        assertNear(30 * DAY, ServerClock.serverOffsetMs.get());
    }

    @Test
    public void tokenAndDeviceIdGoOnlyToTheApiHost() throws Exception {
        try (MockWebServer api = new MockWebServer(); MockWebServer other = new MockWebServer()) {
            api.enqueue(new MockResponse());
            other.enqueue(new MockResponse());
            // The client is built for the /api/ base of one server. A second server on another
            // port shows the headers never leave that host.
            OkHttpClient client = RetrofitClientFactory.create(api.url("/api/").toString(), () -> "tok-1", () -> "dev-1", null);
            client.newCall(new Request.Builder().url(api.url("/api/device/schedule")).build()).execute().close();
            client.newCall(new Request.Builder().url(other.url("/api/device/schedule")).build()).execute().close();
            RecordedRequest toApi = api.takeRequest();
            RecordedRequest elsewhere = other.takeRequest();
            assertEquals("Bearer tok-1", toApi.getHeader("Authorization"));
            assertEquals("dev-1", toApi.getHeader("x-device-id"));
            assertNull(elsewhere.getHeader("Authorization"));
            assertNull(elsewhere.getHeader("x-device-id"));
        }
    }

    private static X509Certificate leaf(HeldCertificate root, long notBefore, long notAfter) {
        return new HeldCertificate.Builder().signedBy(root).addSubjectAlternativeName("localhost")
                .validityInterval(notBefore, notAfter).build().certificate();
    }

    private static void assertNear(long expected, long actual) {
        // Five seconds of slack covers the real time spent between reading now and the request.
        assertTrue("offset " + actual, Math.abs(expected - actual) < 5_000L);
    }
}
