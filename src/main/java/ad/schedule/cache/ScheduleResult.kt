package ad.schedule.cache

/** Outcome of [ScheduleManager.applyResponse]; [ReadyState] holds the cached schedule. */
interface ScheduleResult

/**
 * message is null when the caught exception had no message.
 */
data class ErrorResult(val message: String?) : ScheduleResult

object Pending : ScheduleResult

object Skipped : ScheduleResult

object NoCache : ScheduleResult
