/*
 * Resumption frame for HeartbeatSender.sendHeartbeat. On resume it saves the incoming result, sets
 * the sign bit of state, and calls sendHeartbeat again with null and itself, so that method
 * continues with this frame's saved result and state.
 */
package app.heartbeat;

import com.brisara.player.DoohApplication;

import continuations.ContinuationImpl;

public final class ServiceStartContinuation extends ContinuationImpl {
    public Object result;
    public final HeartbeatSender owner;
    public DoohApplication self;
    public int state;

    public ServiceStartContinuation(HeartbeatSender owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Set the sign bit of the state before re-entering the suspending call
        state |= 0x80000000;
        return owner.sendHeartbeat(null, this);
    }
}
