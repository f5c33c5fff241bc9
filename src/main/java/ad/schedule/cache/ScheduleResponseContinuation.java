/*
 * Resumes ScheduleManager.applyResponse after a suspension, keeping the resume value in result and
 * the response in a field.
 */
package ad.schedule.cache;

import com.brisara.player.data.model.ScheduleResponse;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for ScheduleManager.applyResponse.
 */
public final class ScheduleResponseContinuation
                extends ContinuationImpl {

        public ScheduleResponseContinuation(ScheduleManager owner, ContinuationImpl completion) {
                super(completion);
                this.owner = owner;
        }

        public final ScheduleManager owner;

        public Object result;
        public int resultState;
        public ScheduleResponse response;

        @Override
        public final Object invokeSuspend(Object result) {
                this.result = result;
                // Setting bit 31 with OR keeps the lower bits of resultState and makes the value
                // negative as a signed int.
                resultState |= 0x80000000;
                return owner.applyResponse(null, null, this);
        }
}
