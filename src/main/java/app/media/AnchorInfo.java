/*
 * One mutable holder used in three modes, picked by the constructor and kept in kind. In kind 0,
 * orientationHelper is a growable byte array, coordinate counts its filled bytes and layoutFromEnd
 * acts as an enable flag for append. In kind 1, orientationHelper is a RecyclerView
 * OrientationHelper used to place an anchor coordinate from a child view. Kind 2 starts reset and
 * prints its fields in toString. Each method casts orientationHelper to the type its mode stores,
 * so calling one from the wrong mode fails with ClassCastException.
 */
package app.media;

import android.view.View;

import java.util.Arrays;

import androidx.media3.common.util.Assertions;
import androidx.recyclerview.widget.OrientationHelper;

public final class AnchorInfo {
    public boolean layoutFromEnd;
    public boolean valid;
    public final int kind;
    public int position;
    public Object orientationHelper;
    public int coordinate;

    /**
     * Copies data[start, end) after the filled bytes, but only while layoutFromEnd is true.
     */
    public void append(byte[] data, int start, int end) {
        if (!this.layoutFromEnd) {
            return;
        }
        int length = end - start;
        byte[] buffer = (byte[]) this.orientationHelper;
        int capacity = buffer.length;
        int filled = this.coordinate;
        // When the bytes do not fit, the array grows to twice the needed size: 100 filled plus 60
        // new in a 131-byte array gives 320 bytes.
        if (capacity < filled + length) {
            this.orientationHelper = Arrays.copyOf(buffer, (length + filled) * 2);
        }
        // The field is read again because the step above may have replaced the array.
        System.arraycopy(data, start, (byte[]) this.orientationHelper, this.coordinate, length);
        this.coordinate += length;
    }

    /**
     * Anchors at the inner edge of the padding on the side that layout proceeds from.
     */
    public void updateCoordinate() {
        this.coordinate = layoutFromEnd ? ((OrientationHelper) orientationHelper).getEndAfterPadding() : ((OrientationHelper) orientationHelper).getStartAfterPadding();
    }

    /**
     * Kind 0 keeps position and coordinate, so its fill count survives a reset; the other kinds
     * also set position to -1 and coordinate to Integer.MIN_VALUE.
     */
    public final void reset() {
        switch (this.kind) {
            case 0:
                this.layoutFromEnd = false;
                this.valid = false;
                return;
            default:
                this.position = -1;
                this.coordinate = Integer.MIN_VALUE;
                this.layoutFromEnd = false;
                this.valid = false;
                return;
        }
    }

    public void assignFromView(View view, int position) {
        if (layoutFromEnd) {
            OrientationHelper helper = (OrientationHelper) orientationHelper;
            // Decorated end plus the change in total space since the last layout.
            this.coordinate = helper.getDecoratedEnd(view) + helper.getTotalSpaceChange();
        } else {
            this.coordinate = ((OrientationHelper) orientationHelper).getDecoratedStart(view);
        }
        this.position = position;
    }

