/*
 * Holds refreshFrom's scope, schedule, config, slot index, mutex, slot list and loop position
 * across suspensions, and re-enters refreshFrom with this frame when resumed.
 */
package ad.schedule.cache;

import com.brisara.player.player.CachedSchedule;

import java.util.ArrayList;

import continuations.ContinuationImpl;

public final class SlotScheduleContinuation extends ContinuationImpl {
    public kotlinx.coroutines.CoroutineScope scope;
    public CachedSchedule cachedSchedule;
    public PlaybackConfig config;
    public Integer slotIndex;
    public kotlinx.coroutines.sync.Mutex mutex;
    public ArrayList slots;
    /**
     * Loop position over slots, kept here so that it survives a suspension.
     */
    public int index;
    public Object result;
    /**
     * invokeSuspend sets the sign bit to mark a resumed call.
     */
    public int label;
    public final ScheduleCache2 repository;

    public SlotScheduleContinuation(ScheduleCache2 repository, ContinuationImpl completion) {
        super(completion);
        this.repository = repository;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.repository.refreshFrom(null, null, null, null, this);
    }
}
