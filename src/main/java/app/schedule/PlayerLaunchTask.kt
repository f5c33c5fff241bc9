package app.schedule

import androidx.lifecycle.c0_2
import androidx.lifecycle.whenStarted
import com.brisara.player.ui.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope

// Coroutine blocks started by PlayerActivity; slot selects which block runs.
class PlayerLaunchTask(
    private val activity: PlayerActivity,
    private val slot: Int
) {
    suspend operator fun invoke() {
        when (slot) {
            // Slot 0 keeps collecting uiState until cancelled, so it must run inside a
            // started-lifecycle block rather than directly.
            0 -> activity.playerViewModel.uiState.collect(PlayerStateCollector(activity, 0))
            // Slot 1 wraps slot 0 so collection pauses while the activity is below started.
            1 -> activity.whenStarted { PlayerLaunchTask(activity, 0)() }
            2 -> activity.whenStarted(c0_2(activity, null, 4) as suspend CoroutineScope.() -> Unit)
            // Slot 3 collects playbackState; slot 4 and above run it only while started.
            3 -> activity.playerViewModel.playbackState.collect(PlayerStateCollector(activity, 1))
            else -> activity.whenStarted { PlayerLaunchTask(activity, 3)() }
        }
    }
}
