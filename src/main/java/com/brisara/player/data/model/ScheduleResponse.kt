/*
 * Gson-mapped schedule payload with a date, two optional image URLs, an optional version and
 * positions that default to an empty list.
 */
package com.brisara.player.data.model

import com.google.gson.annotations.SerializedName

data class ScheduleResponse(
    val date: String,
    @SerializedName("playback_image_url")
    val playbackImageUrl: String? = null,
    @SerializedName("default_image_url")
    val legacyDefaultImageUrl: String? = null,
    @SerializedName("schedule_version")
    val scheduleVersion: String? = null,
    val positions: List<SchedulePosition> = emptyList()
) {
    /**
     * Trims both URLs and returns the first non-blank one, preferring playbackImageUrl; for
     * example "  " and " a " gives "a", and if neither qualifies the result is "".
     */
    fun resolvedPlaybackImageUrl(): String =
        listOfNotNull(playbackImageUrl, legacyDefaultImageUrl).map { it.trim() }.firstOrNull { it.isNotBlank() }.orEmpty()
}
