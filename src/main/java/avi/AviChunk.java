package avi;

/**
 * A chunk of an AVI file (media3's AviChunk is package-private, so the copies here use this one).
 */
public interface AviChunk {
    int getTrackType();
}
