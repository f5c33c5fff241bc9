package app.schedule

import app.core.ScheduleStats
import kotlinx.coroutines.sync.withLock

class ScheduleCleanupTask(
    private val repository: ScheduleViewModel
) {
    suspend operator fun invoke() {
        val scheduleManager = repository.scheduleManager
        ScheduleStats.counter.incrementAndGet()
        ScheduleStats.active.set(true)
        ScheduleStats.timestamp.set(System.currentTimeMillis())
        // The pending flag is taken and cleared before locking, so a request arriving during the
        // refresh is kept for later.
        val hadPending = scheduleManager.scheduleLock.getAndSet(false)
        try {
            repository.refreshMutex.withLock {
                scheduleManager.clear()
                val isSuccess = repository.uiState.value is ScheduleUiState.Success
                // Passes whether a schedule was already showing, read after clear but before
                // fetching.
                repository.fetchSchedule(isSuccess, hadPending)
            }
        } catch (e: Exception) {
            // Put back the pending request that was taken above
            if (hadPending) {
                scheduleManager.restorePending()
            }
        } finally {
        // Stats are cleared whether the refresh succeeded or failed.
        ScheduleStats.clear()
        }
    }
}
