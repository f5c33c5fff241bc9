package com.brisara.player.data.model

import com.google.gson.annotations.SerializedName

/** `data` of a successful `POST device/login`. */
data class DeviceLoginResponse(
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("device_token")
    val deviceToken: String,
    val config: DeviceConfig,
)

/** Runtime config sent with a login; DeviceSettingsRepository clamps and stores it. */
data class DeviceConfig(
    @SerializedName("loop_seconds")
    val loopSeconds: Int,
    @SerializedName("slot_count")
    val slotCount: Int,
    @SerializedName("heartbeat_seconds")
    val heartbeatSeconds: Int,
    @SerializedName("max_image_bytes")
    val maxImageBytes: Long,
    @SerializedName("max_video_bytes")
    val maxVideoBytes: Long,
    val orientation: String?,
)
