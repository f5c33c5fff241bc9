package ad.schedule.cache;

import com.brisara.player.data.model.SchedulePosition;
import com.brisara.player.player.CachedSchedulePosition;

import java.util.Comparator;

import listing.ListEntry;
import ranking.RankedItem;
import sorting.SortableItem;
import utils.CoroutineUtilsKt;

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
        boolean z = false;
        switch (this.mode) {
            case 0:
                // Orders schedule positions by ascending slot index.
                return CoroutineUtilsKt.compareValues(((SchedulePosition) obj).getSlotIndex(), ((SchedulePosition) obj2).getSlotIndex());
            case 1:
                return CoroutineUtilsKt.compareValues(((CachedSchedulePosition) obj).getSlotIndex(), ((CachedSchedulePosition) obj2).getSlotIndex());
            case 2:
                ListEntry listEntry = (ListEntry) obj;
                ListEntry listEntry2 = (ListEntry) obj2;
                // An entry with a recyclerView sorts before one without. Entries that both have
                // it, or both lack it, fall through to the later rules.
                if ((listEntry.recyclerView == null) != (listEntry2.recyclerView == null)) {
                    if (listEntry.recyclerView == null) {
                        z = true;
                    }
                    return z ? 1 : -1;
                } else if (listEntry.prioritized == listEntry2.prioritized) {
                    int i = listEntry2.weight - listEntry.weight;
                    return i != 0 ? i : listEntry.distance - listEntry2.distance;
                } else if (listEntry.prioritized) {
                    return -1;
                } else {
                    return 1;
                }
            case 3:
                // Natural ordering. Both values must be mutually Comparable.
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 4:
                // Ascending rank, computed by subtraction.
                return ((RankedItem) obj).rank - ((RankedItem) obj2).rank;
            default:
                return CoroutineUtilsKt.compareValues(((SortableItem) obj).sortKey, ((SortableItem) obj2).sortKey);
        }
    }
}
