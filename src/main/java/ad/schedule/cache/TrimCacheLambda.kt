package ad.schedule.cache

class TrimCacheLambda(
    private val controller: ScheduleCache2,
    private val start: Int,
    private val items: List<Any?>,
    private val generation: Long
) {
    suspend operator fun invoke() {
        // The start index is capped at the last valid index of items; an empty list gives -1.
        controller.rotate(start.coerceAtMost(items.lastIndex), generation)
    }
}
