package com.brisara.player.data.realtime

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Incoming PONG frame: {"type":"PONG","data":{...}}. Every field may be missing from the JSON (Gson then
 * leaves it null, whatever its declared type).
 */
class ScreenHealthPongFrame(
    val type: String?,
    val data: Data,
) {
    /**
     * Gson fills these fields by reflection, so the non-null types of screenStatus (and
     * CurrentRequest.payload) are not checked at runtime.
     */
    class Data(
        val managerId: String?,
        val screenStatus: ScreenStatus,
        val currentRequest: CurrentRequest?,
        val lastPingAt: String?,
        val heartbeat: JsonElement?,
        val schedule: Schedule?,
        val content: JsonElement?,
    )

    class ScreenStatus(val status: String?, val statusMessage: String?, val connectedAt: String?)

    class CurrentRequest(
        val requestId: String?,
        val type: String?,
        val typeDisplay: String?,
        val receivedAt: String?,
        val payload: Payload,
    )

    class Payload(val primaryVideo: JsonElement?, val secondaryImage: JsonElement?)

    class Schedule(
        @SerializedName("schedule_version")
        val scheduleVersion: String?,
    )
}
