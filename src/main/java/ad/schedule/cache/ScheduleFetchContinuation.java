/*
 * Resumes ScheduleCacheBuilder.cacheMedia after a suspension. It records the value it was resumed
 * with, flags resultState, and calls cacheMedia again with null arguments and itself as the
 * continuation.
 */
package ad.schedule.cache;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

/**
 * Continuation for ScheduleCacheBuilder.cacheMedia.
 */
public final class ScheduleFetchContinuation
                extends ContinuationImpl {

    public ScheduleFetchContinuation(ScheduleCacheBuilder owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    public final ScheduleCacheBuilder owner;

    public Object result;
    public int resultState;
    public String deviceId;
    public String url;
    public String token;
    public String body;
    public Double timeoutSeconds;
    public Integer retryCount;
    public List items;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The high bit of resultState is set on every resume, and the OR leaves the lower bits
        // unchanged.
        resultState |= 0x80000000;
        return owner.cacheMedia(null, null, null, null, null, null, null, this);
    }
}
