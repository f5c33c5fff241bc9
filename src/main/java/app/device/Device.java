package app.device;

import kotlin.jvm.internal.Intrinsics;

public final class Device {
    public final Orientation orientation;

    public final PortraitSide portraitSide;

    public Device(Orientation orientation, PortraitSide portraitSide) {
        // portraitSide must be non-null. orientation is not checked.
        Intrinsics.checkNotNullParameter(portraitSide, "portraitSide");
        this.orientation = orientation;
        this.portraitSide = portraitSide;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Device)) {
            return false;
        }
        Device other = (Device) obj;
        // Both fields take part in equality, so mounts that differ only in side are not equal.
        return this.orientation == other.orientation && this.portraitSide == other.portraitSide;
    }

    public int hashCode() {
        return ((this.orientation == null ? 0 : this.orientation.hashCode()) * 31) + this.portraitSide.hashCode();
    }

    public String toString() {
        return "MountChoice(orientation=" + this.orientation + ", portraitSide=" + this.portraitSide + ")";
    }

    public Device(Orientation orientation) {
        // Defaults portraitSide to TOP_LEFT when only an orientation is given.
        this(orientation, PortraitSide.TOP_LEFT);
    }
}
