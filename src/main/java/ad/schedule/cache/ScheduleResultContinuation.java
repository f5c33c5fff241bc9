package ad.schedule.cache;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for ScheduleManager.fetchResponse (JVM name fetchSchedule).
 */
public final class ScheduleResultContinuation
                extends ContinuationImpl {

    /**
     * Resumes fetchResponse, whose value is a Kotlin Result.
     */
    public ScheduleResultContinuation(ScheduleManager owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    public final ScheduleManager owner;

    public Object result;
    public int resultState;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resultState |= 0x80000000;
        Object declaredPendingResult = owner.fetchSchedule(this);
                // A suspension marker is passed straight back; it must never be wrapped.
                if (declaredPendingResult == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return declaredPendingResult;
                }
                // Any other value is the Result's value, passed on unboxed (Java cannot box it).
                return declaredPendingResult;
    }
}
