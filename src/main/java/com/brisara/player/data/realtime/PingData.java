/*
 * Gson payload for a ping, written under the keys device_id, timestamp and app_version. equals,
 * hashCode and toString are value-based over all three fields.
 */
package com.brisara.player.data.realtime;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

// ────────────────────────────────────────────────────────────────────────────
// Internal Data Classes
// ────────────────────────────────────────────────────────────────────────────

final class PingData {
    @SerializedName("device_id")
    private final String deviceId;
    @SerializedName("timestamp")
    private final String timestamp;
    @SerializedName("app_version")
    private final String appVersion;

    public PingData(String deviceId, String timestamp) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        // Every instance carries this same version, since no constructor parameter sets it.
        this.appVersion = "1.0.0";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PingData)) {
            return false;
        }
        PingData other = (PingData) o;
        if (!Intrinsics.areEqual(deviceId, other.deviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(timestamp, other.timestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(appVersion, other.appVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier combination: with hashes d, t and v the result is (d*31 + t)*31 +
        // v. A null timestamp counts as 0, and overflow wraps.
        int hash = (deviceId.hashCode() * 31 + (timestamp == null ? 0 : timestamp.hashCode())) * 31;
        String appVersion = this.appVersion;
        return hash + (appVersion == null ? 0 : appVersion.hashCode());
    }

    @Override
    public final String toString() {
        String deviceId = this.deviceId;
        String timestamp = this.timestamp;
        String appVersion = this.appVersion;
        return new StringBuilder("PingData(deviceId=").append(deviceId).append(", timestamp=").append(timestamp)
                .append(", appVersion=").append(appVersion).append(")").toString();
    }
}
