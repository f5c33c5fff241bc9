package app.device;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value holder for a device's session settings. equals and hashCode cover the same eight fields,
 * so a field added to one must also be added to the other.
 */
public final class Session {
    public final String deviceId;

    public final String deviceToken;

    public final int loopSeconds;

    public final long maxImageBytes;

    public final long maxVideoBytes;

    public final int slotCount;

    public final Orientation orientation;

    public final int heartbeatSeconds;

    /**
     * Argument order is loopSeconds, slotCount, heartbeatSeconds, then the two byte limits. This
     * differs from the field order, and three adjacent ints are easy to swap.
     */
    public Session(String deviceId, String deviceToken, int loopSeconds, int slotCount, int heartbeatSeconds, long maxImageBytes, long maxVideoBytes, Orientation orientation) {
        // Only the two strings are checked for null here.
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.loopSeconds = loopSeconds;
        this.slotCount = slotCount;
        this.heartbeatSeconds = heartbeatSeconds;
        this.maxImageBytes = maxImageBytes;
        this.maxVideoBytes = maxVideoBytes;
        this.orientation = orientation;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Session)) {
            return false;
        }
        Session session = (Session) obj;
        return Intrinsics.areEqual(this.deviceId, session.deviceId) && Intrinsics.areEqual(this.deviceToken, session.deviceToken) && this.loopSeconds == session.loopSeconds && this.slotCount == session.slotCount && this.heartbeatSeconds == session.heartbeatSeconds && this.maxImageBytes == session.maxImageBytes && this.maxVideoBytes == session.maxVideoBytes && this.orientation == session.orientation;
    }

    public int hashCode() {
        // Uses the usual fold with 31, over the same fields in the same order as equals.
        return (((((((((((((this.deviceId.hashCode() * 31) + this.deviceToken.hashCode()) * 31) + Integer.hashCode(this.loopSeconds)) * 31) + Integer.hashCode(this.slotCount)) * 31) + Integer.hashCode(this.heartbeatSeconds)) * 31) + Long.hashCode(this.maxImageBytes)) * 31) + Long.hashCode(this.maxVideoBytes)) * 31) + this.orientation.hashCode();
    }

    public String toString() {
        return "DeviceSession(deviceId=" + this.deviceId + ", deviceToken=" + this.deviceToken + ", loopSeconds=" + this.loopSeconds + ", slotCount=" + this.slotCount + ", heartbeatSeconds=" + this.heartbeatSeconds + ", maxImageBytes=" + this.maxImageBytes + ", maxVideoBytes=" + this.maxVideoBytes + ", orientation=" + this.orientation + ")";
    }

}
