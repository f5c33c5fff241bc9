package app.schedule

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Block run in the view model's scope when the player starts: kind 0 loads the schedule. */
class ViewModelLaunchTask(
    private val model: ScheduleViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * kind is not consulted here; every invocation runs a schedule load.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        ScheduleLoadTask(model)()
    }
}
