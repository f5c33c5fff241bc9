/*
 * Holds the numeric fields of an AVI stream header and sorts the stream into a media type by its
 * fourCC type tag. getMediaType turns the tag into a small media-type code, and getTrackType
 * returns the fixed chunk tag this class reports as an AviChunk.
 */
package avi;

import androidx.media3.common.util.Log;

public final class AviStreamHeader implements AviChunk {
    public final int flags;
    public final int length;
    public final int rate;
    public final int scale;
    public final int streamType;
    public final int timescale;

    public AviStreamHeader(int streamType, int scale, int rate, int timescale, int length, int flags) {
        this.streamType = streamType;
        this.scale = scale;
        this.rate = rate;
        this.timescale = timescale;
        this.length = length;
        this.flags = flags;
    }

    // Maps the "vids", "auds" and "txts" stream type fourCCs
    public final int getMediaType() {
        int streamType = this.streamType;
        // Any tag other than the three checked here is logged in hex and yields -1, so callers
        // must treat -1 as unsupported.
        if (streamType != 1935960438) {
            if (streamType != 1935963489) {
                if (streamType != 1937012852) {
                    Log.w("AviStreamHeaderChunk", "Found unsupported streamType fourCC: " + Integer.toHexString(streamType));

                    return -1;
                }
                return 3;
            }
            return 1;
        }
        return 2;
    }

    @Override // avi.AviChunk
    public final int getTrackType() {
        return 1752331379;
    }
}
