/*
 * Stand-in for the signage server (https://dooh-api.example/api/), which can't be had here; used by the
 * tests and the start command, never by the app. It serves HTTPS and WSS on 127.0.0.1 with a certificate
 * made at start for "localhost"/"127.0.0.1", signed by a root whose trust store it writes to a file.
 *
 * It answers from its data folder (stubs/server/data): devices.json (device codes, ids, set-up orientation,
 * the config handed out at login), schedule.json (one day's positions; relative media URLs are resolved
 * against the server's /api/ base) and media/ (the files it serves). Tokens issued at login are checked;
 * heartbeats, pings and slot changes are kept in memory; the schedule version and the pushes are driven
 * through the public methods. JSON keys are those of com.brisara.player.data.model and
 * com.brisara.player.data.realtime, inside the success/message/data envelope.
 *
 * From Java: StandInServer server = StandInServer.start(0); server.useAsAppServer(); ... server.close();
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class StandInServer implements Closeable {
    public static final String TRUST_STORE_PASSWORD = "stand-in";
    private static final ZoneId SCHEDULE_ZONE = ZoneId.of("Asia/Kolkata");
    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);

    /** What a device sent: the device its token belongs to and the JSON body. */
    public record Received(String deviceId, JsonObject body) {
    }

    /** MockWebServer logs every request at INFO; the start command's output is the app's screens. */
    private static final Logger MOCK_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private final Path dataDir;
    private final JsonObject config;
    private final List<JsonObject> devices = new ArrayList<>();
    private final JsonObject schedule;
    private final MockWebServer server = new MockWebServer();
    private final Path trustStore;
    private volatile String scheduleVersion;
    /** Token -> device id; a released token is removed. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Open websockets -> device id. */
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private final Map<String, String> connectedAt = new ConcurrentHashMap<>();
    private final List<Received> heartbeats = new CopyOnWriteArrayList<>();
    private final List<Received> pings = new CopyOnWriteArrayList<>();
    private final List<Received> slotChanges = new CopyOnWriteArrayList<>();

    public StandInServer(Path dataDir) throws Exception {
        this.dataDir = dataDir;
        MOCK_SERVER_LOG.setLevel(Level.WARNING);
        JsonObject devicesFile = readJson("devices.json");
        config = devicesFile.getAsJsonObject("config");
        devicesFile.getAsJsonArray("devices").forEach(d -> devices.add(d.getAsJsonObject()));
        schedule = readJson("schedule.json");
        scheduleVersion = schedule.get("schedule_version").getAsString();

        // A root made at start signs the server's certificate; the trust store holds only the root.
        // Times come from Instant: inside a Robolectric sandbox System.currentTimeMillis() is the fake
        // uptime clock. notBefore is a day back, so "notBefore + 1 day" (ServerClockTrustManager's
        // time for a device clock before 2024) is still inside the validity.
        long now = Instant.now().toEpochMilli();
        HeldCertificate root = new HeldCertificate.Builder()
                .certificateAuthority(0)
                .commonName("Stand-in signage server root")
                .validityInterval(now - DAY_MS, now + 30 * DAY_MS)
                .build();
        HeldCertificate leaf = new HeldCertificate.Builder()
                .commonName("localhost")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1")
                .validityInterval(now - DAY_MS, now + 30 * DAY_MS)
                .signedBy(root)
                .build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(leaf).build().sslSocketFactory(), false);
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        trustStore = Files.createTempFile("stand-in-trust", ".p12");
        trustStore.toFile().deleteOnExit();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in-root", root.certificate());
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            store.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (Exception e) {
                    return json(500, false, "Server error: " + e, null);
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the data in stubs/server/data. */
    public static StandInServer start(int port) throws Exception {
        return start(Paths.get(System.getProperty("stubs.server.data", "stubs/server/data")), port);
    }

    public static StandInServer start(Path dataDir, int port) throws Exception {
        StandInServer standIn = new StandInServer(dataDir);
        standIn.server.start(InetAddress.getByName("127.0.0.1"), port);
        System.out.println("Stand-in signage server at " + standIn.baseUrl() + " (trust store " + standIn.trustStore + ")");
        return standIn;
    }

    /** The app's base URL for this server: https://127.0.0.1:PORT/api/ */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getPort() + "/api/";
    }

    /**
     * Points an app in this JVM at the server: dooh.api.base (read once by BuildConfig, so call this
     * before the app's classes load) and the JVM trust store used by TrustManagerFactory.init(null).
     */
    public void useAsAppServer() {
        System.setProperty("dooh.api.base", baseUrl());
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Changes the version that schedules, heartbeats and PONGs report. */
    public void setScheduleVersion(String version) {
        scheduleVersion = version;
    }

    /** Replaces the day's positions (schedule.json's array shape); returns the ones it replaced. */
    public JsonArray replacePositions(JsonArray positions) {
        JsonArray old = schedule.getAsJsonArray("positions");
        schedule.add("positions", positions);
        return old;
    }

    public List<Received> heartbeats() {
        return List.copyOf(heartbeats);
    }

    public List<Received> pings() {
        return List.copyOf(pings);
    }

    public List<Received> slotChanges() {
        return List.copyOf(slotChanges);
    }

    /** Pushes PURGE to the device's sockets; returns how many got it. */
    public int pushPurge(String deviceId) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "PURGE");
        return push(deviceId, message);
    }

    public int pushScheduleUpdated(String deviceId, String reason) {
        return push(deviceId, event("SCHEDULE_UPDATED", deviceId, reason));
    }

    /** Releases the device's session: its tokens stop working, then SESSION_RELEASED is pushed. */
    public int releaseSession(String deviceId, String reason) {
        tokens.values().removeIf(deviceId::equals);
        return push(deviceId, event("SESSION_RELEASED", deviceId, reason));
    }

    /** Closes the device's websockets from the server's side, as a server restart does. */
    public void dropLinks(String deviceId) {
        sockets.forEach((socket, id) -> {
            if (id.equals(deviceId)) socket.close(1001, "server restart");
        });
    }

    @Override
    public void close() throws IOException {
        sockets.keySet().forEach(s -> s.close(1001, "server stopping"));
        server.shutdown();
        Files.deleteIfExists(trustStore);
    }

    private JsonObject event(String type, String deviceId, String reason) {
        JsonObject data = new JsonObject();
        data.addProperty("reason", reason);
        data.addProperty("deviceId", deviceId);
        data.addProperty("timestamp", Instant.now().toString());
        data.addProperty("schedule_version", scheduleVersion);
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        return message;
    }

    private int push(String deviceId, JsonObject message) {
        int sent = 0;
        for (Map.Entry<WebSocket, String> entry : sockets.entrySet()) {
            if (deviceId.equals(entry.getValue()) && entry.getKey().send(message.toString())) {
                sent++;
            }
        }
        return sent;
    }

    private MockResponse handle(RecordedRequest request) throws IOException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        if (path.equals("/api/device/login") && method.equals("POST")) {
            return login(parse(request));
        }
        if (path.startsWith("/api/media/") && method.equals("GET")) {
            return file(path.substring("/api/media/".length()));
        }
        // Everything else is the device's own: it needs a live token.
        String deviceId = deviceOf(request);
        boolean known = path.equals("/api/device/config") || path.equals("/api/device/schedule")
                || path.equals("/api/device/heartbeat") || path.equals("/api/device/media")
                || path.equals("/api/ws/screen-health");
        if (!known) {
            return json(404, false, "Cannot " + method + " " + path, null);
        }
        if (deviceId == null) {
            return json(401, false, "Device session expired. Log in again.", null);
        }
        switch (path) {
            case "/api/device/config":
                return json(200, true, "OK", deviceConfig(device(deviceId)));
            case "/api/device/schedule":
                return json(200, true, "OK", schedule());
            case "/api/device/heartbeat": {
                heartbeats.add(new Received(deviceId, parse(request)));
                JsonObject data = new JsonObject();
                data.addProperty("ok", true);
                data.addProperty("schedule_version", scheduleVersion);
                return json(200, true, "OK", data);
            }
            case "/api/device/media":
                return proxiedMedia(url.queryParameter("url"));
            default:
                return new MockResponse().withWebSocketUpgrade(socketListener(deviceId));
        }
    }

    private MockResponse login(JsonObject body) {
        String code = text(body, "device_code", "deviceCode").trim();
        String orientation = text(body, "orientation", "orientation").trim().toLowerCase();
        if (code.isEmpty() || code.length() > 16) {
            return json(400, false, "Enter the device credential from admin inventory.", null);
        }
        if (!orientation.equals("landscape") && !orientation.equals("portrait")) {
            return json(400, false, "Select landscape setup or portrait setup first.", null);
        }
        JsonObject device = devices.stream()
                .filter(d -> d.get("device_code").getAsString().equalsIgnoreCase(code))
                .findFirst().orElse(null);
        if (device == null) {
            return json(401, false, "Invalid device credential.", null);
        }
        String setUpFor = device.get("orientation").getAsString();
        if (!setUpFor.equals(orientation)) {
            return json(400, false, "This credential belongs to a " + setUpFor + " screen. Select " + setUpFor + " setup.", null);
        }
        String deviceId = device.get("device_id").getAsString();
        // One session per device: a new login releases the older token.
        tokens.values().removeIf(deviceId::equals);
        String token = "dtk_" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, deviceId);
        JsonObject data = new JsonObject();
        data.addProperty("device_id", deviceId);
        data.addProperty("device_token", token);
        data.add("config", deviceConfig(device));
        return json(200, true, "Logged in", data);
    }

    private JsonObject deviceConfig(JsonObject device) {
        JsonObject result = config.deepCopy();
        result.addProperty("orientation", device.get("orientation").getAsString());
        return result;
    }

    private JsonObject schedule() {
        JsonObject data = new JsonObject();
        data.addProperty("date", LocalDate.now(SCHEDULE_ZONE).toString());
        data.addProperty("playback_image_url", absolute(schedule.get("playback_image_url").getAsString()));
        data.addProperty("schedule_version", scheduleVersion);
        JsonArray positions = schedule.getAsJsonArray("positions").deepCopy();
        for (JsonElement position : positions) {
            JsonElement media = position.getAsJsonObject().get("media");
            for (JsonElement item : media == null || !media.isJsonArray() ? new JsonArray() : media.getAsJsonArray()) {
                item.getAsJsonObject().addProperty("url", absolute(item.getAsJsonObject().get("url").getAsString()));
            }
        }
        data.add("positions", positions);
        return data;
    }

    private String absolute(String url) {
        return url.contains("://") ? url : baseUrl() + url;
    }

    /** device/media?url=: the CDN hosts can't be reached, so media named by a CDN URL (or one of ours) is served from media/. */
    private MockResponse proxiedMedia(String target) throws IOException {
        HttpUrl url = target == null ? null : HttpUrl.parse(target);
        if (url == null) {
            return json(400, false, "url must be an http(s) URL", null);
        }
        String host = url.host();
        boolean ours = host.equals("127.0.0.1") || host.equals("localhost");
        if (!ours && !host.endsWith(".b-cdn.net") && !host.endsWith(".bunnycdn.com")) {
            return json(400, false, "Only CDN media is proxied", null);
        }
        List<String> segments = url.pathSegments();
        return file(segments.get(segments.size() - 1));
    }

    private MockResponse file(String name) throws IOException {
        Path file = dataDir.resolve("media").resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !file.startsWith(dataDir.resolve("media").normalize()) || !Files.isRegularFile(file)) {
            return json(404, false, "Media not found", null);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return withHeaders(new MockResponse().setResponseCode(200).setHeader("Content-Type", type)
                .setBody(new Buffer().write(Files.readAllBytes(file))));
    }

    private WebSocketListener socketListener(String deviceId) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.put(webSocket, deviceId);
                connectedAt.put(deviceId, Instant.now().toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject message;
                String type;
                try {
                    message = JsonParser.parseString(text).getAsJsonObject();
                    type = message.get("type").getAsString();
                } catch (RuntimeException e) {
                    webSocket.send(error("Malformed message"));
                    return;
                }
                JsonObject data = message.get("data") instanceof JsonObject d ? d : new JsonObject();
                Received received = new Received(deviceId, data);
                if (type.equals("PING")) {
                    pings.add(received);
                    webSocket.send(pong(deviceId, data).toString());
                } else if (type.equals("SLOT_CHANGED")) {
                    slotChanges.add(received);
                } else {
                    webSocket.send(error("Unknown message type: " + type));
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(webSocket);
            }
        };
    }

    private JsonObject pong(String deviceId, JsonObject ping) {
        JsonObject status = new JsonObject();
        status.addProperty("status", "online");
        status.addProperty("statusMessage", "Screen connected");
        status.addProperty("connectedAt", connectedAt.get(deviceId));
        JsonObject versionHolder = new JsonObject();
        versionHolder.addProperty("schedule_version", scheduleVersion);
        Received lastHeartbeat = null;
        for (Received heartbeat : heartbeats) {
            if (heartbeat.deviceId().equals(deviceId)) {
                lastHeartbeat = heartbeat;
            }
        }
        Received lastSlot = null;
        for (Received slot : slotChanges) {
            if (slot.deviceId().equals(deviceId)) {
                lastSlot = slot;
            }
        }
        JsonObject data = new JsonObject();
        data.add("managerId", device(deviceId).get("manager_id"));
        data.add("screenStatus", status);
        data.add("currentRequest", JsonNull.INSTANCE);
        data.addProperty("lastPingAt", ping.has("timestamp") ? ping.get("timestamp").getAsString() : Instant.now().toString());
        data.add("heartbeat", lastHeartbeat == null ? JsonNull.INSTANCE : lastHeartbeat.body());
        data.add("schedule", versionHolder);
        data.add("content", lastSlot == null ? JsonNull.INSTANCE : lastSlot.body());
        // ServerMessageData reads the version flat under data as well.
        data.addProperty("schedule_version", scheduleVersion);
        JsonObject message = new JsonObject();
        message.addProperty("type", "PONG");
        message.add("data", data);
        return message;
    }

    private static String error(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "ERROR");
        message.addProperty("message", text);
        return message.toString();
    }

    /** The device of the request's bearer token, or null; an x-device-id that names another device also fails. */
    private String deviceOf(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String deviceId = tokens.get(authorization.substring("Bearer ".length()).trim());
        String claimed = request.getHeader("x-device-id");
        return deviceId != null && (claimed == null || claimed.equals(deviceId)) ? deviceId : null;
    }

    private JsonObject device(String deviceId) {
        return devices.stream().filter(d -> d.get("device_id").getAsString().equals(deviceId)).findFirst().orElseThrow();
    }

    private JsonObject parse(RecordedRequest request) {
        String body = request.getBody().readUtf8();
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject body, String snake, String camel) {
        JsonElement value = body.has(snake) ? body.get(snake) : body.get(camel);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private MockResponse json(int code, boolean success, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", success);
        envelope.addProperty("message", message);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        return withHeaders(new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(envelope.toString()));
    }

    private static MockResponse withHeaders(MockResponse response) {
        // The app's ServerClock reads the Date header; nothing here may be cached.
        return response
                .setHeader("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.now().atOffset(ZoneOffset.UTC)))
                .setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    }
}
