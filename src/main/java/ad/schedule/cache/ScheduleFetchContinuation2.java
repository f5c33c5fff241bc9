/*
 * Keeps buildCachedSchedule's locals between suspensions and re-enters that method when resumed.
 */
package ad.schedule.cache;

import com.brisara.player.data.model.ScheduleResponse;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import continuations.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Suspension frame for ScheduleCacheBuilder.buildCachedSchedule, holding the locals that must survive
 * across a suspension point.
 */
public final class ScheduleFetchContinuation2 extends ContinuationImpl {
    public ScheduleResponse schedule;
    public Function2 lock;
    public LinkedHashSet seenSlots;
    public List pendingSlots;
    public List slots;
    public Iterator iterator;
    public int index;
    /**
     * Outcome of the last suspended call, stored before the method is re-entered.
     */
    public Object result;
    /**
     * Resume point within buildCachedSchedule; invokeSuspend sets the sign bit to mark a resumed
     * call.
     */
    public int label;
    public final ScheduleCacheBuilder syncer;

    public ScheduleFetchContinuation2(ScheduleCacheBuilder syncer, ContinuationImpl completion) {
        super(completion);
        this.syncer = syncer;
    }

    @Override // continuations.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // On this path both arguments are null, and the method carries on from the values kept in
        // this frame and in result.
        return this.syncer.buildCachedSchedule(null, null, this);
    }
}
