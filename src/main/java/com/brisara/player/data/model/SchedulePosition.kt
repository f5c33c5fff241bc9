package com.brisara.player.data.model

import com.google.gson.annotations.SerializedName

/**
 * One slot of the day's schedule. Every field has a default so Gson builds it through the no-arg
 * constructor and a missing key keeps its default.
 */
data class SchedulePosition(
    @SerializedName("slot_index")
    val slotIndex: Int = 0,
    val type: String = "",
    @SerializedName("booking_id")
    val bookingId: String? = null,
    val media: List<ScheduleMediaItem>? = null,
    @SerializedName("alternate_media")
    val alternateMedia: ScheduleMediaItem? = null,
) {
    /**
     * The match ignores case, so "Booked" counts. The default "" is neither booked nor paused.
     */
    val isBooked: Boolean
        get() = type.equals("booked", ignoreCase = true)

    val isPaused: Boolean
        get() = type.equals("paused", ignoreCase = true)

    /** The media to play, in order. */
    fun resolvedMediaItems(): List<ScheduleMediaItem> = media.orEmpty()

    /**
     * Null when the position has no alternate; allImageUrls appends it after the main media.
     */
    fun resolvedAlternateMedia(): ScheduleMediaItem? = alternateMedia

    /** Every non-blank media URL of the position, the alternate included. */
    fun allImageUrls(): List<String> =
        (resolvedMediaItems() + listOfNotNull(alternateMedia)).map { it.resolvedUrl() }.filter { it.isNotBlank() }
}
