/*
 * Handles the events of one OkHttp WebSocket for the client. onOpen publishes the socket, resets
 * send tracking, sends a slot update and a ping, and starts a new ping loop on IO. onMessage
 * parses JSON text and routes three message types; other types and parse errors are dropped.
 * onFailure and onClosed release the socket and resume the waiting continuation if it is still
 * active.
 */
package com.brisara.player.data.realtime;

import android.util.Log;

import androidx.lifecycle.AppTaskCoroutine;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CancellableContinuation;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import okhttp3.Response;
import okhttp3.WebSocket;

import kotlin.jvm.internal.Intrinsics;

import app.schedule.RefreshListener;

// ────────────────────────────────────────────────────────────────────────────
// WebSocket Listener (JSON over Raw WebSocket)
// ────────────────────────────────────────────────────────────────────────────

public final class ScreenHealthSocketListener {

    public final ScreenHealthWebSocketClient client;
    /**
     * Whichever of onFailure or onClosed runs first while this is active resumes it. The isActive
     * check skips resuming after cancellation or after an earlier resume.
     */
    public final CancellableContinuation continuation;

    public ScreenHealthSocketListener(ScreenHealthWebSocketClient client, CancellableContinuation continuation) {
        this.client = client;
        this.continuation = continuation;
    }

    public final void onOpen(WebSocket webSocket, Response response) {
        Log.i("ScreenHealthWs", "WebSocket connected successfully");
        // socket and connected are set before the sends below. lastSentSlot and lastSendTimeMs are
        // cleared so values from an earlier connection do not carry over.
        client.socket.set(webSocket);
        client.connected.set(true);
        client.lastSentSlot.set(null);
        client.lastSendTimeMs.set(0L);

        client.sendSlotChanged();
        client.sendPing(true);

        // cancelPing runs before the new loop is launched and stored, so pingJob holds the most
        // recent loop.
        client.cancelPing();
        Job pingJob = BuildersKt.launch(
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                client.getPingLoop()
        );
        client.pingJob.set(pingJob);
    }

    public final void onMessage(WebSocket webSocket, String text) {
        Intrinsics.checkNotNullParameter(webSocket, "webSocket");

        try {
            // Gson returns null for empty input, so message may be null; a null message or missing
            // type ends handling with no action.
            ScreenHealthServerMessage message = client.gson.fromJson(text, ScreenHealthServerMessage.class);
            String type = message != null ? message.getType() : null;
            if (type == null) return;

            // Any type other than these three matches no case and is ignored without logging.
            switch (type) {
                case "PONG": {
                    ServerMessageData data = message.getData();
                    // A missing data object or schedule_version passes null to onPong.
                    client.onPong(data != null ? data.getScheduleVersion() : null);
                    break;
                }
                case "SCHEDULE_UPDATED": {
                    ServerMessageData data = message.getData();
                    String reason = data != null ? data.getReason() : null;
                    if (reason == null) reason = "unknown";
                    Log.i("ScreenHealthWs", "Received SCHEDULE_UPDATED push: reason=" + reason);
                    // With no listener registered this step is skipped; otherwise the listener
                    // runs in a coroutine on the main dispatcher rather than the socket thread.
                    RefreshListener listener = client.refreshListener.get();
                    if (listener != null) {
                        BuildersKt.launch(
                                CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()),
                                EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                new AppTaskCoroutine(listener, reason, null, 2)
                        );
                    }
                    break;
                }
                case "SESSION_RELEASED": {
                    ServerMessageData data = message.getData();
                    String reason = data != null ? data.getReason() : null;
                    if (reason == null) reason = "unknown";
                    Log.w("ScreenHealthWs", "Session released by server: reason=" + reason);
                    Object pendingListener = client.pendingListener.get();
                    if (pendingListener != null) {
                        BuildersKt.launch(
                                CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()),
                                EmptyCoroutineContext.INSTANCE,
                                CoroutineStart.DEFAULT,
                                new AppTaskCoroutine(pendingListener, reason, null, 3)
                        );
                    }
                    // Shutdown runs on IO in its own scope whether or not a listener was notified.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            new RealtimeShutdownLambda(client, 2));
                    break;
                }
            }
        } catch (Exception e) {
            // Any Exception, such as malformed JSON, is logged here, and later frames are still
            // processed.
            Log.w("ScreenHealthWs", "Failed to parse incoming message", e);
        }
    }

    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // response is null when no HTTP response arrived, so the log shows response=null.
        Log.e("ScreenHealthWs", "WebSocket failed: " + t.getMessage() + ", response=" + (response != null ? response.code() : null), t);
        // The socket is released before the waiter resumes, so the waiter sees it already released
        // when it wakes.
        client.releaseSocket(webSocket);
        CancellableContinuation cont = continuation;
        if (cont.isActive()) {
            cont.resumeWith(Unit.INSTANCE);
        }
    }

    public final void onClosed(WebSocket webSocket, int code, String reason) {
        Intrinsics.checkNotNullParameter(webSocket, "webSocket");
        Log.d("ScreenHealthWs", "WebSocket closed: code=" + code + " reason=" + reason);
        client.releaseSocket(webSocket);
        CancellableContinuation cont = continuation;
        if (cont.isActive()) {
            cont.resumeWith(Unit.INSTANCE);
        }
    }

}
