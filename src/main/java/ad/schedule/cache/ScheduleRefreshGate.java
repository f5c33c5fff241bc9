/*
 * Process-wide gate that publishes each schedule refresh request as a reason string on a shared
 * flow. refreshRunning and refreshStartedAt form a timestamped lock. activeCount counts refreshes
 * under way, and dirtyFlag with dirtyReason record requests that arrive while one is active.
 * requestRefreshIfIdle and forceRefresh take the lock and emit, and leaveRefresh either releases
 * the lock or emits one follow-up.
 */
package ad.schedule.cache;

import android.util.Log;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ScheduleRefreshGate {
    /**
     * With no replay and one extra buffer slot, tryEmit fails while a subscriber has not yet taken
     * an earlier value. With no subscribers, the value is dropped and tryEmit still reports
     * success.
     */
    public static final MutableSharedFlow<String> refreshEvents = SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.SUSPEND);
    public static final SharedFlow<String> refreshSignals = FlowKt.asSharedFlow(refreshEvents);
    public static final AtomicInteger activeCount = new AtomicInteger(0);
    public static final AtomicBoolean refreshRunning = new AtomicBoolean(false);
    public static final AtomicLong refreshStartedAt = new AtomicLong(0);
    public static final AtomicBoolean dirtyFlag = new AtomicBoolean(false);
    public static final AtomicReference<String> dirtyReason = new AtomicReference<>(null);

    /**
     * Requests a refresh even while the lock is held; only an active refresh defers the request to
     * the dirty follow-up.
     */
    public static void forceRefresh(String reason) {
        if (activeCount.get() > 0) {
            dirtyFlag.set(true);
            dirtyReason.set(reason);
            Log.i("DoohSchedule", "forceRefresh(" + reason + "): marked dirty, will refresh after current completes");
            return;
        }
        // The lock and start time are overwritten whatever they held, so a pending or stale lock
        // does not block this request.
        refreshRunning.set(false);
        refreshStartedAt.set(0);
        refreshRunning.set(true);
        refreshStartedAt.set(System.currentTimeMillis());
        if (refreshEvents.tryEmit(reason)) {
            Log.i("DoohSchedule", "forceRefresh(" + reason + "): refresh forced");
            return;
        }
        // The emit failed, so the lock is released and a later request can get through.
        refreshRunning.set(false);
        refreshStartedAt.set(0);
        Log.w("DoohSchedule", "forceRefresh(" + reason + "): failed to emit");
    }

    public static void leaveRefresh() {
        // ClampedDecrement keeps the count at zero or above, so a call made while the count is
        // already zero also reaches this branch.
        if (activeCount.updateAndGet(new ClampedDecrement()) == 0) {
            // compareAndSet clears the flag for just one caller, so two concurrent callers cannot
            // both emit the follow-up.
            if (dirtyFlag.compareAndSet(true, false)) {
                String followUpReason;
                String reason = dirtyReason.getAndSet(null);
                if (reason != null) {
                    followUpReason = reason;
                } else {
                    followUpReason = "dirty";
                }
                Log.i("DoohSchedule", "leaveRefresh: dirty flag was set, emitting follow-up refresh for " + followUpReason);
                // The lock stays held for the follow-up with a fresh start time; for example, the
                // reason sync becomes the event dirty:sync.
                refreshRunning.set(true);
                refreshStartedAt.set(System.currentTimeMillis());
                if (!refreshEvents.tryEmit("dirty:" + followUpReason)) {
                    refreshRunning.set(false);
                    refreshStartedAt.set(0);
                    Log.w("DoohSchedule", "leaveRefresh: failed to emit dirty follow-up");
                    return;
                }
                return;
            }
            // Nothing was pending, so the lock is released.
            refreshRunning.set(false);
            refreshStartedAt.set(0);
        }
    }

    public static boolean requestRefreshIfIdle(String reason) {
        long startedAt;
        // With no refresh active, a lock held for 60000 ms or more counts as stale: a lock started
        // at 1000 and checked at 62000 has an elapsed time of 61000 and is cleared.
        if (activeCount.get() <= 0 && refreshRunning.get()) {
            startedAt = refreshStartedAt.get();
            if (startedAt != 0) {
                long elapsed = System.currentTimeMillis() - startedAt;
                if (elapsed >= 60000) {
                    refreshRunning.set(false);
                    refreshStartedAt.set(0);
                    Log.w("DoohSchedule", "stale schedule refresh lock cleared after " + elapsed + "ms");
                }
            }
        }
        if (activeCount.get() <= 0 && !refreshRunning.get()) {
            // compareAndSet lets only one of several concurrent callers take the lock and emit.
            if (!refreshRunning.compareAndSet(false, true)) {
                Log.d("DoohSchedule", "requestRefreshIfIdle(" + reason + "): blocked, CAS failed");
                return false;
            }
            refreshStartedAt.set(System.currentTimeMillis());
            if (refreshEvents.tryEmit(reason)) {
                Log.i("DoohSchedule", "requestRefreshIfIdle(" + reason + "): refresh queued");
                return true;
            } else {
                refreshRunning.set(false);
                refreshStartedAt.set(0);
                Log.d("DoohSchedule", "requestRefreshIfIdle(" + reason + "): failed to emit");
                return false;
            }
        }
        Log.d("DoohSchedule", "requestRefreshIfIdle(" + reason + "): blocked, refresh in progress (activeCount=" + activeCount.get() + ", pending=" + refreshRunning.get() + ")");
        return false;
    }
}
