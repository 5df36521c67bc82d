/*
 * An immutable view of one bucket's snapshots, kept in a TreeSet ordered by transaction id and
 * then refresh time, with a revision number. Its lookups walk that order: forward for the oldest
 * or an as-of match, backward for the latest, and each can skip placeholders. upsertSnapshot
 * leaves this object unchanged. It rebuilds a new instance with the revision raised by one.
 */
package com.oracle.pic.kiev.snapshot;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.util.LinkedList;
import java.util.List;
import java.util.NavigableSet;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

import lombok.NonNull;
import lombok.Value;

import org.joda.time.DateTime;

@Value
public class SnapshotMetadata {

    long bucketId;
    NavigableSet<SnapshotInfo> orderedSnapshots;
    long revision;
    DateTime refreshTime;

    public SnapshotMetadata(long bucketId, @NonNull List<SnapshotInfo> snapshotList, long revision) {
        // An empty list is rejected because refreshTime is read from the last element.
        Preconditions.checkArgument(!snapshotList.isEmpty(), "Snapshot list cannot be null or empty.");
        this.bucketId = bucketId;
        // The TreeSet sorts with SnapshotInfo.compareTo. A record from another bucket makes this
        // throw, and records that compare equal collapse into one.
        this.orderedSnapshots = new TreeSet<>(snapshotList);
        this.revision = revision;
        // The snapshot with the highest transaction id sets the metadata refresh time.
        this.refreshTime = orderedSnapshots.last().getRefreshTimeUtc();
    }

    private static List<SnapshotInfo> sortSnapshots(@NonNull List<SnapshotInfo> snapshots) {
        return Ordering.natural().sortedCopy(snapshots);
    }

    public Optional<SnapshotInfo> getLatestSnapshot(boolean bootstrappedOnly) {
        if (bootstrappedOnly) {
            return orderedSnapshots.descendingSet().stream().filter(s -> s.getTransactionId() > 0).findFirst();
        }
        return orderedSnapshots.descendingSet().stream().findFirst();
    }

    public Optional<SnapshotInfo> getOldestSnapshot(boolean bootstrappedOnly) {
        if (bootstrappedOnly) {
            return orderedSnapshots.stream().filter(SnapshotInfo::bootstrapped).findFirst();
        }
        return orderedSnapshots.stream().findFirst();
    }

    /**
     * This returns the last non-placeholder whose transaction id is at most asOfTransactionId.
     * With ids 10, 20 and 30, an argument of 25 returns 20, and an argument of 5 returns empty.
     * Zero is not skipped here.
     */
    public Optional<SnapshotInfo> getSnapshotAsOf(long asOfTransactionId) {
        SnapshotInfo found = null;
        for (SnapshotInfo s : orderedSnapshots) {
            if (s.getTransactionId() < 0) {
                // skip uninitialized ones
                continue;
            }
            if (s.getTransactionId() > asOfTransactionId) {
                break;
            }
            found = s;
        }

        return Optional.ofNullable(found);
    }

    public Optional<SnapshotInfo> getSnapshotById(int id) {
        return orderedSnapshots.stream().filter(s -> s.getId() == id).findFirst();
    }

    /**
     * Each entry with the same id is replaced by the argument. If no entry has that id, the new
     * instance holds the same snapshots. Rebuilding the set re-sorts it, since the replacement's
     * transaction id may differ.
     */
    public SnapshotMetadata upsertSnapshot(SnapshotInfo toBeUpdated) {
        Preconditions.checkState(toBeUpdated.getBucketId() == this.bucketId);
        List<SnapshotInfo> list = new LinkedList<>();
        orderedSnapshots.forEach((s) -> {
            if (toBeUpdated.getId() == s.getId()) {
                list.add(toBeUpdated);
            } else {
                list.add(s);
            }
        });

        return new SnapshotMetadata(this.bucketId, list, this.revision + 1);
    }

    public SortedSet<SnapshotInfo> getOrderedSnapshots() {
        return orderedSnapshots;
    }
}
