/*
 * Keeps the attempt, pingInterval, error and resume result of a suspended keepConnected call. Each
 * resume re-enters keepConnected with this object.
 */
package com.brisara.player.data.realtime;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ScreenHealthWebSocketClient.keepConnected.
public final class StopContinuation extends ContinuationImpl  {
    public final ScreenHealthWebSocketClient client;
    public Object result;
    public long pingInterval;
    public int state;
    public Throwable error;
    public int attempt;

    public StopContinuation(ScreenHealthWebSocketClient client, ContinuationImpl completion) {
        super(completion);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the next call as a resume; both leading arguments are passed as null.
        this.state |= Integer.MIN_VALUE;
        return client.keepConnected(null, null, this);
    }
}
