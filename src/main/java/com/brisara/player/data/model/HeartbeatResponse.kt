package com.brisara.player.data.model

import com.google.gson.annotations.SerializedName

/** `data` of `POST device/heartbeat`; a changed schedule_version queues a schedule refresh. */
data class HeartbeatResponse(
    val ok: Boolean = false,
    @SerializedName("schedule_version")
    val scheduleVersion: String? = null,
)
