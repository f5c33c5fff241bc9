/*
 * Subtracts one from an int but never goes below zero, so 5 gives 4 and 0 stays 0.
 */
package ad.schedule.cache;

import java.util.function.IntUnaryOperator;

public final class ClampedDecrement implements IntUnaryOperator {
    @Override
    public final int applyAsInt(int value) {
        int decremented = value - 1;
        if (decremented < 0) {
            return 0;
        }
        return decremented;
    }
}
