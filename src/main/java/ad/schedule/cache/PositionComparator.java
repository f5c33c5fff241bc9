/*
 * Orders objects by a mode fixed at construction: mode 0 by the slot index of a SchedulePosition,
 * mode 1 by the slot index of a CachedSchedulePosition, and any other mode by the objects' natural
 * order.
 */
package ad.schedule.cache;

import com.brisara.player.data.model.SchedulePosition;
import com.brisara.player.player.CachedSchedulePosition;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PositionComparator implements Comparator {
    // selects which ordering this instance applies
    public final int mode;

    public PositionComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0:
                // compareValues sorts a null slot index before any non-null one.
                return ComparisonsKt.compareValues(((SchedulePosition) first).getSlotIndex(), ((SchedulePosition) second).getSlotIndex());
            case 1:
                return ComparisonsKt.compareValues(((CachedSchedulePosition) first).getSlotIndex(), ((CachedSchedulePosition) second).getSlotIndex());
            default:
                return ((Comparable) first).compareTo((Comparable) second);
        }
    }
}