    /**
     * Only when total space has shrunk does this differ from assignFromView. The view's old
     * distance from the edge is then applied to the new size and pulled back so the child is not
     * pushed past the opposite edge.
     */
    public void assignFromViewAvoidingOverlap(View view, int position) {
        OrientationHelper helper = (OrientationHelper) orientationHelper;
        int totalSpaceChange = helper.getTotalSpaceChange();
        int negativeEndMargin = 0;
        if (totalSpaceChange >= 0) {
            assignFromView(view, position);
            return;
        }
        this.position = position;
        if (layoutFromEnd) {
            // Subtracting the negative change gives where the end edge stood before shrinking: an
            // end of 1000 with a change of -200 gives 1200.
            int previousLayoutEnd = ((OrientationHelper) orientationHelper).getEndAfterPadding() - totalSpaceChange;
            int previousEndMargin = previousLayoutEnd - ((OrientationHelper) orientationHelper).getDecoratedEnd(view);
            this.coordinate = ((OrientationHelper) orientationHelper).getEndAfterPadding() - previousEndMargin;
            if (previousEndMargin > 0) {
                int estimatedChildStart = this.coordinate - ((OrientationHelper) orientationHelper).getDecoratedMeasurement(view);
                int layoutStart = ((OrientationHelper) orientationHelper).getStartAfterPadding();
                // The start limit is the smaller of the start edge and the view's current start. A
                // negative overlap means the estimated start falls before that limit, so the
                // coordinate moves toward the end by the overlap, capped at the old end margin.
                int startOverlap = estimatedChildStart - (Math.min(((OrientationHelper) orientationHelper).getDecoratedStart(view) - layoutStart, 0) + layoutStart);
                if (startOverlap < 0) {
                    this.coordinate += Math.min(previousEndMargin, -startOverlap);
                    return;
                }
                return;
            }
            return;
        }
        // This is the start-side mirror: keep the decorated start, and pull it back toward the
        // start when the estimated end overruns, capped at the start margin.
        int decoratedStart = ((OrientationHelper) orientationHelper).getDecoratedStart(view);
        int startMargin = decoratedStart - ((OrientationHelper) orientationHelper).getStartAfterPadding();
        this.coordinate = decoratedStart;
        if (startMargin > 0) {
            int estimatedEnd = ((OrientationHelper) orientationHelper).getDecoratedMeasurement(view) + decoratedStart;
            int previousLayoutEnd = ((OrientationHelper) orientationHelper).getEndAfterPadding() - totalSpaceChange;
            int previousEndMargin = previousLayoutEnd - ((OrientationHelper) orientationHelper).getDecoratedEnd(view);
            int layoutEnd = ((OrientationHelper) orientationHelper).getEndAfterPadding();
            if (previousEndMargin < 0) {
                negativeEndMargin = previousEndMargin;
            }
            // If the view used to end past the old end edge, the limit is pushed out by that
            // overrun; otherwise it is the current end edge.
            int endReference = layoutEnd - negativeEndMargin;
            int overlap = endReference - estimatedEnd;
            if (overlap < 0) {
                this.coordinate -= Math.min(startMargin, -overlap);
            }
        }
    }

    /**
     * Acts only while layoutFromEnd is set: it subtracts delta from coordinate, clears the flag,
     * marks valid and reports true; otherwise it changes nothing.
     */
    public boolean consumeDelta(int delta) {
        if (!this.layoutFromEnd) {
            return false;
        }
        this.coordinate -= delta;
        this.layoutFromEnd = false;
        this.valid = true;
        return true;
    }

    public void shiftPosition(int delta) {
        // Any positive delta sets the flag, and once set it stays set; the non-short-circuit |
        // evaluates both sides.
        this.layoutFromEnd = (delta > 0) | this.layoutFromEnd;
        this.position += delta;
    }

    public final void checkPosition(int target) {
        // The flag must be clear on entry; if target equals position it becomes set, coordinate
        // becomes 3 and valid is cleared.
        Assertions.checkState(!this.layoutFromEnd);
        this.layoutFromEnd = target == this.position;
        if (this.layoutFromEnd) {
            this.coordinate = 3;
            this.valid = false;
        }
    }

    @Override
    public final String toString() {
        int kind = this.kind;
        // Only kind 2 has a field-by-field string; the other kinds fall back to Object's toString.
        if (kind != 2) {
            return super.toString();
        }
        int position = this.position;
        int coordinate = this.coordinate;
        boolean layoutFromEnd = this.layoutFromEnd;
        boolean valid = this.valid;
        StringBuilder sb = new StringBuilder("AnchorInfo{mPosition=");
        sb.append(position);
        sb.append(", mCoordinate=");
        sb.append(coordinate);
        sb.append(", mLayoutFromEnd=");
        sb.append(layoutFromEnd);
        sb.append(", mValid=");
        sb.append(valid);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Kind 0 starts with a 131-byte array whose byte at index 2 is 1, a fill count of 0 and the
     * flag clear, so append copies nothing until the flag is set.
     */
    public AnchorInfo(int position) {
        this.kind = 0;
        this.position = position;
        byte[] buffer = new byte[131];
        this.orientationHelper = buffer;
        buffer[2] = 1;
    }

    public AnchorInfo(Object layoutManagerHelper) {
        this.kind = 1;
        this.orientationHelper = layoutManagerHelper;
    }

    /**
     * reset leaves this mode with position -1, coordinate Integer.MIN_VALUE and both flags false.
     */
    public AnchorInfo() {
        this.kind = 2;
        reset();
    }
}
