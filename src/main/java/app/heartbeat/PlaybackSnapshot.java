/*
 * Immutable value holding what the player is currently showing (slot, image, booking and media
 * ids), its playback status and a sequence number. Equality, hashing and toString cover all six
 * fields. copy builds a new instance from an existing one, replacing the sequence and sometimes
 * the status.
 */
package app.heartbeat;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackSnapshot {
    public final int currentlyShowingSlot;
    public final String currentlyShowingMediaId;
    public final String currentlyShowingBookingId;
    public final String currentlyShowingImage;
    public final String playbackStatus;
    public final long sequence;

    /**
     * Only the image is null-checked here, and a null image throws; booking and media ids may be
     * null, and equals and hashCode handle them as ordinary values. The parameter order differs
     * from the field order: image comes second, before the ids.
     */
    public PlaybackSnapshot(int currentlyShowingSlot, String currentlyShowingImage, String currentlyShowingBookingId, String currentlyShowingMediaId, String playbackStatus, long sequence) {
        Intrinsics.checkNotNullParameter(currentlyShowingImage, "currentlyShowingImage");
        this.currentlyShowingSlot = currentlyShowingSlot;
        this.currentlyShowingImage = currentlyShowingImage;
        this.currentlyShowingBookingId = currentlyShowingBookingId;
        this.currentlyShowingMediaId = currentlyShowingMediaId;
        this.playbackStatus = playbackStatus;
        this.sequence = sequence;
    }

    /**
     * Slot, image and both ids always come from source, and sequence always comes from the
     * argument. The status argument is used only when bit 0x10 of mask is clear. For example, mask
     * 31 has that bit set (31 & 16 = 16), so the source status is kept and the passed status is
     * ignored.
     */
    public static PlaybackSnapshot copy(PlaybackSnapshot source, String playbackStatus, long sequence, int mask) {
        int slot = source.currentlyShowingSlot;
        String image = source.currentlyShowingImage;
        String bookingId = source.currentlyShowingBookingId;
        String mediaId = source.currentlyShowingMediaId;
        // Bit 0x10 of the mask keeps the original playback status
        if ((mask & 16) != 0) {
            playbackStatus = source.playbackStatus;
        }
        return new PlaybackSnapshot(slot, image, bookingId, mediaId, playbackStatus, sequence);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlaybackSnapshot)) {
            return false;
        }
        PlaybackSnapshot playbackSnapshot = (PlaybackSnapshot) other;
        // Intrinsics.areEqual is null-safe, so two snapshots with null booking ids compare equal
        // when the other fields match.
        return this.currentlyShowingSlot == playbackSnapshot.currentlyShowingSlot && Intrinsics.areEqual(this.currentlyShowingImage, playbackSnapshot.currentlyShowingImage) && Intrinsics.areEqual(this.currentlyShowingBookingId, playbackSnapshot.currentlyShowingBookingId) && Intrinsics.areEqual(this.currentlyShowingMediaId, playbackSnapshot.currentlyShowingMediaId) && Intrinsics.areEqual(this.playbackStatus, playbackSnapshot.playbackStatus) && this.sequence == playbackSnapshot.sequence;
    }

    @Override
    public int hashCode() {
        // Folds the fields with a multiplier of 31, in the same order as equals; null ids
        // contribute 0, which keeps the hash consistent with the null-safe equals.
        int slotAndImageHash = ((Integer.hashCode(this.currentlyShowingSlot) * 31) + this.currentlyShowingImage.hashCode()) * 31;
        String bookingId = this.currentlyShowingBookingId;
        int bookingHash = (slotAndImageHash + (bookingId == null ? 0 : bookingId.hashCode())) * 31;
        String mediaId = this.currentlyShowingMediaId;
        return ((((bookingHash + (mediaId != null ? mediaId.hashCode() : 0)) * 31) + this.playbackStatus.hashCode()) * 31) + Long.hashCode(this.sequence);
    }

    @Override
    public String toString() {
        int slot = this.currentlyShowingSlot;
        String image = this.currentlyShowingImage;
        String bookingId = this.currentlyShowingBookingId;
        String mediaId = this.currentlyShowingMediaId;
        String status = this.playbackStatus;
        long sequence = this.sequence;
        StringBuilder sb = new StringBuilder();
        sb.append("Snapshot(currentlyShowingSlot=");
        sb.append(slot);
        sb.append(", currentlyShowingImage=");
        sb.append(image);
        sb.append(", currentlyShowingBookingId=");
        sb.append(bookingId);
        sb.append(", currentlyShowingMediaId=");
        sb.append(mediaId);
        sb.append(", playbackStatus=");
        sb.append(status);
        sb.append(", sequence=");
        sb.append(sequence);
        sb.append(")");
        return sb.toString();
    }
}
