/*
 * A media3 SniffFailure with two modes. Kind 1 is built from a box type, a size and a minimum
 * header size, and it prints them, with the type turned back into text by Mp4Box.getBoxTypeString.
 * Kind 0 comes from the no-argument constructor, leaves every field at its default and uses
 * Object's toString.
 */
package app.media;

import androidx.media3.container.Mp4Box;
import androidx.media3.extractor.SniffFailure;

public final class AtomSizeError implements SniffFailure {
    public final int kind;
    public long size;
    public int minHeaderSize;
    public int type;

    @Override
    public final String toString() {
        int kind = this.kind;
        if (kind != 1) {
            return super.toString();
        }
        String typeToString = Mp4Box.getBoxTypeString(this.type);
        long size = this.size;
        int minHeaderSize = this.minHeaderSize;
        StringBuilder sb = new StringBuilder();
        sb.append("AtomSizeTooSmall{type=");
        sb.append(typeToString);
        sb.append(", size=");
        sb.append(size);
        sb.append(", minHeaderSize=");
        sb.append(minHeaderSize);
        sb.append("}");
        return sb.toString();
    }

    public AtomSizeError(int type, long size, int minHeaderSize) {
        this.kind = 1;
        this.type = type;
        this.size = size;
        this.minHeaderSize = minHeaderSize;
    }

    /**
     * Fields stay at zero in this mode, and toString does not read them.
     */
    public AtomSizeError() {
        this.kind = 0;
    }
}
