package com.oracle.pic.telemetry.commons;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * An implementation of the t-digest data structure used to summarize the distribution of a sequence of doubles.
 *
 * t-digest is an estimator of the quantiles/ percentiles in a sequence of values. In comparison to other approxiamte
 * quantile algorithms (such as q-digest), t-digest tends to be more accurate near the extremes (0th, 100th percentile).
 *
 * t-digest uses an idea of centroids, where each centroid represents a cluster of data insertions that are close to
 * each together. The granularity with which data points are grouped together can be controlled by modifying the
 * compression value. The maximum number of centroids is given by 5 * compression. The default value of compression is
 * 50, so that the maximum number of centroids is 250.
 */
public final class TDigest implements Serializable {
    private static final long serialVersionUID = 0L;

    private final double compression;
    private double[] values;
    private int[] counts;
    // Number of merged (sorted) entries at the start of `values` and `counts`.
    private int size;
    private long totalCount;
    // Number of entries added after the merged ones and not yet merged.
    private int pendingSize;
    private long pendingCount;

    public TDigest() {
        this(50.0);
    }

    public TDigest(double compression) {
        this.compression = compression;
        values = new double[4];
        counts = new int[4];
    }

    /**
     * Array capacity is kept, and only contents and sizes are cleared.
     */
    public synchronized void reset() {
        Arrays.fill(counts, 0);
        Arrays.fill(values, 0.0);
        size = 0;
        totalCount = 0;
        pendingSize = 0;
        pendingCount = 0;
    }

    public synchronized TDigest add(double value, int count) {
        // The arrays double from 4 up to floor(5 * compression) entries. Once at that cap,
        // compress() frees room instead, and it always leaves size < values.length and pendingSize
        // = 0, so pos below stays in bounds.
        if (size + pendingSize == values.length) {
            int maxSize = (int) Math.floor(5.0 * compression);
            if (counts.length < maxSize) {
                final double[] newValues = new double[Math.min(maxSize, values.length * 2)];
                final int[] newCounts = new int[Math.min(maxSize, counts.length * 2)];
                System.arraycopy(values, 0, newValues, 0, values.length);
                System.arraycopy(counts, 0, newCounts, 0, counts.length);
                values = newValues;
                counts = newCounts;
            } else {
                compress();
            }
        }

        final int pos = size + pendingSize;
        values[pos] = value;
        counts[pos] = count;
        pendingSize++;
        pendingCount += count;
        return this;
    }

    /**
     * Run the specified consumer over the centroids.
     */
    public synchronized void centroids(Consumer consumer) {
        compress();
        // This local shadows the field and only accumulates counts of equal values.
        int pendingCount = 0;
        for (int i = 0; i < size; i++) {
            // Adjacent entries with equal values are reported as one centroid, with their counts
            // summed.
            if (i < size - 1 && values[i + 1] == values[i]) {
                pendingCount += counts[i];
            } else {
                consumer.accept(values[i], counts[i] + pendingCount);
                pendingCount = 0;
            }
        }
    }

    public synchronized double max() {
        merge();
        return size == 0 ? Double.NaN : values[size - 1];
    }

    public synchronized double min() {
        merge();
        return size == 0 ? Double.NaN : values[0];
    }

    public synchronized double sum() {
        merge();
        return IntStream.range(0, size).mapToDouble(i -> values[i] * counts[i]).sum();
    }

    public synchronized double mean() {
        merge();
        // sum() calls merge() again, which is a no-op here because nothing is pending.
        return totalCount == 0 ? Double.NaN : sum() / totalCount;
    }

    public synchronized double count() {
        merge();
        return totalCount;
    }

