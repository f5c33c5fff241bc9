package ad.schedule.cache

class TrimCacheLambda(
    private val storage: ScheduleCache2,
    private val slotCount: Int,
    private val items: List<Any?>,
    private val maxBytes: Long
) {
    suspend operator fun invoke() {
        // The slot count is capped at the last valid index of items; an empty list gives -1.
        storage.rotate(slotCount.coerceAtMost(items.lastIndex), maxBytes)
    }
}
