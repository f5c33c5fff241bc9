/*
 * One schedule slot with its media, playback file and optional alternate; the flags come from
 * substring checks on the type string.
 */
package com.brisara.player.player

data class CachedSchedulePosition(
    val slotIndex: Int,
    val type: String,
    val bookingId: String?,
    val media: List<CachedMedia>,
    val playbackLocalPath: String?,
    val usedDefaultFallback: Boolean = false,
    val alternateMedia: CachedMedia? = null,
    val alternateTrigger: String? = null
) {
    /**
     * Substring match, so a type containing both "booked" and "paused" sets both flags.
     */
    val isBooked: Boolean
        get() = type.contains("booked")

    val isOwner: Boolean
        get() = type.contains("owner")

    val isPaused: Boolean
        get() = type.contains("paused")

    val hasAssignedMedia: Boolean
        get() = isBooked || isOwner

    /**
     * Needs only a non-blank path; unlike CachedMedia.isCached, it does not check that the file
     * exists.
     */
    val isPlayable: Boolean
        get() = !playbackLocalPath.isNullOrBlank()
}
