/*
 * Outgoing ping envelope that Gson writes with type PING and the ping payload nested under data.
 * equals, hashCode and toString cover both fields.
 */
package com.brisara.player.data.realtime;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

final class ScreenHealthPingMessage {
    @SerializedName("type")
    private final String type;
    @SerializedName("data")
    private final PingData data;

    public ScreenHealthPingMessage(PingData data) {
        // Every message built here is a PING, because the type is not a parameter.
        this.type = "PING";
        this.data = data;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScreenHealthPingMessage)) {
            return false;
        }
        ScreenHealthPingMessage other = (ScreenHealthPingMessage) o;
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
        // data is dereferenced without a null check, so hashing needs a non-null data argument,
        // while equals accepts null.
        return type.hashCode() * 31 + data.hashCode();
    }

    @Override
    public final String toString() {
        return "ScreenHealthPingMessage(type=" + type + ", data=" + data + ")";
    }
}
