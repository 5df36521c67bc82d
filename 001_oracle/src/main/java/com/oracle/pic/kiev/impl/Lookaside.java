/*
 * Buffers a transaction's pending changes in memory so they can be read back by any index and
 * handed out as an ordered work list. Each change goes into two structures. The first is a work
 * list of set, delete and identity-column items keyed by WorkListKey. The second is a per-bucket
 * BucketLookaside that copies each written row into every unique and non-unique index of the
 * bucket. The set, put and delete entry points update the work list before the lookaside, because
 * the work-list step looks at what the lookaside already holds. Reads answer from the lookaside
 * alone, and getWriteSet and getWorkList expose the buffered changes.
 */
package com.oracle.pic.kiev.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.TreeMultimap;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketMetadata;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.tx.BucketKey;
import com.oracle.pic.kiev.tx.DeleteValueWorkItem;
import com.oracle.pic.kiev.tx.IdentityColumnKey;
import com.oracle.pic.kiev.tx.SetValueWorkItem;
import com.oracle.pic.kiev.tx.UpdateIdentityValueWorkItem;
import com.oracle.pic.kiev.tx.WorkItem;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Instances start empty, and every per-bucket and per-identity-column structure below is created
 * on first use.
 */
public class Lookaside {

    /**
     * In-memory image of the rows of one bucket that were written or read in this transaction,
     * indexed by each index of the bucket. Each LookasideWrite is stored under its own key in
     * every unique index and every non-unique index at once. deleteSecondary relies on that to
     * find and remove all copies, and fails a state check if one is missing.
     */
    static class BucketLookaside {

        /**
         * Used by the inner index classes to build key comparators and index keys.
         */
        private BucketMetadata bucket;
        /**
         * Description of the hash range key index; write accepts only rows keyed on it.
         */
        private final ColumnSetDescription hashRangeKeyIndex;
        /**
         * Keyed by index ID and built once in the constructor, so the set of indexes is fixed when
         * this lookaside is created.
         */
        private final Map<Long, NonUniqueIndexLookaside> nonUniqueIndexLookasides;
        /**
         * Includes the hash range key index itself, since write looks up its lookaside in this
         * map.
         */
        private final Map<Long, IndexLookaside> uniqueIndexLookasides;

        BucketLookaside(BucketMetadata bucket) {
            this.bucket = bucket;
            this.hashRangeKeyIndex = bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions();
            // ImmutableMap.Builder rejects duplicate keys on build(), so two indexes sharing an ID
            // would make construction throw.
            ImmutableMap.Builder<Long, IndexLookaside> uniqueBuilder = new ImmutableMap.Builder<>();
            for (ColumnSetDescription uniqueIndex : bucket.getDescription().getAllUniqueIndexes()) {
                uniqueBuilder.put(uniqueIndex.getIndexID(), new IndexLookaside(uniqueIndex));
            }
            this.uniqueIndexLookasides = uniqueBuilder.build();

            ImmutableMap.Builder<Long, NonUniqueIndexLookaside> nonUniqueBuilder = new ImmutableMap.Builder<>();
            for (ColumnSetDescription nonUniqueIndex : bucket.getDescription().getNonUniqueIndexes()) {
                nonUniqueBuilder.put(nonUniqueIndex.getIndexID(), new NonUniqueIndexLookaside(nonUniqueIndex));
            }
            this.nonUniqueIndexLookasides = nonUniqueBuilder.build();
        }

        /**
         * The argument must describe a unique index. An ID this bucket does not know throws
         * IllegalArgumentException instead of returning null.
         */
        IndexLookaside getIndexLookaside(ColumnSetDescription indexDescription) {
            Preconditions.checkArgument(indexDescription.isUnique());
            IndexLookaside index = uniqueIndexLookasides.get(indexDescription.getIndexID());
            if (index == null) {
                throw new IllegalArgumentException("Unknown IndexLookaside for index " + indexDescription);
            }
            return index;
        }

        /**
         * ID form, used by isDeleted and discardSet. It does no uniqueness check, but a non-unique
         * index ID is absent from this map and so throws as unknown.
         */
        IndexLookaside getIndexLookaside(long indexID) {
            IndexLookaside index = uniqueIndexLookasides.get(indexID);
            if (index == null) {
                throw new IllegalArgumentException("Unknown IndexLookaside " + indexID);
            }
            return index;
        }

        /**
         * The argument must describe a non-unique index. An unknown ID throws instead of returning
         * null.
         */
        NonUniqueIndexLookaside getNonUniqueIndexLookaside(ColumnSetDescription indexDescription) {
            Preconditions.checkArgument(!indexDescription.isUnique());
            NonUniqueIndexLookaside index = nonUniqueIndexLookasides.get(indexDescription.getIndexID());
            if (index == null) {
                throw new IllegalArgumentException("Unknown NonUniqueIndexLookaside for index " + indexDescription);
            }
            return index;
        }

        /**
         * ID form. Unique index IDs are absent from this map and so throw as unknown.
         */
        NonUniqueIndexLookaside getNonUniqueIndexLookaside(long indexID) {
            NonUniqueIndexLookaside index = nonUniqueIndexLookasides.get(indexID);
            if (index == null) {
                throw new IllegalArgumentException("Unknown NonUniqueIndexLookaside " + indexID);
            }
            return index;
        }

