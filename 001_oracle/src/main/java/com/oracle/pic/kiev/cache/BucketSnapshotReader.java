package com.oracle.pic.kiev.cache;

import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnSetDescription;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

/**
 * Each reader is bound to one snapshot transaction id, and every read through it is taken at that
 * id. Reads can fail with SnapshotModified or SnapshotStale, so callers must handle both.
 */
public interface BucketSnapshotReader {
  /**
   * Reads all rows visible for this snapshot in the order defined by the specified index.
   * @param limit maximum number of items to be returned
   * @param direction direction of iteration
   * @param index index for iteration
   * @param startingKeyValues The starting key for starting the iteration from
   * @param bounding  bounding parameter to control different range
   * @param equalsOnlyIndexValues {@link IndexValue} that returned rows must match
   * @return list of rows for the snapshot matching the conditions
   */
  List<ImmutableCachedRow> scan(
          int limit,
          Bucket.Direction direction,
          @NonNull ColumnSetDescription index,
          @NonNull IndexValue startingKeyValues,
          @NonNull Bucket.Bounding bounding,
          @NonNull IndexValue equalsOnlyIndexValues)
          throws KievCacheException.SnapshotModified, KievCacheException.SnapshotStale;

  /**
   * Reads value of an object that is visible in the snapshot.
   *
   * @param index             the index to be used for reading from the bucket
   * @param indexValue        value of the index corresponding to availability of the object within the snapshot
   * @return the ImmutableCacheRow object that is associated with the snapshot.
   */
  Optional<ImmutableCachedRow> readUniqueValue(@NonNull ColumnSetDescription index, @NonNull IndexValue indexValue)
          throws KievCacheException.SnapshotModified, KievCacheException.SnapshotStale;

  /**
   * Returns the transaction id which defines a given snapshot reader.
   * @return snapshot transaction id
   */
  long getSnapshotTransactionId();
}
