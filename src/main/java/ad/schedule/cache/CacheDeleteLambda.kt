package ad.schedule.cache

class CacheDeleteLambda(
    private val storage: ScheduleCache2,
    private val index: Int,
    private val bytes: Long
) {
    suspend operator fun invoke() {
        // Passes index and byte limit through unchanged.
        storage.rotate(index, bytes)
    }
}
