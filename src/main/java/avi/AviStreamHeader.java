package avi;

import androidx.media3.common.util.Log;

public final class AviStreamHeader implements AviChunk {
    public final int flags;
    public final int length;
    public final int rate;
    public final int scale;
    public final int streamType;
    public final int timescale;

    public AviStreamHeader(int c, int c2, int c3, int c4, int c5, int c6) {
        this.streamType = c;
        this.scale = c2;
        this.rate = c3;
        this.timescale = c4;
        this.length = c5;
        this.flags = c6;
    }

    // Maps the "vids", "auds" and "txts" stream type fourCCs
    public final int getMediaType() {
        int i = this.streamType;
        if (i != 1935960438) {
            if (i != 1935963489) {
                if (i != 1937012852) {
                    Log.w("AviStreamHeaderChunk", "Found unsupported streamType fourCC: " + Integer.toHexString(i));

                    // An unknown stream type is logged in hex and yields -1, which AviTrack's
                    // constructor rejects.
                    return -1;
                }
                return 3;
            }
            return 1;
        }
        return 2;
    }

    /**
     * The same fixed chunk id is returned whatever the stream type.
     */
    @Override // avi.AviChunk
    public final int getTrackType() {
        return 1752331379;
    }
}
