/*
 * Cycles through a list of ad playback items on a coroutine, publishing the one on screen through
 * a StateFlow and waiting out each item's duration. Refreshes build a list from a cached schedule,
 * then swap it into the running loop, hold it while stopped, or relaunch the loop. Each launch
 * takes a new version value, and bumping the counter makes an old loop exit. Refreshes take one
 * mutex.
 */
package ad.schedule.cache

import com.brisara.player.player.AdMediaType
import com.brisara.player.player.CachedSchedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ScheduleCache2 {

    /**
     * Read afresh by rotate on every cycle, so replacing it retargets a running loop without a
     * restart.
     */
    @Volatile
    private var items: List<AdPlaybackItem> = emptyList()

    @Volatile
    private var version: Long = 0L

    /**
     * While true, refreshes only store their list and launch nothing; scheduleRefresh clears it
     * and resumes.
     */
    @Volatile
    private var stale: Boolean = false

    private var sequence: Long = 0L

    var job: Job? = null

    /** The stop flag and rotation generation, as the player screen's onStop sets them. */
    var stopped: Boolean
        get() = stale
        set(value) { stale = value }
    var generation: Long
        get() = version
        set(value) { version = value }

    private val store = MutableStateFlow<AdPlaybackItem?>(null)

    val storeAdapter: StateFlow<AdPlaybackItem?> = store.asStateFlow()

    private val mutex = Mutex()

    /**
     * An active loop just receives the new list. Otherwise the loop restarts at the entry matching
     * the one last published, found by indexOfItem. An empty schedule clears everything unless
     * stopped, when the previous list is kept.
     */
    suspend fun refreshItems(
        scope: CoroutineScope,
        schedule: CachedSchedule,
        config: PlaybackConfig,
    ) {
        mutex.withLock {
            val fresh = AdPlaybackItem.fromSchedule(schedule, config)
            if (fresh.isEmpty()) {
                if (!stale) {
                    cancelJob()
                }
                return@withLock
            }

            if (stale) {
                items = fresh
                return@withLock
            }

            val current = store.value
            val activeJob = job
            if (activeJob != null && activeJob.isActive) {
                items = fresh
                return@withLock
            }

            // This bump makes any leftover loop exit; the launch below takes the value after a
            // second bump.
            version++
            val previous = job
            job = null
            previous?.cancelAndJoin()

            val start = indexOfItem(fresh, current)
            items = fresh
            val generation = ++version
            job = scope.launch {
                rotate(start, generation)
            }
        }
    }

    /**
     * Does nothing unless stopped, and launches only when a list is held and no loop runs,
     * starting at the entry last published.
     */
    suspend fun scheduleRefresh(
        scope: CoroutineScope,
    ) {
        mutex.withLock {
            if (!stale) {
                return@withLock
            }
            stale = false

            val currentItems = items
            if (currentItems.isEmpty()) {
                return@withLock
            }

            val activeJob = job
            if (activeJob?.isActive == true) {
                return@withLock
            }

            val start = indexOfItem(currentItems, store.value)
            val generation = ++version
            job = scope.launch {
                rotate(start, generation)
            }
        }
    }

    /**
     * Unlike refreshItems, restarts the loop even if one is running. A slot not found gives -1,
     * which coerceAtLeast turns into 0.
     */
    suspend fun refreshFrom(
        scope: CoroutineScope,
        cached: CachedSchedule,
        config: PlaybackConfig,
        lastKnownIndex: Int?,
    ) {
        mutex.withLock {

            val fresh = AdPlaybackItem.fromSchedule(cached, config)
            if (fresh.isEmpty()) {
                if (!stale) {
                    cancelJob()
                }
                return@withLock
            }

            if (stale) {
                items = fresh
                return@withLock
            }

            cancelJob()
            items = fresh
            val start = if (lastKnownIndex != null) {
                fresh.indexOfFirst { it.slotIndex == lastKnownIndex }.coerceAtLeast(0)
            } else {
                0
            }
            val generation = ++version
            job = scope.launch {
                rotate(start, generation)
            }
        }
    }

    /**
     * Matches slot plus media id or image URL, then slot alone, else 0; a null item or empty list
     * also gives 0.
     */
    fun indexOfItem(
        items: List<AdPlaybackItem>,
        currentItem: AdPlaybackItem?
    ): Int {
        if (currentItem == null || items.isEmpty()) {
            return 0
        }

        val slot = currentItem.slotIndex
        val exact = items.indexOfFirst {
            it.slotIndex == slot &&
                    ((currentItem.mediaId != null && it.mediaId == currentItem.mediaId) || it.remoteImageUrl == currentItem.remoteImageUrl)
        }
        if (exact >= 0) {
            return exact
        }

        val bySlot = items.indexOfFirst { it.slotIndex == slot }
        return if (bySlot >= 0) bySlot else 0
    }

    /**
     * Does not suspend, so the old loop may run briefly; the version bump makes it exit at its
     * next check.
     */
    fun clear() {
        stale = false
        version++
        job?.cancel()
        job = null
        items = emptyList()
        store.value = null
    }

    suspend fun cancelJob(){
        stale = false
        version++
        val toCancel = job
        job = null
        items = emptyList()
        store.value = null
        toCancel?.cancelAndJoin()
    }

    suspend fun rotate(start: Int, generation: Long) {
        var index = start
        while (generation == version) {
            val current = items
            if (current.isEmpty()) {
                return
            }

            // Clamps when the list shrank: index 4 on a two-item list shows item 1.
            val position = index.coerceAtMost(current.lastIndex)
            val item = current[position]

            if (generation != version) {
                return
            }

            store.value = item.copy(++sequence)
            delay(item.durationMs)

            // Rechecked after the delay so a reset during the wait stops this loop from advancing.
            if (generation != version) {
                return
            }
            val latest = items
            if (latest.isEmpty()) {
                return
            }

            // Continue after the entry just shown, even if the list was replaced while it played.
            val exact = latest.indexOfFirst {
                it.slotIndex == item.slotIndex &&
                        ((item.mediaId != null && it.mediaId == item.mediaId) || it.remoteImageUrl == item.remoteImageUrl)
            }
            val shown = if (exact >= 0) {
                exact
            } else {
                val bySlot = latest.indexOfFirst { it.slotIndex == item.slotIndex }
                if (bySlot >= 0) bySlot else position.coerceAtMost(latest.lastIndex)
            }
            // Wraps to the start: shown 2 in a three-item list gives (2 + 1) % 3 = 0.
            index = (shown + 1) % latest.size
        }
    }

    /**
     * A VIDEO item with durationMs 15000 loops when the content lasts 8000 ms, but not when it
     * lasts 20000 ms.
     */
    companion object {
        /** A video shorter than its slot, or of unknown length, repeats until the slot ends. */
        fun shouldLoop(item: AdPlaybackItem, contentDurationMs: Long): Boolean =
            item.mediaType == AdMediaType.VIDEO && (contentDurationMs <= 0L || contentDurationMs < item.durationMs)
    }
}
