package app.schedule

import android.app.admin.DevicePolicyManager
import androidx.lifecycle.whenStarted
import com.brisara.player.ui.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

// Coroutine blocks started by PlayerActivity; slot selects which block runs.
class PlayerLaunchTask(
    private val activity: PlayerActivity,
    private val slot: Int
) : suspend (CoroutineScope) -> Unit {
    /** As a coroutine block; the continuation is unused. */
    constructor(activity: PlayerActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?, slot: Int) : this(activity, slot)

    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        when (slot) {
            // Slot 0 keeps collecting uiState until cancelled, so it must run inside a
            // started-lifecycle block rather than directly.
            0 -> activity.viewModel.uiState.collect(PlayerEventHandler(activity, 1))
            // Slot 1 wraps slot 0 so collection pauses while the activity is below started.
            1 -> activity.whenStarted { PlayerLaunchTask(activity, 0)() }
            // Slot 2 enters lock task mode while started, where the device policy permits it.
            2 -> activity.whenStarted {
                val policy = activity.getSystemService(DevicePolicyManager::class.java)
                if (policy != null && policy.isLockTaskPermitted(activity.packageName)) activity.startLockTask()
            }
            // Slot 3 collects playbackState; slot 4 and above run it only while started.
            3 -> activity.viewModel.playbackState.collect(PlayerEventHandler(activity, 0))
            else -> activity.whenStarted { PlayerLaunchTask(activity, 3)() }
        }
    }
}
