/*
 * Payload under a server message's data key, filled by Gson. Only reason and scheduleVersion have
 * getters, but all four fields feed equals, hashCode and toString.
 */
package com.brisara.player.data.realtime;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

final class ServerMessageData {
    /**
     * The key is deviceId in camelCase, unlike schedule_version below, so each annotation must
     * match the server's exact spelling for Gson to fill the field.
     */
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("reason")
    private String reason;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("schedule_version")
    private String scheduleVersion;

    /**
     * Gson leaves a field null when its key is absent. The listener maps a null reason to
     * "unknown" and passes a null scheduleVersion on to onPong.
     */
    public final String getReason() {
        return reason;
    }

    public final String getScheduleVersion() {
        return scheduleVersion;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServerMessageData)) {
            return false;
        }
        ServerMessageData other = (ServerMessageData) o;
        if (!Intrinsics.areEqual(deviceId, other.deviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(reason, other.reason)) {
            return false;
        }
        if (!Intrinsics.areEqual(timestamp, other.timestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(scheduleVersion, other.scheduleVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String deviceId = this.deviceId;
        // Null fields count as 0, and fields a, b, c, d hash to ((a*31 + b)*31 + c)*31 + d, with
        // overflow wrapping.
        int result = (deviceId == null ? 0 : deviceId.hashCode()) * 31;
        String reason = this.reason;
        result = (result + (reason == null ? 0 : reason.hashCode())) * 31;
        String timestamp = this.timestamp;
        result = (result + (timestamp == null ? 0 : timestamp.hashCode())) * 31;
        String scheduleVersion = this.scheduleVersion;
        return result + (scheduleVersion != null ? scheduleVersion.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ServerMessageData(deviceId=" + deviceId + ", reason=" + reason + ", timestamp=" + timestamp + ", scheduleVersion=" + scheduleVersion + ")";
    }
}
