package com.oracle.pic.kiev.db.txagecache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thread-safe cache for Transaction id information.
 * <p>
 * This cache does not let us answer "what was the database state at time x" questions directly, because time is
 * represented in nanoseconds and the cache have a max resolution. However, given a time difference between the
 * creation of this cache and a specific current transaction id value, we can get pretty confident about if <em>at
 * least d nanoseconds</em> elapsed between the time that transaction id would be the current transaction id and the
 * present moment.
 * <p>
 * All methods acquire a lock before accessing the cache, so the cache is safe to be called from any thread.
 */
public class ResolutionBoundedCache {

    private static final Logger log = LoggerFactory.getLogger(ResolutionBoundedCache.class);

    /**
     * The maximum granularity at which Kiev distinguishes values from {@link System#nanoTime()}.
     */
    private final Duration maxResolution;

    private final ReadWriteLock lock;

    private final CircularBuffer<CacheEntry> buffer;

    /**
     * Construct a new cache that tracks values that were the current transaction id over a period of
     * {@code durationCovered} at intervals at least {@code maxResolution} apart.
     */
    public ResolutionBoundedCache(@NonNull Duration maxResolution, @NonNull Duration durationCovered) {
        if (maxResolution == null) {
            throw new NullPointerException("maxResolution");
        }
        if (durationCovered == null) {
            throw new NullPointerException("durationCovered");
        }
        this.maxResolution = maxResolution;
        // Fair mode grants the lock in roughly arrival order, so a steady stream of readers cannot
        // hold off offer() indefinitely.
        this.lock = new ReentrantReadWriteLock(true);

        // The max capacity is durationCovered / maxResolution, so that we can have one entry per maxResolution time
        // period.
        int maxCapacity = (int) (durationCovered.toNanos() / maxResolution.toNanos());
        // Truncating division; e.g. 3600 s covered at 1 s resolution gives 3600 slots.
        // maxResolution must be nonzero.
        this.buffer = new CircularBuffer<>(CacheEntry.class, maxCapacity);
    }

    public int getCapacity() {
        return this.buffer.getCapacity();
    }

    public void clear() {
        this.lock.writeLock().lock();
        try {
            this.buffer.clear();
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Offer a new value to the cache.
     *
     * @param currentTransactionId the current transaction id value.
     * @param timestamp            the monotonic nano time of the observation.
     */
    public boolean offer(long currentTransactionId, long timestamp) {
        // First, take the read lock and decide whether to take the write lock
        this.lock.readLock().lock();
        try {
            // A read lock cannot be upgraded to a write lock, so it is released first. The check
            // is repeated under the write lock because another writer may have offered in between.
            if (shouldReject(timestamp, currentTransactionId)) {
                return false;
            }
        } finally {
            this.lock.readLock().unlock();
        }
        this.lock.writeLock().lock();
        try {
            // It's possible the cache changed in response to another writer since we released the read lock, check
            // again
            if (shouldReject(timestamp, currentTransactionId)) {
                return false;
            }

            CacheEntry newEntry = new CacheEntry(currentTransactionId, timestamp);

            // When full, the oldest entry is evicted, so the buffer always holds the newest
            // entries accepted.
            if (this.buffer.size() == this.buffer.getCapacity()) {
                CacheEntry removed = this.buffer.removeLeastRecentlyOffered();
                log.trace("Evicted {} to enqueue {}", removed, newEntry);
            }
            if (!this.buffer.offer(newEntry)) {
                // Something went wrong but it's too late to do something about it - the cache discarded the entry.
                throw new IllegalStateException("Cache did not accept the entry");
            }
            return true;
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    private boolean shouldReject(long timestamp, long currentTransactionId) {
        CacheEntry head = this.buffer.peekMostRecentlyOffered();
        if (head == null) {
            // Buffer is empty, so this is definitely better info than what we have
            return false;
        }

        // Accepted timestamps rise by at least maxResolution. E.g. newest at 10 s with 1 s
        // resolution: 10.5 s is rejected, 11 s is accepted.
        if (timestamp < head.getTimestamp() + this.maxResolution.toNanos()) {
            // The new value is not different in time by maxResolution, so it's too much information
            log.trace("Rejecting {}, {} because its timestamp is lower than {} + {}", timestamp, currentTransactionId,
                    head.getTimestamp(), this.maxResolution.toNanos());
            return true;
        }

        // Equal ids are accepted. This keeps ids non-decreasing from oldest to newest, which the
        // binary search in floorEntry relies on.
        if (currentTransactionId < head.getCurrentTxnId()) {
            // The new value isn't monotonic with the old values, so this is bad information
            log.trace("Rejecting {}, {} because its transaction id is lower than {}", timestamp, currentTransactionId,
                    head.getCurrentTxnId());
            return true;
        }
        log.trace("Accepting {}, {}", timestamp, currentTransactionId);
        return false;
    }

    public Optional<CacheEntry> floorEntry(long txnId) {
        this.lock.readLock().lock();
        try {
            if (this.buffer.size() == 0) {
                return Optional.empty();
            }

            CacheEntry head = this.buffer.peekMostRecentlyOffered();
            // The newest entry holds the highest id, so any txnId at or above it floors to the
            // newest entry without a search.
            if (Long.compare(head.getCurrentTxnId(), txnId) <= 0) {
                // The most recent cached value was this transaction. (Or earlier in transaction, perhaps they lost
                // a race and this transaction is further ahead).
                return Optional.of(head);
            }

            CacheEntry result = null;

            /**
             * Use a binary search to find the floor of the argument.
             */
            int bottom = 0;
            int top = this.buffer.size() - 1;

            // Finds the last index whose id is <= txnId. With duplicate ids, the newest such entry
            // wins; its timestamp gives the smallest age estimate. Returns empty when every cached
            // id exceeds txnId.
            while (bottom <= top) {
                // Both bounds are small non-negative ints, so the sum cannot overflow.
                int mid = (bottom + top) / 2;
                CacheEntry midElement = this.buffer.get(mid);
                int comparison = Long.compare(midElement.getCurrentTxnId(), txnId);
                if (comparison <= 0) {
                    // We found something that might be less than or equal to txnId but we should keep looking.
                    result = midElement;
                    bottom = mid + 1;
                } else {
                    top = mid - 1;
                }
            }
            return Optional.ofNullable(result);
        } finally {
            this.lock.readLock().unlock();
        }
    }

    @Override
    public String toString() {
        return this.buffer.toString();
    }

    public Optional<CacheEntry> getMostRecentlyOffered() {
        this.lock.readLock().lock();
        try {
            return Optional.ofNullable(this.buffer.peekMostRecentlyOffered());
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Copies the entries under the read lock so the caller gets a consistent snapshot.
     */
    public List<CacheEntry> getContents() {
        this.lock.readLock().lock();
        try {
            List<CacheEntry> result = new ArrayList<>();
            for (int i = 0; i < this.buffer.size(); i++) {
                result.add(this.buffer.get(i));
            }
            return result;
        } finally {
            this.lock.readLock().unlock();
        }
    }
}