    public synchronized double quantile(double quantile) {
        if (quantile < 0 || quantile > 1) {
            throw new IllegalArgumentException("q should be in [0,1], got " + quantile);
        }
        merge();
        if (size == 0) {
            return Double.NaN;
        } else if (size == 1) {
            return values[0];
        }

        double index = quantile * totalCount;
        double weightSoFar = 0;
        for (int i = 0; i < size - 1; i++) {
            // Entries equal to the minimum count in full, so low quantiles return the exact
            // minimum until their total weight is passed.
            if (values[i] == values[0]) {
                // Centroids at the minimum contribute their full count; the first centroid above the minimum
                // contributes half of its count here.
                weightSoFar += counts[i];
                if (weightSoFar > index) {
                    return values[0];
                } else if (values[i + 1] > values[0]) {
                    weightSoFar += counts[i + 1] / 2.0;
                }
            } else {
                // Each centroid's weight is taken as centered on its value, so the gap between two
                // adjacent centroids spans half of each count.
                double dw = (counts[i] + counts[i + 1]) / 2.0;
                if (weightSoFar + dw > index) {
                    double z1 = index - weightSoFar;
                    double z2 = weightSoFar + dw - index;
                    // The left value is weighted by the distance to the right end. For dw = 10 and
                    // z1 = 3, the result is 0.7 * values[i] + 0.3 * values[i + 1], clamped to the
                    // interval between them.
                    return weightedAverage(values[i], z2, values[i + 1], z1);
                } else {
                    weightSoFar += dw;
                }
            }
        }
        // Reached for quantile 1 and for any index past the last midpoint, so the result is the
        // maximum.
        return values[size - 1];
    }

    private void merge() {
        if (pendingSize == 0) {
            return;
        }
        // Move pending entries to the merged entries.
        size += pendingSize;
        totalCount += pendingCount;
        pendingSize = 0;
        pendingCount = 0;

        // Sort all entries, including those from earlier merges.
        quickSort(0, size);
    }

    private void compress() {
        // With nothing pending and free room left, the centroids are already compressed and a
        // second pass is skipped.
        if (pendingSize == 0 && size < values.length) {
            return;
        }
        merge();

        // Centroid weight limit: a merge is allowed while (weight * normalizer)^2 <= q(1-q) at
        // both ends. With compression 50 and totalCount 1000, normalizer is about 0.0159, so near
        // q = 0.5 a centroid may hold about 31 counts, and far fewer near q = 0 or 1.
        double normalizer = compression / (Math.PI * totalCount);
        int entrySize = size;
        // Initially, no entry has been accepted. The first accepted entry starts at position 0.
        size = 0;
        // Represents the total weight of all previously accepted entries. We start with 0 accepted entries.
        double currentWeight = 0;
        // Iterate over entries, attempting to merge each into the last accepted entry. If an entry cannot be merged,
        // it becomes the next accepted entry.
        // Start from `i = 1` as the first entry is always the accepted entry at position 0.
        for (int i = 1; i < entrySize; i++) {
            // `prevPos` is the position of the last accepted entry.
            int prevPos = size;
            double proposedWeight = counts[prevPos] + counts[i];
            double zi = proposedWeight * normalizer;

            // `q0` denotes the quantile before the last accepted entry, and `q2` denotes the quantile after it with
            // this entry merged in.
            double q0 = currentWeight / totalCount;
            double q2 = (currentWeight + proposedWeight) / totalCount;

            // Merge only if this is not the last entry, the merged count does not overflow, and the merged weight
            // stays within the size limit at both quantile boundaries.
            if (i < entrySize - 1 && (long) counts[prevPos] + counts[i] < Integer.MAX_VALUE &&
                    zi * zi <= q0 * (1.0 - q0) && zi * zi <= q2 * (1.0 - q2)) {
                counts[prevPos] += counts[i];
                // This must follow the count update: counts[prevPos] is already the merged total,
                // which gives a running weighted mean. For example, value 1 (count 2) merged with
                // value 4 (count 2) becomes 1 + 3 * 2 / 4 = 2.5.
                values[prevPos] += (values[i] - values[prevPos]) * counts[i] / counts[prevPos];
            } else {
                currentWeight += counts[prevPos];
                size++;
                // We move the entry `i` to position `size`. If `size == i`, this is a no-op.
                if (size < i) {
                    values[size] = values[i];
                    counts[size] = counts[i];
                }
            }
        }
        // `size` holds the index of the last accepted entry; turn it into the number of entries.
        size++;

        // New entries are added at position `size + pendingSize` within the `add` method. Therefore, we must resize
        // in order to maintain the invariant `size + pendingSize <= values.length`.
        if (size == values.length) {
            values = Arrays.copyOf(values, values.length * 2);
            counts = Arrays.copyOf(counts, counts.length * 2);
        }
    }

