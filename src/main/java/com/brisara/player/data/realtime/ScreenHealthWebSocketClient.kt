/*
 * Keeps one authenticated WebSocket open to the screen-health endpoint and reports the player's
 * state over it. keepConnected stores the device credentials and loops on connect, which suspends
 * for the life of each socket and then waits an exponential backoff before retrying. While a
 * socket is open, a ping coroutine sends PINGs, sendSlotChanged pushes the slot recorded by
 * updateSlot, and incoming PONG and PURGE frames reach the status and refresh listeners. The
 * connection state lives in atomics shared between OkHttp callback threads and coroutines, and
 * disconnect uses a mutex so that closing an old socket does not overlap with another close.
 */
package com.brisara.player.data.realtime

import android.util.Log
import app.heartbeat.HeartbeatState
import app.runner.StatusListener
import app.schedule.RefreshListener
import app.logging.TimeFormats
import com.brisara.player.BuildConfig
import com.brisara.player.data.model.HeartbeatRequest
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random

class ScreenHealthWebSocketClient(
    private val okHttpClient: OkHttpClient,
    @JvmField val gson: Gson
) {
    /**
     * Built once from the API base URL: query and fragment are dropped and the segments ws and
     * screen-health are appended. Because the scheme is set to https first, the prefix chosen
     * below comes out as wss.
     */
    private val wsUrl: String = run {
        val apiBase = BuildConfig.API_BASE_URL.trim()
        val httpUrl = apiBase.toHttpUrlOrNull() ?: error("Invalid API_BASE_URL")
        val wsHttpUrl = httpUrl.newBuilder()
            .scheme("https")
            .query(null)
            .fragment(null)
            .addPathSegment("ws")
            .addPathSegment("screen-health")
            .build()
        (if (wsHttpUrl.isHttps) "wss" else "ws") + "://" + wsHttpUrl.toString().substringAfter("://")
    }

    /**
     * True only between onOpen and the next close, failure or disconnect, and every send path
     * checks it before writing.
     */
    @JvmField val connected = AtomicBoolean(false)
    private val connecting = AtomicBoolean(false)
    @JvmField val socket = AtomicReference<WebSocket?>(null)
    /**
     * Device id and token, as first and second. Set by keepConnected and cleared when it ends, so
     * connect and both send paths do nothing without it.
     */
    private val credentials = AtomicReference<Pair<String, String>?>(null)
    /**
     * The latest slot reported by updateSlot. lastSentSlot and lastSendTimeMs record the last one
     * the socket accepted and are used to skip duplicate sends.
     */
    @JvmField val currentSlot = AtomicReference<HeartbeatState?>(null)
    @JvmField val lastSentSlot = AtomicReference<HeartbeatState?>(null)
    @JvmField val lastSendTimeMs = AtomicLong(0L)
    // Listeners are set by their owners (see AppContainer and PlayerActivity).
    @JvmField val refreshListener = AtomicReference<RefreshListener?>(null)
    @JvmField val pendingListener = AtomicReference<Any?>(null)
    @JvmField val statusListener = AtomicReference<StatusListener?>(null)
    @JvmField val pingJob = AtomicReference<Job?>(null)
    // The coroutine running keepConnected, cancelled by stop().
    private val loopJob = AtomicReference<Job?>(null)
    private val connectLock = kotlinx.coroutines.sync.Mutex() // Mutex cho synchronization
    @JvmField val scheduleVersion = AtomicReference<String?>(null) // Lưu schedule_version từ PONG

    /**
     * Runs one connect on a fresh IO scope with no reconnect loop, and returns at once if
     * keepConnected has not yet stored credentials.
     */
    fun start() {
        CoroutineScope(Dispatchers.IO).launch {
            connect()
        }
    }

    /**
     * Ends the link: keepConnected stops reconnecting and the socket is closed.
     */
    fun stop() {
        // Cancelling the loop job makes keepConnected's finally block run, which closes the socket
        // and clears the credentials.
        loopJob.getAndSet(null)?.cancel()
        CoroutineScope(Dispatchers.IO).launch(block = RealtimeShutdownLambda(this, 1))
    }

    suspend fun connect() {
        // With no credentials there is nothing to authenticate with, so this returns without
        // touching the current socket.
        val currentCreds = credentials.get() ?: return

        // Prevent multiple connection attempts
        if (!connecting.compareAndSet(false, true)) {
            Log.w(TAG, "Connection already in progress, skipping")
            return
        }

        try {
            Log.d(TAG, "Connecting to $wsUrl with device=${currentCreds.first}")

            // Force close existing connection safely
            disconnect("before new connection")

            // This suspends until the socket closes or fails. Each callback resumes only if the
            // continuation is not yet completed, because onClosed and onFailure can both fire for
            // the same socket. keepConnected then moves on to its backoff delay.
            suspendCancellableCoroutine<Unit> { continuation ->
                val request = Request.Builder()
                    .url(wsUrl)
                    .addHeader("Authorization", "Bearer ${currentCreds.second}")
                    .addHeader("x-device-id", currentCreds.first)
                    .build()
                // The older listener handles the SCHEDULE_UPDATED and SESSION_RELEASED pushes.
                val legacy = ScreenHealthSocketListener(this@ScreenHealthWebSocketClient, continuation)

                // OkHttp invokes these callbacks on its own threads, so every piece of state they
                // touch is an atomic rather than a plain field.
                val ws = okHttpClient.newWebSocket(request, object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        Log.d(TAG, "✓ WebSocket opened: ${response.code} ${response.message}")
                        // Set before the first PING, because sendPing refuses to send while
                        // connected is false.
                        connected.set(true)

                        // Send PING immediately on connect
                        sendPing(true)

                        // Start periodic PING (25s interval)
                        val job = CoroutineScope(Dispatchers.IO).launch(block = pingLoop)
                        // Swapping in the new job and cancelling whatever was there leaves at most
                        // one ping loop running.
                        pingJob.getAndSet(job)?.cancel()
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        try {
                            // Frames that are not JSON objects land in the catch below, and a
                            // frame with no type field is ignored. For known types the text is
                            // then parsed a second time into the matching shape.
                            val type = JsonParser.parseString(text).asJsonObject.get("type")?.asString ?: return
                            when (type) {
                                "PONG" -> {
                                    val root = gson.fromJson(text, ScreenHealthPongFrame::class.java)
                                    // Extract schedule_version và check nếu có change
                                    // (first, so a PONG without the full status object gets it too)
                                    if (root?.data?.schedule?.scheduleVersion != null) {
                                        onPong(root.data.schedule.scheduleVersion)
                                    }
                                    // If the frame lacks screenStatus or another nested field,
                                    // building the status throws and the catch only logs it.
                                    // onPong above has already run by then.
                                    if (root != null) {
                                        statusListener.get()?.value(
                                            RealtimeStatus(
                                                managerId = root.data.managerId,
                                                screenStatus = RealtimeStatus.ScreenStatus(
                                                    status = root.data.screenStatus.status,
                                                    statusMessage = root.data.screenStatus.statusMessage,
                                                    connectedAt = root.data.screenStatus.connectedAt
                                                ),
                                                currentRequest = root.data.currentRequest?.let { req ->
                                                    RealtimeStatus.CurrentRequest(
                                                        requestId = req.requestId,
                                                        type = req.type,
                                                        typeDisplay = req.typeDisplay,
                                                        receivedAt = req.receivedAt,
                                                        payload = RealtimeStatus.Payload(
                                                            primaryVideo = req.payload.primaryVideo,
                                                            secondaryImage = req.payload.secondaryImage
                                                        )
                                                    )
                                                },
                                                lastPingAt = root.data.lastPingAt,
                                                heartbeat = root.data.heartbeat,
                                                schedule = root.data.schedule,
                                                content = root.data.content,
                                                receivedAtMs = System.currentTimeMillis()
                                            )
                                        )
                                    }
                                }
                                "PURGE" -> {
                                    val listener = refreshListener.get()
                                    if (listener != null) {
                                        Log.i(TAG, "PURGE received -> trigger refresh immediately")
                                        // The refresh is delayed one second and then runs on the
                                        // main dispatcher with the argument true. The listener is
                                        // read once before scheduling, so a later swap does not
                                        // affect this call.
                                        CoroutineScope(Dispatchers.Main).launch {
                                            delay(1_000)
                                            listener.value(true)
                                        }
                                    }
                                }
                                "ERROR" -> {
                                    val msg = JsonParser.parseString(text).asJsonObject.get("message")?.asString
                                    Log.e(TAG, "❌ ScreenHealth WS ERROR: $msg")
                                }
                                "SCHEDULE_UPDATED", "SESSION_RELEASED" -> legacy.onMessage(webSocket, text)
                                else -> {}
                            }
                        } catch (e: Exception) {
                            Log.w(TAG, "Failed to parse WS message: ${e.message}")
                        }
                    }

                    // Replying with a normal 1000 close completes the close handshake the server
                    // started, after which onClosed resumes the waiting connect.
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        Log.d(TAG, "WebSocket closing: $code $reason")
                        connected.set(false)
                        cancelPing()
                        releaseSocket(webSocket)
                        webSocket.close(1000, null)
                    }

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        Log.w(TAG, "✗ WebSocket closed: $code $reason")
                        connected.set(false)
                        cancelPing()
                        // releaseSocket clears the shared reference only if it still holds this
                        // socket, so a late callback from an old socket cannot drop a newer one.
                        releaseSocket(webSocket)
                        // onClosed and onFailure can both arrive for one socket, and resuming a
                        // completed continuation a second time would throw.
                        if (!continuation.isCompleted) continuation.resume(Unit)
                    }

                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        Log.e(TAG, "✗ WebSocket failed: ${t.message}", t)
                        connected.set(false)
                        cancelPing()
                        releaseSocket(webSocket)
                        if (!continuation.isCompleted) continuation.resume(Unit)
                    }
                })

                socket.set(ws)
                // When the caller's coroutine is cancelled, for example by stop, the socket is
                // cancelled at once and released, so the suspended connect does not wait for the
                // server to close it.
                continuation.invokeOnCancellation {
                    socket.get()?.let { current ->
                        current.cancel()
                        releaseSocket(current)
                    }
                }
            }
        } finally {
            // Cleared on every exit, including cancellation, so the next connect attempt is not
            // blocked by the in-progress guard.
            connecting.set(false)
        }
    }

    /**
     * Only records the state; nothing goes out until sendSlotChanged runs.
     */
    fun updateSlot(
        slotIndex: Int,
        playlistId: String?,
        contentId: String?,
        scheduleVersion: String,
        uptimeMs: Long,
        errorCode: String?
    ) {
        val newSlot = HeartbeatState(
            slotIndex = slotIndex,
            playlistId = playlistId,
            contentId = contentId,
            scheduleVersion = scheduleVersion,
            uptimeMs = uptimeMs,
            errorCode = errorCode
        )
        currentSlot.set(newSlot)
    }

    fun sendSlotChanged() {
        // The socket, an open connection, a recorded slot and credentials are all required.
        // Otherwise the call drops the update silently and nothing is queued.
        val currentSocket = socket.get() ?: return
        if (!connected.get()) {
            return
        }

        val slot = currentSlot.get() ?: return
        val currentCreds = credentials.get() ?: return
        // Slot indexes start at 1, and a blank schedule version is never reported.
        if (slot.slotIndex < 1 || slot.scheduleVersion.isBlank()) return

        val now = System.currentTimeMillis()
        val lastSlot = lastSentSlot.get()
        val timeSinceLastSend = now - lastSendTimeMs.get()

        // Skip resending the same slot within 8 seconds
        if (slot == lastSlot && timeSinceLastSend < 8000) return

        val request = ScreenHealthSlotChangedMessage(
            data = HeartbeatRequest(
                deviceId = currentCreds.first,
                slotIndex = slot.slotIndex,
                scheduleVersion = slot.scheduleVersion,
                sdkVersion = "1.0.0",
                sentAtUtc = TimeFormats.currentIsoTimestamp(),
                activePlaylistId = slot.playlistId,
                activeVideoId = slot.contentId,
                errorCode = slot.errorCode,
                uptimeMs = slot.uptimeMs
            )
        )

        try {
            val json = gson.toJson(request)
            // send returns false when the socket is closing or its outgoing queue is full. In that
            // case the deduplication state is left alone, so the next call tries again.
            if (currentSocket.send(json)) {
                lastSentSlot.set(slot)
                lastSendTimeMs.set(now)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to send slot changed: ${e.message}")
        }
    }

    suspend fun disconnect(reason: String) {
        // The mutex keeps two closes from interleaving, for example the one at the start of
        // connect and the one in keepConnected's finally.
        connectLock.withLock {
            cancelPing()
            connected.set(false)
            // The reference is cleared before closing, so callbacks from this socket find it is no
            // longer current and leave whatever connect installs next untouched.
            val currentSocket = socket.getAndSet(null)
            if (currentSocket != null) {
                Log.d(TAG, "Force closing socket: $reason")
                try {
                    // close starts a graceful shutdown and cancel then drops the connection at
                    // once. Each is guarded separately so a failure in the first does not skip the
                    // second.
                    currentSocket.close(1000, reason)
                } catch (e: Exception) {
                    Log.w(TAG, "Error closing socket: ${e.message}")
                }
                try {
                    currentSocket.cancel()
                } catch (e: Exception) {
                    Log.w(TAG, "Error cancelling socket: ${e.message}")
                }
            }
        }
    }

    /**
     * Xử lý PONG message từ server
     * Check schedule_version để detect nếu có update mới
     */
    fun onPong(scheduleVersion: String?) {
        // The status listener gets every PONG's version, even null, on an IO coroutine, before the
        // checks below.
        statusListener.get()?.let { listener ->
            CoroutineScope(Dispatchers.IO).launch { listener.value(scheduleVersion) }
        }

        // A missing or blank version neither overwrites the stored one nor triggers a refresh.
        if (scheduleVersion.isNullOrBlank()) return

        val lastVersion = this.scheduleVersion.get()
        // Example: with nothing stored, "v1" is saved without a refresh. A later "v1" does
        // nothing, and "v2" replaces it and asks the refresh listener, on the main dispatcher, to
        // reload.
        if (lastVersion == null) {
            // First PONG, lưu version
            this.scheduleVersion.set(scheduleVersion)
            Log.d(TAG, "PONG received, initial schedule_version=$scheduleVersion")
        } else if (lastVersion != scheduleVersion) {
            // Version changed, trigger refresh
            Log.i(TAG, "PONG schedule_version changed: $lastVersion -> $scheduleVersion, triggering refresh")
            this.scheduleVersion.set(scheduleVersion)
            refreshListener.get()?.let { listener ->
                CoroutineScope(Dispatchers.Main).launch { listener.value(true) }
            }
        }
    }

    /**
     * Main connection loop - connect and auto-reconnect on failure
     */
    suspend fun keepConnected(deviceId: String, token: String) {
        // Blank credentials return before anything is stored, so the previous loop job and
        // credentials are left as they were.
        if (deviceId.isBlank() || token.isBlank()) return
        credentials.set(Pair(deviceId, token))
        // Recording this coroutine's job lets stop cancel the whole loop, not just the current
        // socket.
        loopJob.set(coroutineContext[Job])

        try {
            var attempt = 0

            // A null job counts as active, so the loop runs until the coroutine is cancelled.
            while (coroutineContext[Job]?.isActive != false) {
                val startedAt = System.nanoTime()
                // Suspends until the socket closes or fails, so the time measured across this call
                // is how long the connection lived.
                connect()
                // After a cancellation, break skips the backoff delay and goes straight to the
                // cleanup in finally.
                if (coroutineContext[Job]?.isActive == false) break

                val livedMs = (System.nanoTime() - startedAt) / 1_000_000
                // A connection that lasted at least 10 seconds counts as healthy and restarts the
                // backoff. The negative check also resets the counter if it ever wraps past
                // Int.MAX_VALUE.
                if (livedMs >= 10_000 || attempt < 0) attempt = 0

                // Exponential backoff: 1s, 2s, 4s, 8s, 16s, 30s (max)
                val baseDelay: Long = 1_000
                val maxDelay: Long = 30_000
                val exp: Double = 2.0
                // Example: attempt 0 gives 1000 ms and attempt 4 gives 16000 ms. Attempt 5 would
                // give 32000 ms, so it is capped at 30000 ms.
                val delayMs = min(maxDelay, (exp.pow(attempt.coerceAtLeast(0)) * baseDelay).toLong())
                attempt += 1

                Log.d(TAG, "Reconnecting in ${delayMs}ms (attempt=$attempt, lived=${livedMs}ms)")
                // Add up to 25% random jitter
                val jitterMs = if (delayMs > 0) (delayMs + (Random.nextDouble() * (delayMs * 0.25)).toLong()) else 0L
                kotlinx.coroutines.delay(jitterMs)
            }
        } finally {
            // Runs on cancellation as well, closing the last socket and clearing the credentials
            // so the send methods stop.
            disconnect("keepConnected ended")
            credentials.set(null)
        }
    }

    /**
     * Send PING message to keep connection alive
     */
    fun sendPing(immediate: Boolean = false) {
        // Each requirement is checked in turn and logged by name, so a skipped PING can be told
        // apart in the log.
        val currentSocket = socket.get()
        if (currentSocket == null) {
            Log.w(TAG, "Cannot send PING - socket is null")
            return
        }
        if (!connected.get()) {
            Log.w(TAG, "Cannot send PING - not connected")
            return
        }

        val currentCreds = credentials.get() ?: run {
            Log.w(TAG, "Cannot send PING - no credentials")
            return
        }

        val pingMessage = ScreenHealthPingMessage(
            PingData(
                currentCreds.first,
                TimeFormats.currentIsoTimestamp()
            )
        )

        try {
            val json = gson.toJson(pingMessage)
            // A false result from send is only logged. Ping failures do not close the socket; that
            // is left to OkHttp callbacks and the reconnect loop.
            if (currentSocket.send(json)) {
                val log = if (immediate) "PING sent (immediate on connect)" else "PING sent"
                Log.d(TAG, log)
            } else {
                Log.w(TAG, "PING send returned false")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send PING: ${e.message}")
        }
    }

    /**
     * Periodic PING (25s interval), launched when a socket opens.
     */
    val pingLoop: suspend CoroutineScope.() -> Unit = {
        while (isActive) {
            delay(25_000)
            sendPing()
        }
    }

    /**
     * Cancel PING loop
     */
    fun cancelPing() {
        // Safe to call repeatedly: only the caller that takes the job cancels it, and later calls
        // find null.
        pingJob.getAndSet(null)?.let { job ->
            job.cancel()
            Log.d(TAG, "Ping loop cancelled")
        }
    }

    fun releaseSocket(target: WebSocket) {
        val current = socket.get()
        // A null reference also counts, so connected and the ping loop are reset even after
        // disconnect has already cleared the socket.
        if (current === target || current == null) {
            connected.set(false)
            cancelPing()
            // Ensure socket is null
            while (!socket.compareAndSet(target, null)) {
                if (socket.get() != target) break
            }
        }
    }

    companion object {
        private const val TAG = "ScreenHealthWs"
    }
}