        /**
         * Returns every write not marked fromRead, plus every recorded direct delete. One write is
         * stored in each index, and the ImmutableSet drops the repeats through
         * LookasideWrite.equals. So a row written into a bucket with three indexes yields one
         * entry, not three.
         */
        Set<LookasideValue> allWrittenValues() {
            // Only return the newly-written keys that we are putting to the database.  Don't
            // make extra work for us by putting back values we just read.
            ImmutableSet.Builder<LookasideValue> builder = new ImmutableSet.Builder<>();
            for (IndexLookaside indexLookaside : uniqueIndexLookasides.values()) {
                builder.addAll(indexLookaside.lookasideWrites.values().stream().filter(r -> !r.isFromRead()).collect(Collectors.toList()));
                builder.addAll(indexLookaside.directDeletes.values());
            }
            for (NonUniqueIndexLookaside nonUniqueIndexLookaside : nonUniqueIndexLookasides.values()) {
                builder.addAll(nonUniqueIndexLookaside.lookasideWrites.values().stream().filter(r -> !r.isFromRead()).collect(Collectors.toList()));
                builder.addAll(nonUniqueIndexLookaside.directDeletes.values());
            }
            return builder.build();
        }

        /**
         * One unique index: at most one write per index key, ordered by the bucket's key
         * comparator for this index so range reads can slice it. Deletes aimed at this index are
         * remembered separately, so reads can tell a deleted key from one never seen.
         */
        class IndexLookaside {

            private final TreeMap<BucketKey, LookasideWrite> lookasideWrites;
            /**
             * Keys deleted through this index. Entries are only added, never removed, so a key
             * stays marked deleted even after a later write to it.
             */
            private final TreeMap<BucketKey, LookasideDelete> directDeletes;
            private final ColumnSetDescription index;

            IndexLookaside(ColumnSetDescription index) {
                Preconditions.checkArgument(index.isUnique());
                this.lookasideWrites = new TreeMap<>(BucketKey.comparatorFor(bucket, index));
                this.directDeletes = new TreeMap<>(BucketKey.comparatorFor(bucket, index));
                this.index = index;
            }

            ColumnSetDescription index() {
                return index;
            }

            /**
             * Read-only view over the live map, not a copy, so later writes show through.
             * rangeGetValues slices it.
             */
            NavigableMap<BucketKey, LookasideWrite> read() {
                return Collections.unmodifiableNavigableMap(lookasideWrites);
            }

            /**
             * The key must be built for this index; an empty result means no write is held at it.
             */
            Optional<LookasideWrite> read(BucketKey indexKey) {
                Preconditions.checkArgument(indexKey.getIndexID() == index.getIndexID());
                return Optional.ofNullable(lookasideWrites.get(indexKey));
            }

            /**
             * Returns the write it displaced. BucketLookaside.write treats any displaced write as
             * a duplicate key.
             */
            private Optional<LookasideWrite> write(BucketKey indexKey, LookasideWrite write) {
                Preconditions.checkArgument(indexKey.getIndexID() == index.getIndexID());
                return Optional.ofNullable(lookasideWrites.put(indexKey, write));
            }

            /**
             * Records the delete even when nothing was written at the key, so a delete of a row
             * known only to storage is still remembered. Returns the removed write so the caller
             * can clear that row from the other indexes.
             */
            Optional<LookasideWrite> deleteDirect(BucketKey indexKey, LookasideDelete delete) {
                Preconditions.checkArgument(indexKey.getIndexID() == index.getIndexID());
                directDeletes.put(indexKey, delete);
                LookasideWrite previous = lookasideWrites.remove(indexKey);
                return Optional.ofNullable(previous);
            }

            /**
             * Removes the copy of a row found through another index. The state check fails if this
             * index holds no write at the key, which would mean the indexes had fallen out of
             * step.
             */
            private void deleteSecondary(BucketKey indexKey) {
                Preconditions.checkArgument(indexKey.getIndexID() == index.getIndexID());
                LookasideWrite removed = lookasideWrites.remove(indexKey);
                Preconditions.checkState(removed != null);
            }

            /**
             * Checks only recorded deletes, not whether a write is present.
             */
            boolean isDeleted(BucketKey indexKey) {
                Preconditions.checkArgument(indexKey.getIndexID() == index.getIndexID());
                return directDeletes.containsKey(indexKey);
            }
        }

        /**
         * One non-unique index: many writes may share an index key. Values under one key are
         * ordered by LookasideWrite.comparatorFor, first by the index columns and then by the hash
         * range key columns, so two rows that differ only in hash range key are kept apart.
         */
        class NonUniqueIndexLookaside {

            private final TreeMultimap<BucketKey, LookasideWrite> lookasideWrites;
            private final TreeMap<BucketKey, LookasideDelete> directDeletes;
            private final ColumnSetDescription index;

            NonUniqueIndexLookaside(ColumnSetDescription index) {
                Preconditions.checkArgument(!index.isUnique());
                this.lookasideWrites = TreeMultimap.create(BucketKey.comparatorFor(bucket, index), LookasideWrite.comparatorFor(bucket, index));
                this.directDeletes = new TreeMap<>(BucketKey.comparatorFor(bucket, index));
                this.index = index;
            }

            ColumnSetDescription index() {
                return index;
            }

