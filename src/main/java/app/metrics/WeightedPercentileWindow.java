/*
 * Keeps a window of weighted float samples and answers their weighted median. After each add, the
 * total weight is trimmed to 2000 by shaving weight off the oldest samples. add and percentile
 * share one list but need it in different orders. add needs arrival order so that index 0 is the
 * oldest sample, and percentile needs value order. sortedBy records the current order, so repeated
 * calls of the same kind skip the re-sort.
 */
package app.metrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Weighted median over a sliding window of samples.
 *
 * Total weight is capped at 2000; when a new sample pushes it over that cap, the oldest
 * samples shed weight first and are removed entirely once exhausted. Removed samples are
 * recycled through a small pool.
 */
public final class WeightedPercentileWindow {

    private static final int WEIGHT_CAP = 2000;
    /**
     * At most five removed samples are kept for reuse; any further removed ones are simply
     * dropped.
     */
    private static final int POOL_CAP = 5;

    public static final Comparator<WeightedSample> bySequence =
            (a, b) -> a.sequence - b.sequence;

    public static final Comparator<WeightedSample> byValue =
            (a, b) -> Float.compare(a.value, b.value);

    public static final class WeightedSample {
        public int sequence;
        public int weight;
        public float value;
    }

    /**
     * Arrival counter stamped on each sample; bySequence uses it to restore insertion order after
     * percentile has sorted by value.
     */
    public int nextSequence;
    /**
     * Sum of the weights in samples; each add ends with it at or below WEIGHT_CAP.
     */
    public int totalWeight;
    public int poolSize;
    public final WeightedSample[] pool = new WeightedSample[POOL_CAP];
    public final ArrayList<WeightedSample> samples = new ArrayList<>();
    // 1: sorted by sequence, 0: sorted by value, -1: not sorted yet
    public int sortedBy = -1;

    public final void add(int weight, float value) {
        if (sortedBy != 1) {
            Collections.sort(samples, bySequence);
            sortedBy = 1;
        }
        WeightedSample sample;
        if (poolSize > 0) {
            sample = pool[--poolSize];
        } else {
            sample = new WeightedSample();
        }
        sample.sequence = nextSequence++;
        sample.weight = weight;
        sample.value = value;
        samples.add(sample);
        totalWeight += weight;

        // Example: total 1990, add weight 30 gives 2020 and excess 20. An oldest sample of weight
        // 50 shrinks to 30 and the total becomes 2000. An oldest sample of weight 15 is removed
        // instead (total 2005), and the loop runs again with excess 5.
        while (totalWeight > WEIGHT_CAP) {
            int excess = totalWeight - WEIGHT_CAP;
            WeightedSample oldest = samples.get(0);
            if (oldest.weight <= excess) {
                totalWeight -= oldest.weight;
                samples.remove(0);
                if (poolSize < POOL_CAP) {
                    pool[poolSize++] = oldest;
                }
            } else {
                oldest.weight -= excess;
                totalWeight -= excess;
            }
        }
    }

    public final float percentile() {
        if (sortedBy != 0) {
            Collections.sort(samples, byValue);
            sortedBy = 0;
        }
        // Half the total weight; the first sample in value order whose running weight reaches it
        // is the median. Example: values 3, 5, 9 with weights 1, 1, 2 give target 2; running sums
        // 1 then 2 return 5.
        float target = totalWeight * 0.5f;
        int accumulated = 0;
        for (int i = 0; i < samples.size(); i++) {
            WeightedSample sample = samples.get(i);
            accumulated += sample.weight;
            if (accumulated >= target) {
                return sample.value;
            }
        }
        // An empty window has no median, so NaN is returned.
        if (samples.isEmpty()) {
            return Float.NaN;
        }
        return samples.get(samples.size() - 1).value;
    }
}
