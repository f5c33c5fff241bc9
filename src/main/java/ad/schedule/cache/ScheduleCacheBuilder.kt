/*
 * Turns a schedule response into a cached schedule by downloading each active position's media
 * into the media cache and recording every download problem. buildCachedSchedule first collects
 * the URLs that booked, paused or owner positions still use, then estimates the bytes needed for
 * media not yet cached, and evicts unreferenced entries early if free space would fall to 40 MiB
 * or less. Next it caches the active positions in slot order through cachePosition and cacheMedia,
 * which all append to one shared failures list. After each position it reports a partial schedule,
 * and it stops after the first position that causes a storage-full failure. A final eviction runs
 * before the complete schedule is returned.
 */
package ad.schedule.cache

import com.brisara.player.data.model.SchedulePosition
import com.brisara.player.data.model.ScheduleResponse
import com.brisara.player.player.AdMediaType
import com.brisara.player.player.CachedMedia
import com.brisara.player.player.CachedSchedule
import com.brisara.player.player.CachedSchedulePosition
import com.brisara.player.player.MediaDownloadFailure
import app.runner.SizeEstimator

internal class ScheduleCacheBuilder(
    private val mediaCacheStore: MediaCache,
    private val imageSizeEstimator: SizeEstimator,
    private val videoSizeEstimator: SizeEstimator,
) {

    suspend fun buildCachedSchedule(
        schedule: ScheduleResponse,
        onPositionReady: (suspend (CachedSchedule) -> Unit)? = null,
    ): CachedSchedule {
        // URLs still referenced by the schedule; used to decide what may be evicted.
        val referencedUrls = LinkedHashSet<String>()
        val failures = ArrayList<MediaDownloadFailure>()

        for (position in schedule.positions) {
            // Paused positions pass this check even though filterActivePositions drops them, so
            // their media is protected from eviction but not downloaded in this pass.
            if (!position.isBooked && !position.isPaused && !position.type.equals("owner", ignoreCase = true)) {
                continue
            }
            referencedUrls.addAll(position.allImageUrls())
            position.resolvedAlternateMedia()?.resolvedUrl()?.takeIf { it.isNotBlank() }?.let { referencedUrls.add(it) }
        }
        // Runs before any cache lookup, eviction or download that this method makes on the store.
        mediaCacheStore.prepare()

        // Estimate how many bytes the not yet cached media will need.
        var requiredBytes = 0L
        for (position in filterActivePositions(schedule.positions)) {
            for (item in position.resolvedMediaItems()) {
                val url = item.resolvedUrl()
                if (url.isBlank()) continue
                val type = AdMediaTypes.resolveMediaType(item.mediaType, item.mimeType, "", url)
                val file = mediaCacheStore.findCachedFile(url.trim(), type)
                // Only media with no cached file adds to the total, and each item adds a fixed
                // estimate by type; for example, two uncached videos and one uncached image add
                // two video estimates and one image estimate.
                if (file?.absolutePath == null) {
                    requiredBytes += if (type == AdMediaType.VIDEO) {
                        videoSizeEstimator.estimate()
                    } else {
                        imageSizeEstimator.estimate()
                    }
                }
            }
        }
        // Free space early when less than 40 MiB would remain after downloading.
        if (mediaCacheStore.availableBytes() - requiredBytes.coerceAtLeast(0L) <= 40L * 1024 * 1024) {
            // Example: with 100 MiB available and 70 MiB estimated, 30 MiB would remain, which is
            // at most 40 MiB, so eviction runs before any download.
            mediaCacheStore.evictUnreferenced(referencedUrls)
        }

        val activePositions = ArrayList<CachedSchedulePosition>()
        var storageFull = false
        for (position in filterActivePositions(schedule.positions)) {
            // The position is added before the check, so the position whose download hit storage
            // full still appears in the result, with its failed media.
            activePositions += cachePosition(position, failures)
            // Stop caching further positions once the storage has run full.
            if (failures.any { it.isStorageFull }) {
                storageFull = true
                break
            }
            // Each callback gets copies of the positions and failures so far, with the
            // storage-full flag false; it is not called for the position that ended the loop.
            onPositionReady?.invoke(
                CachedSchedule(schedule.date, schedule.resolvedPlaybackImageUrl(), null, activePositions.toList(), failures.toList(), false)
            )
        }
        // Runs every time, including after an early break, and uses the same referenced set as the
        // early eviction.
        mediaCacheStore.evictUnreferenced(referencedUrls)

        return CachedSchedule(
            schedule.date,
            schedule.resolvedPlaybackImageUrl(),
            null,
            activePositions.toList(),
            failures.toList(),
            storageFull,
        )
    }

    suspend fun cachePosition(
        position: SchedulePosition,
        failures: MutableList<MediaDownloadFailure>,
    ): CachedSchedulePosition {
        val media = buildList {
            for (item in position.resolvedMediaItems()) {
                val remoteUrl = item.resolvedUrl()
                if (remoteUrl.isBlank()) continue
                add(
                    cacheMedia(
                        remoteUrl = remoteUrl,
                        mediaId = item.id,
                        slotIndex = position.slotIndex,
                        failures = failures,
                        mediaType = item.mediaType,
                        mimeType = item.mimeType,
                        durationSeconds = item.duration,
                    )
                )
            }
        }
        // The position's own local path is the path of its first media that is cached, or null if
        // none was cached.
        return CachedSchedulePosition(
            position.slotIndex,
            position.type,
            position.bookingId,
            media,
            media.firstOrNull { it.isCached }?.localPath,
            false,
            null,
            null,
        )
    }

    suspend fun cacheMedia(
        remoteUrl: String,
        mediaId: String,
        slotIndex: Int?,
        failures: MutableList<MediaDownloadFailure>,
        mediaType: String? = null,
        mimeType: String? = null,
        durationSeconds: Double? = null,
    ): CachedMedia {
        val safeUrl = remoteUrl.trim()
        // A URL made only of whitespace fails here, is recorded without a download, and keeps the
        // untrimmed URL.
        if (safeUrl.isBlank()) {
            val failure = MediaDownloadFailure(slotIndex, remoteUrl, "Empty image URL", false)
            failures += failure
            return CachedMedia(remoteUrl, null, mediaId, errorMessage = failure.message)
        }
        // The expected type passed to the download comes from mediaType alone; mimeType is used
        // only when the result's type is resolved.
        val expectedMediaType = AdMediaTypes.parseMediaType(mediaType)
        val item = mediaCacheStore.download(
            remoteUrl = safeUrl,
            expectedMediaType = expectedMediaType,
        )
        // A cache hit and a fresh download give the same result, and only these two cases pass the
        // local path into type resolution.
        return when (item) {
            is CacheMiss -> CachedMedia(
                item.remoteUrl,
                item.localPath,
                mediaId,
                AdMediaTypes.resolveMediaType(mediaType, mimeType, item.localPath, safeUrl),
                mimeType,
                durationSeconds,
            )

            is DownloadSuccess -> CachedMedia(
                item.remoteUrl,
                item.localPath,
                mediaId,
                AdMediaTypes.resolveMediaType(mediaType, mimeType, item.localPath, safeUrl),
                mimeType,
                durationSeconds,
            )

            is DownloadDeferred -> {
                val message = "Storage full \u2014 not enough space to download media"
                // This is the only failure built with a fifth argument.
                failures += MediaDownloadFailure(slotIndex, item.remoteUrl, message, false, true)
                CachedMedia(
                    item.remoteUrl,
                    null,
                    mediaId,
                    AdMediaTypes.resolveMediaType(mediaType, mimeType, "", safeUrl),
                    mimeType,
                    durationSeconds,
                    message,
                )
            }

            is DownloadFailure -> {
                failures += MediaDownloadFailure(slotIndex, item.remoteUrl, item.message, false)
                CachedMedia(
                    item.remoteUrl,
                    null,
                    mediaId,
                    AdMediaTypes.resolveMediaType(mediaType, mimeType, "", safeUrl),
                    mimeType,
                    durationSeconds,
                    item.message,
                )
            }
        }
    }

    /**
     * Keeps positions that are not paused and are booked or of owner type, sorted by slot index;
     * sortedBy is stable, so equal slots keep their input order.
     */
    private fun filterActivePositions(positions: List<SchedulePosition>): List<SchedulePosition> {
        return positions
            .sortedBy { it.slotIndex }
            .filter { !it.isPaused && (it.isBooked || it.type.equals("owner", ignoreCase = true)) }
    }
}
