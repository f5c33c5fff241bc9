package com.brisara.player.data.realtime;

import android.util.Log;

import androidx.lifecycle.CoroutineBlock;
import androidx.lifecycle.ListenerNotifier;

import async.CoroutineUtils;
import async.JobHandle;
import async.PendingContinuation;

import core.Unit;

import coroutine.MainThread;

import app.dispatch.IoDispatcher;

import http.HttpResponse;
import http.WebSocketConnection;

import intrinsics.Intrinsics;

import schedule.ScheduleUpdateListener;
import schedule.SessionReleaseListener;

import websocket.WebSocketImpl;

// ────────────────────────────────────────────────────────────────────────────
// WebSocket Listener (JSON over Raw WebSocket)
// ────────────────────────────────────────────────────────────────────────────

public final class ScreenHealthSocketListener {

    public final ScreenHealthWebSocketClient client;
    public final PendingContinuation continuation;

    public ScreenHealthSocketListener(ScreenHealthWebSocketClient client, PendingContinuation continuation) {
        this.client = client;
        this.continuation = continuation;
    }

    /**
     * Connection state is reset before anything is sent, so the slot and time checks start fresh
     * for this socket.
     */
    public final void onOpen(WebSocketConnection webSocket, HttpResponse response) {
        Log.i("ScreenHealthWs", "WebSocket connected successfully");
        client.socket.set(webSocket);
        client.connected.set(true);
        client.lastSentSlot.set(null);
        client.lastSendTimeMs.set(0L);

        // Current slot and an immediate ping go out as soon as the socket opens.
        client.sendSlotChanged();
        client.sendPing(true);

        // Any earlier ping loop is cancelled first so only one loop runs per client.
        client.cancelPing();
        JobHandle pingJob = CoroutineUtils.launch(
                CoroutineUtils.newScope(IoDispatcher.INSTANCE),
                null,
                null,
                new CoroutineBlock(client, null, 1),
                3
        );
        client.pingJob.set(pingJob);
    }

    public final void onMessage(WebSocketConnection webSocket, String text) {
        Intrinsics.checkNotNullParameter(webSocket, "webSocket");

        try {
            // Any parse or dispatch error is caught below and logged, so one bad message never
            // closes the socket.
            ScreenHealthServerMessage message = (ScreenHealthServerMessage) client.gson.parse(ScreenHealthServerMessage.class, text);
            String type = message != null ? message.getType() : null;
            // Messages without a type, or with an unlisted type, are ignored.
            if (type == null) return;

            switch (type) {
                case "PONG": {
                    ServerMessageData data = message.getData();
                    // Schedule version may be null when the pong carries no data.
                    client.onPong(data != null ? data.getScheduleVersion() : null);
                    break;
                }
                case "SCHEDULE_UPDATED": {
                    ServerMessageData data = message.getData();
                    String reason = data != null ? data.getReason() : null;
                    if (reason == null) reason = "unknown";
                    Log.i("ScreenHealthWs", "Received SCHEDULE_UPDATED push: reason=" + reason);
                    // Listeners run on the main thread; if none is registered the push is only
                    // logged.
                    ScheduleUpdateListener listener = (ScheduleUpdateListener) client.refreshListener.get();
                    if (listener != null) {
                        CoroutineUtils.launch(
                                CoroutineUtils.newScope(MainThread.dispatcher),
                                null,
                                null,
                                new ListenerNotifier(listener, reason, null, 2),
                                3
                        );
                    }
                    break;
                }
                case "SESSION_RELEASED": {
                    ServerMessageData data = message.getData();
                    String reason = data != null ? data.getReason() : null;
                    if (reason == null) reason = "unknown";
                    Log.w("ScreenHealthWs", "Session released by server: reason=" + reason);
                    SessionReleaseListener pendingListener = (SessionReleaseListener) client.pendingListener.get();
                    if (pendingListener != null) {
                        CoroutineUtils.launch(
                                CoroutineUtils.newScope(MainThread.dispatcher),
                                null,
                                null,
                                new ListenerNotifier(pendingListener, reason, null, 3),
                                3
                        );
                    }
                    // After a server release the client is shut down on the IO dispatcher, whether
                    // or not a listener was notified.
                    CoroutineUtils.launch(CoroutineUtils.newScope(IoDispatcher.INSTANCE), null, null,
                            new RealtimeShutdownLambda(client, null, 2),
                            3);
                    break;
                }
            }
        } catch (Exception e) {
            Log.w("ScreenHealthWs", "Failed to parse incoming message", e);
        }
    }

    /**
     * Failure and close both release the socket and then resume the waiting connect once; isActive
     * stops a second resume when both fire.
     */
    public final void onFailure(WebSocketImpl webSocket, Exception t, HttpResponse response) {
        Log.e("ScreenHealthWs", "WebSocket failed: " + t.getMessage() + ", response=" + (response != null ? response.code : null), t);
        ScreenHealthWebSocketClient.releaseSocket(client, webSocket);
        PendingContinuation cont = continuation;
        if (cont.isActive()) {
            cont.resumeWith(Unit.INSTANCE);
        }
    }

    /**
     * webSocket must be non-null here, unlike in onFailure.
     */
    public final void onClosed(WebSocketConnection webSocket, int code, String reason) {
        Intrinsics.checkNotNullParameter(webSocket, "webSocket");
        Log.d("ScreenHealthWs", "WebSocket closed: code=" + code + " reason=" + reason);
        ScreenHealthWebSocketClient.releaseSocket(client, webSocket);
        PendingContinuation cont = continuation;
        if (cont.isActive()) {
            cont.resumeWith(Unit.INSTANCE);
        }
    }

}
