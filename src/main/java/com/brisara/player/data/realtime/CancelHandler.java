package com.brisara.player.data.realtime;

import android.util.Log;

import async.CoroutineUtils;

import core.Unit;

import app.dispatch.IoDispatcher;

import functions.Function1;

// Runs when the connection wait is cancelled and shuts the client down on the IO dispatcher.
public final class CancelHandler implements Function1 {
    public final ScreenHealthWebSocketClient client;

    public CancelHandler(ScreenHealthWebSocketClient screenHealthWebSocketClient) {
        this.client = screenHealthWebSocketClient;
    }

    /**
     * Shutdown runs on a fresh IO scope so it is not cancelled along with the wait that triggered
     * it.
     */
    @Override
    public final Object invoke(Object obj) {
        Log.d("ScreenHealthWs", "Connection cancelled");
        CoroutineUtils.launch(CoroutineUtils.newScope(IoDispatcher.INSTANCE), null, null,
                new RealtimeShutdownLambda(this.client, null, 0),
                3);
        return Unit.INSTANCE;
    }
}
