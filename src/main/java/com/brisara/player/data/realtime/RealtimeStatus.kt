package com.brisara.player.data.realtime

import com.google.gson.JsonElement

/**
 * The screen status from a PONG, handed to the status listener.
 */
data class RealtimeStatus(
    val managerId: String?,
    val screenStatus: ScreenStatus,
    val currentRequest: CurrentRequest?,
    val lastPingAt: String?,
    val heartbeat: JsonElement?,
    val schedule: ScreenHealthPongFrame.Schedule?,
    val content: JsonElement?,
    val receivedAtMs: Long,
) {
    /**
     * Same fields as ScreenHealthPongFrame.ScreenStatus, but as a data class it compares by value,
     * while the frame's plain classes compare by identity.
     */
    data class ScreenStatus(val status: String?, val statusMessage: String?, val connectedAt: String?)

    data class CurrentRequest(
        val requestId: String?,
        val type: String?,
        val typeDisplay: String?,
        val receivedAt: String?,
        val payload: Payload,
    )

    data class Payload(val primaryVideo: JsonElement?, val secondaryImage: JsonElement?)
}