    /**
     * Sorts the entries in `[start, end)` by value, keeping counts with their values.
     */
    @SuppressWarnings("AssignmentToForLoopParameter")
    private void quickSort(int start, int end) {
        while (end - start > 2) {
            // Find a pivot element.
            int pos1 = start;
            // Median-of-three pivot from the first, middle and last entries.
            int pos2 = (start + end) >>> 1;
            int pos3 = end - 1;
            double val1 = values[pos1];
            double val2 = values[pos2];
            double val3 = values[pos3];
            int pivotIndex;
            double pivotValue;
            if (val1 > val2) {
                if (val3 > val1) {
                    pivotIndex = pos1;
                    pivotValue = val1;
                } else if (val3 < val2) {
                    pivotIndex = pos2;
                    pivotValue = val2;
                } else {
                    pivotIndex = pos3;
                    pivotValue = val3;
                }
            } else {
                if (val3 > val2) {
                    pivotIndex = pos2;
                    pivotValue = val2;
                } else if (val3 < val1) {
                    pivotIndex = pos1;
                    pivotValue = val1;
                } else {
                    pivotIndex = pos3;
                    pivotValue = val3;
                }
            }

            // Move our pivot to the first position.
            swap(start, pivotIndex);

            // Dutch national flag sorting. Let `i` represent a moving index, `low` represent the end of the elements
            // equal to the pivot at the left side, and `high` represent the start of the elements larger than the
            // pivot.
            int low = start + 1;
            int high = end;
            for (int i = low; i < high; ) {
                double vi = values[i];
                if (vi == pivotValue) {
                    if (low != i) {
                        swap(low, i);
                    } else {
                        i++;
                    }
                    low++;
                } else if (vi > pivotValue) {
                    high--;
                    swap(i, high);
                } else {
                    i++;
                }
            }

            // Swap elements equal to the pivot from the left side to the middle.
            int from = start;
            // Entries equal to the pivot, now at [start, low), are swapped to the end of the
            // smaller-than-pivot block, just before high.
            int to = high - 1;
            for (int i = 0; from < low && to >= low; i++) {
                swap(from++, to--);
            }
            // Change `low` so that `[low, high)` holds the elements equal to the pivot.
            if (from == low) {
                low = to + 1;
            } else {
                low = from;
            }

            // We have pivot in the range (inclusive) `[low, high)`. Time to recurse, trying to keep max stack depth
            // small.
            if (low - start < end - high) {
                quickSort(start, low);
                start = high;
            } else {
                quickSort(high, end);
                end = low;
            }
        }
        // Ranges of length 0 or 1 need no work, and length 2 is ordered directly.
        if (end - start == 2) {
            if (values[start + 1] < values[start]) {
                swap(start, start + 1);
            }
        }
    }

    /**
     * Swaps value and count together so each count stays paired with its value.
     */
    private void swap(int pos1, int pos2) {
        int count = counts[pos1];
        double value = values[pos1];
        counts[pos1] = counts[pos2];
        values[pos1] = values[pos2];
        counts[pos2] = count;
        values[pos2] = value;
    }

    private static double weightedAverage(double x1, double w1, double x2, double w2) {
        double x = (x1 * w1 + x2 * w2) / (w1 + w2);
        return Math.max(x1, Math.min(x, x2));
    }

    public interface Consumer {
        void accept(double value, int count);
    }
}
