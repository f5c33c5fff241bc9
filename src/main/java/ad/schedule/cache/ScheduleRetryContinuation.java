package ad.schedule.cache;

import continuations.ContinuationImpl;

/**
 * Suspension frame for ScheduleCache2.rotate, keeping attempt, count and delay between
 * retries.
 */
public final class ScheduleRetryContinuation extends ContinuationImpl {
    public int attempt;
    public int count;
    public long delayMillis;
    public AdPlaybackItem item;
    public Object result;
    public int label;
    public final ScheduleCache2 repository;

    public ScheduleRetryContinuation(ScheduleCache2 repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // Zero arguments are passed. Resumed values come from this frame's fields.
        return this.repository.rotate(0, 0L, this);
    }
}
