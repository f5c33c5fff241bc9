package app.schedule

import ad.schedule.cache.ScheduleCache2
import ad.schedule.cache.ScheduleManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.device.LastSlotStore
import app.device2.ApiClient

/** Makes the player's ScheduleViewModel with its own rotation controller. */
class ScheduleViewModelFactory(
    private val scheduleManager: ScheduleManager,
    private val apiClient: ApiClient,
    private val lastSlotStore: LastSlotStore?,
) : ViewModelProvider.Factory {
    /**
     * The unchecked cast returns a ScheduleViewModel for any requested class. Each call builds a
     * fresh ScheduleCache2.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ScheduleViewModel(scheduleManager, apiClient, lastSlotStore, ScheduleCache2()) as T
}
