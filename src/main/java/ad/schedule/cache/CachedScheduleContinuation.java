package ad.schedule.cache;

import com.brisara.player.player.CachedSchedule;

import java.util.ArrayList;

import continuations.ContinuationImpl;

/**
 * Suspension frame for ScheduleCache2.refreshItems, holding the scope, schedule, config, mutex and
 * loop index across suspensions.
 */
public final class CachedScheduleContinuation extends ContinuationImpl {
    public kotlinx.coroutines.CoroutineScope scope;
    public CachedSchedule cachedSchedule;
    public PlaybackConfig config;
    public kotlinx.coroutines.sync.Mutex mutex;
    public ArrayList slots;
    public AdPlaybackItem item;
    public int index;
    public Object result;
    public int label;
    public final ScheduleCache2 repository;

    public CachedScheduleContinuation(ScheduleCache2 repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // Re-enters refreshItems with this frame. The explicit arguments are passed as null.
        return this.repository.refreshItems(null, null, null, this);
    }
}