            /**
             * A key with no writes yields an empty set, not null. The result is an unmodifiable
             * view over the multimap, not a copy.
             */
            NavigableSet<LookasideWrite> read(BucketKey indexKey) {
                Preconditions.checkArgument(indexKey.getIndexID() == index.getIndexID());
                return Collections.unmodifiableNavigableSet(lookasideWrites.get(indexKey));
            }

            void write(BucketKey indexKey, LookasideWrite write) {
                Preconditions.checkArgument(indexKey.getIndexID() == index.getIndexID());
                lookasideWrites.put(indexKey, write);
            }

            /**
             * Removes every write stored at the key and returns them, so the caller can clear each
             * one from the other indexes.
             */
            Set<LookasideWrite> deleteDirect(BucketKey deleteKey, LookasideDelete delete) {
                Preconditions.checkArgument(deleteKey.getIndexID() == index.getIndexID());
                directDeletes.put(deleteKey, delete);
                return Collections.unmodifiableSet(lookasideWrites.removeAll(deleteKey));
            }

            /**
             * Finds the row by rebuilding its key for this index from the row itself. It then
             * removes the single value the comparator ranks equal to it.
             */
            void deleteSecondary(LookasideWrite writeToDelete) {
                ColumnValueSet writeCvs = writeToDelete.getRow();
                // The KievTxnID column is always null in the lookaside index keys.
                if (index.get("KievTxnID") != null) {
                    writeCvs = new ColumnValueSet(writeCvs).withNull("KievTxnID", DataType.INT8);
                }
                BucketKey indexKey = BucketKey.newForOnlyIndex(bucket, index, writeCvs);
                // This key should already exist in the lookaside writes, remove at an exact value
                NavigableSet<LookasideWrite> writesAtIndexKey = lookasideWrites.get(indexKey);
                // A closed subSet from the write to itself selects exactly the element that
                // compares equal to it. Clearing that view removes the element from the multimap
                // itself, and exactly one match is required.
                Set<LookasideWrite> indexEntryToDelete = writesAtIndexKey.subSet(writeToDelete, true, writeToDelete, true);
                Preconditions.checkState(indexEntryToDelete.size() == 1);
                indexEntryToDelete.clear();
            }

            boolean isDeleted(BucketKey indexKey) {
                Preconditions.checkArgument(indexKey.getIndexID() == index.getIndexID());
                return directDeletes.containsKey(indexKey);
            }
        }

        /**
         * Adds one row keyed by hash range key to every index. For a set (isPut false), any row
         * already stored at that hash range key is first removed from all indexes, so the new row
         * replaces it. For a put, an existing row is left in place, so the unique loop finds it
         * and throws DuplicateKeyException. Example: putting key K twice throws on the second
         * call, while setting K twice keeps only the second row.
         */
        void write(LookasideWrite write, boolean isPut) {
            Preconditions.checkArgument(write.getKey().getIndexID() == hashRangeKeyIndex.getIndexID());
            BucketKey key = write.getKey();
            IndexLookaside hrkLookaside = uniqueIndexLookasides.get(key.getIndexID());

            // A set replaces any previous row, so drop that row's secondary index entries first.
            if (!isPut) {
                hrkLookaside.read(key).ifPresent(previous -> {
                    // A null skip means every index drops the old row, the hash range key index
                    // included, so the loop below does not see it as a duplicate.
                    deleteSecondary(previous, null);
                });
            }

            // A unique index may hold only one write per key.
            for (IndexLookaside indexLookaside : uniqueIndexLookasides.values()) {
                BucketKey indexKey = BucketKey.newForOnlyIndex(bucket, indexLookaside.index(), write.getRow());
                // The same write object goes into every unique index, keyed by that index's
                // columns taken from the row.
                Optional<LookasideWrite> existing = indexLookaside.write(indexKey, write);
                if (existing.isPresent()) {
                    // Also fires when a different row already holds this row's value for a
                    // secondary unique index.
                    throw new DuplicateKeyException(indexKey.getIndexName(), indexKey.getBucketName(), indexKey.getKey());
                }
            }
            for (NonUniqueIndexLookaside nonUniqueIndexLookaside : nonUniqueIndexLookasides.values()) {
                ColumnValueSet writeCvs = write.getRow();
                // The KievTxnID column is always null in the lookaside index keys.
                if (nonUniqueIndexLookaside.index().get("KievTxnID") != null) {
                    writeCvs = new ColumnValueSet(writeCvs).withNull("KievTxnID", DataType.INT8);
                }
                BucketKey indexKey = BucketKey.newForOnlyIndex(bucket, nonUniqueIndexLookaside.index(), writeCvs);
                // Writes to a non-unique index never conflict. Only a row equal on both the index
                // columns and the hash range key columns would collapse into an existing entry.
                nonUniqueIndexLookaside.write(indexKey, write);
            }
        }

