/*
 * invoke ignores the cause it receives, logs the cancellation, hands RealtimeShutdownLambda to a
 * new coroutine and returns Unit as a Function1 must.
 */
package com.brisara.player.data.realtime;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

// Runs when the connection wait is cancelled and shuts the client down on the IO dispatcher.
public final class CancelHandler implements Function1 {
    public final ScreenHealthWebSocketClient client;

    public CancelHandler(ScreenHealthWebSocketClient client) {
        this.client = client;
    }

    @Override
    public final Object invoke(Object cause) {
        Log.d("ScreenHealthWs", "Connection cancelled");
        // A fresh CoroutineScope with no parent job is built each time, so the shutdown is not
        // tied to the cancelled coroutine and still runs after that coroutine ends.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                new RealtimeShutdownLambda(this.client, 0));
        return Unit.INSTANCE;
    }
}
