/*
 * Loads the schedule under refreshMutex, unless a fetched (non-fallback) playable schedule with a
 * cached copy is already shown. Otherwise it clears the manager, restores from cache and fetches.
 * On any exception it tries the cache again and sets LoadErrorState only when nothing was
 * restored.
 */
package app.schedule

import app.network.ApiErrors
import kotlinx.coroutines.sync.withLock

class ScheduleLoadTask(
    private val viewModel: ScheduleViewModel
) {
    suspend operator fun invoke() {
        try {
            viewModel.refreshMutex.withLock {
                val scheduleManager = viewModel.scheduleManager
                val currentState = viewModel.uiState.value
                // Nothing to do when a fetched schedule is already shown (a cached fallback is refetched)
                if (currentState is PlayableState && !currentState.fromFallback && scheduleManager.cachedSchedule() != null) {
                    return@withLock
                }
                scheduleManager.clear()
                val restored = viewModel.restoreFromCache(false)
                viewModel.fetchSchedule(restored, false)
            }
        } catch (e: Exception) {
            val restored = viewModel.restoreFromCache(false)
            // A failed load replaces the UI state only when the cache cannot be restored, so
            // restored content stays on screen.
            if (!restored) {
                val message = ApiErrors.safeMessage(
                    e.message,
                    "Unable to load schedule. Please check connection."
                )
                viewModel._uiState.value = LoadErrorState(message)
            }
        }
    }
}
