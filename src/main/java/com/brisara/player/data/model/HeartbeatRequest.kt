package com.brisara.player.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body of `POST device/heartbeat`, also the `data` of the websocket's SLOT_CHANGED message.
 */
data class HeartbeatRequest(
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("slot_index")
    val slotIndex: Int,
    @SerializedName("schedule_version")
    val scheduleVersion: String,
    @SerializedName("sdk_version")
    val sdkVersion: String,
    @SerializedName("sent_at_utc")
    val sentAtUtc: String,
    @SerializedName("active_playlist_id")
    val activePlaylistId: String?,
    @SerializedName("active_video_id")
    val activeVideoId: String?,
    @SerializedName("error_code")
    val errorCode: String?,
    @SerializedName("uptime_ms")
    val uptimeMs: Long?,
)
