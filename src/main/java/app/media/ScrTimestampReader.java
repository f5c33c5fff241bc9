/*
 * Reads timestamps from 9-byte pack headers and holds the state for tracking first and last
 * timestamps, duration and end of stream. Every time field starts at -9223372036854775807, the
 * same value readScrTimestamp returns for a header it cannot read. writeEmptyPacket clears the
 * buffer and ends the output's tracks.
 */
package app.media;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.ExtractorOutput;

public final class ScrTimestampReader {
    public boolean ready;
    public final int kind;
    public long firstTimestampUs;
    public long lastTimestampUs;
    public long durationUs;
    public boolean endOfStream;
    public final ParsableByteArray dataBuffer;
    public boolean seeking;
    public final TimestampAdjuster timestampAdjuster;

    /**
     * Big-endian, so data[offset] is the high byte: bytes 01 02 03 04 give 16909060.
     */
    public static int readBigEndianInt(int offset, byte[] data) {
        return (data[offset + 3] & 255) | ((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8);
    }

    // Peeks the SCR of a pack header without moving the buffer position.
    public static long readScrTimestamp(ParsableByteArray buffer) {
        // The start position is saved so that the advance made by readBytes can be undone; fewer
        // than 9 remaining bytes yields the sentinel.
        int position = buffer.getPosition();
        if (buffer.bytesLeft() < 9) {
            return -9223372036854775807L;
        }
        byte[] scrBytes = new byte[9];
        buffer.readBytes(scrBytes, 0, 9);
        buffer.setPosition(position);
        // Each mask tests fixed marker bits; if any one differs, the bytes are not accepted and
        // the sentinel is returned.
        if ((scrBytes[0] & 196) != 68 || (scrBytes[2] & 4) != 4 || (scrBytes[4] & 4) != 4 || (scrBytes[5] & 1) != 1 || (scrBytes[8] & 3) != 3) {
            return -9223372036854775807L;
        }
        // Assembles a 33-bit value: bits 30 to 32 and 28 to 29 come from byte 0, bits 20 to 27
        // from byte 1, bits 13 to 19 from byte 2, bits 5 to 12 from byte 3 and bits 0 to 4 from
        // byte 4.
        return ((scrBytes[0] & 3L) << 28) | (((scrBytes[0] & 56L) >> 3) << 30) | ((scrBytes[2] & 3L) << 13) | ((scrBytes[2] & 248L) << 12) | ((scrBytes[1] & 255L) << 20) | ((scrBytes[3] & 255L) << 5) | ((scrBytes[4] & 248L) >> 3);
    }

    /**
     * Both branches act the same way: empty the buffer, mark ready, and tell the output that no
     * more tracks will be added.
     */
    public final void writeEmptyPacket(ExtractorOutput extractorOutput) {
        switch (this.kind) {
            case 0: {
                byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
                this.dataBuffer.reset(emptyBytes, emptyBytes.length);
                this.ready = true;
                extractorOutput.endTracks();
                return;
            }
            default: {
                byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
                this.dataBuffer.reset(emptyBytes, emptyBytes.length);
                this.ready = true;
                extractorOutput.endTracks();
                return;
            }
        }
    }

    /**
     * Both branches build the same state: a TimestampAdjuster with offset 0, every time field set
     * to the sentinel, and an empty buffer.
     */
    public ScrTimestampReader(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.timestampAdjuster = new TimestampAdjuster(0L);
                this.firstTimestampUs = -9223372036854775807L;
                this.lastTimestampUs = -9223372036854775807L;
                this.durationUs = -9223372036854775807L;
                this.dataBuffer = new ParsableByteArray();
                return;
            default:
                this.timestampAdjuster = new TimestampAdjuster(0L);
                this.firstTimestampUs = -9223372036854775807L;
                this.lastTimestampUs = -9223372036854775807L;
                this.durationUs = -9223372036854775807L;
                this.dataBuffer = new ParsableByteArray();
                return;
        }
    }
}
