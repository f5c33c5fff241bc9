package ad.schedule.cache;

import com.brisara.player.player.AdMediaType;

/**
 * Ordinal lookup table for switches over AdMediaType.
 */
public abstract class AdMediaTypeMapping {
    public static final int[] SWITCH_CASES;

    static {
        // Ordinals with no entry stay 0, which a switch treats as the default branch; IMAGE maps
        // to 1 and VIDEO to 2.
        int[] table = new int[AdMediaType.values().length];
        // Each entry is guarded on its own so one missing constant does not leave the whole table
        // unset.
        try {
            table[AdMediaType.IMAGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime
        }
        try {
            table[AdMediaType.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime
        }
        SWITCH_CASES = table;
    }
}
