/*
 * Holds one ad to play: its local file, media type, time on screen, slot, and booking and media
 * identity. `fromSchedule` turns a CachedSchedule and PlaybackConfig into the rotation list,
 * giving every item status "playing" and play sequence 0. `copy` yields the same item under
 * another play sequence. `equals`, `hashCode` and `toString` cover all eleven fields, so items
 * that differ only in playSequence are unequal.
 */
package ad.schedule.cache;

import com.brisara.player.player.AdMediaType;
import com.brisara.player.player.CachedMedia;
import com.brisara.player.player.CachedSchedule;
import com.brisara.player.player.CachedSchedulePosition;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AdPlaybackItem {
    public final String localPath;
    public final AdMediaType mediaType;
    /**
     * Time the item stays on screen; `fromSchedule` never sets it below 1000 ms.
     */
    public final long durationMs;
    public final int slotIndex;
    public final String remoteImageUrl;
    public final String bookingId;
    public final String mediaId;
    public final String mimeType;
    public final String playbackStatus;
    /**
     * The media's own length in ms, or null when the cached media reports no duration.
     */
    public final Long contentDurationMs;
    /**
     * Distinguishes repeated showings of the same item; `fromSchedule` sets 0 and `copy` sets any
     * other value.
     */
    public final long playSequence;

    public AdPlaybackItem(String localPath, AdMediaType mediaType, long durationMs, int slotIndex, String remoteImageUrl, String bookingId, String mediaId, String mimeType, String playbackStatus, Long contentDurationMs, long playSequence) {
        // Only mediaType and remoteImageUrl are checked for null; every other reference field may
        // be null, which `equals` and `hashCode` allow for.
        Intrinsics.checkNotNullParameter(mediaType, "mediaType");
        Intrinsics.checkNotNullParameter(remoteImageUrl, "remoteImageUrl");
        this.localPath = localPath;
        this.mediaType = mediaType;
        this.durationMs = durationMs;
        this.slotIndex = slotIndex;
        this.remoteImageUrl = remoteImageUrl;
        this.bookingId = bookingId;
        this.mediaId = mediaId;
        this.mimeType = mimeType;
        this.playbackStatus = playbackStatus;
        this.contentDurationMs = contentDurationMs;
        this.playSequence = playSequence;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdPlaybackItem)) {
            return false;
        }
        AdPlaybackItem adPlaybackItem = (AdPlaybackItem) obj;
        // playSequence is compared along with the content fields, so two showings of the same
        // media are not equal.
        if (!Intrinsics.areEqual(this.localPath, adPlaybackItem.localPath) || this.mediaType != adPlaybackItem.mediaType || this.durationMs != adPlaybackItem.durationMs || this.slotIndex != adPlaybackItem.slotIndex || !Intrinsics.areEqual(this.remoteImageUrl, adPlaybackItem.remoteImageUrl) || !Intrinsics.areEqual(this.bookingId, adPlaybackItem.bookingId) || !Intrinsics.areEqual(this.mediaId, adPlaybackItem.mediaId) || !Intrinsics.areEqual(this.mimeType, adPlaybackItem.mimeType) || !Intrinsics.areEqual(this.playbackStatus, adPlaybackItem.playbackStatus) || !Intrinsics.areEqual(this.contentDurationMs, adPlaybackItem.contentDurationMs) || this.playSequence != adPlaybackItem.playSequence) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mirrors equals field for field; a null localPath, which equals allows, hashes as 0.
        int hash = (this.mediaType.hashCode() + ((this.localPath == null ? 0 : this.localPath.hashCode()) * 31)) * 31;
        hash = (Long.hashCode(this.durationMs) + hash) * 31;
        hash = (((Integer.hashCode(this.slotIndex) + hash) * 31) + this.remoteImageUrl.hashCode()) * 31;
        hash = (hash + (this.bookingId == null ? 0 : this.bookingId.hashCode())) * 31;
        hash = (hash + (this.mediaId == null ? 0 : this.mediaId.hashCode())) * 31;
        hash = (((hash + (this.mimeType == null ? 0 : this.mimeType.hashCode())) * 31) + (this.playbackStatus == null ? 0 : this.playbackStatus.hashCode())) * 31;
        int contentDurationHash;
        Long contentDuration = this.contentDurationMs;
        if (contentDuration == null) {
            contentDurationHash = 0;
        } else {
            contentDurationHash = contentDuration.hashCode();
        }
        // contentDurationMs and playSequence are folded in last, in the same order `equals` checks
        // them.
        return Long.hashCode(this.playSequence) + ((hash + contentDurationHash) * 31);
    }

    @Override
    public final String toString() {
        return "AdPlaybackItem(localPath=" + this.localPath + ", mediaType=" + this.mediaType + ", durationMs=" + this.durationMs + ", slotIndex=" + this.slotIndex + ", remoteImageUrl=" + this.remoteImageUrl + ", bookingId=" + this.bookingId + ", mediaId=" + this.mediaId + ", mimeType=" + this.mimeType + ", playbackStatus=" + this.playbackStatus + ", contentDurationMs=" + this.contentDurationMs + ", playSequence=" + this.playSequence + ")";
    }

    public final AdMediaType getMediaType() {
        return this.mediaType;
    }

    public final String getLocalPath() {
        return this.localPath;
    }

    /** The same item shown once more, under a new play sequence. */
    public final AdPlaybackItem copy(long playSequence) {
        return new AdPlaybackItem(this.localPath, this.mediaType, this.durationMs, this.slotIndex, this.remoteImageUrl, this.bookingId, this.mediaId, this.mimeType, this.playbackStatus, this.contentDurationMs, playSequence);
    }

    /**
     * The rotation of a cached schedule: every cached media of a booked or owner position that is
     * not paused, in slot order. The media of one position share its slot's time, at least 1 s each.
     */
    public static List<AdPlaybackItem> fromSchedule(CachedSchedule schedule, PlaybackConfig config) {
        // Each slot's share of the loop: 60 loop seconds over 4 slots gives 60000 / 4 = 15000 ms.
        // `Math.max` keeps a slot count of 0 from dividing by zero.
        long slotMs = config.getLoopSeconds() * 1000L / Math.max(1, config.getSlotCount());
        List<CachedSchedulePosition> positions = new ArrayList<>(schedule.getPositions());
        // Sorting a new list leaves the schedule's own positions untouched; PositionComparator(1)
        // sets the order.
        positions.sort(new PositionComparator(1));
        List<AdPlaybackItem> items = new ArrayList<>();
        for (CachedSchedulePosition position : positions) {
            // Paused positions and positions without assigned media add nothing to the rotation.
            if (position.isPaused() || !position.getHasAssignedMedia()) {
                continue;
            }
            // Uncached media are dropped first so the slot time is split only among the files that
            // can actually play.
            List<CachedMedia> cached = new ArrayList<>();
            for (CachedMedia media : position.getMedia()) {
                if (media.isCached()) {
                    cached.add(media);
                }
            }
            for (CachedMedia media : cached) {
                Double seconds = media.getDurationSeconds();
                // Seconds are multiplied and truncated: 12.3456 s becomes 12345 ms.
                Long contentMs = seconds == null ? null : Long.valueOf((long) (seconds * 1000));
                // With a 15000 ms slot, 4 cached media get 3750 ms each, while 20 would get 750
                // ms, raised to 1000. A position with no cached media never enters this loop, so
                // there is no division by zero.
                items.add(new AdPlaybackItem(media.getLocalPath(), media.resolvedMediaType(), Math.max(1000L, slotMs / cached.size()), position.getSlotIndex(), media.getRemoteUrl(), position.getBookingId(), media.getMediaId(), media.getMimeType(), "playing", contentMs, 0L));
            }
        }
        return items;
    }
}
