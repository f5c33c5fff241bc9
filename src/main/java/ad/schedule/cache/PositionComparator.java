package ad.schedule.cache;

import com.brisara.player.data.model.SchedulePosition;
import com.brisara.player.player.CachedSchedulePosition;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * One comparator class serving several orderings. The constructor argument picks the ordering.
 */
public final class PositionComparator implements Comparator {
    // selects which ordering this instance applies
    public final int mode;

    public PositionComparator(int i) {
        this.mode = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // Orders schedule positions by ascending slot index.
                return ComparisonsKt.compareValues(((SchedulePosition) obj).getSlotIndex(), ((SchedulePosition) obj2).getSlotIndex());
            case 1:
                return ComparisonsKt.compareValues(((CachedSchedulePosition) obj).getSlotIndex(), ((CachedSchedulePosition) obj2).getSlotIndex());
            default:
                // Natural ordering. Both values must be mutually Comparable.
                return ((Comparable) obj).compareTo((Comparable) obj2);
        }
    }
}
