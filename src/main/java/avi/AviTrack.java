/*
 * Tracks one AVI video or audio stream. The constructor derives the stream's chunk tags and its
 * duration from an AviStreamHeader, and the seek methods turn a time into SeekPoints using the
 * parallel sizes and timesUs arrays. In those arrays, sizes entries are read as unit indices and
 * timesUs entries as positions. getSeekPoints relies on sizes being sorted ascending for its
 * binary search.
 */
package avi;

import androidx.media3.extractor.SeekMap.SeekPoints;
import androidx.media3.extractor.SeekPoint;
import androidx.media3.extractor.TrackOutput;

import androidx.media3.common.util.Assertions;

import androidx.media3.common.util.Util;

import java.math.RoundingMode;

public final class AviTrack {
    public final int codecTag;
    public final long durationUs;
    public final AviStreamHeader header;
    public final boolean keyFrameOnly;
    public long lastTimestamp;
    public int pointIndex;
    public final TrackOutput sink;
    public final int sampleTag;
    public int[] sizes;
    public int timescale;
    public long[] timesUs;
    public int entryCount = 0;
    public int keyframeCount = 0;
    public int sampleIndex = 0;
    public int chunkIndex = 0;

    public AviTrack(int trackId, AviStreamHeader header, TrackOutput sink, boolean keyFrameOnly) {
        this.timescale = header.timescale;
        this.header = header;
        this.keyFrameOnly = keyFrameOnly;
        int mediaType = header.getMediaType();
        boolean supported = mediaType == 1 || mediaType == 2;

        // Only media types 1 and 2 pass; anything else, including the -1 for an unknown fourCC,
        // throws IllegalArgumentException.
        Assertions.checkArgument(supported);

        int typeSuffix = mediaType == 2 ? 1667497984 : 1651965952;

        // Little-endian fourCC: the two stream number digits, then "dc" (video) or "wb" (audio)
        int streamDigits = (trackId % 10 + 48) << 8 | (trackId / 10 + 48);
        this.codecTag = typeSuffix | streamDigits;
        // Duration is timescale * scale * 1,000,000 / rate, rounded down; for example 250 units at
        // scale 1 and rate 25 give 10,000,000 us.
        this.durationUs = Util.scaleLargeValue(header.timescale, header.scale * 1000000L, header.rate, RoundingMode.DOWN);
        this.sink = sink;
        // Only media type 2 gets a second tag; other tracks carry -1.
        this.sampleTag = mediaType == 2 ? 1650720768 | streamDigits : -1;
        this.lastTimestamp = -1L;
        // Both arrays start with room for 512 entries and are read at the same index.
        this.timesUs = new long[512];
        this.sizes = new int[512];
    }

    public final SeekPoint getSeekPoint(int index) {
        long durationUs = this.durationUs;
        int units = this.sizes[index];
        int timescale = this.timescale;
        // The time is the per-unit duration times the unit index, with the division done first;
        // 10,000,000 us over 250 units gives 40,000 us per unit.
        return new SeekPoint(durationUs / timescale * units, this.timesUs[index]);
    }

    public final SeekPoints getSeekPoints(long timeUs) {
        // With no entries, both sides are one point at time 0, using lastTimestamp as its
        // position.
        if (this.entryCount == 0) {
            SeekPoint seekPoint = new SeekPoint(0L, this.lastTimestamp);
            return new SeekPoints(seekPoint, seekPoint);
        }
        long durationUs = this.durationUs;
        int timescale = this.timescale;
        // Continuing that example, timeUs 1,000,000 maps to unit 25, and the floor search finds
        // the last entry not above it, clamped into the array bounds.
        int unitIndex = (int) (timeUs / (durationUs / timescale));
        int floorIndex = Util.binarySearchFloor(this.sizes, unitIndex, true, true);
        if (this.sizes[floorIndex] == unitIndex) {
            SeekPoint exactPoint = getSeekPoint(floorIndex);
            return new SeekPoints(exactPoint, exactPoint);
        }
        SeekPoint floorPoint = getSeekPoint(floorIndex);
        int nextIndex = floorIndex + 1;
        // Otherwise the entry after the floor becomes the upper side; at the last array slot both
        // sides are the floor point.
        if (nextIndex < this.timesUs.length) {
            return new SeekPoints(floorPoint, getSeekPoint(nextIndex));
        }
        return new SeekPoints(floorPoint, floorPoint);
    }
}
