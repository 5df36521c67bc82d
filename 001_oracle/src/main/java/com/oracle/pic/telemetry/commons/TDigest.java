package com.oracle.pic.telemetry.commons;

import java.io.Serializable;
import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * A probabilistic data structure that offers accuracy guarantees while finding the percentiles of a sampled
 * distribution.
 */
public final class TDigest implements Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * The centroid values.
     */
    private final double[] values;

    /**
     * The centroid counts.
     */
    private final int[] counts;

    /**
     * Bounds how many centroids survive a merge and also sizes the shared buffer.
     */
    private final double compression;

    /**
     * The number of merged centroids at the start of the arrays.
     */
    private int size;

    /**
     * The total weight of all the merged centroids.
     */
    private long totalCount;

    /**
     * The number of values added after the merged centroids since the last merge.
     */
    private int pendingSize;

    /**
     * The total count of the values added since the last merge.
     */
    private long pendingCount;

    /**
     * Creates a TDigest with a default compression level of 50.
     */
    public TDigest() {
        this(50.0);
    }

    /**
     * Creates a TDigest with a compression level
     */
    public TDigest(double compression) {
        this.compression = compression;
        // One buffer holds merged centroids followed by pending values. The default of 50 gives
        // 250 slots.
        int bufferSize = (int) Math.ceil(compression * 5.0);
        this.values = new double[bufferSize];
        this.counts = new int[bufferSize];
    }

    /**
     * Resets the in-memory digest so that it starts over with totally "clean sheet".
     */
    public synchronized void reset() {
        Arrays.fill(this.counts, 0);
        Arrays.fill(this.values, 0.0);
        this.size = 0;
        this.totalCount = 0L;
        this.pendingSize = 0;
        this.pendingCount = 0L;
    }

    /**
     * Adds a value to the digest with the specified count.
     *
     * @param x the value to add.
     * @param w the count to add the value for
     */
    public synchronized TDigest add(double x, int w) {
        // A full buffer is compacted before the new value is appended.
        if (this.size + this.pendingSize == this.values.length) {
            this.merge();
        }
        int pos = this.size + this.pendingSize;
        this.values[pos] = x;
        this.counts[pos] = w;
        ++this.pendingSize;
        // w is not checked. Summing into a long keeps many large int weights from overflowing.
        this.pendingCount = this.pendingCount + w;
        return this;
    }

    /**
     * Iterates over the centroids.
     *
     * @param c the consumer.
     */
    public synchronized void centroids(Consumer c) {
        // Adjacent centroids with equal values are reported as one. For example, values 2,2,3 with
        // counts 1,4,5 give accept(2,5) then accept(3,5).
        this.merge();
        int pendingCount = 0;
        for (int i = 0; i < this.size; i++) {
            if (i < this.size - 1 && this.values[i + 1] == this.values[i]) {
                pendingCount += this.counts[i];
            } else {
                c.accept(this.values[i], this.counts[i] + pendingCount);
                pendingCount = 0;
            }
        }
    }

    /**
     * Get the current maximum value in this histogram.
     */
    public synchronized double max() {
        this.merge();
        return this.size == 0 ? Double.NaN : this.values[this.size - 1];
    }

    /**
     * Get the current minimum value in this histogram.
     */
    public synchronized double min() {
        this.merge();
         return this.size == 0 ? Double.NaN : this.values[0];
    }

    /**
     * Gets the sum of the digested values.
     *
     * @return the sum.
     */
    public synchronized double sum() {
        this.merge();
        // The result is approximate, because each centroid contributes its mean times its count.
        return IntStream.range(0, this.size).mapToDouble(i -> this.values[i] * this.counts[i]).sum();
    }

    /**
     * Gets the average of the digested values.
     */
    public synchronized double mean() {
        this.merge();
        // The merge inside sum() does nothing here because pending is already empty.
        return this.totalCount == 0L ? Double.NaN : sum() / totalCount;
    }

    /**
     * Gets the total number of values being digested.
     *
     * @return the count of the values being digested.
     */
    public synchronized double count() {
        this.merge();
        return (double) this.totalCount;
    }

    /**
     * Interpolates the quantile.
     *
     * @param q the quantile.
     */
    public synchronized double quantile(double q) {
        if (q < 0.0 || q > 1.0) {
            throw new IllegalArgumentException("q should be in [0,1], got " + q);
        }

        this.merge();

        if (this.size == 0) {
            return Double.NaN;
        } else if (this.size == 1) {
            return this.values[0];
        }

        // The target position in weight units: q = 0.5 over a total of 100 gives 50. Each
        // centroid's weight is centred on its value.
        double index = q * this.totalCount;
        double weightSoFar = this.counts[0] / 2.0;
        if (index < weightSoFar) {
            return this.values[0];
        }
        int i;
        for (i = 0; i < this.size - 1; i++) {
            double dw = (this.counts[i] + this.counts[i + 1]) / 2.0;
            if (weightSoFar + dw > index) {
                // The weights are crossed so the nearer centre dominates. With values 1 and 5,
                // counts 10 and 30, weightSoFar 5, dw 20 and index 10, this gives z1 = 5 and z2 =
                // 15, so the result is (1*15 + 5*5)/20 = 2.
                double z1 = index - weightSoFar;
                double z2 = weightSoFar + dw - index;
                return weightedAverage(this.values[i], z2, this.values[i + 1], z1);
            }
            weightSoFar += dw;
        }
        // Reached when the index lies past the last centroid's centre.
        return this.values[this.size - 1];
    }

    private void merge() {
        if (pendingSize == 0) {
            // Nothing to merge.
            return;
        }

        int totalSize = this.size + this.pendingSize;
        // Sorts merged and pending entries together. swap() moves each count with its value.
        quickSort(0, totalSize);
        this.totalCount = this.totalCount + this.pendingCount;
        // Limits centroid weight so that centroids near q = 0 or q = 1 stay small, which keeps the
        // tails accurate.
        final double normalizer = this.compression / (Math.PI * this.totalCount);
        // Compaction happens in place. size is the write position and never passes i, so unread
        // entries are not overwritten.
        this.size = 0;

        double currentWeight = 0;
        for (int i = 1; i < totalSize; i++) {
            int prevPos = this.size;
            double proposedWeight = this.counts[prevPos] + this.counts[i];
            double zi = proposedWeight * normalizer;
            double q0 = currentWeight / this.totalCount;
            double q2 = (currentWeight + proposedWeight) / this.totalCount;

            // For the first centroid q0 is 0, which forces a dump. The i < totalSize - 1 test
            // keeps the last entry separate. Together these keep min() and max() exact.
            if (i < totalSize - 1 && zi * zi <= q0 * (1.0 - q0)
                && zi * zi <= q2 * (1.0 - q2)) {
                // Merge previous centroid with current i.
                this.counts[prevPos] += this.counts[i];
                // Running mean update, where counts[prevPos] already includes counts[i]. For
                // example, mean 2 with count 1 plus value 5 with count 2 gives count 3 and mean 2
                // + 3*2/3 = 4.
                this.values[prevPos] +=
                    (this.values[i] - this.values[prevPos]) * this.counts[i] / this.counts[prevPos];
            } else {
                // Dump the current previous centroid.
                currentWeight += this.counts[prevPos];
                this.size++;

                // The copy is needed only when the write slot lags behind i.
                if (this.size < i) {
                    this.values[this.size] = this.values[i];
                    this.counts[this.size] = this.counts[i];
                }
            }
        }
        // Closes the last open centroid. pendingSize > 0 guarantees at least one entry exists.
        this.size++;

        this.pendingSize = 0;
        this.pendingCount = 0L;
    }

    /**
     * Three-way quicksort on values over [start, end). It recurses into the smaller side and loops
     * over the larger side, so stack depth stays logarithmic.
     */
    private void quickSort(int start, int end) {
        while (end - start > 2) {
            final int pos1 = start;
            final int pos2 = (start + end) >>> 1;
            final int pos3 = end - 1;
            final double val1 = this.values[pos1];
            final double val2 = this.values[pos2];
            final double val3 = this.values[pos3];
            final int pivotIndex;
            final double pivotValue;
            // Median-of-three pivot selection, which avoids worst-case splits on already sorted
            // input.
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
            swap(start, pivotIndex);

            int left = start + 1;
            int right = end;
            int i = left;

            while (i < right) {
                double v = this.values[i];
                // Entries equal to the pivot are gathered at the front of the range.
                if (v == pivotValue) {
                    if (left != i) {
                        swap(left, i);
                    } else {
                        i++;
                    }
                    ++left;
                } else if (v > pivotValue) {
                    --right;
                    swap(i, right);
                } else {
                    // v < pivotValue
                    ++i;
                }
            }
            // Values equal to the pivot are now in [start, left), smaller ones in [left, right)
            // and larger ones in [right, end). Move the equal ones between the smaller and larger ones.
            int from = start;
            // Swaps the equal block to the end of the smaller block, giving smaller [start, left),
            // equal [left, right) and larger [right, end).
            int to = right - 1;
            while (from < left && to >= left) {
                swap(from++, to--);
            }
            if (from == left) {
                left = to + 1;
            } else {
                left = from;
            }
            if (left - start < end - right) {
                quickSort(start, left);
                start = right;
            } else {
                quickSort(right, end);
                end = left;
            }
        }
        // A range of two needs a single comparison. Ranges of one or zero are already sorted.
        if (end - start == 2 && this.values[start + 1] < this.values[start]) {
            swap(start, start + 1);
        }
    }

    private void swap(int i, int j) {
        final int tempCount = this.counts[i];
        final double tempValue = this.values[i];
        this.counts[i] = this.counts[j];
        this.values[i] = this.values[j];
        this.counts[j] = tempCount;
        this.values[j] = tempValue;
    }

    private static double weightedAverage(double x1, double w1, double x2, double w2) {
        final double x = (x1 * w1 + x2 * w2) / (w1 + w2);
        // Clamping keeps rounding from landing outside [x1, x2]. x1 <= x2 holds because the values
        // are sorted.
        return Math.max(x1, Math.min(x, x2));
    }

    /**
     * A consumer of centroids.
     */
    public interface Consumer {

        /**
         * Accept the next pair of the value and its count in the digest.
         *
         * @param x the value.
         * @param w the count.
         */
        void accept(double x, int w);

    }

}
