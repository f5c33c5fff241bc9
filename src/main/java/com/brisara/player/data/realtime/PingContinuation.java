/*
 * Keeps the resume result and an ObjectRef holder for a suspended connect call, and re-enters
 * connect with itself when resumed.
 */
package com.brisara.player.data.realtime;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.internal.Ref;

// Suspension state of ScreenHealthWebSocketClient.connect.
public final class PingContinuation extends ContinuationImpl {
    public final ScreenHealthWebSocketClient client;
    public Ref.ObjectRef holder;
    public Object result;
    public int state;

    public PingContinuation(ScreenHealthWebSocketClient client, ContinuationImpl completion) {
        super( completion);
        this.client = client;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells connect that this call is a resume, not a fresh start.
        this.state |= Integer.MIN_VALUE;
        return this.client.connect(this);
    }
}
