package com.brisara.player.data.model

import com.google.gson.annotations.SerializedName

/** One image or video of a schedule position; duration is in seconds. */
data class ScheduleMediaItem(
    val id: String = "",
    val url: String? = null,
    @SerializedName("media_type")
    val mediaType: String? = null,
    @SerializedName("mime_type")
    val mimeType: String? = null,
    val duration: Double? = null,
) {
    /**
     * A null or whitespace-only url gives "". For example, " a.mp4 " gives "a.mp4".
     */
    fun resolvedUrl(): String = url?.trim().orEmpty()
}
