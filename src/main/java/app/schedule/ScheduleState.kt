package app.schedule

import ad.schedule.cache.PlaybackConfig
import com.brisara.player.player.CachedSchedule

/** What the player screen shows; PlayerEventHandler maps each state to its overlay. */
sealed interface ScheduleState

/**
 * Holds no data, so the single object serves as the state.
 */
object LoadingState : ScheduleState

/** Media of a new schedule are being downloaded. */
object CachingImages : ScheduleState

data class PlayableState(val cached: CachedSchedule, val config: PlaybackConfig, val fromFallback: Boolean) : ScheduleState

/** Nothing to play. */
object IdleState : ScheduleState

/** Media are assigned but none of them could be cached. */
object MediaUnavailableState : ScheduleState

object StorageFullState : ScheduleState

/**
 * isSessionExpired defaults to false; only callers that set it mark an expired session.
 */
data class LoadErrorState(val message: String, val isSessionExpired: Boolean = false) : ScheduleState
