/*
 * Incoming server envelope that Gson fills from the type and data keys. Either key may be absent,
 * so the getters can return null, and equals, hashCode and toString all allow null fields.
 */
package com.brisara.player.data.realtime;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

final class ScreenHealthServerMessage {
    @SerializedName("type")
    private String type;
    @SerializedName("data")
    private ServerMessageData data;

    public final ServerMessageData getData() {
        return data;
    }

    public final String getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScreenHealthServerMessage)) {
            return false;
        }
        ScreenHealthServerMessage other = (ScreenHealthServerMessage) o;
        if (!Intrinsics.areEqual(type, other.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(data, other.data)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String type = this.type;
        // Null fields hash as 0: type hash t and data hash d give t*31 + d, so a message with
        // neither field hashes to 0.
        int result = (type == null ? 0 : type.hashCode()) * 31;
        ServerMessageData data = this.data;
        return result + (data != null ? data.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ScreenHealthServerMessage(type=" + type + ", data=" + data + ")";
    }
}
