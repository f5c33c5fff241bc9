package ad.schedule.cache;

import com.brisara.player.player.AdMediaType;

import util.HashCodes;

public final class AdPlaybackItem {
    public final String localPath;
    public final AdMediaType mediaType;
    public final long durationMs;
    public final int slotIndex;
    public final String remoteImageUrl;
    public final String bookingId;
    public final String mediaId;
    public final String mimeType;
    public final String playbackStatus;
    public final Long contentDurationMs;
    public final long playSequence;

    public AdPlaybackItem(String localPath, AdMediaType mediaType, long durationMs, int slotIndex, String remoteImageUrl, String bookingId, String mediaId, String mimeType, String playbackStatus, Long contentDurationMs, long playSequence) {
        m5.h_2.e(mediaType, "mediaType");
        m5.h_2.e(remoteImageUrl, "remoteImageUrl");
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
        // All eleven fields take part, including playSequence, so two plays of the same media are
        // never equal.
        if (!m5.h_2.a(this.localPath, adPlaybackItem.localPath) || this.mediaType != adPlaybackItem.mediaType || this.durationMs != adPlaybackItem.durationMs || this.slotIndex != adPlaybackItem.slotIndex || !m5.h_2.a(this.remoteImageUrl, adPlaybackItem.remoteImageUrl) || !m5.h_2.a(this.bookingId, adPlaybackItem.bookingId) || !m5.h_2.a(this.mediaId, adPlaybackItem.mediaId) || !m5.h_2.a(this.mimeType, adPlaybackItem.mimeType) || !m5.h_2.a(this.playbackStatus, adPlaybackItem.playbackStatus) || !m5.h_2.a(this.contentDurationMs, adPlaybackItem.contentDurationMs) || this.playSequence != adPlaybackItem.playSequence) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mirrors equals field for field; localPath is dereferenced directly here, so a null
        // localPath throws although equals allows it.
        int hash = (this.mediaType.hashCode() + (this.localPath.hashCode() * 31)) * 31;
        hash = (Long.hashCode(this.durationMs) + hash) * 31;
        hash = HashCodes.add((Integer.hashCode(this.slotIndex) + hash) * 31, 31, this.remoteImageUrl);
        hash = (hash + (this.bookingId == null ? 0 : this.bookingId.hashCode())) * 31;
        hash = (hash + (this.mediaId == null ? 0 : this.mediaId.hashCode())) * 31;
        hash = HashCodes.add((hash + (this.mimeType == null ? 0 : this.mimeType.hashCode())) * 31, 31, this.playbackStatus);
        int contentDurationHash;
        Long contentDuration = this.contentDurationMs;
        if (contentDuration == null) {
            contentDurationHash = 0;
        } else {
            contentDurationHash = contentDuration.hashCode();
        }
        // Same 31-multiplier chain as the preceding fields, ending with playSequence added
        // unmultiplied.
        return Long.hashCode(this.playSequence) + ((hash + contentDurationHash) * 31);
    }

    @Override
    public final String toString() {
        return "AdPlaybackItem(localPath=" + this.localPath + ", mediaType=" + this.mediaType + ", durationMs=" + this.durationMs + ", slotIndex=" + this.slotIndex + ", remoteImageUrl=" + this.remoteImageUrl + ", bookingId=" + this.bookingId + ", mediaId=" + this.mediaId + ", mimeType=" + this.mimeType + ", playbackStatus=" + this.playbackStatus + ", contentDurationMs=" + this.contentDurationMs + ", playSequence=" + this.playSequence + ")";
    }
}