        /**
         * The delete may target any index of the bucket. The writes removed from that index are
         * then cleared from every other index. The target index is skipped because deleteDirect
         * already removed its entries, and revisiting it would fail deleteSecondary's state check.
         */
        void delete(LookasideDelete delete) {
            BucketKey key = delete.getKey();
            long deleteIndexID = key.getIndexID();
            if (uniqueIndexLookasides.containsKey(deleteIndexID)) {
                IndexLookaside indexLookaside = uniqueIndexLookasides.get(deleteIndexID);
                Optional<LookasideWrite> deleted = indexLookaside.deleteDirect(key, delete);
                if (deleted.isPresent()) {
                    deleteSecondary(deleted.get(), indexLookaside.index());
                }
            } else if (nonUniqueIndexLookasides.containsKey(deleteIndexID)) {
                NonUniqueIndexLookaside indexLookaside = nonUniqueIndexLookasides.get(deleteIndexID);
                Set<LookasideWrite> deletes = indexLookaside.deleteDirect(key, delete);
                for (LookasideWrite deleted : deletes) {
                    deleteSecondary(deleted, indexLookaside.index());
                }
            } else {
                // The key's index ID belongs to neither map of this bucket.
                throw new IllegalStateException("Don't know about index for BucketKey " + key);
            }
        }

