/*
 * Keeps the scope and mutex of scheduleRefresh across a suspension and re-enters that method when
 * resumed.
 */
package ad.schedule.cache;

import kotlinx.coroutines.sync.Mutex;
import resources.CloseableCoroutineScope;
import continuations.ContinuationImpl;

public final class ScheduleStepContinuation extends ContinuationImpl {
    public CloseableCoroutineScope scope;
    public Mutex mutex;
    public Object result;
    /**
     * Resume state; invokeSuspend sets its sign bit to mark the re-entry.
     */
    public int flags;
    public final ScheduleCache2 repository;

    public ScheduleStepContinuation(ScheduleCache2 repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags the call as a resumption
        this.flags |= Integer.MIN_VALUE;
        // The null argument is passed back, and the method continues from this frame.
        return this.repository.scheduleRefresh(null, this);
    }
}
