/*
 * Runs one schedule refresh. It marks the refresh in ScheduleRefreshGate and takes any pending
 * retry flag. Then, holding refreshMutex, it clears the schedule manager and fetches again,
 * passing whether the UI was playable and whether a retry was pending. If that throws, a pending
 * flag that was taken is put back, and the gate is always left in the finally block.
 */
package app.schedule

import ad.schedule.cache.ScheduleRefreshGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation

/** One refresh for a refresh signal; launched as a coroutine block (the continuation is unused). */
class ScheduleCleanupTask(
    private val viewModel: ScheduleViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        val scheduleManager = viewModel.scheduleManager
        ScheduleRefreshGate.activeCount.incrementAndGet()
        ScheduleRefreshGate.refreshRunning.set(true)
        ScheduleRefreshGate.refreshStartedAt.set(System.currentTimeMillis())
        // getAndSet(false) reads and clears the flag in one atomic step, so the pending request is
        // consumed once, before the lock is awaited.
        val hadPending = scheduleManager.retryPending.getAndSet(false)
        try {
            viewModel.refreshMutex.withLock {
                scheduleManager.clear()
                val wasPlayable = viewModel.uiState.value is PlayableState
                viewModel.fetchSchedule(wasPlayable, hadPending)
            }
        } catch (e: Exception) {
            // Put back the pending request that was taken above
            if (hadPending) {
                scheduleManager.restorePending()
            }
        } finally {
        ScheduleRefreshGate.leaveRefresh()
        }
    }
}
