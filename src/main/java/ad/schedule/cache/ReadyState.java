package ad.schedule.cache;

import com.brisara.player.player.CachedSchedule;
import kotlin.jvm.internal.Intrinsics;

/**
 * State when schedule is ready and cached.
 */
public final class ReadyState implements ScheduleResult {

    /**
     * Cached schedule.
     */
    public final CachedSchedule cachedSchedule;

    /**
     * Create ready state.
     *
     * @param cachedSchedule cached schedule
     */
    public ReadyState(CachedSchedule cachedSchedule) {
        this.cachedSchedule = cachedSchedule;
    }

    /** The cached schedule, as the view model reads it. */
    public final CachedSchedule getCache() {
        return cachedSchedule;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReadyState)) return false;
        
        ReadyState that = (ReadyState) other;
        // Equality rests only on cachedSchedule, so two ready states holding equal schedules
        // compare equal.
        if (!Intrinsics.areEqual(cachedSchedule, that.cachedSchedule)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Throws if cachedSchedule is null, though equals accepts null through areEqual.
        return cachedSchedule.hashCode();
    }

    @Override
    public final String toString() {
        return "Ready(cachedSchedule=" + cachedSchedule + ")";
    }
}
