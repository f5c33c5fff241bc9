package ad.schedule.cache

class CacheDeleteLambda(
    private val controller: ScheduleCache2,
    private val start: Int,
    private val generation: Long
) {
    suspend operator fun invoke() {
        // Passes start index and generation through unchanged.
        controller.rotate(start, generation)
    }
}
