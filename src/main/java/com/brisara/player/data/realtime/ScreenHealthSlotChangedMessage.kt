/*
 * Wraps a heartbeat payload in a realtime message whose JSON keys are "type" and "data", with the
 * type defaulting to SLOT_CHANGED.
 */
package com.brisara.player.data.realtime

import com.brisara.player.data.model.HeartbeatRequest
import com.google.gson.annotations.SerializedName

internal data class ScreenHealthSlotChangedMessage(
    @SerializedName("type")
    val type: String = "SLOT_CHANGED",
    @SerializedName("data")
    val data: HeartbeatRequest
)
