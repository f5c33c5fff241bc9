/*
 * Keeps the session id, mutex and resume result of a suspended disconnect call. On resume it
 * stores the result and re-enters disconnect with itself.
 */
package com.brisara.player.data.realtime;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.sync.Mutex;

// Suspension state of ScreenHealthWebSocketClient.disconnect.
public final class ConnectContinuation extends ContinuationImpl {
    public final ScreenHealthWebSocketClient client;
    public String sessionId;
    public Mutex response;
    public Object result;
    public int state;

    public ConnectContinuation(ScreenHealthWebSocketClient client, ContinuationImpl completion) {
        super(completion);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the next call as a resume, so disconnect continues from its
        // saved label instead of starting over.
        state |= Integer.MIN_VALUE;
        return client.disconnect(null, this);
    }
}