        /**
         * Builds the row's key for each index and returns true as soon as one matches a recorded
         * direct delete.
         */
        boolean hasBeenDeleted(ColumnValueSet cvs) {
            for (IndexLookaside indexLookaside : uniqueIndexLookasides.values()) {
                BucketKey indexKey = BucketKey.newForOnlyIndex(bucket, indexLookaside.index(), cvs);
                if (indexLookaside.isDeleted(indexKey)) {
                    return true;
                }
            }
            for (NonUniqueIndexLookaside nonUniqueIndexLookaside : nonUniqueIndexLookasides.values()) {
                BucketKey indexKey = BucketKey.newForOnlyIndex(bucket, nonUniqueIndexLookaside.index(), cvs);
                if (nonUniqueIndexLookaside.isDeleted(indexKey)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes one write from every index except skip; a null skip leaves none out. Unique
         * indexes find the write by the row's key. Non-unique indexes must locate the exact row,
         * because several writes may share one key.
         */
        private void deleteSecondary(LookasideWrite write, ColumnSetDescription skip) {
            for (IndexLookaside indexLookaside : uniqueIndexLookasides.values()) {
                ColumnSetDescription index = indexLookaside.index();
                if (skip != null && index.getIndexID() == skip.getIndexID()) {
                    continue;
                }
                BucketKey indexKey = BucketKey.newForOnlyIndex(bucket, index, write.getRow());
                indexLookaside.deleteSecondary(indexKey);
            }
            for (NonUniqueIndexLookaside nonUniqueIndexLookaside : nonUniqueIndexLookasides.values()) {
                ColumnSetDescription index = nonUniqueIndexLookaside.index();
                if (skip != null && index.getIndexID() == skip.getIndexID()) {
                    continue;
                }
                nonUniqueIndexLookaside.deleteSecondary(write);
            }
        }
    }

    /**
     * Per-bucket lookasides keyed by bucket ID. getForBucket creates one on first use;
     * getForBucketID never does, so its callers treat a missing bucket as holding nothing.
     */
    static class WriteSet {
        private final Map<Long, BucketLookaside> lookasides = new HashMap<>();

        /**
         * Concatenates each bucket's set into a list, so repeats are dropped only within a bucket.
         */
        Collection<LookasideValue> allWrittenValues() {
            ImmutableList.Builder<LookasideValue> list = new ImmutableList.Builder<>();
            for (BucketLookaside lookaside : lookasides.values()) {
                list.addAll(lookaside.allWrittenValues());
            }
            return list.build();
        }

        BucketLookaside getForBucket(BucketMetadata bucket) {
            // The BucketLookaside is built from the metadata passed on first access. Later calls
            // with other metadata for the same ID reuse it unchanged.
            return lookasides.computeIfAbsent(bucket.getID(), (unused) -> new BucketLookaside(bucket));
        }

        Optional<BucketLookaside> getForBucketID(long bucketId) {
            return Optional.ofNullable(lookasides.get(bucketId));
        }
    }

    private WriteSet writeSet = new WriteSet();

    /**
     * At most one entry per identity column; updateIdentityValue refuses a second one.
     */
    private Map<IdentityColumnKey, IdentityColumnLookaside> idColumnUpdateSet = new HashMap<>();
    /**
     * Insertion-ordered. A put on an existing key replaces the item but keeps its original
     * position, while a remove followed by a put moves it to the end.
     */
    private LinkedHashMap<WorkListKey, WorkItem> workList = new LinkedHashMap<>();

    Collection<LookasideValue> getWriteSet() {
        return writeSet.allWrittenValues();
    }

    /**
     * Returns a fresh list in work-list order, so changes to it do not touch this lookaside.
     */
    List<WorkItem> getWorkList() {
        return new LinkedList<>(workList.values());
    }

    /**
     * Queues or replaces the SET item first, then stores the row. A set replaces an earlier row at
     * the same hash range key instead of failing. The unique-index test flag is only kept when the
     * bucket has a unique index besides the hash range key.
     */
    public void setValue(BucketMetadata bucket, ColumnValueSet keyValues, ColumnValueSet columnValues, boolean testUniqueIndexes) {
        updateSetWorkList(bucket, keyValues, columnValues, testUniqueIndexes);
        putLookaside(bucket, keyValues, columnValues, false);
    }

    /**
     * Rows recorded here are marked fromRead, so reads and index lookups see them but
     * allWrittenValues leaves them out.
     */
    public void setReadValue(BucketMetadata bucket, ColumnValueSet keyValues, ColumnValueSet columnValues) {
        BucketLookaside lookaside = writeSet.getForBucket(bucket);
        //
        // If this value has already been seen by the Lookaside; then there is nothing to do here.
        // This method is only for adding entries that have been read from the database; as such the 'set'
        // workitem has yet to be registered; this method does not add that either.
        //
        // The mechanics of putLookaside cannot be used here; as the intent is to add an entry to the
        // lookaside; yet to *not* add a 'set' workItem.
        //
        BucketKey key = BucketKey.newForHashRangeKey(bucket, keyValues);
        Optional<LookasideWrite> maybeCached = lookaside.getIndexLookaside(key.getIndexID()).read(key);
        if (maybeCached.isPresent()) {
            return;
        }

        // Key columns are merged with the other columns so that every index can build its key from
        // the full row.
        ColumnValueSet row = ColumnValueSet.createDistinctUnion(keyValues, columnValues);
        LookasideWrite write = new LookasideWrite(key, row, true);
        // Passed as a set, so it follows the same replace path as setValue.
        lookaside.write(write, false);
    }

    /**
     * A put must not overwrite. The SET item asks for an existence test unless this transaction
     * deleted the same hash range key. The lookaside throws DuplicateKeyException if it already
     * holds a row at that key.
     */
    public void putValue(BucketMetadata bucket, ColumnValueSet keyValues, ColumnValueSet columnValues) {
        updatePutWorkList(bucket, keyValues, columnValues);
        putLookaside(bucket, keyValues, columnValues, true);
    }

    /**
     * The work list is updated first: discardSet finds the pending SET through the lookaside write
     * at this key, and deleteLookaside then removes that write. In the other order the write would
     * already be gone and the SET item would stay queued.
     */
    public void deleteValue(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet keyValues) {
        updateDeleteWorkList(bucket, index, keyValues);
        deleteLookaside(bucket, index, keyValues);
    }

    /**
     * Registers an identity column once per transaction. The counter starts one step past
     * initialValue. Example: initial 100 with increment 5 gives current 105, and the work item
     * records 100 and 105. initialValue is unboxed into a long parameter, so null throws
     * NullPointerException.
     */
    public void updateIdentityValue(BucketMetadata bucket, RowDescription.IdentityColumnDescription idc,
                                    Long initialValue) {

        IdentityColumnKey idk = new IdentityColumnKey(bucket.getDescription().getName(), bucket.getID(),
                idc.getName());

        IdentityColumnLookaside idColumn = idColumnUpdateSet.get(idk);
        if (idColumn != null) {
            throw new IllegalStateException("Identity column value already updated in lookaside");
        }

        idColumn = new IdentityColumnLookaside(bucket, initialValue, idc.getIncrementBy());
        idColumnUpdateSet.put(idk, idColumn);
        workList.put(new WorkListKey(idk),
                new UpdateIdentityValueWorkItem(idk, initialValue, idColumn.getCurrentValue()));
    }

    /**
     * Empty unless updateIdentityValue ran first for this column. Continuing the example, the
     * first call returns 105 and advances the counter to 110. The work item under the same key is
     * then replaced with 100 and 110, keeping its place in the work list.
     */
    public Optional<Long> getNextIdentityValue(BucketMetadata bucket, RowDescription.IdentityColumnDescription idc) {

        IdentityColumnKey idk = new IdentityColumnKey(bucket.getDescription().getName(), bucket.getID(),
                idc.getName());

        IdentityColumnLookaside idColumn = idColumnUpdateSet.get(idk);
        if (idColumn == null) {
            return Optional.empty();
        }

        Long nextValue = idColumn.getAndIncrementNextValue();
        workList.put(new WorkListKey(idk),
                new UpdateIdentityValueWorkItem(idk, idColumn.getInitialValue(), idColumn.current.get()));
        return Optional.of(nextValue);
    }

    /**
     * Has three outcomes. It returns the row when the lookaside holds a write at the key. It
     * returns ReadResult.EMPTY when the key was deleted through this index. It returns an empty
     * Optional when the lookaside knows nothing of the key. The write is checked before the delete
     * record, so a row written after its delete is returned.
     */
    public Optional<ReadResult> getValue(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet keyValues) {
        Preconditions.checkArgument(index.isUnique());
        BucketKey bk = BucketKey.newForOnlyIndex(bucket, index, keyValues);
        // getForBucket creates the bucket's lookaside if needed, so even a read leaves an entry in
        // the write set.
        BucketLookaside bucketLookaside = writeSet.getForBucket(bucket);
        BucketLookaside.IndexLookaside indexLookaside = bucketLookaside.getIndexLookaside(index);
        Optional<LookasideWrite> written = indexLookaside.read(bk);
        if (written.isPresent()) {
            Iterator<ColumnValueSet> value = Collections.singleton(written.get().getRow()).iterator();
            return Optional.of(new IteratorReadResult(value));
        }
        if (indexLookaside.isDeleted(bk)) {
            return Optional.of(ReadResult.EMPTY);
        }
        return Optional.empty();
    }

    /**
     * Returns only the lookaside writes at this non-unique key, ordered by hash range key within
     * it. An empty result cannot tell "nothing written" apart from "written then deleted".
     */
    public ReadResult getValues(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet keyValues) {
        Preconditions.checkArgument(!index.isUnique());
        BucketKey bk = BucketKey.newForOnlyIndex(bucket, index, keyValues);
        BucketLookaside bucketLookaside = writeSet.getForBucket(bucket);
        BucketLookaside.NonUniqueIndexLookaside indexLookaside = bucketLookaside.getNonUniqueIndexLookaside(index);
        // The iterator runs over the live multimap view, not a snapshot.
        Iterator<LookasideWrite> valuesIter = indexLookaside.read(bk).iterator();
        Iterator<ColumnValueSet> writesCVS = toRowIterator(valuesIter);
        return new IteratorReadResult(writesCVS);
    }

    /**
     * Scans only the lookaside writes of a unique index, rows from setReadValue included. Both
     * optional keys must be covered by the index.
     */
    public ReadResult rangeGetValues(BucketMetadata bucket, ColumnSetDescription index, Optional<ColumnValueSet> startKey, Optional<ColumnValueSet> prefixKey, Bucket.Direction dir, Bucket.Bounding bound) {
        Preconditions.checkArgument(index.isUnique(), "rangeGetValues does not support non-unique indexes");
        if (startKey.isPresent()) {
            Preconditions.checkArgument(index.covers(startKey.get()));
        }
        if (prefixKey.isPresent()) {
            Preconditions.checkArgument(index.covers(prefixKey.get()));
        }

        BucketLookaside bucketLookaside = writeSet.getForBucket(bucket);
        BucketLookaside.IndexLookaside indexLookaside = bucketLookaside.getIndexLookaside(index);

        NavigableMap<BucketKey, LookasideWrite> writes = indexLookaside.read();
        // Reversing before tailMap makes the tail run from the start key toward smaller keys.
        // Example: with keys 1, 2 and 3 and start key 2 inclusive, descending yields 2 then 1.
        if (dir == Bucket.Direction.DESCENDING) {
            writes = writes.descendingMap();
        }

        if (startKey.isPresent()) {
            BucketKey indexKey =
                    BucketKey.newForOnlyIndex(bucket, index, startKey.get());
            // INCLUSIVE keeps an entry equal to the start key; any other bound drops it.
            writes = writes.tailMap(indexKey, bound == Bucket.Bounding.INCLUSIVE);
        }

        Iterator<ColumnValueSet> writesCVS = toRowIterator(writes.values().iterator());

        if (prefixKey.isPresent()) {
            Predicate<ColumnValueSet> prefixMatcher = new Predicate<ColumnValueSet>() {
                @Override
                public boolean apply(ColumnValueSet cvs) {
                    return prefixKey.get().allEquals(cvs);
                }
            };
            // The filter skips rows that do not match but does not stop the scan, so every later
            // write is still visited.
            writesCVS = Iterators.filter(writesCVS, prefixMatcher);
        }

        ReadResult results = new IteratorReadResult(writesCVS);
        return results;
    }

    /**
     * Base of the two kinds of entries returned by getWriteSet. The private constructor limits
     * subclasses to the nested ones.
     */
    abstract static class LookasideValue {

        private final BucketKey key;
        private final Type type;

        enum Type {
            WRITE, DELETE
        }

        private LookasideValue(BucketKey key, Type type) {
            this.key = key;
            this.type = type;
        }

        BucketKey getKey() {
            return key;
        }

        Type getType() {
            return type;
        }
    }

    /**
     * Keeps default identity equality, so two deletes of the same key are distinct entries.
     */
    static final class LookasideDelete extends LookasideValue {

        private LookasideDelete(BucketKey key) {
            super(key, Type.DELETE);
        }

        @Override
        public String toString() {
            String str = String.format("%s of %s", getType(), getKey());
            return str;
        }
    }

    /**
     * A row keyed by its hash range key. fromRead marks rows loaded by setReadValue rather than
     * written.
     */
    static final class LookasideWrite extends LookasideValue {

        private final ColumnValueSet row;
        private final boolean fromRead;

        private LookasideWrite(BucketKey key, ColumnValueSet row, boolean fromRead) {
            super(key, Type.WRITE);
            this.row = row;
            this.fromRead = fromRead;
        }

        ColumnValueSet getRow() {
            return row;
        }

        @Override
        public String toString() {
            String str = String.format("%s of %s to %s", getType(), getKey(), getRow());
            return str;
        }

        /**
         * fromRead takes part in equality but not in hashCode, which stays consistent because
         * equal writes always share key and row.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || !(obj instanceof LookasideWrite)) {
                return false;
            }
            LookasideWrite that = (LookasideWrite) obj;
            return this.getKey().equals(that.getKey()) && this.getRow().equals(that.getRow()) &&
                   (this.fromRead == that.isFromRead());
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.getKey(), this.getRow());
        }

        /**
         * Orders writes under one non-unique key, first by the index's columns and then by the
         * hash range key columns. Both writes must be keyed on this bucket's hash range key index.
         * Two writes equal on both parts compare as 0, and the TreeMultimap keeps only one.
         * Example: rows (red, hrk 2) and (red, hrk 1) on a color index sort with hrk 1 first.
         */
        static Comparator<LookasideWrite> comparatorFor(BucketMetadata bucket, ColumnSetDescription index) {
            Preconditions.checkArgument(!index.isUnique());
            ColumnSetDescription hrkIndex = bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions();
            return new Comparator<LookasideWrite>() {
                @Override
                public int compare(LookasideWrite left, LookasideWrite right) {
                    Preconditions.checkArgument(left.getKey().getBucketID() ==  bucket.getID());
                    Preconditions.checkArgument(left.getKey().getIndexID() ==  hrkIndex.getIndexID());
                    Preconditions.checkArgument(right.getKey().getBucketID() ==  bucket.getID());
                    Preconditions.checkArgument(right.getKey().getIndexID() ==  hrkIndex.getIndexID());

                    ColumnValueSet leftRow = left.getRow();
                    ColumnValueSet rightRow = right.getRow();
                    int keyDiff = leftRow.compareColumns(index, rightRow);
                    if (keyDiff != 0) {
                        return keyDiff;
                    }
                    return leftRow.compareColumns(hrkIndex, rightRow);
                }
            };
        }

        public boolean isFromRead() {
            return fromRead;
        }
    }

    /**
     * Per-column counter; current always holds the value the next call hands out.
     */
    private static class IdentityColumnLookaside {
        private final Long initial;
        private final AtomicLong current;
        private final Long incrementBy;
        private final BucketMetadata bucket;

        IdentityColumnLookaside(BucketMetadata bucket, long initial, long incrementBy) {
            this.bucket = bucket;
            this.initial = initial;
            this.current = new AtomicLong(initial + incrementBy);
            this.incrementBy = incrementBy;
        }

        BucketMetadata getBucket() {
            return bucket;
        }

        //
        // Return the *next* value for the identity column and advance the counter; this does not add
        // any work to the worklist.
        //
        Long getAndIncrementNextValue() {
            // getAndAdd returns the value before adding, so the caller receives current and the
            // counter moves one step.
            return current.getAndAdd(incrementBy);
        }

        Long getCurrentValue() {
            return current.get();
        }

        Long getInitialValue() {
            return initial;
        }
    }

    /**
     * Identifies one work-list slot. It holds either a bucket key with a SET or DELETE type, or an
     * identity column key with UPDATE_IDENTITY_COLUMN. A SET and a DELETE on the same bucket key
     * are separate slots, while a second SET on one key replaces the first.
     */
    static class WorkListKey {
        private final BucketKey bucketKey;
        private final IdentityColumnKey idColumnKey;
        private final WorkItem.Type workItemType;

        private WorkListKey(BucketKey bucketKey, WorkItem.Type workItemType) {
            this.bucketKey = Preconditions.checkNotNull(bucketKey);
            this.workItemType = Preconditions.checkNotNull(workItemType);
            this.idColumnKey = null;
        }

        private WorkListKey(IdentityColumnKey idColumnKey) {
            this.idColumnKey = Preconditions.checkNotNull(idColumnKey);
            this.workItemType = WorkItem.Type.UPDATE_IDENTITY_COLUMN;
            this.bucketKey = null;
        }

        @Override
        public int hashCode() {
            // Each constructor sets exactly one of the two keys, so the one that is not null feeds
            // the hash.
            int result = bucketKey != null ? bucketKey.hashCode() : idColumnKey.hashCode();
            result = 31 * result + workItemType.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || !(obj instanceof WorkListKey) ) {
                return false;
            }

            WorkListKey that = (WorkListKey) obj;
            if (!this.workItemType.equals(that.workItemType)) {
                return false;
            }
            if (!Objects.equals(this.bucketKey, that.bucketKey)) {
                return false;
            }
            if (!Objects.equals(this.idColumnKey, that.idColumnKey)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return String.format("WorkListKey { Type: %s, BuckeyKey: %s, IdentityColumnKey: %s }",
                                 this.workItemType, this.bucketKey, this.idColumnKey);
        }
    }

    /**
     * The key is always built from the hash range key, as BucketLookaside.write requires.
     */
    private void putLookaside(BucketMetadata bucket, ColumnValueSet hashRangeKey,
                              ColumnValueSet columnValues, boolean isPut) {
        BucketLookaside lookaside = writeSet.getForBucket(bucket);
        ColumnValueSet row = ColumnValueSet.createDistinctUnion(hashRangeKey, columnValues);
        BucketKey key = BucketKey.newForHashRangeKey(bucket, hashRangeKey);
        LookasideWrite write = new LookasideWrite(key, row, false);
        lookaside.write(write, isPut);
    }

    /**
     * The key is built for the given index, so a delete can target a row through any of its
     * indexes.
     */
    private void deleteLookaside(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet deleteIndexKeys) {
        BucketLookaside lookaside = writeSet.getForBucket(bucket);
        BucketKey key = BucketKey.newForOnlyIndex(bucket, index, deleteIndexKeys);
        LookasideDelete ld = new LookasideDelete(key);
        lookaside.delete(ld);
    }

    private void updateSetWorkList(BucketMetadata bucket, ColumnValueSet keyValues,
                                   ColumnValueSet columnValues, boolean testUniqueIndexes) {
        updateWriteWorkList(bucket, keyValues, columnValues, false, testUniqueIndexes);
    }

    /**
     * Builds the row's key for each unique index. If the lookaside recorded a delete there, the
     * pending DELETE item at that key is dropped and the SET stands in its place. Example: delete
     * by hash range key K, then put at K. The DELETE item goes, deletingHrk becomes true, and the
     * SET is queued without the existence test.
     */
    private void updateWriteWorkList(BucketMetadata bucket, ColumnValueSet keyValues,
                                     ColumnValueSet columnValues, boolean testExists, boolean testUniqueIndexes) {
        ColumnValueSet allColumns = ColumnValueSet.createDistinctUnion(columnValues, keyValues);

        boolean deletingHrk = false;
        boolean hasUniqueIndexes = false;
        for (ColumnSetDescription cds : bucket.getDescription().getAllUniqueIndexes()) {
            BucketKey key = BucketKey.newForOnlyIndex(bucket, cds, allColumns);
            if (isDeleted(key)) {
                if (cds.isHRK()) {
                    deletingHrk = true;
                }
                discardDelete(key);
            }
            // Only unique indexes other than the hash range key count. A bucket whose sole unique
            // index is the hash range key never asks for the unique-index test.
            hasUniqueIndexes = hasUniqueIndexes || !cds.isHRK();
        }

        BucketKey hashRangeBucketKey = BucketKey.newForHashRangeKey(bucket, allColumns);
        // Keyed by hash range key, so repeated writes to one row leave a single SET item at its
        // first position, holding the latest columns and flags.
        WorkListKey setKey = new WorkListKey(hashRangeBucketKey, WorkItem.Type.SET);
        workList.put(setKey, new SetValueWorkItem(hashRangeBucketKey, columnValues, testExists && !deletingHrk, testUniqueIndexes && hasUniqueIndexes));
    }

    private void updatePutWorkList(BucketMetadata bucket, ColumnValueSet keyValues,
                                   ColumnValueSet columnValues) {
        updateWriteWorkList(bucket, keyValues, columnValues, true, true);
    }

    private void updateDeleteWorkList(BucketMetadata bucket, ColumnSetDescription index,
                                      ColumnValueSet keyValues) {
        // A pending SET for the row is dropped before the DELETE is queued.
        BucketKey key = BucketKey.newForOnlyIndex(bucket, index, keyValues);
        discardSet(key);
        WorkListKey deleteKey = new WorkListKey(key, WorkItem.Type.DELETE);
        workList.put(deleteKey, new DeleteValueWorkItem(key));
    }

    /**
     * A bucket this lookaside has never seen has no deletes. An ID outside the unique indexes
     * throws from getIndexLookaside.
     */
    private boolean isDeleted(BucketKey bk) {
        Optional<BucketLookaside> bucketLookasideOpt = writeSet.getForBucketID(bk.getBucketID());
        if (bucketLookasideOpt.isPresent()) {
            BucketLookaside bucketLookaside = bucketLookasideOpt.get();
            BucketLookaside.IndexLookaside indexLookaside = bucketLookaside.getIndexLookaside(bk.getIndexID());
            return indexLookaside.isDeleted(bk);
        }
        return false;
    }

    /**
     * Removes any pending DELETE at this exact key and returns it, or null if there was none.
     */
    private DeleteValueWorkItem discardDelete(BucketKey bk) {
        WorkListKey k = new WorkListKey(bk, WorkItem.Type.DELETE);
        return (DeleteValueWorkItem) workList.remove(k);
    }

    /**
     * The key may target any unique index, but SET items are keyed by hash range key, so the item
     * is found through the write stored at the key. Rows from setReadValue have no SET item, so
     * the remove does nothing for them.
     */
    private void discardSet(BucketKey bk) {
        Optional<BucketLookaside> bucketLookasideOpt = writeSet.getForBucketID(bk.getBucketID());
        if (bucketLookasideOpt.isPresent()) {
            BucketLookaside bucketLookaside = bucketLookasideOpt.get();
            BucketLookaside.IndexLookaside indexLookaside = bucketLookaside.getIndexLookaside(bk.getIndexID());
            Optional<LookasideWrite> write = indexLookaside.read(bk);
            if (write.isPresent()) {
                WorkListKey hashRangeSetKey = new WorkListKey(write.get().getKey(), WorkItem.Type.SET);
                workList.remove(hashRangeSetKey);
            }
        }
    }

    /**
     * Lazy transform: rows are pulled from the underlying iterator only as the result is consumed.
     */
    private Iterator<ColumnValueSet> toRowIterator(Iterator<LookasideWrite> writes) {
        return Iterators.transform(writes, LookasideWrite::getRow);
    }

    /**
     * Returns true only if no index key built from the row has a recorded delete and the lookaside
     * holds no write at its hash range key. Rows recorded by setReadValue also count as held
     * writes. The call creates the bucket's lookaside if needed.
     */
    boolean checkRowLive(BucketMetadata bucket, ColumnValueSet cvs) {
        BucketLookaside bucketLookaside = writeSet.getForBucket(bucket);
        ColumnSetDescription hashRangeIndex =
                bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions();
        BucketLookaside.IndexLookaside hrkLookaside = bucketLookaside.getIndexLookaside(hashRangeIndex);
        BucketKey hashRangeKey = BucketKey.newForOnlyIndex(bucket, hashRangeIndex, cvs);
        return !bucketLookaside.hasBeenDeleted(cvs) && !hrkLookaside.read(hashRangeKey).isPresent();
    }
}
