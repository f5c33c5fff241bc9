package com.brisara.player.data.model

import com.google.gson.annotations.SerializedName

/** Body of `POST device/login`: the trimmed credential and the mount's orientation. */
data class DeviceLoginRequest(
    @SerializedName("device_code")
    val deviceCode: String,
    val orientation: String,
)
