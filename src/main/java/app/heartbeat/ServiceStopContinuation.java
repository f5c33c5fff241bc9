/*
 * Resumption frame for HeartbeatSender.postHeartbeat. On resume it keeps the incoming result, sets
 * the sign bit of state, and re-enters postHeartbeat with null and itself, returning whatever that
 * call returns.
 */
package app.heartbeat;

import com.brisara.player.DoohApplication;

import continuations.ContinuationImpl;

public final class ServiceStopContinuation extends ContinuationImpl {
    public Object result;
    public final HeartbeatSender owner;
    public DoohApplication self;
    public int state;

    public ServiceStopContinuation(HeartbeatSender owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Set the sign bit of the state before re-entering the suspending call
        state |= 0x80000000;
        return owner.postHeartbeat(null, this);
    }
}
